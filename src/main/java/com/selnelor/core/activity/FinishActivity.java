/*
 * Scores a finished test from the answer data passed in the starting Intent, records the results
 * and shows a pass or fail screen. onCreate reads per-question extras keyed by question id, builds
 * a QuestionResult and a StatsData for each, tallies correct answers, stores them through the DAO
 * and then removes the saved session for the screen. The results map and id arrays filled there
 * are reused by goToReviewPage to pass each question's chosen answers to the review screen, so
 * that method depends on onCreate having run. The DAO opened in onCreate is closed in onDestroy.
 */
package com.selnelor.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.data.GlobalTestModel;
import com.selnelor.core.data.QuestionResult;
import com.selnelor.core.data.StatsData;
import com.selnelor.core.db.DAOHandler;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class FinishActivity extends FragmentActivity {

    /**
     * Opened in onCreate, then closed and set to null in onDestroy.
     */
    private DAOHandler mDAO;
    /**
     * Screen type from the Intent: goToReviewPage maps 1 to practice, 2 to mock and anything else
     * to by-section. The value 2 also turns on the split marking in onCreate.
     */
    private int mScreenId = 0;
    private int[] mIds;
    private int[] mIdGenerals;
    /**
     * Keyed by question id. onCreate adds one entry for each id in mIds, and goToReviewPage relies
     * on that when it looks them up.
     */
    private Hashtable<Integer,QuestionResult> mQsResults;
    private ArrayList<Integer> mChoiceOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        mDAO = new DAOHandler(this);
        mDAO.open();
        mQsResults = new Hashtable<Integer,QuestionResult>();

        TextView resultTex = (TextView) findViewById(R.id.textPassFail);
        TextView passMarkCommentText = (TextView) findViewById(R.id.textComment);
        ImageView smileyView = (ImageView) findViewById(R.id.smileyView);
        TextView scoreText = (TextView) findViewById(R.id.textScore);

        Intent intent = getIntent();
        mScreenId = intent.getIntExtra("screen_id", 0);
        mIds = intent.getIntArrayExtra("ids");
        mIdGenerals = intent.getIntArrayExtra("ids_general");
        mChoiceOrder = intent.getIntegerArrayListExtra("choice_order");
        // Falls back to 30 when the extra is absent. It is the denominator of the percentage, not
        // mIds.length.
        int totalQuestions = intent.getIntExtra("max_questions", 30);

        NumberFormat percentFormat = NumberFormat.getInstance();
        percentFormat.setMinimumFractionDigits(0);
        percentFormat.setMaximumFractionDigits(0);

        ArrayList<StatsData> stats = new ArrayList<StatsData>();
        int correctSafety = 0;
        int correctGeneral = 0;
        // iterate through questions and calculate correctness
        for (int i=0; i < mIds.length; i++) {
            // Each question's answers arrive as separate extras named with its id, for example
            // correct_res_17 and got_res_17 for question 17.
            ArrayList<Integer> correctAnswer = intent.getIntegerArrayListExtra("correct_res_" + mIds[i]);
            ArrayList<Integer> gotAnswer = intent.getIntegerArrayListExtra("got_res_" + mIds[i]);
            int sectionId = intent.getIntExtra("section_id_" + mIds[i], 0);
            QuestionResult qr = new QuestionResult(mIds[i], correctAnswer, gotAnswer);
            mQsResults.put(mIds[i], qr);

            // Starts with correct and wrong both 0. The switch sets one of them to 1, and a result
            // that is neither CORRECT nor WRONG leaves both at 0.
            StatsData stat = new StatsData(mIds[i], sectionId, 0, 0, gotAnswer);

            switch (qr.questionCorrect()) {
                case QuestionResult.CORRECT:
                    // Only screen 2 splits scores: correct answers in section 2 count as general
                    // and all others go to the second group. On any other screen every correct
                    // answer lands in correctSafety.
                    if (stat.getSectionId() == 2 && mScreenId == 2) {
                        correctGeneral++;
                    } else {
                        correctSafety++;
                    }
                    stat.setCorrect(1);
                    break;
                case QuestionResult.WRONG:
                    stat.setWrong(1);
                    break;
            }
            stats.add(stat);
        }
        boolean fail_general = false;
        boolean fail_safety = false;
        // Both flags are computed on every screen but are only used when the mock-test rule below
        // applies.
        if (correctGeneral < GlobalTestModel.nswGeneralPassMark) {
        	fail_general = true;
        }
        if (correctSafety < GlobalTestModel.nswOtherPassMark) {
        	fail_safety = true;
        }

        int correctAll = correctSafety + correctGeneral;

        // The division happens in integers before conversion to float, so the fraction is dropped:
        // 40 correct of 45 gives 4000/45 = 88, not 88.9.
        float correctPer = correctAll*100/((totalQuestions));
        // Stats are written before the pass decision, so they are stored whether the test was
        // passed or failed.
        mDAO.insertStats(correctAll, totalQuestions, stats, mIds, mScreenId, mQsResults, mChoiceOrder);
        // Example: 41 of 45 correct gives 4100/45 = 91, which passes a lower pass mark of 91 and
        // fails one of 92.
        boolean passState = (correctPer >= GlobalTestModel.lowerPassMark);
        // On screen 2 with nsw set, the overall percentage no longer decides. Both group counts
        // must reach their own pass marks.
        if(mScreenId == 2 && GlobalTestModel.nsw) {   //- MOCK TEST
        	passState = (fail_general == false && fail_safety == false)?true:false;
        }
        
        if (passState) {
            passMarkCommentText.setText(R.string.text_well_done);
            resultTex.setText( String.format( getResources().getString(R.string.text_you_passed), percentFormat.format( correctPer ) + "%") );
            scoreText.setText(correctAll + " / " + totalQuestions);
            smileyView.setImageDrawable(getResources().getDrawable(R.drawable.smiley_face));
        } else {
            smileyView.setImageDrawable(getResources().getDrawable(R.drawable.sad_face));
            // Picks a comment naming the group that fell short. When both fell short, the same
            // not-made-it text as on other screens is used.
            if(mScreenId == 2 && GlobalTestModel.nsw) {
	            if(fail_general == true && fail_safety == true) {
	            	passMarkCommentText.setText(R.string.text_not_made_it);
	
	            } else if(fail_general == true) {
	            	passMarkCommentText.setText(R.string.text_failed_in_general);
	
	            } else if(fail_safety == true) {
	            	passMarkCommentText.setText(R.string.text_failed_in_safety);
	            }
            } else {
            	passMarkCommentText.setText(R.string.text_not_made_it);
            }
        	resultTex.setText( String.format( getResources().getString(R.string.text_you_failed), percentFormat.format( correctPer ) + "%") );
            passMarkCommentText.setTextColor(getResources().getColor(R.color.colour_bg_selection));
            resultTex.setTextColor(getResources().getColor(R.color.colour_bg_selection));
            scoreText.setText(correctAll + " / " + totalQuestions);
        }

        // Clears the saved session for this screen id now that the test has been scored.
        mDAO.removeSavedSession(mScreenId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        if (item.getItemId() == R.id.action_home) {
            Intent intent = new Intent(this, MenuActivity.class);
            startActivity(intent);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.finish, menu);
        // The settings item is hidden on screen 2. Returning false means the options menu is not
        // displayed.
        if (mScreenId == 2) {
            MenuItem item = menu.findItem(R.id.action_settings);
            if (item != null) {
                item.setVisible(false);
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by navigating up to the parent activity instead of the default back
        // behaviour, and the event is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void goToHomePage(View view) {
        NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
    }

    /**
     * Sends the question ids, the choice order, a title built from the screen type and each
     * question's chosen answers under got_<id>, read from mQsResults as filled in onCreate.
     */
    public void goToReviewPage(View view) {
        Intent intent = new Intent(this, ReviewTestActivity.class);
        intent.putExtra("q_ids", mIds);
        intent.putExtra("choice_order", mChoiceOrder);
        String screenTypeString;
        if (mScreenId == 1) {
            screenTypeString = "PRACTICE";
        } else if (mScreenId == 2) {
            screenTypeString = "MOCK";
        } else {
            screenTypeString = "BY SECTION";
        }
        intent.putExtra("title", "REVIEW " + screenTypeString + " TEST");
        for (int i=0; i < mIds.length; i++) {
            QuestionResult res = mQsResults.get(mIds[i]);

            intent.putIntegerArrayListExtra("got_" + res.getQuestionId(),  res.getGotChoices() );
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset stop a second call from closing the handler twice.
        if (mDAO != null) {
            mDAO.close();
            mDAO = null;
        }
    }
}
