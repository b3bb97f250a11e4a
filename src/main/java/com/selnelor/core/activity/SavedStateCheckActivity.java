/*
 * Lets the user either resume the saved session for the screen named by the screen_id extra or
 * start a new one. Resuming goes straight to TestActivity with restore_test true. Starting anew
 * first asks for confirmation in a YesNoDialog, then opens that screen's setup activity and
 * deletes the saved session through the DAOHandler. That handler is opened in onCreate and closed
 * in onDestroy, and startNextActivity relies on it still being open.
 */
package com.selnelor.core.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.db.DAOHandler;

public class SavedStateCheckActivity extends FragmentActivity {

    /**
     * Open from onCreate until onDestroy, then set back to null.
     */
    private DAOHandler mDAO = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_state_check);

        mDAO = new DAOHandler(this);
        mDAO.open();
    }

    /**
     * The menu is inflated, but returning false keeps Android from showing it, so the home item is
     * not displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.saved_state_check, menu);
        // removing option
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            Intent menu = new Intent(this, MenuActivity.class);
            startActivity(menu);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void goToSavedSession(View v) {
        startNextActivity(true);
    }

    public void startNextActivity(boolean restore){

        // A missing screen_id is read as 1. Case 1 goes to TestActivity when restoring and
        // StartTestStepTwoActivity otherwise, case 2 always goes to TestActivity, and case 3 goes
        // to TestActivity or AllQuestionsActivity. Each case passes the same screen id and restore
        // flag on and finishes this activity.
        int screenId = getIntent().getIntExtra("screen_id", 1);

        switch (screenId) {
            case 1:
                Intent intent;
                if (restore) {
                    intent = new Intent(this, TestActivity.class);
                } else {
                    intent = new Intent(this, StartTestStepTwoActivity.class);
                }
                intent.putExtra("screen_id", 1);
                intent.putExtra("restore_test", restore);
                startActivity(intent);
                finish();
                break;
            case 2:
                intent = new Intent(this, TestActivity.class);
                intent.putExtra("screen_id", 2);
                intent.putExtra("restore_test", restore);
                startActivity(intent);
                finish();
                break;
            case 3:
                if (restore) {
                    intent = new Intent(this, TestActivity.class);
                } else {
                    intent = new Intent(this, AllQuestionsActivity.class);
                }
                intent.putExtra("screen_id", 3);
                intent.putExtra("restore_test", restore);
                startActivity(intent);
                finish();
                break;
            // Any other id starts nothing and leaves this activity open, though a new session is
            // still removed below.
            default:
                break;
        }
        // removing saved session for this screen id
        if (!restore) {
            // finish only asks for the activity to close, so onDestroy has not yet run and mDAO is
            // still open here.
            mDAO.removeSavedSession(screenId);
        }
    }

    public void goToNewSession(View v) {
        Resources resources = getResources();
        int margin = resources.getDimensionPixelSize(R.dimen.layout_margin_separate);
        int padding = resources.getDimensionPixelSize(R.dimen.layout_padding);

        LinearLayout linLayout = new LinearLayout(this);
        linLayout.setOrientation(LinearLayout.VERTICAL);

        TextView infoView = new TextView(this);
        infoView.setTextColor(getResources().getColor(R.color.colour_blue));
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        infoView.setGravity(Gravity.LEFT);
        String info = "Are you sure you want to start a new session previously saved session will be removed?";

        infoView.setText(info);
        infoView.setPadding(padding, padding, padding, padding);

        LinearLayout.LayoutParams lParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.bottomMargin = margin;
        lParams.topMargin = margin;
        lParams.leftMargin = margin;
        lParams.rightMargin = margin;
        linLayout.addView(infoView, lParams);

        // Only Yes acts: it calls startNextActivity(false), which opens the setup screen and
        // removes the saved session; No does nothing here.
        YesNoDialog ynd = new YesNoDialog(new YesNoListener() {
            @Override
            public void positivePressed() {
                startNextActivity(false);
            }

            @Override
            public void negativePressed() {

            }
        }, false, linLayout);

        ynd.setPositiveText("Yes");
        ynd.setNegativeText("No");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Any earlier dialog with this tag is removed in the same transaction, so repeated taps
        // leave a single warning, and addToBackStack lets Back pop it.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("CheckSavedWarnDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ynd.show(ft, "CheckSavedWarnDialog");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing and clearing the handler ends the database use begun in onCreate.
        if (mDAO != null) {
            mDAO.close();
            mDAO = null;
        }
    }
}
