/*
 * Starts FinishActivity straight from the extras a finished test would send, so the scoring rules
 * are checked without playing a test. Every call to finish writes one overall_progress row, and
 * each test then counts those rows.
 */
package com.selnelor.core.activity;

import static com.selnelor.core.Screens.count;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.Screens;
import com.selnelor.core.data.GlobalTestModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The finish screen's scoring, fed the results a test hands it. */
@RunWith(RobolectricTestRunner.class)
public class FinishRulesTest {

	@Before
	public void install() {
		Screens.startAndInstall();
	}

	/** A finished test of 45 questions: the given number right in section 2 and in section 1. */
	private static FinishActivity finish(int screen, int rightInGeneral, int rightInSafety) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishActivity.class);
		int[] ids = new int[45];
		for (int i = 0; i < 45; i++) {
			boolean general = i < 15;
			int id = general ? 33 + i : 1 + (i - 15);
			ids[i] = id;
			// count returns the first column of the first row, so here it yields the correct
			// choice's id rather than a count.
			int right = Screens.count("select question_choice_id from question_choices where question_id = ? and correct_choice = 'true'", String.valueOf(id));
			boolean gotRight = general ? i < rightInGeneral : i - 15 < rightInSafety;
			intent.putIntegerArrayListExtra("correct_res_" + id, new ArrayList<Integer>(Arrays.asList(right)));
			// A wrong answer is recorded as the choice id one past the right one.
			intent.putIntegerArrayListExtra("got_res_" + id, new ArrayList<Integer>(Arrays.asList(gotRight ? right : right + 1)));
			intent.putExtra("section_id_" + id, general ? 2 : 1);
		}
		intent.putExtra("ids", ids);
		intent.putExtra("screen_id", screen);
		intent.putExtra("max_questions", 45);
		return Screens.start(FinishActivity.class, intent);
	}

	private static String comment(FinishActivity finish) {
		return ((TextView) finish.findViewById(R.id.textComment)).getText().toString();
	}

	@Test
	public void theMockTestNeedsTwelveInGeneralAndTwentyNineInTheRest() {
		// The pass marks asserted below are checked with the nsw flag set.
		assertEquals(true, GlobalTestModel.nsw);
		// 12 of 15 in section 2 and 29 of 30 in section 1 gives well done. One fewer in either
		// part fails that part, and one fewer in both gives not made it. The four calls leave four
		// test_type 2 rows.
		FinishActivity finish = finish(2, 12, 29);
		assertEquals(finish.getString(R.string.text_well_done), comment(finish));
		assertEquals(finish.getString(R.string.text_failed_in_safety), comment(finish(2, 12, 28)));
		assertEquals(finish.getString(R.string.text_failed_in_general), comment(finish(2, 11, 30)));
		assertEquals(finish.getString(R.string.text_not_made_it), comment(finish(2, 11, 28)));
		assertEquals(4, count("select count(*) from overall_progress where test_type = 2"));
	}

	@Test
	public void aPracticeTestPassesAtNinetyOnePercent() {
		// 15 + 26 = 41 of 45 is 91.1%, shown as "91%" and passed. One fewer, 40 of 45, fails.
		FinishActivity pass = finish(1, 15, 26);
		assertEquals(pass.getString(R.string.text_you_passed, "91%"), ((TextView) pass.findViewById(R.id.textPassFail)).getText().toString());
		FinishActivity fail = finish(1, 15, 25);
		assertEquals(fail.getString(R.string.text_not_made_it), comment(fail));
		// Both calls store a row, and filtering on value 41 picks out the passing one.
		assertEquals(1, count("select count(*) from overall_progress where test_type = 1 and value = 41"));
	}
}
