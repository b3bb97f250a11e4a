package com.selnelor.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnelor.core.activity.MainActivity;
import com.selnelor.core.db.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives screens as a user would: starts them, lets the main looper and background tasks run, and
 * reads the database they write.
 */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper, its delayed tasks included, waiting for background tasks to post back. */
	public static void idle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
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

	/** Picks an item of the popup menu shown last. */
	public static void pickMenuItem(int id) {
		android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
		idle();
	}

	/** The dialog of the dialog fragment shown under the tag, or null. */
	public static android.app.Dialog dialog(FragmentActivity activity, String tag) {
		android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		return fragment == null ? null : ((android.support.v4.app.DialogFragment) fragment).getDialog();
	}

	/** The first view under the root that shows exactly the text. */
	public static TextView withText(View root, String text) {
		for (TextView view : views(root, TextView.class)) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		throw new AssertionError("no " + text + " under " + root);
	}

	/** Presses Yes (or OK) on the dialog shown under the tag, if it is shown. */
	public static void confirm(FragmentActivity activity, String tag) {
		android.app.Dialog shown = dialog(activity, tag);
		if (shown != null && shown.isShowing()) {
			View yes = shown.findViewById(R.id.yesButton);
			(yes.isShown() ? yes : shown.findViewById(R.id.okButton)).performClick();
			idle();
		}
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

	public static void execute(String sql) {
		new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(sql);
	}

	/** Every view of the given type under the root, in drawing order. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** The question_id of the bank question whose text the view shows after its number. */
	public static int questionShown(TextView view) {
		String text = view.getText().toString().replaceFirst("^\\d+\\.\\s*", "");
		Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select question_id from questions where question = ?", new String[] {text});
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	public static int sectionOf(int questionId) {
		return count("select section_id from questions where question_id = ?", String.valueOf(questionId));
	}

	/**
	 * Ticks, for each question on the page, its right choice or one of its wrong ones, and returns
	 * the ids of the questions shown. A question's choices are the ones drawn after its text.
	 */
	public static List<Integer> answerPage(View page, Answer answer) {
		List<Integer> shown = new ArrayList<Integer>();
		Boolean right = null;
		boolean done = true;
		for (TextView view : views(page, TextView.class)) {
			int questionId = view instanceof CompoundButton ? -1 : questionShown(view);
			if (questionId > 0) {
				shown.add(questionId);
				right = answer.right(questionId);
				done = right == null;
			} else if (!done && view instanceof CompoundButton
					&& count("select count(*) from question_choices where question_id = ? and question_choice = ? and correct_choice = ?",
							String.valueOf(shown.get(shown.size() - 1)), view.getText().toString(), right ? "true" : "false") > 0) {
				view.performClick();
				done = true;
			}
		}
		return shown;
	}

	/** Which way to answer a question: right, wrong or (null) not at all. */
	public interface Answer {
		Boolean right(int questionId);
	}
}
