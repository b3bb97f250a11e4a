/*
 * Walks the practice test from setup to score. Step two filters the bank by past results and picks
 * sections, step three sets the length, page size and in-test aids, and TestActivity is played out
 * to FinishActivity. Later steps within a test rely on the progress rows that earlier steps wrote,
 * so the order inside each test matters. select and finishTest are also used by AllQuestionsTest.
 */
package com.selnelor.core.activity;

import static com.selnelor.core.Screens.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnelor.core.R;
import com.selnelor.core.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PracticeTestTest {

	@Before
	public void install() {
		Screens.startAndInstall();
	}

	/**
	 * The menu's practice-test handler is called with a null view, and the step-two screen it
	 * records is started.
	 */
	static StartTestStepTwoActivity stepTwo() {
		MenuActivity menu = Screens.start(MenuActivity.class, null);
		menu.startPracticeTest(null);
		return Screens.next(menu, StartTestStepTwoActivity.class);
	}

	/** The section rows' checkboxes, by their label. */
	static CheckBox row(StartTestStepTwoActivity two, String label) {
		for (CheckBox box : Screens.views(two.findViewById(R.id.sectionsList), CheckBox.class)) {
			if (box.getText().toString().startsWith(label)) {
				return box;
			}
		}
		return null;
	}

	static String toggle(StartTestStepTwoActivity two, int id) {
		return ((ToggleButton) two.findViewById(id)).getText().toString();
	}

	/**
	 * Idling after the click lets posted work and background tasks finish before the caller
	 * asserts.
	 */
	static void click(View view) {
		view.performClick();
		Screens.idle();
	}

	/**
	 * Each item is compared by its toString. If no item matches, the selection is left as it was;
	 * if several match, the last one wins.
	 */
	static void select(View spinner, String value) {
		Spinner s = (Spinner) spinner;
		for (int i = 0; i < s.getCount(); i++) {
			if (s.getItemAtPosition(i).toString().equals(value)) {
				s.setSelection(i);
			}
		}
		Screens.idle();
	}

	/** Answers every page, right unless told, pressing Next, until the finish screen. */
	static FinishActivity finishTest(TestActivity test, Screens.Answer answer) {
		for (int page = 0; page < 50 && shadowOf(test).peekNextStartedActivity() == null; page++) {
			Screens.answerPage(test.findViewById(R.id.LinearLayoutTest), answer);
			click(test.findViewById(R.id.btnNext));
			Screens.confirm(test, "FeedbackWarnDialog");
		}
		Intent next = shadowOf(test).getNextStartedActivity();
		return Screens.start(FinishActivity.class, next);
	}

	@Test
	public void practiceFlowFiltersChoosesAndScoresAgainstThePassMark() {
		StartTestStepTwoActivity two = stepTwo();
		// On a fresh bank all 57 questions are both "any" and "not done".
		assertEquals("Any (57)", toggle(two, R.id.buttonAny));
		assertEquals("Not done (57)", toggle(two, R.id.buttonNotDone));
		assertEquals(4, Screens.views(two.findViewById(R.id.sectionsList), CheckBox.class).size());
		// The disabled section's row carries "(Pro)" and cannot be used, and select all leaves it
		// unchecked.
		CheckBox locked = row(two, "3 RIDING SKILLS (Pro)");
		assertFalse(locked.isEnabled());
		click(two.findViewById(R.id.selectAllButton));
		assertTrue(row(two, "1 ROAD SAFETY").isChecked());
		assertFalse(locked.isChecked());
		click(two.findViewById(R.id.deselectAllButton));
		assertFalse(row(two, "1 ROAD SAFETY").isChecked());

		// After Any and then Not done are clicked, step three receives questions_type 2 and
		// section ids 1 and 2 as strings.
		click(two.findViewById(R.id.buttonAny));
		click(two.findViewById(R.id.buttonNotDone));
		click(row(two, "1 ROAD SAFETY"));
		click(row(two, "2 GENERAL KNOWLEDGE"));
		two.goToStepThreePage(null);
		StartTestStepThreeActivity three = Screens.next(two, StartTestStepThreeActivity.class);
		assertArrayEquals(new String[] {"1", "2"}, three.getIntent().getStringArrayExtra("selected_sections"));
		assertEquals(2, three.getIntent().getIntExtra("questions_type", 0));

		// A length of 45 with 10 a page gives the counter "1 - 10 (OF 45)".
		select(three.findViewById(R.id.spinnerMaxQuestions), "45");
		select(three.findViewById(R.id.spinner1), "10");
		click(three.findViewById(R.id.showQStats));
		three.goToQuestionsPage(null);
		TestActivity test = Screens.next(three, TestActivity.class);
		assertEquals(45, test.getIntent().getIntExtra("max_questions", 0));
		assertEquals("10", test.getIntent().getStringExtra("number_of_questions"));
		assertTrue(test.getIntent().getBooleanExtra("show_q_stats", false));
		assertEquals("1 - 10 (OF 45)", ((TextView) test.findViewById(R.id.textQuestionCounter)).getText().toString());

		// The lambda returns right only once its section's counter has reached 0. So the first
		// three section-1 questions and the first two section-2 questions are answered wrong, 5 in
		// all, giving 40 of 45, 88%, a fail.
		int[] wrongLeft = {0, 3, 2}; // by section: three wrong in road safety, two in general knowledge
		FinishActivity finish = finishTest(test, q -> wrongLeft[Screens.sectionOf(q)]-- <= 0);
		assertEquals("40 / 45", ((TextView) finish.findViewById(R.id.textScore)).getText().toString());
		assertEquals(finish.getString(R.string.text_you_failed, "88%"), ((TextView) finish.findViewById(R.id.textPassFail)).getText().toString());
		assertEquals(finish.getString(R.string.text_not_made_it), ((TextView) finish.findViewById(R.id.textComment)).getText().toString());
		assertEquals(1, count("select count(*) from overall_progress where test_type = 1 and value = 40 and out_of = 45"));
		// The disabled sections get no stats rows.
		assertEquals(0, count("select count(*) from stats_progress where section_id > 2"));

		two = stepTwo();
		// After 45 questions seen once each, 57 - 45 = 12 are not done, the 5 missed count as
		// wrong every time, and none can be occasionally wrong.
		assertEquals("Not done (12)", toggle(two, R.id.buttonNotDone));
		assertEquals("Wrong every time (5)", toggle(two, R.id.buttonEveryTimeWrong));
		assertEquals("Occasionally wrong (0)", toggle(two, R.id.buttonOccasionlyWrong));
		click(two.findViewById(R.id.buttonAny));
		click(two.findViewById(R.id.buttonEveryTimeWrong));
		// With only wrong every time selected, the list shows just the two sections holding such
		// questions.
		assertEquals(2, Screens.views(two.findViewById(R.id.sectionsList), CheckBox.class).size());
		click(two.findViewById(R.id.buttonEveryTimeWrong));
		// Occasionally wrong alone matches no question, so step three is refused with
		// NoDataWarnDialog.
		click(two.findViewById(R.id.buttonOccasionlyWrong));
		two.goToStepThreePage(null);
		Screens.idle();
		assertTrue(Screens.dialogShown(two, "NoDataWarnDialog"));
		assertNull(shadowOf(two).getNextStartedActivity());

		// Every unseen question is marked done. The step-three screen from earlier then starts a
		// test that finishes itself at once.
		Screens.execute("insert into stats_progress (question_id, section_id, correct_count, wrong_count)"
				+ " select question_id, section_id, 1, 0 from questions where question_id not in (select question_id from stats_progress)");
		three.goToQuestionsPage(null);
		assertTrue(Screens.next(three, TestActivity.class).isFinishing());
	}

	@Test
	public void chooseSectionsTicksTheChosenRows() {
		StartTestStepTwoActivity two = stepTwo();
		click(two.findViewById(R.id.chooseSectionsButton));
		// The dialog lists the four sections by id. Ticking item 1, labelled "2", and pressing OK
		// checks only that row, and all four rows remain.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, dialog.getListView().getCount());
		assertEquals("2", dialog.getListView().getItemAtPosition(1));
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertTrue(row(two, "2 GENERAL KNOWLEDGE").isChecked());
		assertFalse(row(two, "1 ROAD SAFETY").isChecked());
		assertEquals(4, Screens.views(two.findViewById(R.id.sectionsList), CheckBox.class).size());
	}

	@Test
	public void inTestAidsShowTheAnswerTheStatsAndFeedbackAndMoveOn() {
		// Each section-2 question gets 1 right and 2 wrong, so the stats aid shows 3 attempts and
		// a wrong count of 2.
		Screens.execute("insert into stats_progress (question_id, section_id, correct_count, wrong_count)"
				+ " select question_id, section_id, 1, 2 from questions where section_id = 2");
		StartTestStepTwoActivity two = stepTwo();
		click(row(two, "2 GENERAL KNOWLEDGE"));
		two.goToStepThreePage(null);
		StartTestStepThreeActivity three = Screens.next(two, StartTestStepThreeActivity.class);
		for (int id : new int[] {R.id.showQStats, R.id.feedbackAnswer, R.id.answerOption, R.id.autoNext}) {
			click(three.findViewById(id));
		}
		three.goToQuestionsPage(null);
		TestActivity test = Screens.next(three, TestActivity.class);
		View page = test.findViewById(R.id.LinearLayoutTest);
		TextView counter = (TextView) test.findViewById(R.id.textQuestionCounter);
		// With the defaults left, the test holds 10 questions shown one at a time.
		assertEquals("1 (OF 10)", counter.getText().toString());

		View stats = Screens.withText(page, test.getString(R.string.show_stats, 3));
		click(stats);
		assertTrue(dialogText(test).contains(test.getString(R.string.text_wrong_counts, 2)));
		Screens.confirm(test, "FeedbackWarnDialog");

		// Show answer opens a dialog whose checked choice must be the correct one for the question
		// on the page. answerPage with null only reads that question's id.
		click(Screens.withText(page, test.getString(R.string.show_answer)));
		int question = Screens.answerPage(page, q -> null).get(0);
		CompoundButton shown = checkedChoice(ShadowAlertDialog.getLatestDialog().findViewById(R.id.message));
		assertEquals(1, count("select count(*) from question_choices where question_id = ? and question_choice = ? and correct_choice = 'true'",
				String.valueOf(question), shown.getText().toString()));

		// A wrong answer with feedback on brings up FeedbackWarnDialog. Confirming it lets
		// auto-next move on to question 2.
		Screens.answerPage(page, q -> false);
		Screens.idle();
		assertTrue(dialogText(test).contains("You got 1 wrong answer."));
		Screens.confirm(test, "FeedbackWarnDialog");
		assertEquals("2 (OF 10)", counter.getText().toString());
		// Next on an unanswered page warns first; confirming moves on to question 3.
		click(test.findViewById(R.id.btnNext));
		Screens.confirm(test, "MissingWarnDialog");

		// Right answers move on with auto-next and need no dialog to be confirmed, taking the
		// counter from 3 to 10.
		for (int next = 4; next <= 10; next++) {
			Screens.answerPage(page, q -> true);
			Screens.idle();
			assertEquals(next + " (OF 10)", counter.getText().toString());
		}
		// A wrong last answer shows feedback and starts nothing. The finish warning follows, and
		// cancelling it keeps the test open. Next repeats feedback and warning, and confirming
		// both records FinishActivity.
		Screens.answerPage(page, q -> false);
		Screens.idle();
		assertNull(shadowOf(test).getNextStartedActivity());
		assertTrue(dialogText(test).contains("You got 1 wrong answer."));
		Screens.confirm(test, "FeedbackWarnDialog");
		click(Screens.dialog(test, "finishWarnDialog").findViewById(R.id.cancelButton));
		click(test.findViewById(R.id.btnNext));
		Screens.confirm(test, "FeedbackWarnDialog");
		Screens.confirm(test, "finishWarnDialog");
		assertEquals(FinishActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the first checked button under the view in drawing order, or null if none is
	 * checked.
	 */
	private static CompoundButton checkedChoice(View dialog) {
		for (CompoundButton choice : Screens.views(dialog, CompoundButton.class)) {
			if (choice.isChecked()) {
				return choice;
			}
		}
		return null;
	}

	/**
	 * Joins every text of the feedback dialog's window, one per line, so a message can be found
	 * wherever the dialog places it.
	 */
	private static String dialogText(TestActivity test) {
		StringBuilder text = new StringBuilder();
		View root = Screens.dialog(test, "FeedbackWarnDialog").getWindow().getDecorView();
		for (TextView view : Screens.views(root, TextView.class)) {
			text.append(view.getText()).append('\n');
		}
		return text.toString();
	}
}
