/*
 * Defines the questions table, one row per question holding its section id, text, code, feedback
 * and image name, and creates or rebuilds it.
 */
package com.selnelor.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class QuestionsTable {

    public static final String FEEDBACK_FIELD = "feedback";
    // questions Table - column names
    public static final String QUESTIONS_TABLE_NAME = "questions";
    /**
     * Also used as the column name, and foreign-key target, in the choices and stats tables, so
     * renaming it changes those schemas too.
     */
    public static final String QUESTION_ID_FIELD = "question_id";
    public static final String QUESTION_FIELD = "question";
    public static final String QUESTION_CODE_FIELD = "question_code";
    public static final String IMAGE_FIELD = "image";
    // questions table create statement
    private static final String QUESTIONS_TABLE_CREATE =
            "CREATE TABLE " + QUESTIONS_TABLE_NAME + " (" +
                    QUESTION_ID_FIELD + " INTEGER PRIMARY KEY, " +
                    SectionsTable.SECTION_ID_FIELD + " INT, " +
                    QUESTION_FIELD + " TEXT, " +
                    QUESTION_CODE_FIELD + " TEXT, " +
                    FEEDBACK_FIELD + " TEXT, " +
                    IMAGE_FIELD + " TEXT, " +
                    "FOREIGN KEY (" + SectionsTable.SECTION_ID_FIELD + ") REFERENCES " + SectionsTable.SECTIONS_TABLE_NAME + "(" + SectionsTable.SECTION_ID_FIELD + ")" +
                    ");";

    /**
     * The section_id foreign key is declared but enforced only on connections with foreign keys
     * turned on.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(QUESTIONS_TABLE_CREATE);
    }

    /**
     * Drops the table and its rows regardless of version, then recreates it empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.w(QuestionsTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + QUESTIONS_TABLE_NAME);
        onCreate(db);

    }
}
