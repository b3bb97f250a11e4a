/*
 * Opens the lapp.db SQLite database, creating six tables on first use and handing schema upgrades
 * to each table class.
 */
package com.selnelor.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Database name:
    public static final String DATABASE_NAME = "lapp.db";

    // Database version
    public static final int DATABASE_VERSION = 3;

    /**
     * SQLiteOpenHelper calls onCreate when the database has no schema yet, and onUpgrade when the
     * stored version is below DATABASE_VERSION.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SectionsTable.onCreate(db);
        QuestionsTable.onCreate(db);
        QuestionsChoicesTable.onCreate(db);
        OverallProgressTable.onCreate(db);
        TestQuestionsStateTable.onCreate(db);
        StatsTable.onCreate(db);
    }

    /**
     * Every table's onUpgrade drops and recreates it, so raising the version erases all stored
     * question, progress, state and stats data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        SectionsTable.onUpgrade(db, oldVersion, newVersion);
        QuestionsTable.onUpgrade(db, oldVersion, newVersion);
        QuestionsChoicesTable.onUpgrade(db, oldVersion, newVersion);
        OverallProgressTable.onUpgrade(db, oldVersion, newVersion);
        TestQuestionsStateTable.onUpgrade(db, oldVersion, newVersion);
        StatsTable.onUpgrade(db, oldVersion, newVersion);
    }

}
