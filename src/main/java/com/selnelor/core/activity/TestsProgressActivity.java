/*
 * Shows the user's saved test history as four swipeable pages, three result lists for practice,
 * mock and by-section tests and one line chart of all scores. The activity's pager adapter maps
 * page positions 0 to 3 to section numbers 1 to 4, and each fragment reads its section number from
 * its arguments to pick what it builds. Each list fragment loads rows from the database handler,
 * works out a percentage, a pass or fail verdict and correct, wrong and skipped counts, and lets
 * each row expand into a detail panel with a review button. The popup menu can clear one test
 * type; after deleting, the activity restarts itself so every page is rebuilt from the database.
 */
package com.selnelor.core.activity;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.LimitLine.LimitLabelPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.selnelor.core.R;
import com.selnelor.core.data.GlobalTestModel;
import com.selnelor.core.data.OverallProgressData;
import com.selnelor.core.data.StatsData;
import com.selnelor.core.db.DAOHandler;
import com.selnelor.core.ui.CustomButton;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * <h1>TestsProgressActivity</h1> <p>This class manages
 * the views displayed in viewPager class fragments. With each tab title
 * displaying a specific test. I.e. Practice Tests or Mock Tests. The last tab
 * displays an overall progress view with a line graph showing progress.</p> 
 * <p>Can manage Practice Tests, Mock Tests, By section tests and
 * overall tests progress.</p> 
 */
