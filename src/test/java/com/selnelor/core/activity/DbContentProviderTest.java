/*
 * Queries the question content provider through the application's ContentResolver once the bank is
 * installed.
 */
package com.selnelor.core.activity;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.selnelor.core.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbContentProviderTest {

	@Test
	public void aQueryOfItsUriReturnsTheQuestions() {
		Screens.startAndInstall();
		// The "2" binds to the selection's placeholder, and sorting by question_id puts the lowest
		// id first, which is compared against a direct query's min.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DbContentProvider.CONTENT_URI,
				new String[] {"question_id", "question"}, "section_id = ?", new String[] {"2"}, "question_id");
		assertEquals(17, c.getCount());
		c.moveToFirst();
		assertEquals(Screens.count("select min(question_id) from questions where section_id = 2"), c.getInt(0));
		assertEquals("How much alcohol may a learner rider have in the blood?", c.getString(1));
		c.close();
	}
}
