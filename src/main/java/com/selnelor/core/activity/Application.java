package com.selnelor.core.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * The app's Application. Screens call unbindDrawables to release a view tree before they drop or
 * redraw it, and dialogs call closeRebuiltDialog from onCreate.
 */
public class Application extends android.app.Application {

	/**
	 * Releases the background drawable and its callback of the view and of every view under it, and
	 * removes the children of each ViewGroup that is not an AdapterView. A null view does nothing.
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}

	/**
	 * Closes a dialog that the system rebuilt when its screen was recreated, since the rebuilt copy
	 * has lost the listener or text that its caller gave it.
	 */
	public static void closeRebuiltDialog(DialogFragment dialog, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			dialog.setShowsDialog(false);
			dialog.dismiss();
		}
	}
}
