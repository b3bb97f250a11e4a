/*
 * A popup window that places a caller-supplied message layout in a scroll view above either a
 * single OK button or a yes/no pair, and reports the choice to a YesNoListener after dismissing
 * itself. The constructor does all wiring, inflating the layout from the message layout's context.
 */
package com.selnelor.core.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.selnelor.core.R;
import com.selnelor.core.data.SectionData;

import java.util.ArrayList;

public class PopupYesNo extends PopupWindow {
	View	rootView;
	LinearLayout	layout;
	Spinner			qNoList;
	Spinner			sectionsList;
	ArrayList<SectionData>	mSectionData = new ArrayList<SectionData>();
	/**
	 * Chooses which button row stays visible: true keeps the OK row, false keeps the yes/no row.
	 */
	boolean			mOkOnly				= false;

	String			mYesText = "Yes";
	String			mNoText = "No";

	YesNoListener	mListener;
	LinearLayout		mMessageLayout;

	public PopupYesNo(YesNoListener listener, boolean okOnly, LinearLayout messageLayout){
		mListener = listener;
		mOkOnly = okOnly;
		mMessageLayout = messageLayout;
		rootView = LayoutInflater.from(messageLayout.getContext()).inflate(R.layout.yes_no_dialog, null);
		setContentView(rootView);
		ScrollView msg = (ScrollView)rootView.findViewById(R.id.message);
		msg.addView(mMessageLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        View.OnClickListener	okListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses first, then calls positivePressed; the OK and yes buttons share this
				// listener.
				dismiss();
				mListener.positivePressed();
			}
        };
		Button yesButton = (Button)rootView.findViewById(R.id.yesButton);
		yesButton.setText(mYesText);
		Button noButton = (Button)rootView.findViewById(R.id.cancelButton);
		noButton.setText(mNoText);
		if (!mOkOnly){
	        LinearLayout okOnlyRow = (LinearLayout)rootView.findViewById(R.id.okOnly);
	        // INVISIBLE alone would still reserve space, so zero-size layout params also collapse
	        // the hidden row.
	        okOnlyRow.setVisibility(View.INVISIBLE);
	        okOnlyRow.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		} else {
	        LinearLayout okCancelRow = (LinearLayout)rootView.findViewById(R.id.okCancel);
	        okCancelRow.setVisibility(View.INVISIBLE);
	        okCancelRow.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }
		rootView.findViewById(R.id.okButton).setOnClickListener(okListener);
		yesButton.setOnClickListener(okListener);
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				mListener.negativePressed();
			}
        });
	}

	public void setListener(YesNoListener listener){
		mListener = listener;
	}

	/**
	 * Only updates the field; the constructor has already applied mYesText to the yes button.
	 */
	public void setPositiveText(String text){
		mYesText = text;
	}

	public void setNegativeText(String text){
		mNoText = text;
	}
}
