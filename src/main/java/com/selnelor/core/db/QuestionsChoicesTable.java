/*
 * Defines the question_choices table, one row per answer choice linked to its question by
 * question_id, and creates or rebuilds it.
 */
package com.selnelor.core.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class QuestionsChoicesTable {

    public static final String IS_IMAGE_FIELD = "is_image";
    public static final String QUESTION_CHOICE_FIELD = "question_choice";
    /**
     * SQLite has no boolean type, so this flag and is_image are stored as TEXT.
     */
    public static final String QUESTION_CORRECT_CHOICE_FIELD = "correct_choice";
    // questions_choices Table - column names
    public static final String QUESTIONS_CHOICES_TABLE_NAME = "question_choices";
    /**
     * A plain INTEGER PRIMARY KEY without AUTOINCREMENT stores a supplied id as given. SQLite
     * picks one only when it is left out.
     */
    public static final String QUESTION_CHOICE_ID_FIELD = "question_choice_id";
    public static final String IMAGE_NAME_FIELD = "image_name";
    // questions_choices table create statement
    private static final String QUESTIONS_CHOICES_TABLE_CREATE =
            "CREATE TABLE " + QUESTIONS_CHOICES_TABLE_NAME + " (" +
                    QUESTION_CHOICE_ID_FIELD + " INTEGER PRIMARY KEY, " +
                    QuestionsTable.QUESTION_ID_FIELD + " INT, " +
                    QUESTION_CORRECT_CHOICE_FIELD + " TEXT, " +// true or false
                    QUESTION_CHOICE_FIELD + " TEXT, " +
                    IMAGE_NAME_FIELD + " TEXT, " +
                    IS_IMAGE_FIELD + " TEXT, " +
                    "FOREIGN KEY (" + QuestionsTable.QUESTION_ID_FIELD + ") REFERENCES " + QuestionsTable.QUESTIONS_TABLE_NAME + "(" + QuestionsTable.QUESTION_ID_FIELD + ")" +
                    ");";

    /**
     * The foreign key to questions is only declared. SQLite checks it just on connections that
     * turn foreign-key enforcement on.
     */
    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(QUESTIONS_CHOICES_TABLE_CREATE);
    }

    /**
     * Drops the table and its rows whatever the versions, then recreates it empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.w(QuestionsChoicesTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + QUESTIONS_CHOICES_TABLE_NAME);
        onCreate(db);

    }
}
