/*
 * Checks the all-questions screen and the Go to dialog it leads to. Section and page size are
 * chosen from spinners, which opens a TestActivity over that section; a disabled section brings up
 * SectionWarnDialog and starts nothing. setup, start and openGoTo are meant to be chained in that
 * order, and each one idles the looper so the next screen or dialog exists before it is used.
 */
package com.selnelor.core.activity;

import static com.selnelor.core.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllQuestionsTest {

	@Before
	public void install() {
		Screens.startAndInstall();
	}

	static AllQuestionsActivity setup() {
		MenuActivity menu = Screens.start(MenuActivity.class, null);
		// The click handler is called with a null view; next then starts the intent it recorded.
		menu.allQuestions(null);
		return Screens.next(menu, AllQuestionsActivity.class);
	}

	/**
	 * sectionPosition is the zero-based spinner position, not a section_id. Position 1 holds the
	 * questions whose section_id is 2, as the first test shows. pageSize is matched against the
	 * spinner's item text, such as "5" or "All".
	 */
	static TestActivity start(AllQuestionsActivity all, int sectionPosition, String pageSize) {
		((Spinner) all.findViewById(R.id.spinnerSectionSelect)).setSelection(sectionPosition);
		PracticeTestTest.select(all.findViewById(R.id.questionsPerPageAll), pageSize);
		all.goToQuestionsPage(null);
		Screens.idle();
		return Screens.next(all, TestActivity.class);
	}

	/** Opens the popup's Go to dialog with the section at the given position picked. */
	static Dialog openGoTo(TestActivity test, int sectionPosition) {
		test.showMenu(test.findViewById(R.id.showMenuButton));
		Screens.pickMenuItem(R.id.action_go_to);
		Dialog goTo = Screens.dialog(test, "GoToDialog");
		((Spinner) goTo.findViewById(R.id.spinnerSectionSelect)).setSelection(sectionPosition);
		Screens.idle();
		return goTo;
	}

	@Test
	public void aSectionsQuestionsAreAllShownAndALockedSectionIsRefused() {
		AllQuestionsActivity all = setup();
		Spinner sections = (Spinner) all.findViewById(R.id.spinnerSectionSelect);
		// Four sections are listed. Position 2 is the one the next step expects to be refused.
		assertEquals(4, sections.getCount());
		assertEquals("3 Riding skills", sections.getItemAtPosition(2));

		sections.setSelection(2);
		all.goToQuestionsPage(null);
		Screens.idle();
		// Refusal means the warning dialog is shown and no activity is recorded as started.
		assertTrue(Screens.dialogShown(all, "SectionWarnDialog"));
		assertNull(shadowOf(all).getNextStartedActivity());

		TestActivity test = start(all, 1, "All");
		// "All" puts the section's 17 questions on a single page, and the counter then reads "1 to
		// 17 (OF 17)" instead of the paged "1 - 5" form.
		assertEquals("1 to 17 (OF 17)", ((TextView) test.findViewById(R.id.textQuestionCounter)).getText().toString());
		List<Integer> shown = Screens.answerPage(test.findViewById(R.id.LinearLayoutTest), q -> true);
		assertEquals(17, shown.size());
		// A distinct count of 17, all from section_id 2, shows that every shown question is a
		// different question of that section.
		assertEquals(17, shown.stream().filter(q -> Screens.sectionOf(q) == 2).distinct().count());

		FinishActivity finish = PracticeTestTest.finishTest(test, q -> true);
		assertEquals("17 / 17", ((TextView) finish.findViewById(R.id.textScore)).getText().toString());
		assertEquals(1, count("select count(*) from overall_progress where test_type = 3 and value = 17 and out_of = 17"));
	}

	@Test
	public void goToOpensTheChosenQuestionsPageAndRefusesALockedSection() {
		TestActivity test = start(setup(), 0, "5");
		// Position 0 holds 32 questions, so a page size of 5 gives "1 - 5 (OF 32)".
		assertEquals("1 - 5 (OF 32)", ((TextView) test.findViewById(R.id.textQuestionCounter)).getText().toString());

		Dialog goTo = openGoTo(test, 0);
		Spinner questions = (Spinner) goTo.findViewById(R.id.spinnerQuestionSelect);
		// The question spinner holds one entry per question of the chosen section.
		assertEquals(32, questions.getCount());
		PracticeTestTest.select(questions, "20");
		goTo.findViewById(R.id.goToButton).performClick();
		Screens.idle();
		// An answer of null ticks nothing, so answerPage only reports which question ids are on
		// the page. Here it checks that the item labelled "20" leads to the page holding
		// question_id 20.
		assertTrue(Screens.answerPage(test.findViewById(R.id.LinearLayoutTest), q -> null).contains(20));

		goTo = openGoTo(test, 1);
		PracticeTestTest.select(goTo.findViewById(R.id.spinnerQuestionSelect), "40");
		goTo.findViewById(R.id.goToButton).performClick();
		Screens.idle();
		// Changing the section inside Go to moves the test into that section, and the counter ends
		// in "(OF 17)".
		assertTrue(Screens.answerPage(test.findViewById(R.id.LinearLayoutTest), q -> null).contains(40));
		assertTrue(((TextView) test.findViewById(R.id.textQuestionCounter)).getText().toString().endsWith("(OF 17)"));

		// Position 3 is a section the test expects to be refused: the warning appears and Go to
		// stays open.
		goTo = openGoTo(test, 3);
		goTo.findViewById(R.id.goToButton).performClick();
		Screens.idle();
		assertTrue(Screens.dialogShown(test, "SectionWarnDialog"));
		assertTrue(goTo.isShowing());
		// The screen is recreated while both dialogs are up; the test expects the rebuilt screen
		// to come back without throwing.
		test.recreate();
		Screens.idle();
	}
}
