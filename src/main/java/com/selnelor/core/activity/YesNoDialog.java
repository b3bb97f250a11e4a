/*
 * A dialog fragment that shows a caller-supplied message layout with either a single OK button or
 * Yes/No buttons, and reports the press to a YesNoListener. The texts and listener must be set
 * before the dialog is shown, because onCreateDialog reads them when it builds the view. Each
 * press dismisses the dialog first and then calls the listener.
 */
package com.selnelor.core.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.selnelor.core.R;
import com.selnelor.core.data.SectionData;
import com.selnelor.core.ui.CustomButton;

import java.util.ArrayList;

public class YesNoDialog extends DialogFragment {
  YesNoListener           mListener;
  ArrayList<SectionData>  mSectionData = new ArrayList<SectionData>();
  /**
   * true shows only the okOnly row; false shows only the okCancel row.
   */
  boolean                 mOkOnly      = false;
  View                    rootView;
  Spinner                 sectionsList;
  Spinner                 qNoList;
  /**
   * An empty text hides the matching button. A non-empty mYesText also labels the OK button.
   */
  String                  mYesText     = "Yes";
  String                  mNoText      = "No";
  /**
   * Added as the only child of the message ScrollView, so the whole message has to be one layout.
   */
  LinearLayout            mMessageLayout;

  /**
   * Used when the system rebuilds the dialog. That copy has no listener or message, and onCreate
   * closes it.
   */
  public YesNoDialog() {
  }

  public YesNoDialog(YesNoListener listener, boolean okOnly, LinearLayout messageLayout) {
    mListener = listener;
    mOkOnly = okOnly;
    mMessageLayout = messageLayout;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Application.closeRebuiltDialog(this, savedInstanceState);
  }

  public void setListener(YesNoListener listener) {
    mListener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();

    // Pass null as the parent view because its going in the dialog layout
    rootView = inflater.inflate(R.layout.yes_no_dialog, null);
    builder.setView(rootView);

    ScrollView theMessageContainer = (ScrollView) rootView.findViewById(R.id.message);
    // A ScrollView takes a single direct child, which is why callers wrap their message in one
    // LinearLayout.
    theMessageContainer.addView(mMessageLayout);

    
    // Add action buttons
    final OnClickListener onClickListener = new OnClickListener() {

      @Override
      public void onClick(View v) {
        YesNoDialog.this.dismiss();
        mListener.positivePressed();
      }

    };

    CustomButton positiveButton = (CustomButton) rootView.findViewById(R.id.yesButton);
    positiveButton.setCustomText(mYesText);
    if (mYesText.equals("")){
      positiveButton.setVisibility(View.GONE);
    }
    
    CustomButton negativeButton = (CustomButton) rootView.findViewById(R.id.cancelButton);
    negativeButton.setCustomText(mNoText);
    if (mNoText.equals("")){
      negativeButton.setVisibility(View.GONE);
    }


    // Besides GONE, the hidden row gets zero-size layout params.
    if (!mOkOnly) {
      LinearLayout theLayout = (LinearLayout) rootView.findViewById(R.id.okOnly);
      theLayout.setVisibility(View.GONE);
      theLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    } else {
      LinearLayout theLayout = (LinearLayout) rootView.findViewById(R.id.okCancel);
      theLayout.setVisibility(View.GONE);
      theLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }

    CustomButton theOkButton = (CustomButton) rootView.findViewById(R.id.okButton);

    theOkButton.setOnClickListener(onClickListener);
    positiveButton.setOnClickListener(onClickListener);

    negativeButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        YesNoDialog.this.dismiss();
        mListener.negativePressed();
      }

    });

    // Example: refineFilters sets "OK", so the OK button reads "OK".
    if (!mYesText.equals("")) {
      theOkButton.setCustomText(mYesText);
    }

    // Create the AlertDialog object and return it
    return builder.create();
  }

  public void setPositiveText(String yesText) {
    mYesText = yesText;
  }

  public void setNegativeText(String noText) {
    mNoText = noText;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
