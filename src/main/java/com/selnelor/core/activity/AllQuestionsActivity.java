/*
 * Lets the user pick one question section and set test options, then starts TestActivity with
 * those choices as intent extras. onCreate fills the checkboxes and the page-size spinner from
 * this activity's preferences, and fills the section spinner from the sections a DAOHandler
 * returns. goToQuestionsPage takes a View, as a click handler would. It either shows a warning
 * dialog for a locked section or calls callTestActivity, after a short delay when every question
 * is requested. Option state is written back to the same preferences when the test starts and in
 * onSaveInstanceState, and the DAO opened in onCreate is closed in onDestroy.
 */
package com.selnelor.core.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.data.GlobalTestModel;
import com.selnelor.core.data.SectionData;
import com.selnelor.core.db.DAOHandler;

import java.util.ArrayList;

public class AllQuestionsActivity extends FragmentActivity {

	Spinner sectionsList;
	Spinner qNoList;
	DAOHandler mDAO = null;
	ArrayList<SectionData> mSectionData = new ArrayList<SectionData>();
	/**
	 * Number of leading sections that are open without checking their enabled flag. onCreate sets
	 * it to half the loaded list, so 12 sections give 6, and goToQuestionsPage checks the flag
	 * only for positions past it.
	 */
	int mMaxSection = 6;
	int mStartSection = 1;
	/**
	 * Padding in pixels, read from a dimension resource in onCreate and applied on every side of
	 * the locked-section warning text.
	 */
	int mPaddingEdge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_questions);

		Intent intent = getIntent();
		int screenId = intent.getIntExtra("screen_id", 1);
		boolean restoreTest = intent.getBooleanExtra("restore_test", false);

		// A restored test skips this screen. The return comes before sections load, so this
		// screen closes rather than stay behind the test with nothing set up.
		if (restoreTest) {
			// Start Test Directly.
			Intent i = new Intent(this, TestActivity.class);
			i.putExtra("screen_id", screenId);
			i.putExtra("restore_test", restoreTest);
			startActivity(i);
			finish();
			return;
		}

		// getPreferences(0) returns storage private to this activity, so these keys are shared
		// only with callTestActivity and onSaveInstanceState below, which write them back.
		SharedPreferences prefs = getPreferences(0);
		boolean showFeedback = prefs.getBoolean("feedback_option", false);
		boolean shuffleOpt = prefs.getBoolean("shuffle_option", true);
		// page_size holds a spinner position, not a question count, so it goes straight to
		// setSelection below; selected_section is used the same way for the section spinner.
		int pageSize = prefs.getInt("page_size", 0);
		boolean explainOpt = prefs.getBoolean("explain_option", false);
		boolean answerOpt = prefs.getBoolean("answer_option", false);
		boolean autoNextOpt = prefs.getBoolean("auto_next", false);
		boolean showQStats = prefs.getBoolean("show_q_stats", false);
		int sectionNo = prefs.getInt("selected_section", 0);
		boolean timedTest = prefs.getBoolean("timed_test", false);

		final CheckBox feedbackAnswer = (CheckBox) findViewById(R.id.feedbackAnswerAll);
		final CheckBox shuffleChoices = (CheckBox) findViewById(R.id.shuffleChoicesAll);
		final CheckBox explainOption = (CheckBox) findViewById(R.id.explainOptionAll);
		final CheckBox answerOption = (CheckBox) findViewById(R.id.answerOptionAll);
		final CheckBox autoNext = (CheckBox) findViewById(R.id.autoNextAll);
		final CheckBox showQStatsChk = (CheckBox) findViewById(R.id.showQStatsAll);
		final CheckBox timedTestChk = (CheckBox) findViewById(R.id.timedTestAll);

		feedbackAnswer.setChecked(showFeedback);
		shuffleChoices.setChecked(shuffleOpt);
		explainOption.setChecked(explainOpt);
		answerOption.setChecked(answerOpt);
		autoNext.setChecked(autoNextOpt);
		showQStatsChk.setChecked(showQStats);
		timedTestChk.setChecked(timedTest);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.question_per_page_with_all_values,
				R.layout.spinner_item);
		Spinner questionsPerPage = (Spinner) findViewById(R.id.questionsPerPageAll);
		questionsPerPage.setAdapter(adapter);
		questionsPerPage.setSelection(pageSize);

		// For the nsw build the timer and explanation options are hidden. callTestActivity also
		// forces timed_test off in this case, since a hidden box can still be checked from a
		// stored preference.
		if (GlobalTestModel.nsw) {
			timedTestChk.setVisibility(View.GONE);
			explainOption.setVisibility(View.GONE);
		}

		// Set Section Data
		mPaddingEdge = getResources().getDimensionPixelSize(
				R.dimen.layout_padding_edge);
		mDAO = new DAOHandler(this);
		mDAO.open();
		mSectionData = mDAO.getDefaultSections(false);
		mMaxSection = mSectionData.size() / 2;

		// Spinner labels are built one per loaded section in list order, so spinner position i
		// maps to mSelectedData index i, which goToQuestionsPage relies on when it looks up the
		// enabled flag.
		String[] sectionsData = new String[mSectionData.size()];
		for (int i = 0; i < mSectionData.size(); i++)
			sectionsData[i] = mSectionData.get(i).getFullString();
		sectionsList = (Spinner) findViewById(R.id.spinnerSectionSelect);
		qNoList = (Spinner) findViewById(R.id.spinnerQuestionSelect);
		ArrayAdapter<String> secAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, sectionsData);

		sectionsList.setBackgroundColor(getResources().getColor(
				R.color.colour_blue));
		sectionsList.setAdapter(secAdapter);
		sectionsList.setSelection(sectionNo);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.all_questions, menu);
		// Returning false keeps the menu from being shown even though it was inflated.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_home:
			// Go to Home Page
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is sent to the declared parent activity instead of popping the task stack;
			// returning true stops the default handling.
			NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Builds the TestActivity intent from the current widget state, starts it, then stores the
	 * options in preferences so the next visit opens with the same choices. The section goes out
	 * as a one-element array of its 1-based number, so spinner position 2 becomes {"3"}. screen_id
	 * 3 and save_session true are fixed for this screen.
	 */
	public void callTestActivity() {

		String qualifiedSectionsStr = "";
		String selectedSectionStr = "";
		int selectedSection = sectionsList.getSelectedItemPosition() + 1;
		int sectionNo = sectionsList.getSelectedItemPosition() + 1;

		Spinner numQuestions = (Spinner) findViewById(R.id.questionsPerPageAll);
		// Reads the spinner's displayed label text rather than its position, the same text
		// goToQuestionsPage compares against "all".
		TextView tv = (TextView) numQuestions.getSelectedView();
		final String questionsPerPage = tv.getText().toString();

		qualifiedSectionsStr = Integer.toString(sectionNo);
		selectedSectionStr = qualifiedSectionsStr;
		Intent intent = new Intent(this, TestActivity.class);

		intent.putExtra("screen_id", 3);

		intent.putExtra("timed_test", false);
		final CheckBox explainOpt = (CheckBox) findViewById(R.id.explainOptionAll);
		intent.putExtra("explain_option", explainOpt.isChecked());

		final CheckBox answerOpt = (CheckBox) findViewById(R.id.answerOptionAll);
		intent.putExtra("answer_option", answerOpt.isChecked());
		final CheckBox shuffleChoices = (CheckBox) findViewById(R.id.shuffleChoicesAll);
		intent.putExtra("shuffle_option", shuffleChoices.isChecked());
		final CheckBox feedbackAnswer = (CheckBox) findViewById(R.id.feedbackAnswerAll);
		intent.putExtra("feed_back", feedbackAnswer.isChecked());
		final CheckBox qStatsAll = (CheckBox) findViewById(R.id.showQStatsAll);
		intent.putExtra("show_q_stats", qStatsAll.isChecked());

		String questionStartIndex = "-1";
		intent.putExtra("number_of_questions", questionsPerPage);
		final CheckBox autoNextButton = (CheckBox) findViewById(R.id.autoNextAll);
		intent.putExtra("auto_next", autoNextButton.isChecked());
		final CheckBox timedTestCB = (CheckBox) findViewById(R.id.timedTestAll);

		// This put replaces the false stored under timed_test earlier, so for nsw the checkbox is
		// ignored.
		if (GlobalTestModel.nsw)
			intent.putExtra("timed_test", false);
		else
			intent.putExtra("timed_test", timedTestCB.isChecked());

		intent.putExtra("max_questions", Integer.parseInt(questionStartIndex));
		intent.putExtra("selected_sections", new String[] { selectedSectionStr });
		intent.putExtra("save_session", true);
		startActivity(intent);

		// These keys match the ones onCreate reads, so choices made here come back on the next
		// visit.
		SharedPreferences prefs = getPreferences(0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("explain_option", explainOpt.isChecked());
		editor.putBoolean("shuffle_option", shuffleChoices.isChecked());
		editor.putBoolean("answer_option", answerOpt.isChecked());
		editor.putBoolean("auto_next", autoNextButton.isChecked());
		editor.putInt("page_size", numQuestions.getSelectedItemPosition());
		editor.putBoolean("show_q_stats", qStatsAll.isChecked());
		editor.putBoolean("timed_test", timedTestCB.isChecked());
		editor.putInt("page_size", numQuestions.getSelectedItemPosition());
		editor.putInt("selected_section", selectedSection);
		editor.commit();

	}

	/**
	 * Sections past the first mMaxSection positions are refused when their entry is not enabled.
	 * With 12 sections and position 7, 7 + 1 > 6, so the enabled flag decides. A refused section
	 * shows a dialog with one OK button and returns without starting the test.
	 */
	public void goToQuestionsPage(View view) {
		int section = sectionsList.getSelectedItemPosition();
		// Handle Section selection for Demo and Release Modes.
		if (section + 1 > mMaxSection && !mSectionData.get(section).mEnabled) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);

			TextView tv = new TextView(this);
			tv.setTextColor(getResources().getColor(R.color.colour_blue));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText(R.string.text_pro_enabled);
			tv.setPadding(mPaddingEdge, mPaddingEdge, mPaddingEdge, mPaddingEdge);
			ll.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// Both callbacks do nothing, so pressing a button changes no state here.
			YesNoListener listener = new YesNoListener() {
				@Override
				public void positivePressed() {
				}

				@Override
				public void negativePressed() {
				}
			};

			YesNoDialog yndd = new YesNoDialog(listener, true, ll);
			yndd.setPositiveText("OK");
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag(
					"SectionWarnDialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			yndd.show(getSupportFragmentManager(), "SectionWarnDialog");
			return;
		}

		Spinner numQuestions = (Spinner) findViewById(R.id.questionsPerPageAll);
		TextView tv = (TextView) numQuestions.getSelectedView();
		final String questionsPerPage = tv.getText().toString();

		// Loading every question can take a while, so a loading dialog is shown first. The switch
		// to the test is posted 750 ms later on a Handler tied to the calling thread, which gives
		// the dialog time to appear before callTestActivity runs.
		if (questionsPerPage.toLowerCase().equals("all")) {

			final LoadingDialog loading = new LoadingDialog("Loading please wait ...");
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag(
					"loadingDialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			loading.show(getSupportFragmentManager(), "loadingDialog");

			final Handler timer = new Handler();
			Runnable switchScreen = new Runnable() {
				public void run() {
					callTestActivity();
				}
			};

			timer.postDelayed(switchScreen, 750);
		} else {
			callTestActivity();
		}
	}

	/**
	 * Options go to preferences, not to the bundle, so they persist beyond this instance. Unlike
	 * callTestActivity, this method also stores feedback_option and saves the zero-based section
	 * position.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		final CheckBox explainOption = (CheckBox) findViewById(R.id.explainOptionAll);
		final CheckBox answerOption = (CheckBox) findViewById(R.id.answerOptionAll);
		final CheckBox shuffleChoices = (CheckBox) findViewById(R.id.shuffleChoicesAll);
		final CheckBox feedbackAnswer = (CheckBox) findViewById(R.id.feedbackAnswerAll);
		final Spinner pageSize = (Spinner) findViewById(R.id.questionsPerPageAll);
		final CheckBox autoNext = (CheckBox) findViewById(R.id.autoNextAll);
		final CheckBox showQStats = (CheckBox) findViewById(R.id.showQStatsAll);
		final CheckBox timedTestBtn = (CheckBox) findViewById(R.id.timedTestAll);

		int sectionId = sectionsList.getSelectedItemPosition();

		SharedPreferences prefs = getPreferences(0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("explain_option", explainOption.isChecked());
		edit.putBoolean("answer_option", answerOption.isChecked());
		edit.putBoolean("shuffle_option", shuffleChoices.isChecked());
		edit.putBoolean("feedback_option", feedbackAnswer.isChecked());
		edit.putBoolean("auto_next", autoNext.isChecked());
		edit.putInt("page_size", pageSize.getSelectedItemPosition());
		edit.putInt("selected_section", sectionId);
		edit.putBoolean("show_q_stats", showQStats.isChecked());
		edit.putBoolean("timed_test", timedTestBtn.isChecked());
		edit.commit();
	}

	/**
	 * Closes the DAO and nulls it, so a repeated call does nothing. mDAO is still null when
	 * onCreate returned early for a restored test, which is why the null check is needed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDAO != null) {
			mDAO.close();
			mDAO = null;
		}

		View root = findViewById(R.id.allRoot);
		Application.unbindDrawables(root);
	}

}
