/*
 * Lets the user choose which question categories (any, not done, wrong every time, occasionally
 * wrong) and which sections a test draws from. onCreate restores the last toggle and section
 * choices from the activity's private preferences and caches the per-category counts.
 * onWindowFocusChanged then builds one checkbox row with a done/not-done bar per section, and
 * getSections or setSelectedItems rebuild those rows when the toggles or the section dialog
 * change. The same flag and count logic either opens StartTestStepThreeActivity or starts
 * TestActivity directly. onSaveInstanceState writes the choices back to the preferences that
 * onCreate reads.
 */
package com.selnelor.core.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnelor.core.R;
import com.selnelor.core.data.SectionData;
import com.selnelor.core.db.DAOHandler;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * ChooseListener is what lets the section dialog opened by chooseSections hand its result back
 * through setSelectedItems.
 */
public class StartTestStepTwoActivity extends FragmentActivity implements ChooseListener {
  /**
   * Sections currently shown as rows. onCreate and getSections replace this list, and every method
   * that walks the checkboxes reads it.
   */
  ArrayList<SectionData> mSectionsData;
  DAOHandler             mDAO;
  int                    mScreenId        = 0;
  /**
   * Section ids, as decimal strings, that are ticked when rows are built. Entries may be null, as
   * in the fresh array made in onCreate, and every reader skips null entries.
   */
  String[]               mSelectedSections;
  /**
   * Maps section id to the checkbox built for it. It is never cleared, so a rebuild replaces the
   * entry for an id that is still shown, while ids that drop out keep their old checkbox.
   */
  Hashtable<Integer, CheckBox> mSectionsCheck = new Hashtable<Integer, CheckBox>();
  /**
   * Category sizes are queried once in onCreate. They are used for the toggle labels and summed
   * into totalQs.
   */
  int                    notDoneCount;
  int                    everyTimeWrongCount;
  int                    occasionallyWrongCount;
  int                    total;
  /**
   * Id of every default section as a string. This is the option list chooseSections offers,
   * whatever the active filters are.
   */
  String[]               mAllSections;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // requestWindowFeature has to run before setContentView. The spinner stays on until
    // onWindowFocusChanged turns it off.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setProgressBarIndeterminateVisibility(true);

    setContentView(R.layout.activity_start_test_step_two);

    // An id passed in the intent wins. -1 means none was passed, so the id saved by
    // onSaveInstanceState is used, with 1 as the default.
    mScreenId = getIntent().getIntExtra("screen_id", -1);

    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (mScreenId == -1) {
      mScreenId = prefs.getInt("screen_id", 1);
    }

    // A bit mask of the TestActivity LIST_ flags, written by onSaveInstanceState. With nothing
    // saved, only LIST_ANY is set.
    int questionsType = prefs.getInt("questions_type", TestActivity.LIST_ANY);
    String sections = prefs.getString("selected_sections", "");
    // An empty saved string splits to a one-element array holding "", which the check below
    // handles.
    String[] savedSections = sections.split(",");

    // Get database handler
    mDAO = new DAOHandler(this);
    mDAO.open();

    ToggleButton buttonAny = (ToggleButton) findViewById(R.id.buttonAny);
    ToggleButton buttonNotDone = (ToggleButton) findViewById(R.id.buttonNotDone);
    ToggleButton buttonOccasionaly = (ToggleButton) findViewById(R.id.buttonOccasionlyWrong);
    ToggleButton buttonEveryTime = (ToggleButton) findViewById(R.id.buttonEveryTimeWrong);

    mSectionsData = new ArrayList<SectionData>();
    // Each set flag ticks its toggle and passes the list built so far through the matching DAO
    // query. The order is fixed: any, missed, wrong every time, occasionally wrong.
    if ((questionsType & TestActivity.LIST_ANY) != 0) {
      buttonAny.setChecked(true);
      mSectionsData = mDAO.getDefaultSections(false);
    }

    if ((questionsType & TestActivity.LIST_MISSED) != 0) {
      buttonNotDone.setChecked(true);

      mSectionsData = mDAO.getNotDoneQuestionsSections(mSectionsData);
    }

