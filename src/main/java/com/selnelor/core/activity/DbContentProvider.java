/*
 * Serves queries over the questions table through a content provider. query runs the caller's
 * projection, selection and sort order against the database opened through DatabaseHelper, and
 * registers the request URI for change notices. insert, update and delete change nothing, and
 * getType returns null.
 */
package com.selnelor.core.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.selnelor.core.db.DatabaseHelper;

public class DbContentProvider extends ContentProvider {

	// database
	private DatabaseHelper mDb;

	// Used for the UriMatcher
	public static final int QUESTIONS_TAB = 10;
	public static final int QUESTIONS_ID = 11;

	public static final int CHOICES_TAB = 20;
	public static final int CHOICES_PK_ID = 21;
	public static final int CHOICES_FK_ID = 22;

	private static final String AUTH = "de.vogella.android.todos.contentprovider";

	private static final String BASE_PATH = "lapp";

	/**
	 * Content URI built from the same authority and base path that are registered with
	 * URI_MATCHER.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTH
			+ "/" + BASE_PATH);

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/questions";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/question";

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTH, BASE_PATH, QUESTIONS_TAB);
		URI_MATCHER.addURI(AUTH, BASE_PATH + "/#", QUESTIONS_ID);
		URI_MATCHER.addURI(AUTH, BASE_PATH, CHOICES_TAB);
		URI_MATCHER.addURI(AUTH, BASE_PATH + "/#", CHOICES_FK_ID);
	}

	@Override
	public boolean onCreate() {
		// Only the helper is built here; the database itself opens on the first query.
		mDb = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		checkColumns(projection);

		// Set the table
		queryBuilder.setTables("questions");

		// Every URI reads the questions table, and the URI is not matched here, so a numeric path
		// segment does not narrow the rows; only selection does.
		Cursor cursor = queryBuilder.query(mDb.getWritableDatabase(), projection,
				selection, selectionArgs, null, null, sortOrder);
		// Make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		// The cursor is returned open, and the caller must close it.
		return cursor;
	}

	private void checkColumns(String[] projection) {
		String[] available = { "question_id",
				"question" };
		String[] availableChoices = { "question_choice_id","question_choice",
				"correct_choice", "question_id" };
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
