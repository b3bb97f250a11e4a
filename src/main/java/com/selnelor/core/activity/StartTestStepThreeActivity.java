/*
 * Third setup step of a practice test: it offers a question count, a page size and several option
 * check boxes, then starts TestActivity with them as extras. onCreate restores the boxes and
 * spinner positions from the "practiceTestPrefs" preferences and trims both spinner lists to fit
 * the number of questions available. onSaveInstanceState writes the current choices back to those
 * preferences, along with the sections, question type and screen id from the incoming intent.
 * goToQuestionsPage reads those stored values when the intent lacks them. The spinners are filled
 * before their saved positions are applied, because those positions are checked against the list
 * sizes.
 */
package com.selnelor.core.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.data.GlobalTestModel;

import java.util.ArrayList;

public class StartTestStepThreeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_test_step_three);

        // This is the same preferences file that onSaveInstanceState writes; every box starts
        // unchecked when no value is stored.
        SharedPreferences prefs = getSharedPreferences("practiceTestPrefs", Context.MODE_PRIVATE);

        boolean feedBackValue = prefs.getBoolean("feedback_option", false);
        boolean explainOptionValue = prefs.getBoolean("explain_option", false);
        boolean answerOptionValue = prefs.getBoolean("answer_option", false);
        boolean timedTestValue = prefs.getBoolean("timed_test", false);
        boolean autoNextValue = prefs.getBoolean("auto_next", false);
        boolean showQStatsValue = prefs.getBoolean("show_q_stats", false);

        //displays max question dropdowns.
        Intent i = getIntent();
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this,
                R.layout.spinner_item);
        String[] maxQuestsArr = getResources().getStringArray(R.array.max_questions);

        ArrayList<String> maxQuestsList = new ArrayList<String>();

        // The count comes from the total_qs extra, then from the total_q preference; -1 from both
        // means unknown, and the loop below then keeps every entry.
        int totalQuestions = i.getIntExtra("total_qs", -1);
        if (totalQuestions == -1)
            totalQuestions = prefs.getInt("total_q", -1);

        //Check the maximumQuestions value in Array Resources and exclude the question if greater than the totalAvailable question.
        for (int j = 0; j < maxQuestsArr.length; j++) {
            // Every max_questions entry must be an integer, since a parse failure here is not
            // caught. For example, entries 10, 20 and 50 with 30 questions keep 10 and 20.
            int qCount = Integer.parseInt(maxQuestsArr[j]);
            if (qCount <= totalQuestions || totalQuestions == -1) {
                maxQuestsList.add(maxQuestsArr[j]);
            }
        }

        //If max question list is empty add the totalQuestion into the  list.
        if (maxQuestsList.size() > 0) {
            for (int j = 0; j < maxQuestsList.size(); j++) {
                adapter1.add(maxQuestsList.get(j));
            }
        } else {
            // When every entry exceeds the total, for example 5 questions against 10, 20 and 50,
            // the total itself becomes the only choice. It is also put in maxQuestsList so the
            // page-size filter below sees it.
            maxQuestsList.add(Integer.toString(totalQuestions));
            adapter1.add(Integer.toString(totalQuestions));
        }

        final Spinner sp2 = (Spinner) findViewById(R.id.spinnerMaxQuestions);
        sp2.setAdapter(adapter1);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                R.layout.spinner_item);
        String[] sizeResArr =
                getResources().getStringArray(R.array.question_per_page_with_all_values);

        ArrayList<String> pageSizeList = new ArrayList<String>();

        for (int j = 0; j < sizeResArr.length; j++) {
            try {
                // The cap is the last kept question count. For example, with 10 and 20 kept the
                // cap is 20, so page sizes 5 and 10 stay and 25 is dropped. If the cap or a size
                // entry fails to parse, the catch keeps that entry.
                int pagesizeselect = Integer.parseInt(maxQuestsList.get(maxQuestsList.size() - 1));
                int qCount = Integer.parseInt(sizeResArr[j]);
                if (qCount <= pagesizeselect)
                    pageSizeList.add(sizeResArr[j]);
            } catch (NumberFormatException nfe) {
                pageSizeList.add(sizeResArr[j]);
            }
        }

        if (pageSizeList.size() > 0) {
            for (int j = 0; j < pageSizeList.size(); j++) {
                adapter.add(pageSizeList.get(j));
            }
        } else {
            // Reached only when the array is empty or every page size parsed and was above the
            // cap.
            adapter.add(Integer.toString(totalQuestions));
        }

        final Spinner sp = (Spinner) findViewById(R.id.spinner1);
        sp.setAdapter(adapter);

        // Both preferences hold list positions, not values. A position past the end of a list that
        // is now shorter, such as 3 when only two counts remain, falls back to the first item.
        int selection = prefs.getInt("page_size", 0);
        int max_questions_selection = prefs.getInt("max_questions", 0);

        if (selection >= sp.getCount()) {
            selection = 0;
        }
        if (max_questions_selection >= sp2.getCount()) {
            max_questions_selection = 0;
        }
        sp2.setSelection(max_questions_selection);
        sp.setSelection(selection);

        final CheckBox qStats = (CheckBox) findViewById(R.id.showQStats);
        final CheckBox feedBack = (CheckBox) findViewById(R.id.feedbackAnswer);
        final CheckBox explainOption = (CheckBox) findViewById(R.id.explainOption);
        final CheckBox answerOption = (CheckBox) findViewById(R.id.answerOption);
        final CheckBox timedTest = (CheckBox) findViewById(R.id.timedTest);
        final CheckBox autoNext = (CheckBox) findViewById(R.id.autoNext);
        feedBack.setChecked(feedBackValue);
        explainOption.setChecked(explainOptionValue);
        answerOption.setChecked(answerOptionValue);
        timedTest.setChecked(timedTestValue);
        autoNext.setChecked(autoNextValue);
        qStats.setChecked(showQStatsValue);

        // When GlobalTestModel.nsw is set, the timed-test and explanation boxes are hidden, and
        // goToQuestionsPage sends timed_test as false whatever the box holds.
        if (GlobalTestModel.nsw) {
            timedTest.setVisibility(View.GONE);
            explainOption.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.start_test_step_three, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            Intent menu = new Intent(this, MenuActivity.class);
            // navigateUpTo returns to MenuActivity as the parent and finishes this screen, rather
            // than stacking a new copy.
            NavUtils.navigateUpTo(this, menu);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gathers every setting into extras for TestActivity. Values from the incoming intent are used
     * first. Missing ones fall back to what onSaveInstanceState wrote to "practiceTestPrefs".
     */
    public void goToQuestionsPage(View v) {
        Intent intent = new Intent(this, TestActivity.class);

        SharedPreferences sp1 = getSharedPreferences("practiceTestPrefs", Context.MODE_PRIVATE);

        Spinner mSpinner = (Spinner) findViewById(R.id.spinnerMaxQuestions);

        // The value is the text of the selected spinner view, and text that is not a number sends
        // 10. The extra max_questions carries the count, while the preference of that name holds
        // the spinner position.
        String selVal = ((TextView) mSpinner.getSelectedView()).getText().toString();
        int selInt = 0;
        try {
            selInt = Integer.parseInt(selVal);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            selInt = 10;
        }
        intent.putExtra("max_questions", selInt);

        String questionsNum = getIntent().getStringExtra("number_of_questions");
        Spinner sp = (Spinner) findViewById(R.id.spinner1);

        // The page-size text is passed on as a string under number_of_questions, so a non-numeric
        // entry reaches TestActivity unchanged.
        selVal = ((TextView) sp.getSelectedView()).getText().toString();

        intent.putExtra("number_of_questions", selVal);

        if (questionsNum == null || questionsNum.equals("")) {
            sp1.getString("number_of_questions", "2");
        }

        // Sections come from the intent, or else from the comma-joined preference split back into
        // an array; with neither, no selected_sections extra is sent.
        String[] selectedSections = getIntent().getStringArrayExtra("selected_sections");

        if (selectedSections == null) {
            String selectedSectionsStr = sp1.getString("selected_sections", null);
            if (selectedSectionsStr != null && !selectedSectionsStr.equals("")) {
                intent.putExtra("selected_sections", selectedSectionsStr.split(","));
            }
        } else {
            intent.putExtra("selected_sections", selectedSections);
        }
        // -1 marks a missing extra: the question type then falls back to the stored value or
        // TestActivity.LIST_ANY, and the screen id to the stored value or 1.
        int selected_type = getIntent().getIntExtra("questions_type", -1);
        if (selected_type == -1) {
            selected_type = sp1.getInt("questions_type", TestActivity.LIST_ANY);
        }
        int screenId = getIntent().getIntExtra("screen_id", -1);
        if (screenId == -1) {
            screenId = sp1.getInt("screen_id", 1);
        }
        intent.putExtra("questions_type", selected_type);
        intent.putExtra("screen_id", screenId);

        intent.putExtra("explain_option",
                ((CheckBox) findViewById(R.id.explainOption)).isChecked());
        intent.putExtra("answer_option", ((CheckBox) findViewById(R.id.answerOption)).isChecked());
        intent.putExtra("feed_back", ((CheckBox) findViewById(R.id.feedbackAnswer)).isChecked());
        CheckBox chkTimedTest = (CheckBox) findViewById(R.id.timedTest);

        if (GlobalTestModel.nsw) {
            intent.putExtra("timed_test", false);
        } else {
            intent.putExtra("timed_test", chkTimedTest.isChecked());
        }
        intent.putExtra("auto_next", ((CheckBox) findViewById(R.id.autoNext)).isChecked());
        intent.putExtra("show_q_stats", ((CheckBox) findViewById(R.id.showQStats)).isChecked());
        startActivity(intent);
    }

    /**
     * Opens step two on top of this screen, which stays in the back stack.
     */
    public void goToStepTwoPage(View v) {
        Intent intent = new Intent(this, StartTestStepTwoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Choices go to SharedPreferences rather than outState, so they outlast this instance and
        // are read again by onCreate and goToQuestionsPage.
        super.onSaveInstanceState(outState);
        CheckBox explainOption = (CheckBox) findViewById(R.id.explainOption);
        CheckBox answerOption = (CheckBox) findViewById(R.id.answerOption);
        CheckBox feedBack = (CheckBox) findViewById(R.id.feedbackAnswer);
        CheckBox timedTest = (CheckBox) findViewById(R.id.timedTest);
        CheckBox autoNext = (CheckBox) findViewById(R.id.autoNext);
        CheckBox showQStats = (CheckBox) findViewById(R.id.showQStats);

        SharedPreferences prefs = getSharedPreferences("practiceTestPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("explain_option", explainOption.isChecked());
        editor.putBoolean("answer_option", answerOption.isChecked());
        editor.putBoolean("feedback_option", feedBack.isChecked());
        editor.putBoolean("timed_test", timedTest.isChecked());
        editor.putBoolean("auto_next", autoNext.isChecked());
        editor.putBoolean("show_q_stats", showQStats.isChecked());
        Spinner pageSizeSpinner = (Spinner) findViewById(R.id.spinner1);

        String pageSizeStr = ((TextView) pageSizeSpinner.getSelectedView()).getText().toString();

        // The page size is stored both as its displayed text and as the spinner position; onCreate
        // reads back only the position.
        editor.putString("page_size_val", pageSizeStr);
        editor.putInt("page_size", pageSizeSpinner.getSelectedItemPosition());

        Spinner mSpinner = (Spinner) findViewById(R.id.spinnerMaxQuestions);
        String selVal = ((TextView) mSpinner.getSelectedView()).getText().toString();
        editor.putInt("max_questions", mSpinner.getSelectedItemPosition());

        // A non-numeric max-question text stores 10 as max_questions_val.
        int selInt = 10;
        try {
            selInt = Integer.parseInt(selVal);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (selInt != -1)
            editor.putInt("max_questions_val", selInt);

        // Sections are joined with commas, so {"A", "B"} is stored as "A,B" and split back by
        // goToQuestionsPage; a name containing a comma would come back as two sections. When the
        // intent has no sections, nothing is written and the stored list is kept.
        String[] selectedSections = getIntent().getStringArrayExtra("selected_sections");
        if (selectedSections != null && selectedSections.length > 0) {
            String selectedSectionsStr = "";
            for (int i = 0; i < selectedSections.length; i++) {
                selectedSectionsStr += (i == 0 ? "" : ",") + selectedSections[i];
            }
            editor.putString("selected_sections", selectedSectionsStr);
        }

        // The question type and screen id are stored only when the intent carried them; otherwise
        // any earlier stored value is kept.
        int selected_type = getIntent().getIntExtra("questions_type", -1);

        if (selected_type != -1) {
            editor.putInt("questions_type", selected_type);
        }

        int screenId = getIntent().getIntExtra("screen_id", -1);
        if (screenId != -1) {
            editor.putInt("screen_id", screenId);
        }

        // commit writes synchronously before returning, so the values are saved before the
        // activity can be killed.
        editor.commit();
    }
}
