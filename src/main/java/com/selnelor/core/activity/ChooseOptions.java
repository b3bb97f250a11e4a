/*
 * Shows a multi-choice dialog built from a title, item labels and initial checked flags, which
 * newInstance passes as fragment arguments. Checked indices are tracked in mSelectedItems as the
 * user taps. On OK, the matching labels go to the listener's setSelectedItems; cancel sends
 * nothing.
 */
package com.selnelor.core.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.selnelor.core.R;

import java.util.ArrayList;

public class ChooseOptions extends DialogFragment {

	/**
	 * Indices of checked items. It is rebuilt from the selected argument each time onCreateDialog
	 * runs, then changed by each tap.
	 */
	ArrayList<Integer> mSelectedItems = null;
	ChooseListener mListener;
	
	public void setListener(ChooseListener listener) {
		mListener = listener;
	}
	
	/**
	 * The arguments travel in a Bundle, which the framework keeps when the fragment is recreated;
	 * the activity is set as the listener directly.
	 */
	static ChooseOptions newInstance(String type, String[] data,
			StartTestStepTwoActivity act, boolean[] selected) {
		ChooseOptions f = new ChooseOptions();

		// Supply title, items and their selection state as arguments.

		Bundle args = new Bundle();
		args.putString("title", type);
		args.putStringArray("data", data);
		args.putBooleanArray("selected", selected);

		f.setArguments(args);
		f.setListener(act);
		f.setStyle(R.style.MyDialogTheme, R.style.ActionBarTheme);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		String title = getArguments().getString("title");
		final String[] data = getArguments().getStringArray("data");
		final boolean[] selectedValues = getArguments().getBooleanArray(
				"selected");
		mSelectedItems = new ArrayList<Integer>();

		for (int i = 0; i < selectedValues.length; i++) {
			if (selectedValues[i]) {
				mSelectedItems.add(new Integer(i));
			}
		}

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title)
				.setMultiChoiceItems(data, selectedValues,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// When an item is unchecked, the Integer object is removed, not
								// the element at that index; Integer.valueOf selects the
								// remove(Object) overload.
								if (isChecked) {
									// If the user checked the item, add it to
									// the selected items
									mSelectedItems.add(which);
								} else if (mSelectedItems.contains(which)) {
									// Else, if the item is already in the array,
									// remove it
									mSelectedItems.remove(Integer
											.valueOf(which));
								}
							}
						})

				.setPositiveButton(R.string.buttton_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User confirmed the selection ...

								Bundle args = getArguments();
								String[] dataA = args.getStringArray("data");
								String[] selected = null;

								// With nothing checked, the initial selection is sent instead, so
								// confirming an empty list keeps the starting choice. For example,
								// flags {true,false,true} over {A,B,C} give {A,C}.
								if (mSelectedItems.size() > 0) {
									// Labels come out in the order of mSelectedItems: initially
									// checked ones in ascending order, then later taps in tap
									// order.
									selected = new String[mSelectedItems.size()];
									for (int i = 0; i < selected.length; i++)
										selected[i] = dataA[mSelectedItems.get(i)];
								} else {
									boolean[] selectedA = args
											.getBooleanArray("selected");
									int len = 0;
									for (int i = 0; i < selectedA.length; i++) {
										if (selectedA[i])
											len++;
									}
									selected = new String[len];
									int index = 0;
									for (int i = 0; i < selectedA.length; i++) {
										if (selectedA[i]) {
											selected[index++] = dataA[i];
										}
									}
								}

								mListener.setSelectedItems(selected);
							}
						})

				.setNegativeButton(R.string.buttton_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								ChooseOptions.this.setStyle(
										R.style.DarkButton,
										R.style.ActionBarTheme);
							}
						});

		return builder.create();
	}

}
