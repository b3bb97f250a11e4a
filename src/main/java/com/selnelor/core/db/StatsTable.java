/*
 * Defines the stats_progress table, holding wrong and correct counts per question together with
 * its section, and creates or rebuilds it.
 */
package com.selnelor.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class StatsTable {

    // stats_progress Table - column names
    public static final String STATS_TABLE_NAME = "stats_progress";
    /**
     * Both counts are INT columns with no default, so a new row's counts are NULL unless given on
     * insert.
     */
    public static final String WRONG_COUNT_FIELD = "wrong_count";
    public static final String CORRECT_COUNT_FIELD = "correct_count";

    // stats_progress table create statement
    private static final String STATS_TABLE_TABLE_CREATE =
            "CREATE TABLE " + STATS_TABLE_NAME + " (" +
                    QuestionsTable.QUESTION_ID_FIELD + " INTEGER PRIMARY KEY, " +
                    SectionsTable.SECTION_ID_FIELD + " INT, " +
                    WRONG_COUNT_FIELD + " INT, " +
                    CORRECT_COUNT_FIELD + " INT, " +
                    "FOREIGN KEY (" + SectionsTable.SECTION_ID_FIELD + ") REFERENCES " + SectionsTable.SECTIONS_TABLE_NAME + "(" + SectionsTable.SECTION_ID_FIELD + ") " +
                    "FOREIGN KEY (" + QuestionsTable.QUESTION_ID_FIELD + ") REFERENCES " + QuestionsTable.QUESTIONS_TABLE_NAME + "(" + QuestionsTable.QUESTION_ID_FIELD + ")" +
                    ");";

    /**
     * Declares foreign keys to both sections and questions; SQLite checks them only when
     * enforcement is on.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(STATS_TABLE_TABLE_CREATE);
    }

    /**
     * Drops the table and every count in it regardless of version, then recreates it empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.w(QuestionsChoicesTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + STATS_TABLE_NAME);
        onCreate(db);
    }
}
