/*
 * Main menu screen that opens a database handler on creation, overrides the question count, pass
 * mark and nsw flag in GlobalTestModel, and, when no default sections exist or the stored update
 * version is negative, shows a loading dialog, clears the tables and refills them from the raw
 * question bank on a background AsyncTask. The task's final result of 100 reaches
 * updateDialogProgress, which dismisses that dialog. The test, practice and all-questions buttons
 * ask DAOHandler.getSavedState about a screen id and route to SavedStateCheckActivity or straight
 * to the matching activity. An About dialog and store links are built in code, and onDestroy
 * closes the shared handler.
 */
package com.selnelor.core.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.data.GlobalTestModel;
import com.selnelor.core.db.DAOHandler;

import java.io.InputStream;
import java.util.Calendar;

public class MenuActivity extends FragmentActivity {

	/**
	 * Opened in onCreate and reopened by each start handler before it reads saved state; onDestroy
	 * closes it and sets it to null.
	 */
	private DAOHandler mDAO = null;
	/**
	 * Assigned only on the install path in onCreate; updateDialogProgress dereferences it.
	 */
	private LoadingDialog		loadingMessage;
	private ProgressDialog		mInstallProgress;
	/**
	 * Passed to insertTestData by InstallTask; onCreate sets it to true on every path shown.
	 */
	private boolean				mDemo;

	/**
	 * Runs open, insert and close on the worker thread and returns 100, the one value
	 * updateDialogProgress acts on.
	 */
	private class InstallTask extends AsyncTask<DAOHandler, Integer, Integer> {
		/**
		 * Field initialiser, so the raw resource is opened when the task is constructed on the UI
		 * thread and read later in doInBackground.
		 */
		InputStream stream = getResources().openRawResource(R.raw.question_bank);
		@Override
		protected Integer doInBackground(DAOHandler... params) {
			// Only params[0] is used, so the caller must pass at least one handler.
			params[0].open();
			params[0].insertTestData(stream, mDemo);
			params[0].close();
			return 100;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateDialogProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			updateDialogProgress(result.intValue());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		mDemo = true;

		mDAO = new DAOHandler(MenuActivity.this);
		mDAO.open();
		
		SharedPreferences prefs = getSharedPreferences("mainPrefs",
				Context.MODE_PRIVATE);
		// Reads 0 when the key is absent; the install path below writes 0 back.
		int updateVersion = prefs.getInt("update_data_version", 0);
		prefs.getInt("full_data_clean_version", 0);

		// The overrides run only if looking up this app's own package info returns without
		// NameNotFoundException; the returned info is not read.
		try {
			this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

			mDemo = true;
			// For NSW override these values
			GlobalTestModel.testMaxQuestions = 45;
			GlobalTestModel.nsw = true;
			GlobalTestModel.lowerPassMark = 91;

		} catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
		}
		// check if there is sections list?
		boolean showLoadingScreen = false;
		// A null section list is taken to mean an empty database that needs a first install.
		if (mDAO.getDefaultSections(false) == null){
			showLoadingScreen = true;
		}

		// Example: on a fresh install sections are null, so the initialising text and clearUp are
		// used; with sections present and a stored version of -1, the update text and
		// clearDataOnly are used; with sections present and version 0, nothing here runs.
		if (showLoadingScreen || updateVersion<0){
			if (showLoadingScreen){
				loadingMessage = new LoadingDialog(getResources().getString(R.string.text_initialising));
			}else{
				loadingMessage = new LoadingDialog(getResources().getString(R.string.text_running_update));
			}
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("loadingDialog");
			if (prev != null) {
				transaction.remove(prev);
			}
			transaction.addToBackStack(null);
			// Create and show the dialog.
			loadingMessage.show(getSupportFragmentManager(), "loadingDialog");

			if (showLoadingScreen){
				mDAO.clearUp();
			}else{
				mDAO.clearDataOnly();
			}

			// Both version keys go back to 0 before the install starts, so a later onCreate skips
			// the update branch once sections exist; commit writes synchronously.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("update_data_version", 0);
			editor.putInt("full_data_clean_version", 0);
			editor.commit();
			// Must run after the clear above, since the task refills the tables that were emptied. It
			// writes through a handler of its own, so onDestroy closing mDAO leaves it be.
			new InstallTask().execute(new DAOHandler[] {new DAOHandler(MenuActivity.this) });
		}
	}

