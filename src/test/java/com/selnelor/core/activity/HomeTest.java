package com.selnelor.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void install() {
		Screens.startAndInstall();
	}

	/**
	 * screenId -1 means the intent is expected to carry no screen_id extra, since -1 is the
	 * default asked for.
	 */
	private static void reaches(Activity from, int button, Class<? extends Activity> screen, int screenId) {
		from.findViewById(button).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(screenId, intent.getIntExtra("screen_id", -1));
	}

	@Test
	public void everyHomeButtonReachesItsScreen() {
		MenuActivity menu = Screens.start(MenuActivity.class, null);
		// screen_id 2 is the mock test, 1 the practice test and 3 all questions. These are the
		// same numbers the other tests find as test_type in overall_progress.
		reaches(menu, R.id.startTestButton, TestActivity.class, 2);
		reaches(menu, R.id.startPracticeTestButton, StartTestStepTwoActivity.class, 1);
		reaches(menu, R.id.allQuestionsButton, AllQuestionsActivity.class, 3);
		reaches(menu, R.id.viewProgressButton, TestsProgressActivity.class, -1);
		reaches(menu, R.id.viewSectionProgressButton, SectionProgressActivity.class, -1);

		// MainActivity offers the same screens minus the practice test, plus a button that opens
		// MenuActivity.
		MainActivity main = Screens.start(MainActivity.class, null);
		reaches(main, R.id.startTestButton, TestActivity.class, 2);
		reaches(main, R.id.allQuestionsButton, AllQuestionsActivity.class, 3);
		reaches(main, R.id.viewProgressButton, TestsProgressActivity.class, -1);
		reaches(main, R.id.viewSectionProgressButton, SectionProgressActivity.class, -1);
		reaches(main, R.id.menuButton, MenuActivity.class, -1);
	}

	@Test
	public void aboutShowsTheLicenceAndCopyrightAndRateUsOpensTheStorePage() {
		MenuActivity menu = Screens.start(MenuActivity.class, null);
		menu.findViewById(R.id.showMenuButton).performClick();
		Screens.pickMenuItem(R.id.action_menu_about);
		assertTrue(Screens.dialogShown(menu, "AboutDialog"));
		View about = Screens.dialog(menu, "AboutDialog").findViewById(R.id.message);

		List<TextView> texts = Screens.views(about, TextView.class);
		Spanned licence = (Spanned) texts.get(1).getText();
		URLSpan[] links = licence.getSpans(0, licence.length(), URLSpan.class);
		assertEquals("https://creativecommons.org/licenses/by-nc-nd/4.0/legalcode", links[0].getURL());
		assertEquals(R.drawable.nsw_questions_copyright,
				shadowOf(Screens.views(about, ImageView.class).get(0).getBackground()).getCreatedFromResId());
		// The year is taken from the clock, so the expected line matches whenever the test runs.
		assertEquals("(c) " + Calendar.getInstance().get(Calendar.YEAR) + " RMS", texts.get(2).getText().toString());

		// Confirming the about dialog is the Rate us action, which views the app's own store page.
		Screens.confirm(menu, "AboutDialog");
		Intent rate = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.selnelor.core"), rate.getData());

		// The about dialog is reopened and the screen recreated while it is up; the test expects
		// this not to throw.
		menu.findViewById(R.id.showMenuButton).performClick();
		Screens.pickMenuItem(R.id.action_menu_about);
		menu.recreate();
		Screens.idle();
	}

	@Test
	public void getProOpensTheProStorePageOrFallsBackToTheWebPage() {
		MenuActivity menu = Screens.start(MenuActivity.class, null);
		menu.findViewById(R.id.getProButton).performClick();
		// With activity checking off, Robolectric records the market intent even though nothing
		// handles it.
		assertEquals(Uri.parse("market://details?id=com.selnelor.pro"), shadowOf(menu).getNextStartedActivity().getData());

		Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.selnelor.pro");
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// A browser is registered for the web URI only, and activity checking is turned on. With
		// checking on, a start that nothing resolves throws ActivityNotFoundException, so the
		// market intent cannot be started and the click falls back to the web page.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		menu.findViewById(R.id.getProButton).performClick();
		assertEquals(web, shadowOf(menu).getNextStartedActivity().getData());
	}
}
