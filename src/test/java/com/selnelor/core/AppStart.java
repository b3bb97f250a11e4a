/*
 * Prints what a first start leaves behind rather than asserting it. It walks the entry screen's
 * view tree for button labels, then lists each section with its question count, and ends with the
 * total number of questions.
 */
package com.selnelor.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnelor.core.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (README): MainActivity on a fresh database, its first-run
 * install run to its end, then its buttons and what the database holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		// startAndInstall returns only once the loadingDialog fragment is gone, so the queries
		// below read a bank that is already filled.
		MainActivity main = Screens.startAndInstall();
		System.out.println("MainActivity buttons:");
		printButtons(main.findViewById(R.id.mainRoot));
		System.out.println("Sections: " + Screens.count("select count(*) from sections"));
		// The left join keeps a section with no questions in the result, with a count of 0. The
		// columns are 0 id, 1 name, 2 enabled flag and 3 question count, one row per section_id.
		android.database.Cursor c = new com.selnelor.core.db.DatabaseHelper(main).getReadableDatabase().rawQuery(
				"select s.section_id, s.section_name, s.section_enabled, count(q.question_id) from sections s"
						+ " left join questions q on q.section_id = s.section_id group by s.section_id", null);
		while (c.moveToNext()) {
			// section_enabled is stored as text, so only the exact string "true" counts as
			// enabled; any other value, null included, prints the Pro mark.
			System.out.println("  " + c.getInt(0) + " " + c.getString(1) + ": " + c.getInt(3) + " questions"
					+ ("true".equals(c.getString(2)) ? "" : " (Pro)"));
		}
		c.close();
		System.out.println("Questions: " + Screens.count("select count(*) from questions"));
	}

	/**
	 * Depth first in drawing order. A Button is printed as a TextView, which it extends; any other
	 * ViewGroup is searched further.
	 */
	private static void printButtons(View view) {
		if (view instanceof android.widget.Button) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
