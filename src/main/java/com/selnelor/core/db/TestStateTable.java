/*
 * Defines and recreates the SQLite table holding per-screen test options, one row per screen id,
 * with four text option columns and an integer page size. onCreate must run on an open database
 * before rows are written, and onUpgrade throws away every stored row by dropping the table before
 * rebuilding it through onCreate.
 */
package com.selnelor.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TestStateTable {
	
	public static final String TEST_STATE_TABLE_NAME = "test_state";
	public static final String SCREEN_ID_FIELD = "screen_id";
	public static final String EXPLAIN_FIELD = "explain_option";
	public static final String SHOW_ANSWER_FIELD = "show_answer_option";
	public static final String FEEDBACK_FIELD = "feedback_option";
	public static final String TIMED_FIELD = "timed_option";
	public static final String PAGE_SIZE_FIELD = "page_size";
	
	private static final String TEST_STATE_TABLE_CREATE = 
			"CREATE TABLE " + TEST_STATE_TABLE_NAME + " (" +
			SCREEN_ID_FIELD + " INTEGER PRIMARY KEY, " +
			EXPLAIN_FIELD + " TEXT, " +
			SHOW_ANSWER_FIELD + " TEXT, " +
			FEEDBACK_FIELD + " TEXT, " +
			TIMED_FIELD + " TEXT, " +
			PAGE_SIZE_FIELD + " INT);";

	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TEST_STATE_TABLE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.w(SectionsTable.class.getName(), "Upgrading database from version " 
				+ oldVersion + " to " + newVersion + ", which will destroy all old data");
		// The drop has to come before onCreate because the CREATE statement has no IF NOT EXISTS
		// and would fail while the table still exists.
		database.execSQL("DROP TABLE IF EXISTS " + TEST_STATE_TABLE_NAME);
		onCreate(database);
	}

	
	
	
}
