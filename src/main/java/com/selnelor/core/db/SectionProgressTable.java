/*
 * Defines the sections_progress table, one auto-numbered row per recorded section result with
 * time, correct and wrong counts and an out_of total, and creates or rebuilds it.
 */
package com.selnelor.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SectionProgressTable {

    // sections_progress Table - column names
    public static final String SECTIONS_PROGRESS_TABLE_NAME = "sections_progress";
    /**
     * AUTOINCREMENT, so entry ids keep rising and are never reused after deletes.
     */
    public static final String ENTRY_ID_FIELD = "entry_id";
    public static final String TIME_FIELD = "time";
    public static final String CORRECT_FIELD = "correct_count";
    public static final String WRONG_FIELD = "wrong";
    public static final String OUT_OF_FIELD = "out_of";
    // sections_progress table create statement
    private static final String SECTIONS_TABLE_TABLE_CREATE =
            "CREATE TABLE " + SECTIONS_PROGRESS_TABLE_NAME + " (" +
                    ENTRY_ID_FIELD + "  INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    SectionsTable.SECTION_ID_FIELD + " INT, " +
                    TIME_FIELD + " INT, " +
                    CORRECT_FIELD + " INT, " +
                    WRONG_FIELD + " INT, " +
                    OUT_OF_FIELD + " INT, " +
                    "FOREIGN KEY (" + SectionsTable.SECTION_ID_FIELD + ") REFERENCES " + SectionsTable.SECTIONS_TABLE_NAME + "(" + SectionsTable.SECTION_ID_FIELD + ")" +
                    ");";
    /**
     * Creates the table; the statement fails if it already exists.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(SECTIONS_TABLE_TABLE_CREATE);
    }

    /**
     * Drops the table with all its rows whatever the versions, then recreates it empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.w(QuestionsChoicesTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SECTIONS_PROGRESS_TABLE_NAME);
        onCreate(db);

    }
}
