package com.selnelor.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.selnelor.core.activity.MainActivity;
import com.selnelor.core.db.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives screens as a user would: starts them, lets the main looper and background tasks run, and
 * reads the database they write.
 */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper until nothing is left, waiting for background tasks to post back. */
	public static void idle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the entry screen and waits until its first-run install has closed its dialog. */
	public static MainActivity startAndInstall() {
		return waitForInstall(start(MainActivity.class, null));
	}

	public static <T extends FragmentActivity> T waitForInstall(T activity) {
		for (int i = 0; i < 400 && dialogShown(activity, "loadingDialog"); i++) {
			idle();
		}
		return activity;
	}

	public static boolean dialogShown(FragmentActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
	}

	/** The next activity the given one started, started in its turn. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
		}
		return start(expected, intent);
	}

	public static int count(String sql, String... args) {
		Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}
}
