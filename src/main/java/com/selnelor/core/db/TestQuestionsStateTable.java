/*
 * Defines the test_state table, which stores for each question id a screen id, a selected value
 * and an order position, and creates or rebuilds it.
 */
package com.selnelor.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TestQuestionsStateTable {

    // test_state Table - column names
    public static final String TEST_STATE_TABLE_NAME = "test_state";
    /**
     * AUTOINCREMENT, so row ids are never reused. A question can appear in many rows, for example
     * once per screen.
     */
    public static final String TEST_STATE_ID_FIELD = "test_state_id";
    /**
     * No foreign key is declared, so this question_id is not tied to the questions table by the
     * schema.
     */
    public static final String QUESTION_ID_FIELD = "question_id";
    public static final String SCREEN_ID_FIELD = "screen_id";
    public static final String SELECTED_FIELD = "selected";
    /**
     * A column named plainly order would clash with the SQL keyword ORDER.
     */
    public static final String ORDER_FIELD = "order_field";

    // test_state table create statement
    private static final String TEST_STATE_TABLE_CREATE =
            "CREATE TABLE " + TEST_STATE_TABLE_NAME + " (" +
                    TEST_STATE_ID_FIELD + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    QUESTION_ID_FIELD + " INT, " +
                    SCREEN_ID_FIELD + " INT , " +
                    SELECTED_FIELD + " INT, " +
                    ORDER_FIELD + " INT" +
                    ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TEST_STATE_TABLE_CREATE);
    }

    /**
     * Drops the table and all saved state whatever the versions, then recreates it empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.w(SectionsTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TEST_STATE_TABLE_NAME);
        onCreate(db);
    }
}
