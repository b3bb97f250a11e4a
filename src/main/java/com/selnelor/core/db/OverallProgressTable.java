/*
 * Defines the overall_progress table and creates or rebuilds it when DatabaseHelper asks. Each
 * auto-numbered row holds a time, a test type, a value, result text and an out_of total.
 */
package com.selnelor.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OverallProgressTable {

    // overall_progress Table - column names
    public static final String PROGRESS_TABLE_NAME = "overall_progress";
    /**
     * AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are deleted.
     */
    public static final String ID_FIELD = "id";
    //Time
    public static final String TIME_FIELD = "time";
    //Test type
    public static final String TEST_TYPE_FIELD = "test_type";
    public static final String VALUE_FIELD = "value";
    /**
     * Declared REAL, unlike the INT columns around it.
     */
    public static final String OUT_OF_FIELD = "out_of";
    public static final String RESULTS_FIELD = "results_str";

    // overall_progress table create statement
    private static final String PROGRESS_TABLE_CREATE =
            "CREATE TABLE " + PROGRESS_TABLE_NAME + " (" +
                    ID_FIELD + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    TIME_FIELD + " INT, " +
                    TEST_TYPE_FIELD + " INT, " +
                    VALUE_FIELD + " INT, " +
                    RESULTS_FIELD + " TEXT, " +
                    OUT_OF_FIELD + " REAL" +
                    ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(PROGRESS_TABLE_CREATE);
    }

    /**
     * Both version numbers are only logged. The table is dropped with all its rows and created
     * empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.w(SectionsTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + PROGRESS_TABLE_NAME);
        onCreate(db);

    }
}
