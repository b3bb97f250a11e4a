/*
 * Lets the user pick a section and a question within it, then reports the choice to a
 * ChooseListener. onCreateDialog opens a DAO and fills the section spinner from the default
 * sections. Each section selection reloads the question spinner with that section's question ids.
 * The Go button either hands the 1-based section and the chosen question number to the listener
 * or, for a locked section in the upper half, shows a notice instead. onDestroy closes the DAO and
 * drops the listener.
 */
package com.selnelor.core.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.data.SectionData;
import com.selnelor.core.db.DAOHandler;

import java.util.ArrayList;

public class GoToDialog extends DialogFragment {
	Spinner qNoList;
	Spinner sectionsList;
	int mPaddingEdge;
	DAOHandler mDAO = null;
	/**
	 * 1-based section selected when the dialog opens. It stays 1 unless the constructor gets a
	 * positive value.
	 */
	int mStartSection = 1;
	/**
	 * Replaced in onCreateDialog by half the number of sections loaded.
	 */
	int mMaxSection = 6;
	ArrayList<SectionData> mSectionData = new ArrayList<SectionData>();


	ChooseListener mListener;
	/**
	 * Used when the system rebuilds the dialog. That copy has no listener, and onCreate closes it.
	 */
	public GoToDialog() {
	}

	public GoToDialog(ChooseListener listener, int start_choice) {
        if( start_choice > 0) {
        	mStartSection = start_choice;
        }
		mListener = listener;
	}

	public void setListener(ChooseListener listener) {
		mListener = listener; 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.closeRebuiltDialog(this, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.go_to_section, null); 
		builder.setView(view);

		mPaddingEdge = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);

		mDAO = new DAOHandler(getActivity());
		mDAO.open();

		mSectionData = mDAO.getDefaultSections(false);
		// Sections above this 1-based index may be locked. For example, 12 loaded sections give 6,
		// so spinner positions 6 to 11 are checked against their enabled flag.
		mMaxSection = mSectionData.size() / 2;
		String[] sections_list = new String[mSectionData.size()];

		for(int i=0; i < mSectionData.size(); i++) {
			sections_list[i] = mSectionData.get(i).getFullString();
		}
		sectionsList = (Spinner) view.findViewById(R.id.spinnerSectionSelect);
		qNoList = (Spinner) view.findViewById(R.id.spinnerQuestionSelect);

		// First section list
		ArrayAdapter<String> sectionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, sections_list);
		sectionsList.setBackgroundColor(getResources().getColor(R.color.colour_blue));
		sectionsList.setAdapter(sectionAdapter);
		sectionsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Spinner positions are 0-based while the section ids given to the DAO are
				// 1-based, hence the +1.
				int sect_id = sectionsList.getSelectedItemPosition();
				String[] questionIds = mDAO.getSectionQuestionIds(Integer.toString(sect_id + 1));
 				ArrayAdapter< String > questionAdapter = new ArrayAdapter<String>( getActivity(),  R.layout.spinner_item, questionIds);
 				qNoList.setAdapter(questionAdapter);
			}
            @Override
			public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

		// Setting the selection fires the listener above, which fills the question spinner for the
		// starting section.
		sectionsList.setSelection(mStartSection - 1);

		Button goToButton = (Button) view.findViewById(R.id.goToButton);
		goToButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int section_id = sectionsList.getSelectedItemPosition();
				// Both conditions must hold. A section in the lower half is never blocked, and one
				// in the upper half is blocked only when it is not enabled.
				if((section_id + 1) > mMaxSection  && mSectionData.get(section_id).mEnabled == false) {
					// Tell user that they need to pay
			        YesNoDialog mProDialog;
					LinearLayout layout = new LinearLayout(getActivity());
					layout.setOrientation(LinearLayout.VERTICAL);

					TextView proTip = new TextView(getActivity());
					proTip.setTextColor(getResources().getColor(R.color.colour_blue));
					proTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			        proTip.setGravity(Gravity.CENTER_VERTICAL);
			        proTip.setText(R.string.text_pro_enabled);
			        proTip.setPadding(mPaddingEdge, mPaddingEdge, mPaddingEdge, mPaddingEdge);
					layout.addView(proTip, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					
					// Both buttons do nothing, so the dialog only informs the user.
					mProDialog = new YesNoDialog(new YesNoListener() {
						public void positivePressed() {
						}
						public void negativePressed() {
						}
					}, true, layout);
					mProDialog.setPositiveText("OK");
					
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("SectionWarnDialog");
			        if (prev != null) {
			            ft.remove(prev);
			        }
			        ft.addToBackStack(null);

			        mProDialog.show(getActivity().getSupportFragmentManager(), "SectionWarnDialog");
				} else {
					// The question spinner holds ids as text, so the choice is parsed back to an
					// int. With nothing selected, 0 is passed.
					int question_id = qNoList.getSelectedItem() != null ? Integer.parseInt( qNoList.getSelectedItem().toString() ) : 0;
					// The dialog is dismissed first, and the listener then receives the 1-based
					// section.
					dismiss();
					mListener.goTo(section_id+1, question_id );
				}
			}
		});

		Button cancelGoToButton = (Button) view.findViewById(R.id.cancelGoTo);
		cancelGoToButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDAO != null) {
			mDAO.close();
			mDAO = null;
		}
		// Dropping the listener stops the dialog from holding on to the caller after it is
		// destroyed.
		mListener = null;
	}
}
