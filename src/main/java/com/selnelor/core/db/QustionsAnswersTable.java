/*
 * Holds column names and a create statement for a questions_answers table that links a choice id,
 * a question id and feedback text.
 */
package com.selnelor.core.db;

public class QustionsAnswersTable {

    public static final String FEEDBACK_FIELD = "feedback";
    // questions_answers Table - column names
    public static final String QUESTIONS_ANSWERS_TABLE_NAME = "questions_answers";
    /**
     * Paired with AUTOINCREMENT, so every stored answer gets a new id that is never reused.
     */
    public static final String QUESTION_ANSWER_ID_FIELD = "question_answer_id";
    // questions_answers table create statement
    private static final String QUESTIONS_ANSWERS_TABLE_CREATE =
            "CREATE TABLE " + QUESTIONS_ANSWERS_TABLE_NAME + " (" +
                    QUESTION_ANSWER_ID_FIELD + " " +
                    " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    QuestionsChoicesTable.QUESTION_CHOICE_ID_FIELD + " INT, " +
                    QuestionsTable.QUESTION_ID_FIELD + " INT," +
                    FEEDBACK_FIELD + " TEXT " +
                    ");";
}
