/*
 * Checks the first-run install behind the entry screens. A fresh start fills the bank while a
 * loading dialog shows, a second start leaves existing rows alone, and a screen rebuilt
 * mid-install still ends with the bank filled and the loading dialog gone.
 */
package com.selnelor.core.activity;

import static com.selnelor.core.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstStartInstallsTheBankAndASecondStartInstallsNothing() {
		MainActivity first = Screens.startAndInstall();
		// The latest dialog shown is the loading one. Its text is checked, and it is expected to
		// have been closed by the time the install is done.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(first.getString(R.string.text_initialising),
				((TextView) loading.findViewById(R.id.loadingText)).getText().toString());
		assertFalse(loading.isShowing());
		assertFalse(Screens.dialogShown(first, "loadingDialog"));
		assertEquals(4, count("select count(*) from sections"));
		assertEquals(2, count("select count(*) from sections where section_enabled = 'true'"));
		// 57 questions, each with 4 choices of which exactly one is correct.
		assertEquals(57, count("select count(*) from questions"));
		assertEquals(57 * 4, count("select count(*) from question_choices"));
		assertEquals(57, count("select count(*) from question_choices where correct_choice = 'true'"));

		// A stats row is added before the restart. No new dialog, the same 57 questions and the
		// row still present show that the second start neither installs again nor wipes progress.
		Screens.execute("insert into stats_progress (question_id, section_id, correct_count, wrong_count) values (1, 1, 1, 0)");
		int dialogs = ShadowDialog.getShownDialogs().size();
		Screens.start(MainActivity.class, null);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(57, count("select count(*) from questions"));
		assertEquals(1, count("select count(*) from stats_progress"));
	}

	/** Starts the screen on an empty database and rebuilds it, as on a rotation, before its install runs. */
	private static void rebuildDuringTheInstall(Class<? extends FragmentActivity> screen) {
		// The overriding executor only collects the AsyncTask work, so the screen can be recreated
		// before the install runs. The collected runnables are then run by hand, over a copy of
		// the list.
		List<Runnable> installs = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(installs::add);
		ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(screen).setup();
		controller.get().recreate();
		// Idling lets the recreate finish before the install's background work runs.
		shadowOf(Looper.getMainLooper()).idle();
		for (Runnable install : new ArrayList<Runnable>(installs)) {
			install.run();
		}
		Screens.idle();
		assertFalse(Screens.dialogShown(controller.get(), "loadingDialog"));
		assertEquals(57, count("select count(*) from questions"));
	}

	@Test
	public void aScreenRebuiltDuringTheInstallLetsTheInstallFinish() {
		rebuildDuringTheInstall(MainActivity.class);
		// Clearing the sections table gives MenuActivity a bank with no sections on its start, and
		// the helper again expects 57 questions and no loading dialog at the end.
		Screens.execute("delete from sections");
		rebuildDuringTheInstall(MenuActivity.class);
	}
}
