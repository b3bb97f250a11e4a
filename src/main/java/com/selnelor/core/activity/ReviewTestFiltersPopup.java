/*
 * Shows a dialog for choosing the review order and which kinds of answer to show, built from the
 * review_test_filters layout. On OK it closes itself, reads the spinner and three check boxes, and
 * passes an order flag and a bit mask to the FiltersListener given to the constructor. Cancel only
 * closes it.
 */
package com.selnelor.core.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnelor.core.R;

public class ReviewTestFiltersPopup extends DialogFragment {
    /**
     * Receives the OK result; it stays null when the no-argument constructor was used.
     */
    FiltersListener mListener;

    /**
     * Used when the system rebuilds the dialog. That copy has no listener, and onCreate closes it.
     */
    public ReviewTestFiltersPopup() {
    }

    public ReviewTestFiltersPopup(FiltersListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.closeRebuiltDialog(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View v = inflater.inflate(R.layout.review_test_filters, null);
        builder.setView(v);

        final String[] sortByArr = getResources().getStringArray(R.array.questions_order);

        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, sortByArr);

        Spinner sp = (Spinner) v.findViewById(R.id.reviewOrderBySpinner);
        sp.setAdapter(adapter);

        // The second entry of questions_order marks section order: picking an option whose text
        // contains it sets isSectionOrder, so that array needs at least two items.
        final String section = adapter.getItem(1).toString();

        Button button = (Button) v.findViewById(R.id.okReviewFilters);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReviewTestFiltersPopup.this.dismiss();
                Spinner sp = (Spinner) v.findViewById(R.id.reviewOrderBySpinner);

                String option = ((TextView) sp.getSelectedView()).getText().toString();

                // Each checked box adds its own bit, so the mask runs from 0 to 7; for example
                // correct plus skipped gives 1 + 4 = 5.
                int showFilters = 0;
                CheckBox correct = (CheckBox) v.findViewById(R.id.reviewShowCorrect);
                if (correct.isChecked()) showFilters += 1;

                CheckBox wrong = (CheckBox) v.findViewById(R.id.reviewShowWrong);
                if (wrong.isChecked()) showFilters += 2;

                CheckBox skipped = (CheckBox) v.findViewById(R.id.reviewShowSkipped);
                if (skipped.isChecked()) showFilters += 4;

                boolean isSectionOrder = false;
                // contains is used rather than equals, so any option whose text includes the
                // section entry also counts as section order.
                if (option.contains(section)) {
                    isSectionOrder = true;
                }

                mListener.filtersChanged(isSectionOrder, showFilters);
            }
        });

        button = (Button) v.findViewById(R.id.cancelReviewFilters);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewTestFiltersPopup.this.dismiss();
            }
        });

        return builder.create();
    }
}
