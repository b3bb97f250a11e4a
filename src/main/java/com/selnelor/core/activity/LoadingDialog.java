package com.selnelor.core.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnelor.core.R;

/**
 * A dialog showing a single loading message.
 */
public class LoadingDialog extends DialogFragment {

	String mLoadingText;

	/**
	 * Used when the system rebuilds the dialog. That copy has no text and no task to close it, and
	 * onCreate closes it.
	 */
	public LoadingDialog() {
	}

	/**
	 * The text is held only in this field and is applied when the dialog view is built.
	 */
	public LoadingDialog(String loading_text) {
		mLoadingText = loading_text;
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
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		View view = inflater.inflate(R.layout.loading_dialog, null);
		((TextView)view.findViewById(R.id.loadingText)).setText(mLoadingText);

		builder.setView(view);

		// Create the AlertDialog object and return it
		return builder.create();
	}

	public void setLoadingText(String loading_text) {
		((TextView)getDialog().findViewById(R.id.loadingText)).setText(loading_text);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