    if ((questionsType & TestActivity.LIST_WRONG) != 0) {
      buttonEveryTime.setChecked(true);

      mSectionsData = mDAO.getWrongEveryTimeQuestionsSections(mSectionsData);
    }

    if ((questionsType & TestActivity.LIST_OCCASIONALLY_WRONG) != 0) {
      buttonOccasionaly.setChecked(true);

      mSectionsData = mDAO.getOccaisionllyWrongQuestionsSections(mSectionsData);
    }

    // These counts feed both the labels and the totals computed when leaving the screen.
    notDoneCount = mDAO.getNotDoneQuestionsCount();
    everyTimeWrongCount = mDAO.getWrongEveryTimeQuestionsCount();
    occasionallyWrongCount = mDAO.getOccaisionllyWrongQuestionsCount();
    total = mDAO.getTotalQuestions();

    buttonAny.setText(getResources().getText(R.string.any_questions) + " (" + total + ")");
    buttonNotDone.setText(getResources().getText(R.string.not_done) + " (" + notDoneCount + ")");
    buttonEveryTime.setText(getResources().getText(R.string.wrong_every_time) + " (" + everyTimeWrongCount + ")");
    buttonOccasionaly.setText(getResources().getText(R.string.occasionally_wrong) + " (" + occasionallyWrongCount
        + ")");

