/*
 * Shows a dialog, inflated from reset_stats_dialog, in which three check boxes pick which kinds of
 * statistics to clear. Confirming clears the picked kinds through a short-lived DAOHandler, closes
 * the dialog and then notifies the listener; cancelling only closes it.
 */
package com.selnelor.core.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.selnelor.core.R;
import com.selnelor.core.db.DAOHandler;

public class ResetStatsDialog extends DialogFragment{
    YesNoListener mListener;
    /**
     * Kept so that the click handler can find the check boxes when the button is pressed.
     */
    View rootView;
    /**
     * Used when the system rebuilds the dialog. That copy has no listener, and onCreate closes it.
     */
    public ResetStatsDialog() {
    }

    public ResetStatsDialog(YesNoListener listener)
    {
        mListener = listener;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.closeRebuiltDialog(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        LayoutInflater inflater = getActivity().getLayoutInflater();

        rootView = inflater.inflate(R.layout.reset_stats_dialog, null);
        
        builder.setView(rootView);
                
        Button yesButton = (Button) rootView.findViewById(R.id.resetStatsButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CheckBox cCorrect = (CheckBox)rootView.findViewById(R.id.resetCorrect);
				CheckBox cWrong = (CheckBox)rootView.findViewById(R.id.resetWrong);
				CheckBox cOccasionallyWrong = (CheckBox)rootView.findViewById(R.id.resetOccasionallyWrong);
	        	// A new handler is opened and closed around the single removal.
	        	DAOHandler dao = new DAOHandler(rootView.getContext());
	    		dao.open();
	    		dao.removeSectionStats(cCorrect.isChecked(),cWrong.isChecked(),cOccasionallyWrong.isChecked());
	    		dao.close();
                dismiss();
                // Runs only after the statistics are removed and the dialog is dismissed.
                mListener.positivePressed();
			}
		});
        Button noButton = (Button) rootView.findViewById(R.id.cancelResetStats);
        noButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Cancelling never calls the listener.
				dismiss();
			}
		});

        return builder.create();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the caller's listener once the fragment is destroyed.
        mListener = null;
    }
}
