/*
 * One Robolectric test of the review screen after a mock test finished with two wrong answers and
 * one skipped. It checks the header counts, tick and cross marks before and after showMore, the
 * wrong-only filter and the questions it keeps, that back returns to the finish screen, and
 * recreation with the filter dialog open.
 */
package com.selnelor.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewTestTest {

	/** How many shown choices carry the given mark. */
	static int marked(View list, int drawable) {
		int n = 0;
		for (CompoundButton choice : Screens.views(list, CompoundButton.class)) {
			if (choice.getButtonDrawable() != null && shadowOf(choice.getButtonDrawable()).getCreatedFromResId() == drawable) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void reviewMarksTheChoicesAndFiltersTheWrongOnes() {
		Screens.startAndInstall();
		List<Integer> wrong = new ArrayList<Integer>();
		FinishActivity finish = MockTestTest.runMockTest(q -> {
			if (wrong.size() < 2) {
				wrong.add(q);
				return false;
			}
			// On the third call the size is 2, so the add records the id and null is returned;
			// later calls fail the size test first, add nothing and return true. wrong thus ends
			// as two wrong ids, then the skipped one.
			return wrong.size() == 2 && wrong.add(q) ? null : true;
		}, new ArrayList<Integer>());

		finish.goToReviewPage(null);
		ReviewTestActivity review = Screens.next(finish, ReviewTestActivity.class);
		assertEquals("REVIEW MOCK TEST", ((TextView) review.findViewById(R.id.reviewTestTitle)).getText().toString());
		List<String> header = new ArrayList<String>();
		for (TextView t : Screens.views(review.findViewById(R.id.headerReviewLayout), TextView.class)) {
			header.add(t.getText().toString());
		}
		assertTrue(header.toString(), header.contains(review.getString(R.string.text_test_correct, 42)));
		assertTrue(header.toString(), header.contains(review.getString(R.string.text_test_wrong, 2)));
		assertTrue(header.toString(), header.contains(review.getString(R.string.text_test_skipped, 1)));

		View list = review.findViewById(R.id.mainReviewLayout);
		int ticksFirstPage = marked(list, R.drawable.tick);
		review.showMore(null);
		assertEquals(42, marked(list, R.drawable.tick));
		// Fewer ticks before showMore shows that the list is paged; after it, all 42 correct
		// answers are marked.
		assertTrue(ticksFirstPage < 42);
		assertEquals(2, marked(list, R.drawable.cross));

		review.showMenu(review.findViewById(R.id.showMenuButton));
		assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_tests_info).isVisible());
		Screens.pickMenuItem(R.id.action_filter);
		android.app.Dialog filters = ShadowDialog.getLatestDialog();
		filters.findViewById(R.id.reviewShowWrong).performClick();
		filters.findViewById(R.id.okReviewFilters).performClick();
		Screens.idle();
		assertEquals(0, marked(list, R.drawable.tick));
		assertEquals(2, marked(list, R.drawable.cross));
		List<Integer> shown = new ArrayList<Integer>();
		for (TextView t : Screens.views(list, TextView.class)) {
			if (Screens.questionShown(t) > 0) {
				shown.add(Screens.questionShown(t));
			}
		}
		// Only the first two ids, the wrong ones, appear, in the order asked; the filter leaves
		// out the skipped question.
		assertEquals(wrong.subList(0, 2), shown);

		review.goBack(null);
		Intent back = shadowOf(review).getNextStartedActivity();
		assertEquals(FinishActivity.class.getName(), back.getComponent().getClassName());

		review.showMenu(review.findViewById(R.id.showMenuButton));
		Screens.pickMenuItem(R.id.action_filter);
		// No assertion follows: recreating with the filter dialog open passes if it does not
		// throw.
		review.recreate();
		Screens.idle();
	}
}