    // Starts as an all-null array, so nothing is ticked unless a saved list replaces it. No rows
    // are built here.
    mSelectedSections = new String[mSectionsData.size()];
    ArrayList<SectionData> allSections = this.mDAO.getDefaultSections(false);
    mAllSections = new String[allSections.size()];
    for (int s = 0; s < mAllSections.length; s++) {
      mAllSections[s] = Integer.toString(allSections.get(s).mSectionId);
    }
    // Get the list of saved sections
    if (savedSections != null) {
      // Without the empty-string test, the [""] produced by split would reach Integer.parseInt in
      // populateSectionList and throw NumberFormatException.
      if (!sections.equals("") && savedSections.length > 0) {
        mSelectedSections = savedSections;
      }
    }

  }

  /**
   * Rebuilds the section rows from the current toggle states. The container is emptied first
   * because populateSectionList only builds into an empty container.
   */
  public void getSections(View view) {
    // Reopens the DAO if onDestroy has already closed it.
    if (mDAO == null) {
      mDAO = new DAOHandler(this);
      mDAO.open();
    }

    ((LinearLayout) findViewById(R.id.sectionsList)).removeAllViews();

    mSectionsData = new ArrayList<SectionData>();

    ToggleButton buttonAny = (ToggleButton) findViewById(R.id.buttonAny);
    ToggleButton buttonNotDone = (ToggleButton) findViewById(R.id.buttonNotDone);
    ToggleButton buttonOccasionaly = (ToggleButton) findViewById(R.id.buttonOccasionlyWrong);
    ToggleButton buttonEveryTime = (ToggleButton) findViewById(R.id.buttonEveryTimeWrong);

    if (buttonNotDone.isChecked()) {
      mSectionsData = mDAO.getNotDoneQuestionsSections(mSectionsData);
    }

    if (buttonEveryTime.isChecked()) {
      mSectionsData = mDAO.getWrongEveryTimeQuestionsSections(mSectionsData);
    }

    if (buttonOccasionaly.isChecked()) {
      mSectionsData = mDAO.getOccaisionllyWrongQuestionsSections(mSectionsData);
    }

    // Any ticked, or no category ticked, means every default section, replacing whatever the
    // filters produced. For example, with both Not done and Any ticked, the result is the default
    // sections.
    if (!(buttonOccasionaly.isChecked() || buttonEveryTime.isChecked() || buttonNotDone.isChecked()) || buttonAny.isChecked()) {
      mSectionsData = mDAO.getDefaultSections(false);      
    }

    // Labels use the counts cached in onCreate; they are not queried again here.
    buttonAny.setText(getResources().getText(R.string.any_questions) + " (" + total + ")");
    buttonNotDone.setText(getResources().getText(R.string.not_done) + " (" + notDoneCount + ")");
    buttonEveryTime.setText(getResources().getText(R.string.wrong_every_time) + " (" + everyTimeWrongCount + ")");
    buttonOccasionaly.setText(getResources().getText(R.string.occasionally_wrong) + " (" + occasionallyWrongCount
        + ")");

    populateSectionList();
  }

  /**
   * Builds one white box per entry of mSectionsData: a section checkbox, a right-aligned done
   * summary, and a two-part bar that splits progressWidth by done and not-done ratio. It only runs
   * while the DAO is open and the container is empty, so repeated calls add no duplicate rows.
   */
  public void populateSectionList() {
    LinearLayout layoutParent = ((LinearLayout) findViewById(R.id.sectionsList));
    if (mDAO != null && layoutParent.getChildCount() <= 0) {

      int paddingLR = getResources().getDimensionPixelSize(R.dimen.layout_padding);
      int paddingEdges = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);
      int paddingLeft = getResources().getDimensionPixelSize(R.dimen.layout_radio_check_left_padding);
      int rp = layoutParent.getPaddingRight();
      int progressBarSize = getResources().getDimensionPixelSize(R.dimen.section_progress_bar_height);
      // The bar width is the container width less twice its right padding and four layout
      // paddings. Example: width 600, right padding 10, padding 8 gives 600 − 20 − 32 = 548 px.
      int progressWidth = layoutParent.getWidth() - (rp * 2) - (paddingLR * 4);

      // Zero fraction digits, so the percentage shows as a whole number.
      NumberFormat format = NumberFormat.getInstance();
      format.setMinimumFractionDigits(0);
      format.setMaximumFractionDigits(0);

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);

      for (int i = 0; i < mSectionsData.size(); i++) {

        LinearLayout layoutBox = new LinearLayout(this);
        layoutBox.setOrientation(LinearLayout.VERTICAL);
        layoutBox.setBackgroundResource(R.color.colour_white);
        layoutBox.setPadding(paddingLR, paddingLR, paddingLR, paddingLR);

        SectionData mSectionData = mSectionsData.get(i);

        boolean isChecked = false;
        // A row is ticked if its id matches any non-null entry of mSelectedSections.
        for (int s = 0; s < mSelectedSections.length; s++) {
          if (mSelectedSections[s] != null && mSectionData.mSectionId == Integer.parseInt(mSelectedSections[s])) {
            isChecked = true;
          }
        }

        // Get number of questions
        float shortQsCount = mDAO.getSectionQuestionsCount(mSectionData.mSectionId);

        // This is a per-section count held in a local that shadows the field of the same name.
        float notDoneCount = mDAO.getNotDoneQuestionsSectionStats(mSectionData.mSectionId);
        float doneCount = (shortQsCount - notDoneCount);

        // Example: 20 questions with 5 not done gives 15 done and ratios 0.75 and 0.25. With 548
        // px the bar widths are 411 and 137, and the text reads "75% (15/20) DONE". With 0
        // questions the float division gives NaN, and Math.round(NaN) makes both bars 0 wide.
        float doneRatio = doneCount / shortQsCount;
        float notDoneRatio = notDoneCount / shortQsCount;
        int doneWidth = Math.round((doneRatio * progressWidth));
        int notDoneWidth = Math.round((notDoneRatio * progressWidth));

        CheckBox buttonBox = new CheckBox(this);

        // Disabled sections are greyed out, get a " (Pro)" suffix, and stay unticked and
        // unclickable whatever the saved selection says.
        if (mSectionData.mEnabled) {
          buttonBox.setTextColor(getResources().getColor(R.color.colour_blue));
        } else {
          buttonBox.setTextColor(getResources().getColor(R.color.colour_border));
        }

        buttonBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        buttonBox.setBackgroundColor(getResources().getColor(R.color.colour_white));
        buttonBox.setPadding(paddingLeft, paddingLR, paddingEdges, paddingLR);
        buttonBox.setText(mSectionData.getFullString().toUpperCase(Locale.ENGLISH) + (mSectionData.mEnabled ? "" : " (Pro)"));
        buttonBox.setChecked(mSectionData.mEnabled ? isChecked : false);
        buttonBox.setEnabled(mSectionData.mEnabled);
        buttonBox.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

        TextView doneText = new TextView(this);
        if (mSectionData.mEnabled) {
          doneText.setTextColor(getResources().getColor(R.color.colour_button_pressed));
        } else {
          doneText.setTextColor(getResources().getColor(R.color.colour_border));
        }
        doneText.setText(format.format(doneRatio * 100) + "% (" + (int) doneCount + "/" + (int) shortQsCount + ") DONE");
        doneText.setTextSize(12);
        doneText.setPadding(paddingEdges, paddingLR, paddingEdges, paddingLR);

        TextView doneProgress = new TextView(this);
        doneProgress.setBackgroundColor(getResources().getColor(R.color.colour_button_pressed));

        LinearLayout layoutProgress = new LinearLayout(this);
        layoutProgress.setOrientation(LinearLayout.HORIZONTAL);

        TextView notDoneProgress = new TextView(this);
        notDoneProgress.setBackgroundColor(getResources().getColor(R.color.colour_bg_selection));

        layoutBox.addView(buttonBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        doneText.setGravity(Gravity.RIGHT);
        layoutBox.addView(doneText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        layoutProgress.addView(doneProgress, new ViewGroup.LayoutParams(doneWidth, progressBarSize));

        layoutProgress.addView(notDoneProgress, new ViewGroup.LayoutParams(notDoneWidth, progressBarSize));

        layoutProgress.setPadding(paddingLR, paddingLR, paddingLR, paddingLR);

        layoutBox.addView(layoutProgress, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParent.addView(layoutBox, params);

        // Later reads use this map to learn each section's ticked state.
        mSectionsCheck.put(mSectionData.mSectionId, buttonBox);
      }
    }
  }

  /**
   * Rows are built here rather than in onCreate because progressWidth needs the container's
   * laid-out width, which is 0 before layout. The empty-container guard in populateSectionList
   * keeps later focus changes from adding rows.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    setProgressBarIndeterminateVisibility(false);
    populateSectionList();
  }

  /**
   * Ticks only checkboxes whose section is in the current mSectionsData and is enabled. Checkboxes
   * left from earlier builds and locked sections stay as they are.
   */
  public void selectAll(View view) {
    Enumeration<Integer> keyE = this.mSectionsCheck.keys();
    while (keyE.hasMoreElements()) {
      int sectionId = keyE.nextElement();

      for (int s = 0; s < mSectionsData.size(); s++) {
        SectionData mSectionData = mSectionsData.get(s);

        if (mSectionData.mSectionId == sectionId && mSectionData.mEnabled) {
          mSectionsCheck.get(sectionId).setChecked(true);
        }
      }
    }
  }

  /**
   * Unticks every checkbox in the map, including ones left from earlier builds.
   */
  public void deselectAll(View view) {
    Enumeration<Integer> keyE = this.mSectionsCheck.keys();
    while (keyE.hasMoreElements()) {
      int sectionId = keyE.nextElement();
      mSectionsCheck.get(sectionId).setChecked(false);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu
    getMenuInflater().inflate(R.menu.start_test_step_two, menu);
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home item navigates up to MenuActivity; other items go to the default handling.
    switch (item.getItemId()) {
    case R.id.action_home:
      Intent upIntent = new Intent(this, MenuActivity.class);
      NavUtils.navigateUpTo(this, upIntent);
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * The ticked flags are summed, and each is added at most once. totalQs becomes -1 if Any is
   * ticked, otherwise the sum of the cached counts of the ticked categories. Example: Not done (3)
   * plus Wrong every time (2) gives totalQs 5 and type LIST_MISSED + LIST_WRONG.
   */
  public void goToStepThreePage(View view) {
    // Logic for Step 2's text box
    // can select one or more question types.

    // Get the state of the four buttons on page
    ToggleButton buttonAny = (ToggleButton) findViewById(R.id.buttonAny);
    ToggleButton buttonNotDone = (ToggleButton) findViewById(R.id.buttonNotDone);
    ToggleButton buttonOccasionaly = (ToggleButton) findViewById(R.id.buttonOccasionlyWrong);
    ToggleButton buttonEveryTime = (ToggleButton) findViewById(R.id.buttonEveryTimeWrong);

    int questionsType = 0;
    int totalQs = 0;

    if (buttonAny.isChecked()) {
      totalQs = -1;
      questionsType += TestActivity.LIST_ANY;
    }

    if (buttonNotDone.isChecked()) {
      if (totalQs != -1) {
        totalQs += this.notDoneCount;
      }
      questionsType += TestActivity.LIST_MISSED;
    }

    if (buttonOccasionaly.isChecked()) {
      if (totalQs != -1) {
        totalQs += this.occasionallyWrongCount;
      }
      questionsType += TestActivity.LIST_OCCASIONALLY_WRONG;
    }

    if (buttonEveryTime.isChecked()) {
      if (totalQs != -1) {
        totalQs += this.everyTimeWrongCount;
      }
      questionsType += TestActivity.LIST_WRONG;
    }
    // Check if user has selected any questions type
    if (questionsType == 0) {
      // Default is any questions
      questionsType = TestActivity.LIST_ANY;
    } else {
      // This point is reached only when some category is ticked. A ticked set totalling 0 shows
      // the warning and stops. With no toggle ticked, the branch above falls back to LIST_ANY with
      // totalQs left at 0 and carries on.
      if (totalQs == 0) {
        refineFilters();
        return;
      }
    }

    // Open next step page
    Intent nextStep = new Intent(this, StartTestStepThreeActivity.class);

    ArrayList<String> selectedSectionsList = new ArrayList<String>();
    // Key is section id and value is checkbox
    for (int c = 0; c < mSectionsData.size(); c++) {
      SectionData mSectionData = mSectionsData.get(c);
      CheckBox cBox = mSectionsCheck.get(mSectionData.mSectionId);
      if (cBox.isChecked() && mSectionData.mEnabled) {
        selectedSectionsList.add(Integer.toString(mSectionData.mSectionId));
      }
    }
    String[] selectedSections = selectedSectionsList.toArray(new String[selectedSectionsList.size()]);

    nextStep.putExtra("selected_sections", selectedSections);
    nextStep.putExtra("questions_type", questionsType);
    nextStep.putExtra("screen_id", mScreenId);
    nextStep.putExtra("total_qs", totalQs);

    startActivity(nextStep);
  }

  /**
   * Shows an OK-only YesNoDialog with a fixed message. Both listener callbacks are empty, so
   * pressing OK only closes it.
   */
  public void refineFilters() {
    int paddingEdges = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);
    LinearLayout layoutBox = new LinearLayout(this);
    layoutBox.setOrientation(LinearLayout.VERTICAL);

    TextView message = new TextView(this);
    message.setTextColor(getResources().getColor(R.color.colour_blue));
    message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    message.setGravity(Gravity.LEFT);
    message.setText("Please refine the toggle filters there are zero questions and sections on the selected filters.");
    message.setPadding(paddingEdges, paddingEdges, paddingEdges, paddingEdges);
    layoutBox.addView(message, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    YesNoDialog dialog = new YesNoDialog(new YesNoListener() {

      @Override
      public void positivePressed() {
      }

      @Override
      public void negativePressed() {
      }
    }, true, layoutBox);
    dialog.setPositiveText("OK");

    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    Fragment prev = getSupportFragmentManager().findFragmentByTag("NoDataWarnDialog");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    // Create and show the dialog.
    dialog.show(getSupportFragmentManager(), "NoDataWarnDialog");

  }

  /**
   * Opens the multi-choice dialog over all sections. The tick array lines up index by index with
   * mAllSections and is set wherever that id appears in mSelectedSections. The choice comes back
   * through setSelectedItems.
   */
  public void chooseSections(View view) {
    // DialogFragment.show() will take care of adding the fragment
    // in a transaction. We also want to remove any currently showing
    // dialog, so make our own transaction and take care of that here.
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    android.support.v4.app.Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);

    // Create the options
    boolean[] selectedOptions = new boolean[this.mAllSections.length];
    for (int e = 0; e < selectedOptions.length; e++) {
      String element = this.mAllSections[e];
      for (int p = 0; p < this.mSelectedSections.length; p++) {
        String val = this.mSelectedSections[p];
        if (val != null && val.equals(element)) {
          selectedOptions[e] = true;
        }
      }
    }

    // Create and show the dialog.
    DialogFragment newFragment = ChooseOptions.newInstance(getString(R.string.choose_sections_title),
        this.mAllSections, this, selectedOptions);

    // show(ft, tag) commits ft, so removing an earlier "dialog" fragment happens in the same
    // transaction.
    newFragment.show(ft, "dialog");
  }

  /**
   * OK in the choose-sections dialog: the chosen section ids become the ticked ones and the rows
   * are rebuilt.
   */
  @Override
  public void setSelectedItems(String[] items) {
    mSelectedSections = items;
    getSections(null);
  }

  @Override
  public void goTo(int index, int max) {
  }

  /**
   * These two methods swap spinner1's choices between the plain page-size array and the "with all"
   * variant.
   */
  public void updatePageSpinnerNoSection(View view) {
    String[] questionPerPageValues = getResources().getStringArray(R.array.question_per_page_values);

    Spinner qNoList = (Spinner) findViewById(R.id.spinner1);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, questionPerPageValues);
    qNoList.setAdapter(adapter);
  }

  public void updatePageSpinnerWithSection(View view) {
    String[] questionPerPageWithAllValues = getResources().getStringArray(R.array.question_per_page_with_all_values);

    Spinner qNoList = (Spinner) findViewById(R.id.spinner1);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, questionPerPageWithAllValues);
    qNoList.setAdapter(adapter);
  }

  /**
   * Recomputes the flags and totalQs exactly as goToStepThreePage does. It then writes them,
   * together with the ticked enabled section ids, to the activity's private preferences, which
   * onCreate reads on the next launch.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Get the state of the four buttons on page
    ToggleButton buttonAny = (ToggleButton) findViewById(R.id.buttonAny);
    ToggleButton buttonNotDone = (ToggleButton) findViewById(R.id.buttonNotDone);
    ToggleButton buttonOccasionaly = (ToggleButton) findViewById(R.id.buttonOccasionlyWrong);
    ToggleButton buttonEveryTime = (ToggleButton) findViewById(R.id.buttonEveryTimeWrong);

    int questionsType = 0;
    int totalQs = 0;

    if (buttonAny.isChecked()) {
      totalQs = -1;
      questionsType += TestActivity.LIST_ANY;
    }

    if (buttonNotDone.isChecked()) {
      if (totalQs != -1) {
        totalQs += this.notDoneCount;
      }
      questionsType += TestActivity.LIST_MISSED;
    }

    if (buttonOccasionaly.isChecked()) {
      if (totalQs != -1) {
        totalQs += this.occasionallyWrongCount;
      }
      questionsType += TestActivity.LIST_OCCASIONALLY_WRONG;
    }

    if (buttonEveryTime.isChecked()) {
      if (totalQs != -1) {
        totalQs += this.everyTimeWrongCount;
      }
      questionsType += TestActivity.LIST_WRONG;
    }
    // Check if user has selected any questions type
    if (questionsType == 0) {
      // Default is any questions
      questionsType = TestActivity.LIST_ANY;
    }

    // Ids are joined with commas and no trailing separator, for example "3,7,12". This is the form
    // onCreate splits.
    String selectedSectionsList = "";
    // Key is section id and value is checkbox
    for (int c = 0; c < mSectionsData.size(); c++) {
      SectionData mSectionData = mSectionsData.get(c);
      CheckBox cBox = mSectionsCheck.get(mSectionData.mSectionId);
      if (cBox.isChecked() && mSectionData.mEnabled) {
        if (selectedSectionsList.equals("")) {
          selectedSectionsList += mSectionData.mSectionId;
        } else {
          selectedSectionsList += "," + mSectionData.mSectionId;
        }
      }
    }

    // Save values
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("selected_sections", selectedSectionsList);
    editor.putInt("questions_type", questionsType);

    // Only save the screen id if one was passed in
    int screenId = getIntent().getIntExtra("screen_id", -1);
    // Saved under total_q, which onCreate never reads back.
    editor.putInt("total_q", totalQs);

    // Saving the screen id only when the intent carried one stops an earlier saved id from being
    // overwritten with -1.
    if (screenId != -1) {
      editor.putInt("screen_id", screenId);
    }

    editor.commit();
  }

  /**
   * Runs the same flag validation as goToStepThreePage but launches TestActivity directly. It
   * copies the display options, page size and question limit from the practiceTestPrefs
   * preferences into the intent.
   */
  public void goToQuestionsPage(View view) {
    // Logic for step 2's text box
    // or option is used here so multiple question types can be
    // selected

    // Get the state of the four buttons on page
    ToggleButton buttonAny = (ToggleButton) findViewById(R.id.buttonAny);
    ToggleButton buttonNotDone = (ToggleButton) findViewById(R.id.buttonNotDone);
    ToggleButton buttonOccasionaly = (ToggleButton) findViewById(R.id.buttonOccasionlyWrong);
    ToggleButton buttonEveryTime = (ToggleButton) findViewById(R.id.buttonEveryTimeWrong);

    int questionsType = 0;
    int totalQs = 0;

    if (buttonAny.isChecked()) {
      totalQs = -1;
      questionsType += TestActivity.LIST_ANY;
    }

    if (buttonNotDone.isChecked()) {
      if (totalQs != -1) {
        totalQs += this.notDoneCount;
      }
      questionsType += TestActivity.LIST_MISSED;
    }

    if (buttonOccasionaly.isChecked()) {
      if (totalQs != -1) {
        totalQs += this.occasionallyWrongCount;
      }
      questionsType += TestActivity.LIST_OCCASIONALLY_WRONG;
    }

    if (buttonEveryTime.isChecked()) {
      if (totalQs != -1) {
        totalQs += this.everyTimeWrongCount;
      }
      questionsType += TestActivity.LIST_WRONG;
    }
    // Check if user has selected any questions type
    if (questionsType == 0) {
      // Default is any questions
      questionsType = TestActivity.LIST_ANY;
    } else {
      if (totalQs == 0) {
        refineFilters();
        return;
      }
    }

    // Open next step page
    int screenId = getIntent().getIntExtra("screen_id", 1);

    // get shared prefs
    SharedPreferences sharedPref = this.getSharedPreferences("practiceTestPrefs", Context.MODE_PRIVATE);

    // get all options
    boolean showAnswerOption = sharedPref.getBoolean("answer_option", false);
    boolean showFeedBackOption = sharedPref.getBoolean("feedback_option", false);
    boolean explainAnswersOption = sharedPref.getBoolean("explain_option", false);
    boolean timedTest = sharedPref.getBoolean("timed_test", false);
    boolean autoNext = sharedPref.getBoolean("auto_next", false);
    boolean showQStats = sharedPref.getBoolean("show_q_stats", false);

    Intent nextStep = new Intent(this, TestActivity.class);

    nextStep.putExtra("questions_type", questionsType);
    nextStep.putExtra("screen_id", screenId);
    nextStep.putExtra("total_qs", totalQs);
    nextStep.putExtra("answer_option", showAnswerOption);
    nextStep.putExtra("explain_option", explainAnswersOption);
    nextStep.putExtra("feed_back", showFeedBackOption);
    nextStep.putExtra("timed_test", timedTest);
    nextStep.putExtra("auto_next", autoNext);
    nextStep.putExtra("show_q_stats", showQStats);

    ArrayList<String> selectedSectionsList = new ArrayList<String>();
    // Key is section id and value is checkbox
    for (int s = 0; s < this.mSectionsData.size(); s++) {
      SectionData mSectionData = mSectionsData.get(s);
      CheckBox cBox = mSectionsCheck.get(mSectionData.mSectionId);
      if (cBox.isChecked() && mSectionData.mEnabled) {
        selectedSectionsList.add(Integer.toString(mSectionData.mSectionId));
      }
    }
    String[] selectedSections = selectedSectionsList.toArray(new String[selectedSectionsList.size()]);

    // The page size is stored as a string with default "1"; the question limit defaults to 10.
    String numberOfQs = sharedPref.getString("page_size_val", "1");
    int maxQ = sharedPref.getInt("max_questions_val", 10);

    nextStep.putExtra("max_questions", maxQ);
    nextStep.putExtra("number_of_questions", numberOfQs);
    nextStep.putExtra("selected_sections", selectedSections);
    nextStep.putExtra("questions_type", questionsType);

    startActivity(nextStep);
  }

  /**
   * Closing and nulling the DAO lets getSections reopen it. While it is null, populateSectionList
   * does nothing.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mDAO != null) {
      mDAO.close();
      mDAO = null;
    }
  }
}
