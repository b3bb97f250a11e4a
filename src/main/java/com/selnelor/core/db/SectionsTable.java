/*
 * Defines the sections table, holding an id, a name and an enabled flag, and creates or rebuilds
 * it.
 */
package com.selnelor.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SectionsTable {

    // Sections Table - column names
    public static final String SECTIONS_TABLE_NAME = "sections";
    /**
     * Plain INTEGER PRIMARY KEY, so ids supplied on insert are kept. Other tables use this name
     * for their own section_id column and foreign keys.
     */
    public static final String SECTION_ID_FIELD = "section_id";
    public static final String SECTION_NAME_FIELD = "section_name";
    /**
     * Stored as TEXT, since SQLite has no boolean type.
     */
    public static final String SECTION_ENABLED_FIELD = "section_enabled";
    // Sections table create statement
    private static final String SECTIONS_TABLE_CREATE =
            "CREATE TABLE " + SECTIONS_TABLE_NAME + " (" +
                    SECTION_ID_FIELD + "  INTEGER PRIMARY KEY, " +
                    SECTION_NAME_FIELD + " TEXT, " +
                    SECTION_ENABLED_FIELD + " TEXT" +
                    ");";
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(SECTIONS_TABLE_CREATE);
    }

    /**
     * Version numbers only go to the log. The table and all its rows are dropped and recreated
     * empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(SectionsTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SECTIONS_TABLE_NAME);
        onCreate(db);
    }
}
