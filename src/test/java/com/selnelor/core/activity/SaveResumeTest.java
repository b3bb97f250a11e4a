/*
 * Robolectric tests of saving an unfinished test and of the next start. The first saves a mock
 * test on its third page, resumes it through the saved-state screen and checks the page, questions
 * and kept answer. The second saves an all-questions session, starts a new one, and checks the
 * saved rows go only after the warning is confirmed.
 */
package com.selnelor.core.activity;

import static com.selnelor.core.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveResumeTest {

	@Before
	public void install() {
		Screens.startAndInstall();
	}

	private static String counter(TestActivity test) {
		return ((TextView) test.findViewById(R.id.textQuestionCounter)).getText().toString();
	}

	/**
	 * Only checks that the save warning appears and never dismisses it; callers read test_state
	 * right after, so the rows already exist while it shows.
	 */
	private static void save(TestActivity test) {
		test.showMenu(test.findViewById(R.id.showMenuButton));
		Screens.pickMenuItem(R.id.action_save);
		assertTrue(Screens.dialogShown(test, "SaveWarnDialog"));
	}

	@Test
	public void aSavedMockTestResumesWithItsQuestionsPageAndAnswers() {
		MenuActivity menu = Screens.start(MenuActivity.class, null);
		menu.startTest(null);
		TestActivity test = Screens.next(menu, TestActivity.class);
		List<Integer> asked = new ArrayList<Integer>();
		for (int page = 0; page < 2; page++) {
			// One question per page here (the third page reads 3 of 45), so asked gets one id per
			// page; the third page's answer is null and is left blank.
			asked.addAll(Screens.answerPage(test.findViewById(R.id.LinearLayoutTest), q -> true));
			test.findViewById(R.id.btnNext).performClick();
			Screens.idle();
		}
		asked.addAll(Screens.answerPage(test.findViewById(R.id.LinearLayoutTest), q -> null));
		save(test);
		assertEquals(45, count("select count(*) from test_state where screen_id = 2"));
		// One test_state row for each of the 45 questions, but only the two answered pages have a
		// non-empty selected value.
		assertEquals(2, count("select count(*) from test_state where screen_id = 2 and selected <> ''"));
		test.finish();

		menu.startTest(null);
		SavedStateCheckActivity check = Screens.next(menu, SavedStateCheckActivity.class);
		check.goToSavedSession(null);
		TestActivity resumed = Screens.next(check, TestActivity.class);
		assertEquals("3 (OF 45)", counter(resumed));
		// A null answer only reads the page's question ids, so they can be compared with those
		// asked before saving.
		assertEquals(asked.subList(2, 3), Screens.answerPage(resumed.findViewById(R.id.LinearLayoutTest), q -> null));

		resumed.findViewById(R.id.btnPrevious).performClick();
		Screens.idle();
		assertEquals("2 (OF 45)", counter(resumed));
		assertEquals(asked.subList(1, 2), Screens.answerPage(resumed.findViewById(R.id.LinearLayoutTest), q -> null));
		CompoundButton picked = null;
		for (CompoundButton choice : Screens.views(resumed.findViewById(R.id.LinearLayoutTest), CompoundButton.class)) {
			if (choice.isChecked()) {
				picked = choice;
			}
		}
		// The choice still checked on page 2 after resuming must be a correct one for that
		// question, since it was answered with true.
		assertEquals(1, count("select count(*) from question_choices where question_id = ? and question_choice = ? and correct_choice = 'true'",
				String.valueOf(asked.get(1)), picked.getText().toString()));
	}

	@Test
	public void aNewSessionRemovesTheSavedOneAndOpensTheSetup() {
		AllQuestionsActivity all = AllQuestionsTest.setup();
		TestActivity test = AllQuestionsTest.start(all, 0, "5");
		Dialog goTo = AllQuestionsTest.openGoTo(test, 0);
		PracticeTestTest.select(goTo.findViewById(R.id.spinnerQuestionSelect), "20");
		goTo.findViewById(R.id.goToButton).performClick();
		Screens.idle();
		save(test);
		assertEquals(32, count("select count(distinct question_id) from test_state where screen_id = 3"));
		assertEquals(32, count("select count(*) from test_state where screen_id = 3"));

		MenuActivity menu = Screens.start(MenuActivity.class, null);
		menu.allQuestions(null);
		SavedStateCheckActivity check = Screens.next(menu, SavedStateCheckActivity.class);
		check.goToNewSession(null);
		Screens.idle();
		// Choosing a new session alone keeps the 32 saved rows; they are deleted only once
		// CheckSavedWarnDialog is confirmed, and then the setup screen opens.
		assertEquals(32, count("select count(*) from test_state where screen_id = 3"));
		Screens.confirm(check, "CheckSavedWarnDialog");
		assertEquals(0, count("select count(*) from test_state where screen_id = 3"));
		Screens.next(check, AllQuestionsActivity.class);
	}
}