	/**
	 * Only 100 closes the dialog; other values are ignored. loadingMessage is only assigned on the
	 * install path in onCreate. A screen destroyed meanwhile has no dialog left to close.
	 */
	public void updateDialogProgress(int val){
		if (val==100 && !isDestroyed()){
			loadingMessage.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Screen id 2 is both the saved-state key and the extra handed to the next activity, so the
	 * two must stay in step.
	 */
	public void startTest(View button) {
		mDAO.open();
		if (mDAO.getSavedState(2)){
			Intent saveIntent = new Intent(MenuActivity.this, SavedStateCheckActivity.class);
			saveIntent.putExtra("screen_id", 2);
			startActivity(saveIntent);
			return;
		}
		Intent intent = new Intent(MenuActivity.this, TestActivity.class);
		intent.putExtra("screen_id", 2);
		startActivity(intent);
	}

	/**
	 * Same pattern with id 1, but a fresh practice run starts at StartTestStepTwoActivity.
	 */
	public void startPracticeTest(View button) {
		mDAO.open();
		if (mDAO.getSavedState(1)){
			Intent saveIntent = new Intent(MenuActivity.this, SavedStateCheckActivity.class);
			saveIntent.putExtra("screen_id", 1);
			startActivity(saveIntent);
			return;
		}
		Intent intent = new Intent(MenuActivity.this, StartTestStepTwoActivity.class);
		intent.putExtra("screen_id", 1);
		startActivity(intent);
	}

	public void viewProgress(View button) {
		Intent intent = new Intent(MenuActivity.this, TestsProgressActivity.class);
		startActivity(intent);
	}

	/**
	 * Same pattern with id 3 for browsing all questions.
	 */
	public void allQuestions(View button) {
		mDAO.open();
		if (mDAO.getSavedState(3)){
			Intent saveIntent = new Intent(MenuActivity.this, SavedStateCheckActivity.class);
			saveIntent.putExtra("screen_id",3);
			startActivity(saveIntent);
			return;
		}
		Intent intent = new Intent(MenuActivity.this, AllQuestionsActivity.class);
		intent.putExtra("screen_id", 3);
		startActivity(intent);
	}

	public void viewSectionProgress(View button) {
		Intent intent = new Intent(MenuActivity.this,
				SectionProgressActivity.class);
		startActivity(intent);
	}

	public void getPro(View button) {
		// The pro app uses this package's prefix with a ".pro" suffix
		String thisPackage=this.getPackageName();
		// Replaces the last package segment, for example "com.selnelor.core" becomes "com.selnelor.pro".
		int dotLoc = thisPackage.lastIndexOf(".");
		// A package name with no dot gives dotLoc -1, and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		String proPackage=thisPackage.substring(0, dotLoc)+".pro";
		// The market scheme opens the store app; when no activity handles it,
		// ActivityNotFoundException sends the same id to the web store page.
		try {
		    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + proPackage)));
		} catch (android.content.ActivityNotFoundException anfe) {
		    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + proPackage)));
		}
	}

	public void viewAbout(View button) {
		int pad = getResources().getDimensionPixelSize(R.dimen.layout_padding);
		int edgePad = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);

		LinearLayout mainLayout = new LinearLayout(MenuActivity.this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		TextView linkText = new TextView(this);
		linkText.setTypeface(Typeface.DEFAULT);
	    linkText.setTextColor(getResources().getColor(R.color.colour_blue));
		linkText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		linkText.setPadding(edgePad, edgePad, edgePad, pad);
		// LinkMovementMethod makes the anchor produced by Html.fromHtml clickable.
		linkText.setMovementMethod(LinkMovementMethod.getInstance());       
	    // The two-argument Html.fromHtml exists from API 24; older devices use the one-argument
	    // form.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	            linkText.setText(Html.fromHtml("This app is licensed under <a href=\"https://creativecommons.org/licenses/by-nc-nd/4.0/legalcode\">CC BY 4.0 </a>.", Html.FROM_HTML_MODE_LEGACY));
	    } else {
	            linkText.setText(Html.fromHtml("This app is licensed under <a href=\"https://creativecommons.org/licenses/by-nc-nd/4.0/legalcode\">CC BY 4.0 </a>.")); // pre API 24
	    }

		mainLayout.addView(linkText);
		
		ImageView	imageView = new ImageView(this);
		// The background image is set only when nsw is true; otherwise an empty ImageView is still
		// added.
		if (GlobalTestModel.nsw)
			imageView.setBackgroundResource(R.drawable.nsw_questions_copyright);
		mainLayout.addView(imageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		

		TextView linkText1 = new TextView(this);
		linkText1.setTypeface(Typeface.DEFAULT);
	    linkText1.setTextColor(getResources().getColor(R.color.colour_blue));
		linkText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		linkText1.setPadding(edgePad, edgePad, edgePad, pad);
		// The year comes from the device clock each time the dialog is built.
		if (GlobalTestModel.nsw)
			linkText1.setText("(c) " + Calendar.getInstance().get(Calendar.YEAR)+" RMS");
		else
			linkText1.setText("(c) " + Calendar.getInstance().get(Calendar.YEAR)+" Crown Copyright");
		linkText1.setGravity(Gravity.CENTER);

		mainLayout.addView(linkText1);
		
		TextView titleText3 = new TextView(this);
		titleText3.setTypeface(Typeface.DEFAULT);
	    titleText3.setTextColor(getResources().getColor(R.color.colour_blue));
		titleText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleText3.setPadding(edgePad, edgePad, edgePad, pad);
		if (GlobalTestModel.nsw)
			titleText3.setText(R.string.text_nsw_copyright);
		else
			titleText3.setText(R.string.text_dvsa_copyright);
		mainLayout.addView(titleText3);

		String	title	= getResources().getString(R.string.title_about);
		LinearLayout messageLayout = new LinearLayout(MenuActivity.this);
		messageLayout.setOrientation(LinearLayout.VERTICAL);

		TextView messageText = new TextView(this);
		messageText.setTextColor(getResources().getColor(R.color.colour_blue));
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		messageText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		messageText.setGravity(Gravity.CENTER);
		messageText.setText(title);
		messageText.setPadding(edgePad, edgePad, edgePad, 0);

	    // Negative does nothing; positive opens the store page for this app's own package with the
	    // same web fallback as getPro. The true argument and messageLayout go to YesNoDialog.
	    final YesNoDialog fragment = new YesNoDialog(new YesNoListener() {

			@Override
			public void negativePressed() {
			}

			@Override
			public void positivePressed() {
				final String appPackageName = getPackageName(); // package name of the app
				    try {
				        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				    } catch (android.content.ActivityNotFoundException anfe) {
				        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				    }
			}
	    }, true, messageLayout);
		fragment.setPositiveText(getResources().getString(R.string.text_rate_us));

		messageLayout.addView(messageText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		messageLayout.addView(mainLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("AboutDialog");
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack(null);
        fragment.show(getSupportFragmentManager(), "AboutDialog");
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

        // The null check and reset make a second close impossible through this field.
        if (this.mDAO!=null){
        	this.mDAO.close();
        	this.mDAO = null;
        }

		Application.unbindDrawables(findViewById(R.id.menuRoot));
    }
	
	/**
	 * Shows the same menu resource as the options menu, anchored to the tapped view; only the
	 * about item acts, and every click is reported as handled.
	 */
	public void showMenu(View view){
		PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_menu_about) {
                		viewAbout(null);
                }
                return true;
            }
        });
        popup.show();
	}

}
