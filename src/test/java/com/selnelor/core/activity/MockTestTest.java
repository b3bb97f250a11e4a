/*
 * Plays the mock test end to end from the home screen and checks its score, what it stores, and
 * the warnings that guard leaving or finishing early. runMockTest pages through all 45 questions,
 * answering with Screens.answerPage, pressing Next and confirming the missing-answer warning when
 * it appears, then confirms the finish warning and starts the recorded FinishActivity.
 */
package com.selnelor.core.activity;

import static com.selnelor.core.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MockTestTest {

	@Before
	public void install() {
		Screens.startAndInstall();
	}

	/** Runs the mock test from the home screen page by page, answering as told, to its finish screen. */
	static FinishActivity runMockTest(Screens.Answer answer, List<Integer> asked) {
		MenuActivity menu = Screens.start(MenuActivity.class, null);
		menu.startTest(null);
		TestActivity test = Screens.next(menu, TestActivity.class);
		// The mock test shows one question a page, so page n's counter starts with n and a space.
		for (int page = 1; page <= 45; page++) {
			TextView counter = (TextView) test.findViewById(R.id.textQuestionCounter);
			assertTrue(counter.getText().toString().startsWith(page + " "));
			asked.addAll(Screens.answerPage(test.findViewById(R.id.LinearLayoutTest), answer));
			test.findViewById(R.id.btnNext).performClick();
			Screens.idle();
			// confirm does nothing unless the dialog is showing, so this acts only after an
			// unanswered page.
			Screens.confirm(test, "MissingWarnDialog");
		}
		// Next on page 45 brings up the finish warning; confirming it records FinishActivity,
		// which next then starts.
		Screens.confirm(test, "finishWarnDialog");
		return Screens.next(test, FinishActivity.class);
	}

	private static String text(FinishActivity finish, int id) {
		return ((TextView) finish.findViewById(id)).getText().toString();
	}

	@Test
	public void allRightPassesAndStoresTheResult() {
		List<Integer> asked = new ArrayList<Integer>();
		FinishActivity finish = runMockTest(q -> true, asked);

		assertEquals(45, asked.size());
		// 15 of the 45 come from section 2, and none is asked twice.
		assertEquals(15, asked.stream().filter(q -> Screens.sectionOf(q) == 2).count());
		assertEquals(45, asked.stream().distinct().count());
		assertEquals("45 / 45", text(finish, R.id.textScore));
		assertEquals(finish.getString(R.string.text_you_passed, "100%"), text(finish, R.id.textPassFail));
		assertEquals(finish.getString(R.string.text_well_done), text(finish, R.id.textComment));
		assertEquals(R.drawable.smiley_face,
				shadowOf(((ImageView) finish.findViewById(R.id.smileyView)).getDrawable()).getCreatedFromResId());
		assertEquals(1, count("select count(*) from overall_progress where test_type = 2 and value = 45 and out_of = 45"));
		// Every question asked gets a stats row of one correct answer, and the test's saved state
		// for screen 2 is gone once it has finished.
		assertEquals(45, count("select count(*) from stats_progress where correct_count = 1 and wrong_count = 0"));
		assertEquals(0, count("select count(*) from test_state where screen_id = 2"));
	}

	@Test
	public void fourWrongInGeneralKnowledgeFailsInGeneral() {
		List<Integer> wrongs = new ArrayList<Integer>();
		// The first four section-2 questions are answered wrong, leaving 11 of 15 in that part,
		// below the 12 needed. The total is 41 of 45, 91%, yet the test still fails with the
		// general comment.
		FinishActivity finish = runMockTest(q -> {
			if (Screens.sectionOf(q) == 2 && wrongs.size() < 4) {
				wrongs.add(q);
				return false;
			}
			return true;
		}, new ArrayList<Integer>());

		assertEquals("41 / 45", text(finish, R.id.textScore));
		assertEquals(finish.getString(R.string.text_you_failed, "91%"), text(finish, R.id.textPassFail));
		assertEquals(finish.getString(R.string.text_failed_in_general), text(finish, R.id.textComment));
		assertEquals(R.drawable.sad_face,
				shadowOf(((ImageView) finish.findViewById(R.id.smileyView)).getDrawable()).getCreatedFromResId());
		assertEquals(1, count("select count(*) from overall_progress where test_type = 2 and value = 41"));
		assertEquals(4, count("select count(*) from stats_progress where wrong_count = 1 and section_id = 2"));
	}

	@Test
	public void popupHomeAndFinishNowAskFirst() {
		MenuActivity menu = Screens.start(MenuActivity.class, null);
		menu.startTest(null);
		TestActivity test = Screens.next(menu, TestActivity.class);
		// Only the first page is answered, which is why the finish later shows "1 / 45".
		Screens.answerPage(test.findViewById(R.id.LinearLayoutTest), q -> true);

		test.showMenu(test.findViewById(R.id.showMenuButton));
		// The mock test's popup menu has no settings item.
		assertNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_settings));
		Screens.pickMenuItem(R.id.action_home);
		// Home asks first: nothing is started until the exit warning is confirmed.
		assertEquals(null, shadowOf(test).getNextStartedActivity());
		Screens.confirm(test, "ExitWarnDialog");
		assertEquals(MenuActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());

		test.showMenu(test.findViewById(R.id.showMenuButton));
		// Finishing now also asks first. After one right answer it scores 1 / 45 and stores one
		// stats row.
		Screens.pickMenuItem(R.id.action_finiah_now);
		assertEquals(null, shadowOf(test).getNextStartedActivity());
		Screens.confirm(test, "finishWarnDialog");
		FinishActivity finish = Screens.next(test, FinishActivity.class);
		assertEquals("1 / 45", text(finish, R.id.textScore));
		assertEquals(1, count("select count(*) from stats_progress"));

		TestsProgressActivity progress = Screens.start(TestsProgressActivity.class, null);
		((ViewPager) progress.findViewById(R.id.pager)).setCurrentItem(1);
		Screens.idle();
		Screens.withText(progress.findViewById(R.id.pager), "Failed 2%");
	}
}