public class TestsProgressActivity extends FragmentActivity {
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link FragmentPagerAdapter} derivative, which will keep every loaded
	 * fragment in memory. If this becomes too memory intensive, it may be best to
	 * switch to a {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;

	/**
	 * The progress spinner feature is requested before setContentView, since a window feature
	 * cannot be requested once content is set. The spinner is switched on and off within this one
	 * call, before the first frame is drawn.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Enables indeterminate mode for ProgressBar
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		//Show ProgressBar
		setProgressBarIndeterminateVisibility(true);
		//Render xml layout 
		setContentView(R.layout.activity_tests_progress);
		// Set up the ViewPager with the sections adapter.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		// The adapter numbers the pages 1 to 4 from the pager positions, so page 4 is the chart
		// and pages 1 to 3 are result lists.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		//Turn off progress bar
		setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tests_progress, menu);
		invalidateOptionsMenu();
		// In the options menu the info item is hidden when the nsw flag is set; the popup built in
		// showMenu hides it in the opposite case.
		if (GlobalTestModel.nsw){
			//Hide info menu item for nsw
			menu.findItem(R.id.action_tests_info).setVisible(false);
		}
		return false;
	}

	/**
	 * Navigate up to MenuActivity
	 * @param view View
	 */
	public void goBack(View view){
		// The view argument is ignored, which lets onKeyDown call this with null.
		NavUtils.navigateUpTo(this, new Intent(this, MenuActivity.class)); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//If back pressed go back
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the default back handling does not also
			// run; back always goes up to the menu screen.
			goBack(null);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The reset item is consumed here with no action, so the superclass never sees it.
		case R.id.action_reset:				
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Clear progress menu option, clear progress for specific section tab
	 * @param view View
	 */
	public void showMenu(View view) {
		// The popup is anchored to the tapped view and reuses the same menu resource as the
		// options menu.
		PopupMenu popup = new PopupMenu(this, view);
		popup.getMenuInflater().inflate(R.menu.tests_progress, popup.getMenu());
		invalidateOptionsMenu();
		// Here the info item stays visible only when the nsw flag is set.
		if (!GlobalTestModel.nsw){
			//Hide info menu item when not nsw
			popup.getMenu().findItem(R.id.action_tests_info).setVisible(false);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();

				// Each clear item passes a screen id to clearTests: 1 for practice, 2 for mock, 3
				// for by-section, matching the section numbers of the pager pages.
				if (id == R.id.action_clear_practice_tests) {
					clearTests(1);
					return true;
				} else if (id == R.id.action_clear_mock_tests) {
					clearTests(2);
					return true;
				} else if (id == R.id.action_clear_by_section_tests) {
					clearTests(3);
					return true;
				} else if(id == R.id.action_tests_info) {
					showInfo();
					return true;
				}

				// Unmatched items are still reported as handled.
				return true;
			}
		});
		popup.show();
	}
	
	/**
	 * Builds an information dialog from plain views: a bold centred title above an HTML text
	 * block, wrapped in one vertical layout passed to YesNoDialog with only an OK button.
	 */
	public void showInfo(){
		int margin = getResources().getDimensionPixelSize(R.dimen.layout_padding);
		int edge = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		TextView infoText = new TextView(this);
		infoText.setTypeface(Typeface.DEFAULT);
		infoText.setTextColor(getResources().getColor(R.color.colour_blue));
		infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		infoText.setPadding(edge, edge, edge, margin);
		
		//For links
		infoText.setMovementMethod(LinkMovementMethod.getInstance());

		// From Android N the two-argument fromHtml is used with legacy mode; older releases only
		// have the one-argument form, so the same HTML string appears in both branches and any
		// text change must be made in both.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			infoText.setText(Html.fromHtml("<h3>Practice Tests</h3>Practice Test results are based on a " + 
			"91% pass mark (41/45)." + 
			" Practice tests are comprised of randomly generated questions depending on user selections.<h3>Mock Tests</h3>Mock Test results are as close as possible to the real NSW test rules. Therefore there can be different pass mark boundries depending on what the result is for General Knowledge " + "section" + 
			" and the rest of the " + "section" + "s. In a Mock Test you must get at least 12 correct answers " + 
			"in General Knowledge questions and at least 29 correct in the remainder questions. Therefore the pass mark is expected to be between " + 
			"91% and 98%.", Html.FROM_HTML_MODE_LEGACY));
		} else{
			infoText.setText(Html.fromHtml("<h3>Practice Tests</h3>Practice Test results are based on a " + 
					"91% pass mark (41/45)." + 
					" Practice tests are comprised of randomly generated questions depending on user selections.<h3>Mock Tests</h3>Mock Test results are as close as possible to the real NSW test rules. Therefore there can be different pass mark boundries depending on what the result is for General Knowledge " + "section" + 
					" and the rest of the " + "section" + "s. In a Mock Test you must get at least 12 correct answers " + 
					"in General Knowledge questions and at least 29 correct in the remainder questions. Therefore the pass mark is expected to be between " + 
					"91% and 98%."));
		}

		mainLayout.addView(infoText);

		//Set textviews to identify screen
		String headerText = getResources().getString(R.string.title_test_info);		
		
		YesNoDialog dialog;

		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setOrientation(LinearLayout.VERTICAL);

		TextView headerTextView = new TextView(this);
		headerTextView.setTextColor(getResources().getColor(R.color.colour_blue));
		headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		headerTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		headerTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		headerTextView.setText(headerText);
		headerTextView.setPadding(edge, edge, edge, 0);

		// Both buttons do nothing, so pressing OK only closes the dialog.
		YesNoListener listener = new YesNoListener() {
			@Override
			public void positivePressed() {}
			@Override
			public void negativePressed() {}
		};
		dialog = new YesNoDialog(listener, true, titleLayout);
		dialog.setPositiveText("OK");

		titleLayout.addView(headerTextView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleLayout.addView(mainLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any dialog already shown under the same tag is looked up through the support fragment
		// manager before the new one is shown with that tag.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("AboutDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		dialog.show(getSupportFragmentManager(), "AboutDialog");
	}

	/**
	 * Clear progress data by screenId, 
	 * @param screenId int
	 */
	public void clearTests(final int screenId){
		YesNoDialog dialog;
		int edge = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);

		// The nested conditional maps 1 to "practice", 2 to "mock" and everything else to "by
		// section".
		String mesText = "Are you sure you want to clear test stats, all " + (1 == screenId ? "practice" : (2 == screenId ? "mock" : "by section")) + " tests will be removed?";

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);		

		final TextView messageText = new TextView(this);
		messageText.setTextColor(getResources().getColor(R.color.colour_blue));
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		messageText.setGravity(Gravity.LEFT);
		messageText.setText(mesText);
		messageText.setPadding(edge, edge, edge, edge);

		mainLayout.addView(messageText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The outer activity is captured so the listener can build an intent against it from
		// inside the anonymous class.
		final TestsProgressActivity thisActivity = this;
		YesNoListener listener = new YesNoListener() {
			@Override
			public void positivePressed() {
				// The handler is opened, used for a single delete and closed at once, independent
				// of the handlers the fragments keep open.
				DAOHandler dao = new DAOHandler(TestsProgressActivity.this);
				dao.open();
				dao.removeProgressData(screenId);
				dao.close();
				// Restarting the activity and finishing this one rebuilds all four pages, since
				// the pager adapter keeps loaded fragments and their views in memory and they
				// would otherwise still show the deleted tests.
				Intent refresh = new Intent(thisActivity, TestsProgressActivity.class);
				TestsProgressActivity.this.startActivity(refresh);
				TestsProgressActivity.this.finish();
			}
			@Override
			public void negativePressed() {}
		};
		dialog = new YesNoDialog(listener, false, mainLayout);
		dialog.setPositiveText("Yes");
		dialog.setNegativeText("No");

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("ResetProgressWarnDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		dialog.show(getSupportFragmentManager(), "ResetProgressWarnDialog");
	}
	
	/**
	 * Ask to reset test stats, then reload the screen
	 */
	public void resetStats(){
		YesNoDialog dialog;
		int edge = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);

		String mesText = "Are you sure you want to reset test stats, all tests will be removed?";

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		final TextView messageText = new TextView(this);
		messageText.setTextColor(getResources().getColor(R.color.colour_blue));
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		messageText.setGravity(Gravity.LEFT);
		messageText.setText(mesText);
		messageText.setPadding(edge, edge, edge, edge);

		mainLayout.addView(messageText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		final TestsProgressActivity thisActivity = this;
		YesNoListener listener = new YesNoListener() {
			@Override
			public void positivePressed() {
				Intent refresh = new Intent(thisActivity, TestsProgressActivity.class);
				TestsProgressActivity.this.startActivity(refresh);
				TestsProgressActivity.this.finish();
			}
			@Override
			public void negativePressed() {}
		};
		dialog = new YesNoDialog(listener, false, mainLayout);
		dialog.setPositiveText("Yes");
		dialog.setNegativeText("No");

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Uses the same fragment tag as clearTests.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("ResetProgressWarnDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		dialog.show(getSupportFragmentManager(), "ResetProgressWarnDialog");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after the superclass teardown and passes the activity's root view to
		// Application.unbindDrawables.
		Application.unbindDrawables(findViewById(R.id.testsProgressRoot));
	}
	
	/**
	 * Dynamically calculate new layout elements dp value;
	 * @param dp density independent pixels
	 * @param density display density
	 * @return int pixels
	 */
	public static int getDP(float dp, float density) {
	    // Converts density-independent pixels to pixels, adding 0.5 before the int cast to round
	    // to nearest. Example: 1 dp at density 2.625 gives 3.125, cast to 3; at density 1.5 it
	    // gives 2.0, so 2.
	    return (int) (dp * density + 0.5f);
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Pages come from FragmentPagerAdapter, which keeps each created fragment attached for the
		 * life of the activity.
		 */
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a PlaceholderFragment (defined as a static inner class
			// below).
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			// Show 4 total pages.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles follow the same order as the section numbers: practice, mock, by section,
			// overall progress. Any position outside 0 to 3 has no title.
			switch (position) {
			case 0:
				return TestsProgressActivity.this.getString(R.string.title_practice_tests_string);
			case 1:
				return TestsProgressActivity.this.getString(R.string.title_mock_tests_string);
			case 2:
				return TestsProgressActivity.this.getString(R.string.title_by_section_tests_string);
			case 3:
				return TestsProgressActivity.this.getString(R.string.title_overall_progress_string);
			}
			return null;
		}
	}

	/**
	 * A fragment showing the test results of one section, or the overall progress chart.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";
		/**
		 * Opened in onCreateView and closed and cleared in onDestroy.
		 */
		private DAOHandler mDAO;
		private View rootView;
		/**
		 * Read from the arguments on each onCreateView; 1 practice, 2 mock, 3 by section, 4 chart.
		 */
		private int mSectionNumber;
		/**
		 * Only the chart branch assigns this field; the list branch declares its own local list of
		 * the same name.
		 */
		ArrayList<OverallProgressData> mValues = new ArrayList<OverallProgressData>();

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			// The section number travels in the arguments bundle instead of a constructor
			// parameter, so a fragment recreated by the system through the empty constructor still
			// gets it.
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			int marginSeparate = getResources().getDimensionPixelSize(R.dimen.layout_margin_separate);
			int marginSeparateTrim = getResources().getDimensionPixelSize(R.dimen.layout_margin_separate_trim);
			int padding = getResources().getDimensionPixelSize(R.dimen.layout_padding);
			int paddingSide = getResources().getDimensionPixelSize(R.dimen.layout_padding_panels_side);
			DateFormat df = DateFormat.getInstance();
			// getArguments is only set by newInstance, so the fragment must be created there.
			mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
			// This handler stays open while the fragment lives and is closed in onDestroy, so a
			// view built again reuses it.
			if (mDAO == null)
				mDAO = new DAOHandler(getActivity());
			mDAO.open();

			// Inflated without attaching to the container; the pager adds the returned view
			// itself.
			rootView = inflater.inflate(R.layout.fragment_tests_progress, container, false);

			//Insert dynamic layout
			ScrollView main = (ScrollView) rootView.findViewById(R.id.testProgressMainScroll);
			final LinearLayout mainLayout = new LinearLayout(getActivity());
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			// All page content goes into this vertical layout inside the scroll view. Its border
			// background colour shows through the top margins between the white panels, drawing
			// the separators.
			main.addView(mainLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			//Set background colour for margins
			mainLayout.setBackgroundColor(getResources().getColor(R.color.colour_border));

			//Chart components
			LineChart mChart;
			LimitLine ll1;
			LimitLine lowerPassLine;
			LimitLine upperPassLine;

			// Sections 1 to 3 build an expandable result list; section 4 builds the chart.
			if (mSectionNumber != 4) {
				final TextView titleView = new TextView(getActivity());
				// testType is the string passed to the database query: "1", "2" or "3" for the
				// matching section.
				String testType = "1";
				if (mSectionNumber == 3) {
					titleView.setText(R.string.text_progress_by_section);
					testType = "3";
				} else if (mSectionNumber == 2) {
					titleView.setText(R.string.text_progress_mock);
					testType = "2";
				} else if(mSectionNumber == 1) {
					titleView.setText(R.string.text_progress_practice);
					testType = "1";
				}
				//Populate UI with information from mDAO
				titleView.setGravity(Gravity.CENTER);
				titleView.setBackgroundColor(getResources().getColor(R.color.colour_white));
				titleView.setTextColor(getResources().getColor(R.color.colour_blue));
				// This local list shadows the mValues field, so the field is left empty for list
				// pages.
				final ArrayList<OverallProgressData> mValues = mDAO.getProgressData(testType);

				// The title is added only when there are results, putting it at child 0; the panel
				// for result i then sits at child i + 1, which the expand and collapse handlers
				// rely on.
				if (mValues.size() > 0) {
					mainLayout.addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}
				
				// The layout transition animates the panel swaps done by the expand and collapse
				// handlers.
				LayoutTransition t = new LayoutTransition();
				mainLayout.setLayoutTransition(t);

				float density = getActivity().getResources().getDisplayMetrics().density;

				//Populate results list
				for (int i = 0; i <  mValues.size(); i++) {
					// getOutOf is the number of questions and getValue the number answered
					// correctly.
					int total = mValues.get(i).getOutOf();
					int correct = mValues.get(i).getValue();

					//Calculate score %
					float percent = (float)correct/(float)total;
					percent *= 100;

					//Get data
					ArrayList<StatsData> stats = mValues.get(i).getStatsDetails();

					// incorrect and wrongSection count question entries with at least one wrong
					// answer, not the total of wrong answers; correctSection sums correct answers
					// for section id 2.
					int incorrect = 0;
					int wrongSection = 0;
					int correctSection = 0;
					for (int k = 0; k < stats.size(); k++){
						StatsData questionStats = stats.get(k);
						if (questionStats.getSectionId() == 2) {
							correctSection += questionStats.getCorrect();
						}

						// Only mock pages split wrong answers in section id 2 into wrongSection;
						// on other pages they fall into incorrect, so the wrong total shown later
						// is the same either way.
						if (mSectionNumber == 2 && questionStats.getSectionId() == 2 && questionStats.getWrong() > 0){
							++wrongSection;
						} else {
							if (questionStats.getWrong() > 0){
								++incorrect;
							}
						}
					}

					// Whatever is neither correct nor wrong counts as skipped. Example: 45
					// questions, 40 correct, 3 entries with a wrong answer gives 45 - (3 + 40) = 2
					// skipped.
					int skipped = total - (incorrect + correct + wrongSection);

					// Zero fraction digits make the percentage a whole number, so 88.89 is shown
					// as 89.
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMinimumFractionDigits(0);
					nf.setMaximumFractionDigits(0);

					// Non-mock tests pass when the unrounded percentage is at least the lower pass
					// mark, so a value just below it fails even if it rounds up to the mark.
					boolean passed = percent < GlobalTestModel.lowerPassMark ? false : true;

					if(mSectionNumber == 2){
						// Mock tests ignore the percentage. As on the finish screen, they pass only
						// with at least 12 correct answers in section id 2 and at least 29
						// elsewhere, so a skipped question counts against them like a wrong one.
						passed = correctSection >= GlobalTestModel.nswGeneralPassMark && correct - correctSection >= GlobalTestModel.nswOtherPassMark ? true : false;
					}

					String result;
					String overviewResult;

					if (passed) {
						// Both strings fill the percent placeholder with the rounded value plus a
						// percent sign; the summary row and the expanded header show the same
						// text.
						result = (String.format(getResources().getString(R.string.test_passed_percent), nf.format(percent) + "%"));
						overviewResult = result;
					} else {
						result = (String.format(getResources().getString(R.string.test_failed_percent), nf.format(percent) + "%"));
						overviewResult = result;
					}

					final ArrayList<StatsData> finStats = mValues.get(i).getStatsDetails();

					// index is both the test number shown to the user, starting at 1, and the
					// child position of this panel in mainLayout.
					final int index = i + 1;

					final LinearLayout defaultPanel = new LinearLayout(getActivity());


					defaultPanel.setBackgroundResource(R.color.colour_white);
					final OverallProgressData data = mValues.get(i);
					final LinearLayout timePanel = new LinearLayout(getActivity());
					timePanel.setPadding(paddingSide, padding, paddingSide, padding);
					timePanel.setOrientation(LinearLayout.VERTICAL);

					//Create individual test panels
					final LayoutParams panelLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					panelLayoutParams.topMargin = marginSeparate;

					final LinearLayout reviewPanel = new LinearLayout(getActivity());

					String indexString = getResources().getString(R.string.text_test_no);
					indexString = String.format(indexString, index);

					TextView headerText = new TextView(getActivity());
					headerText.setPadding(0, padding, 0, padding);
					headerText.setText(indexString);
					headerText.setTextSize(15);
					headerText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					headerText.setTextColor(getResources().getColor(R.color.colour_blue));
					headerText.setGravity(Gravity.LEFT);
					// Weights 2, 3 and 1 split the collapsed row between test number, result and
					// the expand arrow.
					LayoutParams headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 2f);
					defaultPanel.addView(headerText, headerParams);

					TextView resultText = new TextView(getActivity());
					resultText.setText(overviewResult);
					resultText.setTextSize(15);
					resultText.setPadding(0, padding, 0, padding);
					resultText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					resultText.setTextColor(getResources().getColor(R.color.colour_blue));
					resultText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					LayoutParams resultParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 3f);
					defaultPanel.addView(resultText, resultParams);

					TextView expandText = new TextView(getActivity());
					expandText.setPadding(0, padding, padding, padding);
					expandText.setText(R.string.text_expand_more);
					expandText.setTextSize(25);
					expandText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					expandText.setTextColor(getResources().getColor(R.color.colour_blue));
					expandText.setGravity(Gravity.RIGHT);
					expandText.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Replaces the collapsed row at its child index with the detail panel;
							// both panels are kept as finals so they can be swapped back and forth
							// without rebuilding.
							mainLayout.removeViewAt(index);
							
							mainLayout.addView(timePanel, index, panelLayoutParams);
						}
					});
					defaultPanel.addView(expandText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));

					defaultPanel.setPadding(paddingSide, padding, paddingSide, padding);


					//Set for expanded panel
					//**************		TIME PANEL		*****************//
					//Set panel layout
					timePanel.setOrientation(LinearLayout.VERTICAL);

					//Add time panel header row
					LinearLayout timePanelHeader = new LinearLayout(getActivity());

					//Add header components
					TextView headerTitleText = new TextView(getActivity());
					headerTitleText.setPadding(padding, padding, padding, padding);
					headerTitleText.setText(indexString);
					headerTitleText.setTextSize(15);
					headerTitleText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					headerTitleText.setTextColor(getResources().getColor(R.color.colour_white));
					headerTitleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					headerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 4f);
					timePanelHeader.addView(headerTitleText, headerParams);

					TextView headerExpandText = new TextView(getActivity());
					headerExpandText.setPadding(padding, padding, padding, padding);
					headerExpandText.setText(R.string.text_expand_less);
					headerExpandText.setTextSize(25);
					headerExpandText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					headerExpandText.setTextColor(getResources().getColor(R.color.colour_white));
					headerExpandText.setGravity(Gravity.RIGHT);
					headerExpandText.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reverses the expand step, putting the collapsed row back at the same
							// index.
							mainLayout.removeViewAt(index);
							mainLayout.addView(defaultPanel, index, panelLayoutParams);
						}
					});

					//Add expand less text
					timePanelHeader.addView(headerExpandText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));

					//Add row to panel
					timePanel.addView(timePanelHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					int dp1 = getDP(1, density);
					LayoutParams hrParams = new LayoutParams(dp1, LayoutParams.MATCH_PARENT);
					hrParams.topMargin = hrParams.bottomMargin = marginSeparateTrim;
					TextView horizontalDivider = new TextView(getActivity());
					horizontalDivider.setTextSize(15);
					horizontalDivider.setGravity(Gravity.CENTER|Gravity.CENTER_VERTICAL);
					horizontalDivider.setPadding(padding, padding, padding, padding);
					horizontalDivider.setTextColor(getResources().getColor(R.color.colour_white));

					headerTitleText = new TextView(getActivity());

					// The large header inside the detail panel repeats the pass or fail text from
					// the collapsed row.
					headerTitleText.setText(resultText.getText());
					headerTitleText.setTextSize(20);
					headerTitleText.setPadding(padding, padding, padding, padding);
					headerTitleText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					headerTitleText.setTextColor(getResources().getColor(R.color.colour_white));
					headerTitleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					// The result header and the review button both use the weight-3 params, so
					// they share the row equally.
					reviewPanel.addView(headerTitleText, resultParams);

					TextView timePanelReviewText = new TextView(getActivity());
					timePanelReviewText.setBackgroundResource(R.color.colour_border);

					CustomButton reviewBtn = new CustomButton(getActivity());

					reviewBtn.setCustomText(R.string.text_review);
					reviewBtn.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					reviewBtn.setPadding(padding, padding, padding, padding);

					reviewPanel.addView(reviewBtn, resultParams);

					//Set review layout onclick property
					final TestsProgressActivity.PlaceholderFragment reviewActivity = this;
					reviewBtn.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The review screen gets everything as intent extras: one integer list
							// per question under "got_" plus the question id, the id array under
							// "q_ids", the choice order, and a title.
							Intent intent = new Intent(reviewActivity.getActivity(), ReviewTestActivity.class);
							intent.putExtra("finish_activity", false);

							// finStats is the same statistics list used for the counts above; its
							// order sets the question order passed to review.
							int[] qIds = new int[finStats.size()];

							for (int i = 0; i < qIds.length; i++){
								//Store chosen answers by qid
								intent.putIntegerArrayListExtra("got_" + finStats.get(i).getQId(), finStats.get(i).getGotChoices());//list
								//Store qid array
								qIds[i] = finStats.get(i).getQId();								
							}

							//Store question ids for review session
							intent.putExtra("q_ids", qIds);

							//Store choice distortion order
							intent.putIntegerArrayListExtra("choice_order", data.getChoiceOrder());
							//Get title strings R.string.text_test_no
							String titleTextString = reviewActivity.getResources().getString(R.string.title_review);
							// The type word defaults to mock and is replaced for practice (section
							// 1) and for by-section (any section other than 1 or 2).
							String reviewString = reviewActivity.getResources().getString(R.string.text_mock_string);
							if(mSectionNumber == 1){
								reviewString = reviewActivity.getResources().getString(R.string.text_practice_string);
							} else if (mSectionNumber != 2){
								reviewString = reviewActivity.getResources().getString(R.string.text_by_section_string);
							}
							String indexString = reviewActivity.getResources().getString(R.string.text_test_no);
							indexString = String.format(indexString, index);

							// The title is the review title, the type word and the formatted test
							// number joined without separators, so any spacing has to come from
							// the string resources.
							intent.putExtra("title", titleTextString + reviewString + indexString);
							reviewActivity.startActivity(intent);
						}
					});

					String timeTitle = reviewActivity.getResources().getString(R.string.text_test_time);
					// The stored time is read as epoch milliseconds, and the default DateFormat
					// instance uses the short date and time style of the current locale.
					timeTitle = String.format(timeTitle, df.format(new Date(data.getTime())));
					TextView timeTitleText = new TextView(getActivity());
					timeTitleText.setPadding(padding, padding, padding, padding);
					timeTitleText.setText(timeTitle);
					timeTitleText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					timeTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					timeTitleText.setTextColor(getResources().getColor(R.color.colour_white));
					timeTitleText.setGravity(Gravity.LEFT);

					TextView timeText = new TextView(getActivity());
					timeText.setPadding(padding, padding, padding, padding);
					timeText.setText(df.format(new Date(data.getTime())));
					timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					timeText.setTextColor(getResources().getColor(R.color.colour_blue));
					timeText.setGravity(Gravity.LEFT);

					//**************Stats panel
					LinearLayout statsPanel = new LinearLayout(getActivity());

					//Add correct count
					String correctString = getResources().getString(R.string.text_test_correct);
					correctString = String.format(correctString, correct);

					TextView correctText = new TextView(getActivity());
					correctText.setText(correctString);
					correctText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					correctText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					correctText.setPadding(padding, padding, padding, padding);
					correctText.setEnabled(false);
					correctText.setTextColor(getResources().getColor(R.color.colour_white));
					correctText.setGravity(Gravity.CENTER);

					String wrongString = getResources().getString(R.string.text_test_wrong);
					// Wrong shows incorrect plus wrongSection, so mock and other pages report the
					// same total.
					wrongString = String.format(wrongString, incorrect + wrongSection);

					TextView wrongText = new TextView(getActivity());
					wrongText.setText(wrongString);
					wrongText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					wrongText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					wrongText.setPadding(padding, padding, padding, padding);
					wrongText.setEnabled(false);
					wrongText.setTextColor(getResources().getColor(R.color.colour_white));
					wrongText.setGravity(Gravity.CENTER);

					String skippedString = getResources().getString(R.string.text_test_skipped);
					skippedString = String.format(skippedString, skipped);

					TextView skippedText = new TextView(getActivity());
					skippedText.setText(skippedString);
					skippedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					skippedText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
					skippedText.setPadding(padding, padding, padding, padding);
					skippedText.setEnabled(false);
					skippedText.setTextColor(getResources().getColor(R.color.colour_white));					
					skippedText.setGravity(Gravity.CENTER);

					// Weights 0.33, 0.34 and 0.33 split the stats row into near-equal thirds.
					LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.33f);
					statsPanel.addView(correctText, rowParams);

					TextView divider = new TextView(getActivity());
					divider.setBackgroundResource(R.color.colour_bg_selection);

					rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.34f);
					statsPanel.addView(wrongText, rowParams);

					divider = new TextView(getActivity());
					divider.setBackgroundResource(R.color.colour_bg_selection);

					rowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.33f);
					statsPanel.addView(skippedText, rowParams);

					// The detail panel is filled here but only attached when its row is expanded;
					// the collapsed row is what gets added to the page.
					timePanel.addView(reviewPanel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					timePanel.addView(timeTitleText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					timePanel.addView(statsPanel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

					timePanel.setBackgroundResource(R.color.colour_bg_selection);
					mainLayout.addView(defaultPanel, panelLayoutParams);
				}

				//Show _No results text in colour_blue
				if (mValues.size() == 0){
					TextView noResults = new TextView(getActivity());
					noResults.setText(R.string.text_no_tests);
					noResults.setTextColor(getResources().getColor(R.color.colour_blue));
					noResults.setGravity(Gravity.CENTER);
					noResults.setBackgroundColor(getResources().getColor(R.color.colour_white));
					mainLayout.addView(noResults, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				}

			} else {
				//Show chart

				//Get all test data
				mValues = mDAO.getProgressData("1,2,3");

				//Calculate chart max x value
				int maxMock = 0;
				int maxSection = 0;
				int maxPractice = 0;
				int detectedX = 0;

				//Count tests of each type
				for (int i = 0; i < mValues.size(); i++){
					if (mValues.get(i).getPractice()) {
						++maxPractice;
					} else if(mValues.get(i).getBySection()){
						++maxSection;
					} else {
						++maxMock;
					}
				}

				// detectedX becomes the largest of the three counts, with 1 when there are no
				// tests. Example: 3 practice, 3 by-section, 2 mock goes to the middle branch and
				// gives 3; 5, 2 and 7 goes to the inner else and gives 7.
				if (maxPractice > maxSection){
					if(maxPractice >= maxMock){
						detectedX = maxPractice;
					} else {
						detectedX = maxMock > 0 ? maxMock : 1;
					}
				} else if (maxSection > maxMock) {
					detectedX = maxSection;
				} else {
					detectedX = maxMock > 0 ? maxMock : 1;
				}

				mChart = new LineChart(getActivity());

				mChart.setDrawGridBackground(false);

				// no description text
				mChart.getDescription().setEnabled(false);

				// enable touch gestures
				mChart.setTouchEnabled(true);

				// enable scaling and dragging
				mChart.setDragEnabled(true);
				mChart.setScaleEnabled(true);

				// if disabled, scaling can be done on x- and y-axis separately
				mChart.setPinchZoom(true);

				mChart.setNoDataText(getActivity().getResources().getString(R.string.text_no_tests));
				
				
				ll1 = new LimitLine(10f, "Index 10");
				ll1.setLineWidth(4f);
				ll1.setLabelPosition(LimitLabelPosition.RIGHT_BOTTOM);
				ll1.setTextSize(10f);

				// nsw mode labels the lower line as the lower pass mark, since it also draws an
				// upper line.
				String passLabel = getResources().getString(R.string.text_pass_string);

				if (GlobalTestModel.nsw){
					passLabel = getResources().getString(R.string.text_lower_pass_string);
				}

				//Lower pass mark
				lowerPassLine = new LimitLine(GlobalTestModel.lowerPassMark, passLabel);
				lowerPassLine.setLineWidth(2f);
				lowerPassLine.enableDashedLine(10f, 10f, 0f);
				lowerPassLine.setLabelPosition(LimitLabelPosition.RIGHT_BOTTOM);
				lowerPassLine.setTextSize(10f);
				
				//Upper pass mark
				upperPassLine = new LimitLine(GlobalTestModel.upperPassMark, getResources().getString(R.string.text_upper_pass_string));
				upperPassLine.setLineWidth(2f);
				upperPassLine.enableDashedLine(10f, 10f, 0f);
				upperPassLine.setLabelPosition(LimitLabelPosition.RIGHT_BOTTOM);
				upperPassLine.setTextSize(10f);

				XAxis xAxis = mChart.getXAxis();
				xAxis.removeAllLimitLines();
				// The x range runs from 0 to the largest per-type test count, with whole-number
				// steps, so the longest series fills the width.
				xAxis.setAxisMaximum(detectedX);
				xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
				xAxis.setAxisMinimum(0f);
				xAxis.setGranularity(1f);

				xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.colour_blue));
				xAxis.setGridColor(getActivity().getResources().getColor(R.color.colour_blue));
				xAxis.setTextColor(getActivity().getResources().getColor(R.color.colour_blue));

				// Both y axes are fixed to 0 to 100 because every point is a percentage.
				YAxis leftAxis = mChart.getAxisLeft();
				leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
				leftAxis.addLimitLine(lowerPassLine);
				if (GlobalTestModel.nsw){
					leftAxis.addLimitLine(upperPassLine);
				}
				leftAxis.setAxisMaximum(100f);
				leftAxis.setAxisMinimum(0f);
				leftAxis.setDrawZeroLine(false);

				leftAxis.setGridColor(getActivity().getResources().getColor(R.color.colour_blue));
				leftAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.colour_blue));
				leftAxis.setTextColor(getActivity().getResources().getColor(R.color.colour_blue));

				// limit lines are drawn behind data (and not on top)
				leftAxis.setDrawLimitLinesBehindData(true);

				// The right axis gets the same limit lines and range as the left but is then
				// disabled, so only the left axis is drawn.
				YAxis rightAxis = mChart.getAxisRight();
				rightAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
				rightAxis.addLimitLine(lowerPassLine);
				if (GlobalTestModel.nsw){
					rightAxis.addLimitLine(upperPassLine);
				}
				rightAxis.setAxisMaximum(100f);
				rightAxis.setAxisMinimum(0f);
				rightAxis.setDrawZeroLine(false);

				// limit lines are drawn behind data (and not on top)
				rightAxis.setDrawLimitLinesBehindData(true);
				rightAxis.setEnabled(false);

				ArrayList<ILineDataSet> lineDataSets = new  ArrayList<ILineDataSet>();
				//Add mock data
				int count = 0;
				int tick = 1;
				int lineColor;

				// Each series starts with a point at (0, 0), and its tests are then numbered 1, 2,
				// 3… in list order, so the three lines start together and are aligned by test
				// number within their own type.
				ArrayList<Entry> mockTestEntries = new ArrayList<Entry>();
				mockTestEntries.add(new Entry(count++, 0));
				//Get mock entries
				for (int i = 0; i < mValues.size(); i++){
					if(!mValues.get(i).getPractice() && !mValues.get(i).getBySection()){
						// Same split as the counting loop: a test that is neither practice nor
						// by-section is a mock.
						float percent = (float) mValues.get(i).getValue() / (float) mValues.get(i).getOutOf();
						percent *= 100;
						mockTestEntries.add(new Entry(tick++, percent));
					}
				}

				String chartMockText = getResources().getString(R.string.text_chart_mock_test_string);
				lineColor = getActivity().getResources().getColor(R.color.colour_bg_selection);
				lineDataSets.add(createLineDataSet(mChart, mockTestEntries, chartMockText, lineColor));

				// Colour of the practice series.
				lineColor = Color.BLACK;
				
				//Get practice test data
				count = 0;
				tick = 1;

				ArrayList<Entry> practiceTestEntries = new ArrayList<Entry>();
				practiceTestEntries.add(new Entry(count++, 0));
				//Get practice entries
				for (int i = 0; i < mValues.size(); i++){
					if(mValues.get(i).getPractice()){
						float percent = (float) mValues.get(i).getValue() / (float) mValues.get(i).getOutOf();
						percent *= 100;
						practiceTestEntries.add(new Entry(tick++, percent));
					}
				}

				String chartPracticeText = getResources().getString(R.string.text_chart_practce_test_string);
				lineDataSets.add(createLineDataSet(mChart, practiceTestEntries, chartPracticeText, lineColor));

				//Get by section data 
				count = 0;
				tick = 1;
				ArrayList<Entry> sectionTestEntries = new ArrayList<Entry>();
				sectionTestEntries.add(new Entry(count++, 0));
				//Get by section entries
				for (int i = 0; i < mValues.size(); i++){
					if(mValues.get(i).getBySection()){
						float percent = (float) mValues.get(i).getValue() / (float) mValues.get(i).getOutOf();
						percent *= 100;
						sectionTestEntries.add(new Entry(tick++, percent));
					}
				}               

				String chartBySectionText = getResources().getString(R.string.text_chart_by_section_string);

				lineColor = Color.DKGRAY;
				lineDataSets.add(createLineDataSet(mChart, sectionTestEntries, chartBySectionText, lineColor));

				// set data
				mChart.setData(new LineData(lineDataSets));

				mChart.setBackgroundColor(getActivity().getResources().getColor(R.color.colour_white));

				mainLayout.addView(mChart, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}

			return rootView;
		}
		
		/**
		 * If the chart already holds data, its first data set has its entries replaced and both
		 * the data and the chart are told to refresh; the title and colour arguments are then not
		 * used. Otherwise a new styled set is made. In onCreateView the new chart has no data
		 * until setData runs after all three calls, so each call there builds a new set.
		 */
		public LineDataSet createLineDataSet(LineChart chart, ArrayList<Entry> dataEntries, String dataTitle, int color) {
			LineDataSet dataSet = null;

			if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
				dataSet = (LineDataSet)chart.getData().getDataSetByIndex(0);
				dataSet.setValues(dataEntries);
				chart.getData().notifyDataChanged();
				chart.notifyDataSetChanged();
			} else {
				
				// New sets draw a one-pixel line with solid, unlabelled 3-pixel dots, and a dashed
				// line for their legend entry.
				dataSet = new LineDataSet(dataEntries, dataTitle);

				dataSet.setDrawIcons(false);

				dataSet.setColor(color);
				dataSet.setCircleColor(color);
				dataSet.setLineWidth(1f);
				dataSet.setCircleRadius(3f);
				dataSet.setDrawCircleHole(false);
				dataSet.setDrawValues(false);
				dataSet.setFormLineWidth(1f);
				dataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
				dataSet.setFormSize(15.f);
				dataSet.setFillColor(color);
			}
			
			return dataSet;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// The null check allows for onDestroy running without onCreateView having opened the
			// handler; clearing it lets a later onCreateView open a new one.
			if (mDAO != null){
				mDAO.close();
				mDAO = null;
			}		
		}
	}
}
