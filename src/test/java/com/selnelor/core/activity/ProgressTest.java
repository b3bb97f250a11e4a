/*
 * Robolectric tests of the two progress screens, each started after the setup below installs the
 * app and finishes one mock test. The first walks the tests-progress pager: the listed result and
 * its counts, a review opened from it, the line chart's data sets, and the two clear actions,
 * which empty overall_progress only once their warnings are confirmed. The second checks the
 * section percentages, the pie chart toggle, and what resetting wrong answers does to
 * stats_progress.
 */
package com.selnelor.core.activity;

import static com.selnelor.core.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.selnelor.core.R;
import com.selnelor.core.Screens;

import org.achartengine.GraphicalView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

	/** A finished mock test with its first three (general knowledge) questions wrong. */
	@Before
	public void finishAMockTest() {
		Screens.startAndInstall();
		List<Integer> wrong = new ArrayList<Integer>();
		// ArrayList.add returns true, so !wrong.add(q) records the question id and gives false for
		// each of the first three questions asked; from the fourth on, the size test fails and
		// every answer is true.
		MockTestTest.runMockTest(q -> wrong.size() < 3 ? !wrong.add(q) : true, new ArrayList<Integer>());
	}

	/**
	 * Text is turned into a String because getText gives a CharSequence, which need not equal a
	 * String with the same characters; without this, contains and containsAll could miss a match.
	 */
	static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : Screens.views(root, TextView.class)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	@Test
	public void testsProgressListsAResultReviewsItAndClearsIt() {
		TestsProgressActivity progress = Screens.start(TestsProgressActivity.class, null);
		ViewPager pager = (ViewPager) progress.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		Screens.idle();
		assertTrue(texts(pager).contains(progress.getString(R.string.text_no_tests)));
		// 42 correct of 45 questions is 93.3%, shown as 93.
		Screens.withText(pager, "Passed 93%");
		Screens.withText(pager, progress.getString(R.string.text_expand_more)).performClick();
		Screens.idle();
		List<String> details = texts(pager);
		assertTrue(details.toString(), details.containsAll(java.util.Arrays.asList("Correct 42", "Wrong 3", "Skipped 0")));

		Screens.withText(pager, progress.getString(R.string.text_review)).performClick();
		ReviewTestActivity review = Screens.next(progress, ReviewTestActivity.class);
		assertEquals("Review: mock test Test 1", ((TextView) review.findViewById(R.id.reviewTestTitle)).getText().toString());
		assertEquals(3, ReviewTestTest.marked(review.findViewById(R.id.mainReviewLayout), R.drawable.cross));
		review.goBack(null);
		Intent back = shadowOf(review).getNextStartedActivity();
		assertEquals(TestsProgressActivity.class.getName(), back.getComponent().getClassName());

		pager.setCurrentItem(3);
		Screens.idle();
		assertEquals(3, Screens.views(pager, LineChart.class).get(0).getData().getDataSetCount());

		progress.showMenu(progress.findViewById(R.id.showMenuButton));
		// Clearing the practice tests, even confirmed, leaves the one overall_progress row that
		// the mock result keeps.
		Screens.pickMenuItem(R.id.action_clear_practice_tests);
		Screens.confirm(progress, "ResetProgressWarnDialog");
		assertEquals(1, count("select count(*) from overall_progress"));
		progress.showMenu(progress.findViewById(R.id.showMenuButton));
		Screens.pickMenuItem(R.id.action_clear_mock_tests);
		// Picking the item alone deletes nothing; the row goes only once ResetProgressWarnDialog
		// is confirmed, after which the screen finishes and starts itself again.
		assertEquals(1, count("select count(*) from overall_progress"));
		Screens.confirm(progress, "ResetProgressWarnDialog");
		assertEquals(0, count("select count(*) from overall_progress"));
		assertTrue(progress.isFinishing());
		Screens.next(progress, TestsProgressActivity.class);
	}

	@Test
	public void sectionProgressCountsShowsTheChartAndResetsStats() {
		SectionProgressActivity progress = Screens.start(SectionProgressActivity.class, null);
		View main = progress.findViewById(R.id.mainSectionProgressLayout);
		// Agrees with the counts below: 15 of 17 done (12 correct plus 3 wrong) is 88.2%.
		Screens.withText(main, "88% DONE");
		Screens.views(main, TextView.class).stream()
				.filter(t -> t.getText().toString().equals(progress.getString(R.string.text_expand_more))).skip(1).findFirst().get()
				.performClick();
		Screens.idle();
		Screens.withText(main, "Correct 71% (12/17)");
		Screens.withText(main, "Wrong every time 18% (3/17)");
		Screens.withText(main, "Occasionally wrong 0% (0/17)");
		// Each share is rounded on its own, so they add to 101%: 12/17 is 70.6%, 3/17 is 17.6%,
		// 2/17 is 11.8%.
		Screens.withText(main, "Not done 12% (2/17)");

		TextView chartButton = Screens.withText(main, progress.getString(R.string.text_show_chart));
		chartButton.performClick();
		assertEquals(1, Screens.views(main, GraphicalView.class).size());
		assertEquals(progress.getString(R.string.text_hide_chart), chartButton.getText().toString());
		chartButton.performClick();
		assertEquals(0, Screens.views(main, GraphicalView.class).size());

		progress.showMenu(progress.findViewById(R.id.showMenuButton));
		Screens.pickMenuItem(R.id.action_reset);
		android.app.Dialog reset = ShadowDialog.getLatestDialog();
		reset.findViewById(R.id.resetWrong).performClick();
		reset.findViewById(R.id.resetStatsButton).performClick();
		Screens.idle();
		// Resetting wrong answers zeroes wrong_count but keeps all 42 rows, so done falls to 12 of
		// 17, shown as 71%.
		assertEquals(0, count("select count(*) from stats_progress where wrong_count > 0"));
		assertEquals(42, count("select count(*) from stats_progress"));
		assertFalse(reset.isShowing());
		SectionProgressActivity again = Screens.next(progress, SectionProgressActivity.class);
		Screens.withText(again.findViewById(R.id.mainSectionProgressLayout), "71% DONE");

		again.showMenu(again.findViewById(R.id.showMenuButton));
		Screens.pickMenuItem(R.id.action_reset);
		// No assertion follows: recreating with the reset dialog open passes if it does not throw.
		again.recreate();
		Screens.idle();
	}
}
