/*
 * Runs a paged multiple-choice test. onCreate either builds a fresh question list from the
 * launching intent's filters or rebuilds a saved session from the database and the per-screen
 * SharedPreferences file, then hands off to moveNextQuestions. moveNextQuestions and
 * movePrevQuestions render one page of question text, details and radio or checkbox choices into
 * mLayout, and wire the Next and Previous buttons to checkNext, which warns about missing picks,
 * shows wrong-answer feedback, or advances or finishes. Page position lives in shared fields
 * (mPrevQLimit, mPreviousSectionId, startSection, startQuestion, doneCount, nextLimit), and
 * per-question answers accumulate in mResults, which saveTest persists and callFinishActivity
 * passes to FinishActivity. An optional CountDownTimer runs between onStart and onStop, and choice
 * images can be decoded on a background task into an LRU memory cache.
 */
package com.selnelor.core.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.data.GlobalTestModel;
import com.selnelor.core.data.QuestionChoicesData;
import com.selnelor.core.data.QuestionData;
import com.selnelor.core.data.QuestionResult;
import com.selnelor.core.data.SectionData;
import com.selnelor.core.data.StatsData;
import com.selnelor.core.data.TestState;
import com.selnelor.core.db.DAOHandler;
import com.selnelor.core.ui.CustomButton;
import com.selnelor.core.ui.CustomCheckBox;
import com.selnelor.core.ui.CustomLinearLayout;
import com.selnelor.core.ui.CustomRadioButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements ChooseListener; its goTo(section, question) override further down jumps the test to
 * the page that holds a chosen question or section.
 */
public class TestActivity extends FragmentActivity implements ChooseListener {
    /**
     * Bit flags for the questions_type extra, which may be OR-ed together. For example, 2|4 = 6
     * runs the missed query and then the always-wrong query. Any value with bit 1 set takes the
     * plain selection path in onCreate and ignores the other bits.
     */
    public static final int LIST_ANY = 1;
    public static final int LIST_MISSED = 2;
    public static final int LIST_WRONG = 4;
    public static final int LIST_OCCASIONALLY_WRONG = 8;
    public static final int MAX_QUESTIONS = 12;

    /**
     * Maps question id to its correct and chosen choice ids. Entries are created when a question's
     * choices are first rendered, or up front by populateResults on restore. saveTest and
     * callFinishActivity read the whole map.
     */
    private Hashtable<Integer, QuestionResult> mResults = new Hashtable<Integer, QuestionResult>();
    private DAOHandler mDAO = null;
    /**
     * 1-based number of the first question on the current page, or 0 before the first fresh page.
     * checkNext sets it to the next page's start, and it is saved as page_no so a restore rebuilds
     * the same page.
     */
    private int mPrevQLimit = 0;    // previous question limit
    /**
     * Questions per page. -1 shows every question on one page, 0 shows one section per page, and a
     * positive value is a fixed page size.
     */
    private int mOriginalQuestionsAmount = 0; // Actual questions amount to show as one page
    /**
     * Counts the correct choices of every question rendered on the current page. The count is
     * compared against mGotChoices to decide auto-advance and the missing-choices warning.
     */
    private int mExpectedChoices = 0;
    /**
     * Counts the choices currently checked on the page. Check listeners raise and lower it, and it
     * is reset to 0 together with mExpectedChoices before each new page.
     */
    private int mGotChoices = 0;
    private ArrayList<QuestionData> mQuestions = new ArrayList<QuestionData>();
    /**
     * Starts as the requested question cap. onCreate then overwrites it with the real number of
     * loaded questions, and goTo changes it when screen 3 reloads a single section.
     */
    private int mMaxQuestions = 50;
    private boolean mExplain = false, mAnswerOption = false, mShuffleOption = false;
    /**
     * One permutation of choice positions, applied to every question's choice list when shuffle is
     * on. It is saved as a comma-separated string under choice_order and handed to FinishActivity.
     */
    ArrayList<Integer> mChoiceOrder = new ArrayList<Integer>();
    ArrayList<SectionData> mSectionData = new ArrayList<SectionData>();
    /**
     * Number of the last question rendered on a page built by moveNextQuestions. Next passes
     * doneCount + 1 to checkNext as the start of the following page.
     */
    private int doneCount = 0;
    /**
     * Start of the following page for pages built by movePrevQuestions. Their listeners and Next
     * button pass it to checkNext instead of doneCount + 1.
     */
    private int nextLimit = 0;
    /**
     * Section to render next in section-per-page mode. After a page is built it holds the shown
     * section plus one. That is the value saveTest stores, and onCreate decrements it on restore.
     */
    private int mPreviousSectionId = 1;
    /**
     * Screen id from the intent, 1, 2 or 3. It selects the popup menu, the navigation target in
     * warn, the NSW mock set, and the preference file name testPrefs plus id.
     */
    private int mScreenId = 0;
    private LinearLayout mLayout;
    private boolean mTimedTest = false;
    private boolean mRestoreTest = false;
    private boolean mJustRestoredTest = false;
    private boolean mAutoNext = false;
    private boolean mShowQStats = false;
    private Hashtable<Integer, StatsData> mQStats = new Hashtable<Integer, StatsData>();
    private int mQuestionsType = LIST_ANY;
    /**
     * Codes passed to warn so the confirmed exit can pick where to navigate. The combination of
     * button code and mScreenId chooses the target activity.
     */
    public static int BACK_BUTTON = 3;
    public static int BACK_HOME = 1;
    public static int BACK_TO_SETTINGS = 2;
    public int mPadding = 5;
    public int mPaddingEdge = 10;
    /**
     * -1 unless a goTo jump is pending. startSection holds a section id and startQuestion a
     * question id, compared against mId while the target page is located.
     */
    int startSection = -1;
    int startQuestion = -1;
    /**
     * Scroll offset restored from a saved session, with -1 meaning none. moveNextQuestions applies
     * it once and then resets both values to -1.
     */
    int mScrollX = -1;
    int mScrollY = -1;
    /**
     * layoutCount counts children added to mLayout while a page is built. qIndex records the count
     * at the jump target question so the page can scroll to it.
     */
    int layoutCount = 0;
    int qIndex = 0;
    int mMarginSeparator = 1, mMarginSeparatorTrim = 8, mMarginHalf = 1;
    private boolean mFeedbackAnswer;
    private boolean mOkMoveNext;
    private boolean mMovingNext = false;
    private boolean mOKToAutoMove;
    /**
     * Page number shown in the loading dialog text. It is moved up and down with each page change
     * and saved as move_to_page.
     */
    private int mMoveToPage = 1;
    /**
     * Delay in milliseconds before a page is rebuilt, which gives the loading dialog a chance to
     * appear first. It is raised to 750 in section-per-page mode.
     */
    private int mLoadTime = 10;
    private int mTotalPages;
    private LoadingDialog mLoadingMessage;
    private ScrollView mScrollView;
    private String mSuffleOrder;
    /**
     * Remaining test time in milliseconds. Each timer tick updates it, and it is persisted both by
     * saveTest and by onSaveInstanceState.
     */
    private long mTimeLeft;
    private CountDownTimer mCounter;
    /**
     * Bitmap cache keyed by the decimal string of a drawable resource id. Entries are sized in
     * kilobytes against a budget also in kilobytes.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private Bitmap mPlaceHolderBitmap;


    /**
     * Pager adapter with a fixed page count given at construction. Each position asks
     * ImageDetailFragment.newInstance for its page, and the state-pager base class keeps only the
     * saved state of pages that are off screen.
     */
    public static class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int mSize;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            mSize = size;
        }

        @Override
        public int getCount() {
            return mSize;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(position);
        }
    }


    /**
     * Converts density-independent pixels to pixels, rounding to the nearest whole pixel by adding
     * 0.5 before truncating. At density 1.5, 60 dp gives 90.5, which becomes 90; at density 2.0,
     * 80 dp gives 160.
     */
    public int getDP(float dp) {
        final float scale = this.getResources().getDisplayMetrics().density;

        return (int) ((dp) * scale + 0.5f);
    }

    /**
     * Drawable with a reference to the worker task, used for cancelling the load.
     */
    class AsyncDrawable extends BitmapDrawable {
        /**
         * Held weakly so a drawable still attached to a view does not keep a finished or abandoned
         * task alive.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * Shows a cached bitmap at once when one exists. Otherwise it puts a placeholder AsyncDrawable
     * that carries a new task and starts the decode. Nothing happens when cancelPotentialWork
     * reports the same resource already loading into this view.
     */
    public void loadBitmap(int resId, ImageView imageView) {
        if (cancelPotentialWork(resId, imageView)) {
            // Uses the same key format as doInBackground, so a finished decode is found here on
            // the next request for that resource.
            final Bitmap bitmap = getBitmapFromMemCache(String.valueOf(resId));
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                // Attaching the task to the view through its drawable is what lets
                // cancelPotentialWork and onPostExecute find which task currently owns the view.
                final AsyncDrawable asyncDrawable =
                        new AsyncDrawable(getResources(), mPlaceHolderBitmap, task);
                imageView.setImageDrawable(asyncDrawable);
                task.execute(resId);
            }
        }
    }


    /**
     * The actual AsyncTask that will asynchronously process the image.
     */
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Resource id being decoded. It stays 0 until doInBackground runs, so cancelPotentialWork
         * compares against 0 for a task that has not started yet.
         */
        private int data = 0;

        public BitmapWorkerTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Integer... params) {

            data = params[0];
            // Decodes the resource sized for an 80 dp square target, converted to pixels with
            // getDP.
            final Bitmap bitmap = BitmapLoader.decodeSampledBitmap(getResources(), data, getDP(80), getDP(80));
            // Runs on the background thread; the support LruCache synchronizes its own get and
            // put.
            addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
            return bitmap;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task drops its result so it can never overwrite a newer image.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                // The bitmap is set only if this task is still the one attached to the view, so a
                // view reused for another resource keeps the newer load.
                final BitmapWorkerTask bitmapWorkerTask =
                        getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Returns true when a new load should start. If the view's task is decoding another resource,
     * that task is cancelled and true is returned. If it is decoding the same resource, false is
     * returned and no duplicate task starts. A view without a task also returns true.
     */
    public static boolean cancelPotentialWork(int data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final int bitmapData = bitmapWorkerTask.data;
            if (bitmapData != data) {
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Returns the task linked to the view's current drawable, or null when the view is null, or
     * its drawable is not an AsyncDrawable, or the task has been collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Puts only when the key is absent, so the first decoded bitmap for a resource stays cached
     * and later duplicates are discarded.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Dimensions are read before any page is built, because the page builders and dialogs use
        // these margins and paddings.
        mMarginSeparator = getResources().getDimensionPixelSize(R.dimen.layout_margin_separate);
        mMarginSeparatorTrim = getResources().getDimensionPixelSize(R.dimen.layout_margin_separate_trim);
        mMarginHalf = getResources().getDimensionPixelSize(R.dimen.layout_margin_separate_complete_half);
        mPadding = getResources().getDimensionPixelSize(R.dimen.layout_padding);
        mPaddingEdge = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);

        // Open database
        mDAO = new DAOHandler(this);
        // The database stays open for the activity's lifetime and is closed in onDestroy. Every
        // DAO call below relies on it being open.
        mDAO.open();

        // Get max memory
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Get 1/8 of maxMemory
        final int cacheSize = maxMemory / 8;


        // Fit to max memory for cache
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Reports sizes in kilobytes to match the budget of one eighth of the heap in
                // kilobytes. With a 64 MB heap the budget is 8192 KB, and a 200 by 200 ARGB_8888
                // bitmap counts as 156 KB.
                return bitmap.getByteCount() / 1024;
            }
        };

        Intent i = getIntent();
        // Screen id and the restore flag decide which of the two branches below fills the question
        // list.
        mScreenId = i.getIntExtra("screen_id", 0);
        mRestoreTest = i.getBooleanExtra("restore_test", false);


        int size = 0;

        // Get all sections
        mSectionData = mDAO.getDefaultSections(true);
        // get scroll view
        mScrollView = (ScrollView) findViewById(R.id.testMainParentScroll);

        mLayout = (LinearLayout) findViewById(R.id.LinearLayoutTest);


        // Restore path. Options and page position come from the testPrefs file written by
        // saveTest, and the questions and answers come from the saved test state rows.
        if (mRestoreTest) {

            // Stops the following onStart from recomputing the timer, so the restored time_left is
            // kept.
            mJustRestoredTest = true;

            // One preference file per screen id, the same name saveTest writes, so saved sessions
            // of different screens do not mix.
            SharedPreferences prefs = this.getSharedPreferences("testPrefs"
                    + mScreenId, 0);

            mFeedbackAnswer = prefs.getBoolean("feedback_option", false);
            mShuffleOption = prefs.getBoolean("shuffle_option", true);
            mOriginalQuestionsAmount = prefs.getInt("page_size", 1);
            mTimedTest = prefs.getBoolean("timed_option", true);
            mExplain = prefs.getBoolean("explain_option", false);
            mAnswerOption = prefs.getBoolean("answer_option", false);
            mAutoNext = prefs.getBoolean("auto_next", false);
            // Remaining time in milliseconds as written by saveTest.
            mTimeLeft = prefs.getLong("time_left",
                    GlobalTestModel.mockTestTime * 60 * 100);

            // page_no restores mPrevQLimit, so the first moveNextQuestions call rebuilds the page
            // that was on screen when saving.
            mPrevQLimit = prefs.getInt("page_no", 0);
            mPreviousSectionId = prefs.getInt("section_no", 1);

            mScrollX = prefs.getInt("scrollx", 0);
            mScrollY = prefs.getInt("scrolly", 0);

            mMoveToPage = prefs.getInt("move_to_page", 1);


            mShowQStats = prefs.getBoolean("show_q_stats", false);

            String temp = "";

            mSuffleOrder = prefs.getString("choice_order", temp);

            // saveTest stores the section after the one shown. Decrementing makes
            // moveNextQuestions render the saved section again. For example, a save taken on
            // section 3 stores 4, and the restore renders section 3.
            --mPreviousSectionId;

            // Check to see what has been previously saved
            ArrayList<TestState> states = mDAO.getSavedTestState(mScreenId);
            // The amount of saved questions becomes the maximum
            mMaxQuestions = states.size();

            // Restore the saved choice order
            if (mShuffleOption) {

                // An empty or absent choice_order leaves mChoiceOrder empty. The shuffle loop then
                // skips the restored questions, whose choices come back in database order.
                if (null != mSuffleOrder && !mSuffleOrder.equals("")) {

                    String[] optionList = mSuffleOrder.split(",");

                    if (optionList.length > 0) {
                        // Rebuilds the permutation in stored order, for example "2,0,1,3" becomes
                        // [2, 0, 1, 3]. The restored questions and answers are then loaded by
                        // populateResults, and the saved session rows are removed.
                        mChoiceOrder.clear();
                        for (int a = 0; a < optionList.length; a++)
                            mChoiceOrder.add(Integer.parseInt(optionList[a]));
                    }
                }
            }


            // Now get data for saved questions
            populateResults(states, null);

            // We're all done, clean it
            mDAO.removeSavedSession(mScreenId);


        } else {


            // Fresh path. Every option comes from the intent extras, and the question list comes
            // from the database queries chosen by questions_type.
            mJustRestoredTest = false;


            // Requested question cap, later replaced by the number of questions actually returned.
            mMaxQuestions = i.getIntExtra("max_questions",
                    GlobalTestModel.testMaxQuestions);


            mQuestionsType = i.getIntExtra("questions_type", LIST_ANY);

            // Page size arrives as text and is parsed below.
            String question_size = i.getStringExtra("number_of_questions");

            mFeedbackAnswer = i.getBooleanExtra("feed_back", false);
            mExplain = i.getBooleanExtra("explain_option", false);
            mAnswerOption = i.getBooleanExtra("answer_option", false);
            mShuffleOption = i.getBooleanExtra("shuffle_option", true);
            mAutoNext = i.getBooleanExtra("auto_next", false);

            // When the NSW flag is set, tests are untimed whatever the intent asks.
            if (GlobalTestModel.nsw)
                mTimedTest = false;
            else
                mTimedTest = i.getBooleanExtra("timed_test", true);


            mShowQStats = i.getBooleanExtra("show_q_stats", false);

            // Starts at 0, so non-numeric page-size text that matches neither prefix below leaves
            // the test in section-per-page mode.
            mOriginalQuestionsAmount = 0;

            // Section ids as strings. A null or empty array selects every default section.
            String[] selectedSections = i
                    .getStringArrayExtra("selected_sections");

            // If null, then nothing was sent so get all section_ids
            if (null == selectedSections || selectedSections.length == 0) {

                selectedSections = new String[mSectionData.size()];

                for (int s = 0; s < mSectionData.size(); ++s)
                    selectedSections[s] = Integer.toString(mSectionData.get(s).mSectionId);
            }


            // In case question size is not a number but string

            try {
                // "5" gives five questions per page. Text starting with ALL (any case) gives -1,
                // text starting with SECTION gives 0, and a missing extra gives 1.
                mOriginalQuestionsAmount = Integer.parseInt(question_size);
            } catch (NumberFormatException nfe) {
                if (null == question_size) {
                    // Default to one question per page
                    mOriginalQuestionsAmount = 1;

                } else if (question_size.toUpperCase(Locale.ENGLISH)
                        .startsWith("ALL")) {
                    // Set original size to -1 for all questions
                    mOriginalQuestionsAmount = -1;
                } else if (question_size.toUpperCase(Locale.ENGLISH).startsWith("SECTION")) {
                    // Set original size to 0 for one section per page
                    mOriginalQuestionsAmount = 0;
                }

            }

            // we're all done, clean any saved session
            mDAO.removeSavedSession(mScreenId);

            // Any question
            if ((mQuestionsType & LIST_ANY) != 0) {
                // Screen 2 with the NSW flag takes its fixed mock question set instead of a
                // filtered query.
                if (mScreenId == 2 && GlobalTestModel.nsw) {

                    mQuestions = mDAO.getNSWMockQuestions();
                } else {
                    // Otherwise each flagged filter below is called in turn and receives the list
                    // built so far. The result is sorted only when the cap is -1 and shuffle is
                    // off.
                    mQuestions = mDAO.getQuestions(selectedSections,
                            mMaxQuestions, mShuffleOption);
                }

            } else {
                // Only questions that haven't been done before
                if ((mQuestionsType & LIST_MISSED) != 0)
                    mQuestions = mDAO.getNotDoneQuestions(selectedSections,
                            mMaxQuestions, mQuestions);

                // Every time a wrong answers
                if ((mQuestionsType & LIST_WRONG) != 0)
                    mQuestions = mDAO.getWrongEveryTimeQuestions(selectedSections,
                            mMaxQuestions, mQuestions);

                // Sometimes wrong answers
                if ((mQuestionsType & LIST_OCCASIONALLY_WRONG) != 0)
                    mQuestions = mDAO.getOccaisionllyWrongQuestions(selectedSections,
                            mMaxQuestions, mQuestions);
            }

            // If no shuffle, sort it
            if (mMaxQuestions == -1 && !mShuffleOption)
                Collections.sort(mQuestions);


            // A filter that matches nothing leaves no test to take
            if (mQuestions.isEmpty()) {
                // Returning matters here, because the code below reads mQuestions.get(0).
                finish();
                return;
            }

            // The permutation is sized from the first question's choice count and then reused for
            // every question.
            mChoiceOrder = QuestionHelper.GetOrder(mQuestions.get(0).mQuestionChoices.size());
        }

        // Apply the choice order to every question
        if (mShuffleOption) {
            // Reorders every loaded question's choices with the one shared permutation, on both
            // the fresh and the restore path.
            if (mChoiceOrder.size() > 0) {
                for (int c = 0; c < mQuestions.size(); ++c)
                    mQuestions.get(c).mQuestionChoices = QuestionHelper.SuffleChoices(
                            mQuestions.get(c).mQuestionChoices, mChoiceOrder);
            }
        }

        // Sections take longer to load
        if (mOriginalQuestionsAmount == 0)
            mLoadTime = 750;

        // mMaxQuestions becomes the real count before moveNextQuestions builds the first page.
        // Stats are loaded only when shown. An exception here is printed and startup continues.
        try {
            size = mQuestions.size();
            mMaxQuestions = size;
            if (mShowQStats) {
                mQStats = mDAO.getQstats(mQuestions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Move next iteration
        moveNextQuestions();

    }

    /**
     * Opens GoToDialog seeded with the pending startSection, or -1 when no jump is pending, and
     * hands it this activity. Any earlier dialog with the same tag is removed first.
     */
    public void goTo() {
        FragmentManager fm = this.getSupportFragmentManager();

        // Create and show the dialog.
        FragmentTransaction ft = fm.beginTransaction();

        Fragment prev = getSupportFragmentManager().findFragmentByTag("GoToDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        GoToDialog goToDialog = new GoToDialog(this, startSection);
        goToDialog.show(getSupportFragmentManager(), "GoToDialog");
    }

    /**
     * Displays popup menu
     */
    public void showMenu(View v) {


        // The menu resource depends on the screen: screen 3 gets test_all, screen 2 gets test, and
        // all others get practice.
        PopupMenu popup = new PopupMenu(TestActivity.this, v);

        if (mScreenId == 3) {
            MenuInflater mi = popup.getMenuInflater();
            mi.inflate(R.menu.test_all, popup.getMenu());
        } else if (mScreenId == 2) {
            MenuInflater mi = popup.getMenuInflater();
            mi.inflate(R.menu.test, popup.getMenu());
        } else {
            MenuInflater mi = popup.getMenuInflater();
            mi.inflate(R.menu.practice, popup.getMenu());
        }

        popup.setOnMenuItemClickListener(

                new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {


                        // Home and settings go through the exit confirmation in warn. Save writes
                        // the session, finish-now goes through the unanswered check, and go-to
                        // opens the jump dialog.
                        if (item.getItemId() == R.id.action_home) {
                            warn(BACK_HOME);
                            return true;
                        } else if (item.getItemId() == R.id.action_settings) {
                            warn(BACK_TO_SETTINGS);
                            return true;
                        } else if (item.getItemId() == R.id.action_save) {

                                saveTest(null);

                                return true;
                        } else if (item.getItemId() == R.id.action_finiah_now) {
                            startFinishActivity(true);
                        } else if (item.getItemId() == R.id.action_go_to) {
                            goTo();
                        }

                        return true;
                    }
                });

        popup.show();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Skipped right after a restore, because onCreate already loaded time_left.
        if (!mJustRestoredTest) {
            SharedPreferences prefs = this.getPreferences(0);


            // If max question is different, need to adjust time limit
            float perc = ((float) mMaxQuestions) / ((float) GlobalTestModel.testMaxQuestions);

            // A zero mTimeLeft, as on a fresh start, takes the full scaled time. Otherwise the
            // value saved by onSaveInstanceState is used, with the scaled time as the fallback.
            if (null == prefs || mTimeLeft == 0)
                mTimeLeft = Math.round(perc * (GlobalTestModel.mockTestTime * 60 * 1000));
            else
                mTimeLeft = prefs.getLong("out_time_left",
                        (int) (perc * (GlobalTestModel.mockTestTime * 60 * 1000)));
        }


        // The time-up dialog is built up front so the timer's onFinish only has to show it.
        if (mTimedTest) {

            LinearLayout l = new LinearLayout(this);

            l.setOrientation(LinearLayout.VERTICAL);

            TextView mainText = new TextView(this);
            mainText.setTextColor(getResources().getColor(R.color.colour_blue));
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mainText.setGravity(Gravity.LEFT);
            String headline = "Sorry your time is up!";
            mainText.setText(headline);

            mainText.setPadding(mPaddingEdge, mPaddingEdge, mPaddingEdge, mPaddingEdge);

            l.addView(mainText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // Confirming the time-up dialog finishes the test at once through callFinishActivity,
            // without the unanswered-questions check.
            final YesNoListener callback = new YesNoListener() {
                public void positivePressed() {
                    callFinishActivity();
                }

                @Override
                public void negativePressed() {
                }
            };

            final YesNoDialog exitWarnMessage = new YesNoDialog(callback, true, l);
            exitWarnMessage.setPositiveText("OK");

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;

            // Get text view for timer
            final TextView txtTime = (TextView) findViewById(R.id.txtTime);
            // The timer text view is captured as final so the tick callbacks can update it.
            txtTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            txtTime.setTextColor(getResources().getColor(R.color.colour_white));
            txtTime.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // Ticks every 1000 ms from mTimeLeft. onStop cancels the timer and each onStart
            // creates a new one, so counting resumes from the last tick value.
            mCounter = new CountDownTimer(mTimeLeft, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Uses a GMT calendar so the remaining milliseconds map directly to hours,
                    // minutes and seconds with no zone offset. For example, 754,000 ms prints as "
                    // 12m34s". Fields are not zero-padded, so 61,000 ms prints "   1m1s".
                    Calendar calendar = GregorianCalendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                    calendar.setTimeInMillis(millisUntilFinished);

                    String html = ((calendar.get(Calendar.HOUR) > 0) ? "   " + calendar.get
                            (Calendar.HOUR)
                            + "h" : "   ")
                            + calendar.get(Calendar.MINUTE) + "m"
                            + calendar.get(Calendar.SECOND) + "s";

                    // Writing each tick back into mTimeLeft is what saveTest and
                    // onSaveInstanceState later persist.
                    txtTime.setText(html);

                    // Save time left to our global var
                    mTimeLeft = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    // On expiry the label switches to the time-up text and the prepared dialog is
                    // shown. Any dialog with the same tag is removed first.
                    String html = getResources().getString(R.string.text_time_up);
                    txtTime.setText(html);

                    // Create and show the dialog.
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag
                            ("TimeUpWarnDialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    exitWarnMessage.show(getSupportFragmentManager(), "TimeUpWarnDialog");

                }
            };
            mCounter.start();
        }

        // Cleared so that a later onStart, after returning from the background, reads
        // out_time_left.
        mJustRestoredTest = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void goTo(int section, int question) {
        // On screen 3, a jump to a section other than the one loaded reloads only that section's
        // questions, with no cap, and restarts the page position from 0.
        if (mScreenId == 3 && mQuestions.get(0).mSectionId != section) {
            mQuestions = mDAO.getQuestions(new String[]{Integer.toString(section)}, -1, mShuffleOption);
            mMaxQuestions = mQuestions.size();
            mPrevQLimit = 0;
        }
        // The pending target is read by moveNextQuestions to locate and render the page that holds
        // the question.
        startSection = section;
        startQuestion = question;
        // Counters restart because the page is about to be rebuilt and re-counted.
        mExpectedChoices = 0;
        mGotChoices = 0;
        // Page total for the loading text uses integer division. For example, 23 questions at 5
        // per page gives 4.
        mTotalPages = mMaxQuestions
                / (mOriginalQuestionsAmount > 0 ? mOriginalQuestionsAmount : 1);

        mMoveToPage = question / (mOriginalQuestionsAmount > 0 ? mOriginalQuestionsAmount : 1);
        // In section-per-page mode the page number is the section id, and the total is the number
        // of sections.
        if (mOriginalQuestionsAmount == 0) {
            mMoveToPage = startSection;
            mTotalPages = mSectionData.size();
        }
        showLoading();

        // The rebuild is posted with a delay so the loading dialog can appear before the UI thread
        // is busy building the page.
        mScrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                moveNextQuestions();
            }
        }, mLoadTime);


    }

    public void populateResults(ArrayList<TestState> states, int[] sections) {
        // Get question IDs
        int[] ids = new int[states.size()];
        String[] aIds = new String[states.size()];


        // Seeds mResults with each saved question's chosen values, in the order the states were
        // saved, and keeps their ids for the reordering step.
        for (int i = 0; i < states.size(); ++i) {
            aIds[i] = String.valueOf(states.get(i).getId());
            mResults.put(states.get(i).getId(), new QuestionResult(states.get(i).getId(),
                    states.get(i).getSelectedValues()));

            ids[i] = states.get(i).getId();
        }

        // Temp variable
        QuestionResult questResult;

        // Will be in any order, so this is why we need to regenerate the questions in
        // a certain order
        ArrayList<QuestionData> temp = mDAO.getQuestionData(aIds, 0);

        // The fetched rows come back in any order. Each one gets its correct choices added to its
        // result, and a result is created when no saved state matched.
        for (int i = 0; i < temp.size(); ++i) {
            QuestionData qData = temp.get(i);
            ArrayList<QuestionChoicesData> choices = qData.mQuestionChoices;

            questResult = mResults.get(qData.mId);

            if (null == questResult)
                questResult = new QuestionResult(qData.mId, qData.mSectionId);
            for (int j = 0; j < choices.size(); ++j) {
                // Correctness is stored as text and compared case-insensitively with "true".
                if (choices.get(j).mIsCorrectChoice.equalsIgnoreCase("true"))
                    questResult.addCorrectChoice(choices.get(j).mChoiceId);
            }

            mResults.put(qData.mId, questResult);

        }

        // Now, reset them back to their before saved state order
        for (int i = 0; i < ids.length; ++i) {
            // Appends questions to mQuestions in the saved id order. A saved id with no fetched
            // row is left out.
            int id = ids[i];
            for (int j = 0; j < temp.size(); ++j) {
                if (temp.get(j).mId == id) {
                    mQuestions.add(temp.get(j));
                    break;
                }
            }
        }

    }

    /**
     * Returns "id - name" for a known section id, for example "3 - Algebra", and an empty string
     * for an unknown one.
     */
    public String getSectionName(int position) {
        for (int i = 0; i < mSectionData.size(); ++i) {
            if (position == mSectionData.get(i).mSectionId)
                return mSectionData.get(i).mSectionId + " - " + mSectionData.get(i)
                        .mSectionName;
        }

        return "";
    }

    public void addQuestionText(QuestionData qData, LinearLayout parentLayout, boolean stripe) {
        QuestionHelper.addQuestionText(qData, parentLayout, stripe, this, false, getSectionName(qData.mSectionId));
    }

    public void addOtherDetails(QuestionData qData, LinearLayout parentLayout) {
        QuestionHelper.addOtherDetails(mDAO, qData, parentLayout, mExplain, mShowQStats, mAnswerOption, this);
    }

    /**
     * Builds the answer block for one question. It uses a radio group when the question takes
     * exactly one choice, and checkboxes otherwise. Each correct choice is added to
     * mExpectedChoices and to the question's result, earlier picks are restored, and check
     * listeners are wired. next is true for pages built by moveNextQuestions and false for those
     * built by movePrevQuestions; each kind uses its own auto-advance gate and its own next-page
     * start. tempJ is the question's index in mQuestions.
     */
    public void addChoices(boolean next, final QuestionData qData, LinearLayout parentLayout,
                           final Hashtable<Integer, CheckBox> checkBoxes,
                           final int limits, final int qLimits, final int sectionId,
                           final Hashtable<Integer, QuestionChoicesData> pagedResults, final int[] choicesGot,
                           final int tempJ, final boolean finish) {

        // Common params
        int PADDINGLEFT = getResources().getDimensionPixelSize(R.dimen.layout_radio_check_left_padding);

        // White vertical wrapper that holds the radio group or checkboxes. It is added to the
        // parent with weight 4.
        CustomLinearLayout l = new CustomLinearLayout(this, null);

        l.setOrientation(LinearLayout.VERTICAL);
        l.setGravity(Gravity.TOP);
        l.setBackgroundResource(R.color.colour_white);


        CustomLinearLayout h1 = new CustomLinearLayout(this, null);
        h1.setOrientation(LinearLayout.HORIZONTAL);
        h1.setGravity(Gravity.CENTER);

        // Single-answer questions get a radio group, so picking one choice clears the others.
        if (qData.getNoMultipleChoices() == 1) {

            // RadioButton for single choice question
            QuestionResult questResult = mResults.get(qData.mId);

            // A question rendered for the first time gets a new result. It is stored into mResults
            // after the loop.
            if (null == questResult)
                questResult = new QuestionResult(qData.mId, qData.mSectionId);

            RadioGroup radioGroup = new RadioGroup(this);
            radioGroup.setBackgroundResource(R.color.colour_border);
            // Weight sum equals the choice count, and each button has weight 1, so the buttons
            // share the group's space evenly.
            radioGroup.setWeightSum(qData.mQuestionChoices.size());

            for (int j = 0; j < qData.mQuestionChoices.size(); ++j) {



                RadioGroup.LayoutParams lpRadioC = new RadioGroup.LayoutParams
                        (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1f);

                lpRadioC.topMargin = mMarginSeparator;

                final QuestionChoicesData choiceData = qData.mQuestionChoices.get(j);

                // Looks up a drawable by the choice's image name; getIdentifier returns 0 when no
                // drawable has that name.
                int imageID = getResources().getIdentifier(choiceData
                        .mImage, "drawable", getPackageName());

                CustomRadioButton radioButton = new CustomRadioButton(this, choiceData.mChoice,imageID);


                // Minimum button height of 60 dp, converted to pixels.
                radioButton.setMinimumHeight(getDP(60));

                // Earlier picks for this question, used after the button is added to re-check it.
                ArrayList<Integer> values = questResult.getGotChoices();

                radioButton.setPadding(PADDINGLEFT,mPadding,mPaddingEdge, mPadding);

                radioButton.setBackgroundColor(getResources().getColor(R.color.colour_white));

                // Count every correct choice as an expected one
                if (choiceData.mIsCorrectChoice.equalsIgnoreCase("true")) {
                    // Every correct choice on the page adds one, so a page of three single-answer
                    // questions expects 3.
                    ++mExpectedChoices;
                    questResult.addCorrectChoice(choiceData.mChoiceId);
                }

                // A long press clears a checked radio button. Returning true consumes the event so
                // it does not also act as a click.
                radioButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        RadioButton r = (RadioButton) v;
                        if (r.isChecked())
                            r.setChecked(false);

                        return true;
                    }
                });

                // Next-page listeners. Auto-advance here waits for mOkMoveNext, which
                // moveNextQuestions sets only after the whole page is built. Restoring picks while
                // the page is being built therefore cannot trigger a page change.
                if (next) {
                    final QuestionResult questResult1 = questResult;
                    final TestActivity thisActivity = this;

                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // A pick is recorded in the result, the page's pick map and both
                            // counters, and the button is highlighted.
                            if (isChecked) {
                                questResult1.addGotChoice(choiceData.mChoiceId);
                                buttonView.setBackgroundColor(getResources().getColor(
                                        R.color.colour_bg_selection));
                                buttonView.setTextColor(getResources().getColor(
                                        R.color.colour_white));

                                // Increment got choices
                                ++mGotChoices;
                                pagedResults.put(choiceData.mChoiceId, choiceData);

                                // Per-question pick count, indexed by the question's position in
                                // mQuestions.
                                ++choicesGot[tempJ];

                                // Advances on its own only when the page's picks equal its correct
                                // choices, auto-next is on, the page is fully built, and this
                                // question has exactly its required number of picks.
                                if (mGotChoices == mExpectedChoices
                                        && mAutoNext && mOkMoveNext && choicesGot[tempJ] ==
                                        qData.getNoMultipleChoices()) {
                                    try {

                                        // Brief pause on the UI thread before moving on.
                                        if (mAutoNext)
                                            Thread.sleep(5);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Blocks the Next and Previous buttons until the next page
                                    // resets the flag.
                                    mMovingNext = true;
                                    // After a jump, the next page starts from mPrevQLimit, which
                                    // the jump set to the first question of its page. The pending
                                    // jump is cleared so it is not applied again.
                                    if (startSection != -1) {
                                        startSection = -1;
                                        startQuestion = -1;
                                        checkNext(mPrevQLimit, doneCount + 1, finish, thisActivity, pagedResults);
                                    } else {
                                        checkNext(qLimits, doneCount + 1, finish, thisActivity, pagedResults);
                                    }


                                }
                            } else {
                                // Remove choice from list
                                --mGotChoices;
                                // Also reached when picking another button in the same group
                                // unchecks this one. The pick is removed from every tally, and the
                                // colours are restored.
                                --choicesGot[tempJ];

                                pagedResults.remove(choiceData.mChoiceId);

                                buttonView.setTextColor(getResources().getColor(
                                        R.color.colour_blue));
                                buttonView.setBackgroundColor(getResources().getColor(
                                        R.color.colour_white));
                                questResult1.removeGotChoice(choiceData.mChoiceId);

                                // A removal that brings the page's picks level with its correct
                                // choices can also advance.
                                if (mGotChoices == mExpectedChoices
                                        && mAutoNext && mOkMoveNext) {
                                    try {

                                        if (mAutoNext)
                                            Thread.sleep(5);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    mMovingNext = true;

                                    if (startSection != -1) {
                                        startSection = -1;
                                        startQuestion = -1;
                                        checkNext(mPrevQLimit, doneCount + 1, finish, thisActivity, pagedResults);
                                    } else {
                                        checkNext(qLimits, doneCount + 1, finish, thisActivity, pagedResults);
                                    }
                                }

                            }
                        }
                    });
                } else {
                    // Listeners for pages built by movePrevQuestions. They gate on mOKToAutoMove
                    // and pass nextLimit as the next page's start.
                    final QuestionResult questResult1 = questResult;
                    final TestActivity thisActivity = this;

                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

                            // Save only if checked, we need to remove the
                            // ones unchecked
                            if (isChecked) {
                                buttonView.setTextColor(getResources().getColor(
                                        R.color.colour_white));
                                buttonView.setBackgroundColor(getResources().getColor(
                                        R.color.colour_bg_selection));
                                questResult1.addGotChoice(choiceData.mChoiceId);
                                ++mGotChoices;

                                pagedResults.put(choiceData.mChoiceId, choiceData);

                                ++choicesGot[tempJ];

                                if (mGotChoices == mExpectedChoices
                                        && mAutoNext && choicesGot[tempJ] ==
                                        qData.getNoMultipleChoices() && mOKToAutoMove) {
                                    try {

                                        if (mAutoNext)
                                            Thread.sleep(5);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    mMovingNext = true;

                                    // nextLimit holds the first question after this page, as set
                                    // by movePrevQuestions.
                                    checkNext(qLimits, nextLimit, finish, thisActivity, pagedResults);
                                }

                            } else {
                                buttonView.setTextColor(getResources().getColor(
                                        R.color.colour_blue));
                                buttonView.setBackgroundColor(getResources().getColor(
                                        R.color.colour_white));

                                --mGotChoices;
                                pagedResults.remove(choiceData.mChoiceId);
                                --choicesGot[tempJ];
                                questResult1.removeGotChoice(choiceData.mChoiceId);

                                if (mGotChoices == mExpectedChoices
                                        && mAutoNext && mOKToAutoMove) {
                                    try {

                                        // Pauses the UI thread for 500 ms before advancing.
                                        if (mAutoNext)
                                            Thread.sleep(500);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    mMovingNext = true;
                                    checkNext(qLimits, nextLimit, finish, thisActivity, pagedResults);
                                }
                            }
                        }

                    });
                }

                radioGroup.addView(radioButton, lpRadioC);

                // Re-checking through the group fires the listener above, so a restored pick is
                // counted in mGotChoices and choicesGot just like a new one.
                if (null != values && values.size() > 0) {
                    if (values.get(0) == choiceData.mChoiceId) {
                        radioGroup.check(radioButton.getId());
                    }

                }

            }

            // Storing the result ensures the correct choices added above are kept, even for a new
            // question.
            mResults.put(qData.mId, questResult);

            l.addView(radioGroup,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        } else // Checkboxes
        {
            // Get last input for this checkbox
            QuestionResult questResult = mResults.get(qData.mId);


            if (null == questResult)
                questResult = new QuestionResult(qData.mId, qData.mSectionId);

            // Multi-answer questions get one checkbox per choice. The number of picks allowed
            // comes from getNoMultipleChoices.
            for (int j = 0; j < qData.mQuestionChoices.size(); ++j) {

                final QuestionChoicesData choiceData = qData.mQuestionChoices.get(j);

                // Chose id of true
                ArrayList<Integer> values = questResult.getGotChoices();

                int imageID = getResources().getIdentifier(choiceData
                        .mImage, "drawable", getPackageName());


                // Custom checkbox showing the choice text and, when found, its drawable.
                final CustomCheckBox cBox = new CustomCheckBox(this, choiceData.mChoice, imageID);

                cBox.setMinimumHeight(getDP(60));

                cBox.setPadding(PADDINGLEFT,mPadding,mPaddingEdge, mPadding);

                // Count every correct choice as an expected one
                if (choiceData.mIsCorrectChoice.equalsIgnoreCase("true")) {
                    ++mExpectedChoices;

                    questResult.addCorrectChoice(choiceData.mChoiceId);
                }

                if (next) {
                    final QuestionResult questResult1 = questResult;
                    final TestActivity thisActivity = this;
                    cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

                            if (isChecked) {
                                buttonView.setTextColor(getResources().getColor(
                                        R.color.colour_white));
                                buttonView.setBackgroundColor(getResources().getColor(
                                        R.color.colour_bg_selection));
                                questResult1.addGotChoice(choiceData.mChoiceId);
                                pagedResults.put(choiceData.mChoiceId, choiceData);
                                // Increment got choices
                                ++mGotChoices;

                                ++choicesGot[tempJ];

                                // Enforces the pick limit by unchecking the most recently checked
                                // box of this question. For example, with 2 allowed, checking A, B
                                // and then C unchecks B. B's listener lowers the counts back to 2
                                // and drops B from the map, and C is then stored as the latest.
                                int maxChoices = qData.getNoMultipleChoices();
                                if (choicesGot[tempJ] > maxChoices) {
                                    // Remove last checkbox and uncheck it
                                    CheckBox c = checkBoxes.remove(qData.mId);
                                    if (null != c)
                                        c.setChecked(false);
                                }

                                // Only the newest checked box per question is tracked; it is the
                                // one dropped if the limit is passed again.
                                checkBoxes.put(qData.mId, cBox);

                                // Same auto-advance gate as the radio buttons, with a 500 ms
                                // pause.
                                if (mGotChoices == mExpectedChoices && mAutoNext && mOkMoveNext && choicesGot[tempJ] == qData
                                        .getNoMultipleChoices()) {
                                    try {

                                        if (mAutoNext)
                                            Thread.sleep(500);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    if (startSection != -1) {
                                        startSection = -1;
                                        startQuestion = -1;
                                        checkNext(mPrevQLimit, doneCount + 1, finish, thisActivity, pagedResults);
                                    } else {
                                        checkNext(qLimits, doneCount + 1, finish, thisActivity, pagedResults);
                                    }

                                }
                            } else {
                                // Remove choice from list
                                buttonView.setTextColor(getResources().getColor(
                                        R.color.colour_blue));
                                buttonView.setBackgroundColor(getResources().getColor(
                                        R.color.colour_white));

                                // Unchecking clears the tracked latest box for this question,
                                // whichever box it was.
                                checkBoxes.remove(qData.mId);

                                --mGotChoices;

                                --choicesGot[tempJ];

                                pagedResults.remove(choiceData.mChoiceId);

                                questResult1.removeGotChoice(choiceData.mChoiceId);
                            }
                        }
                    });
                } else {
                    // Checkbox listeners for pages built by movePrevQuestions, gated on
                    // mOKToAutoMove and advancing with nextLimit.
                    final TestActivity thisActivity = this;
                    final QuestionResult questResult1 = questResult;
                    cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

                            if (isChecked) {
                                buttonView.setTextColor(getResources().getColor(
                                        R.color.colour_white));
                                buttonView.setBackgroundColor(getResources().getColor(
                                        R.color.colour_bg_selection));
                                questResult1.addGotChoice(choiceData.mChoiceId);

                                pagedResults.put(choiceData.mChoiceId, choiceData);

                                ++mGotChoices;

                                ++choicesGot[tempJ];

                                if (choicesGot[tempJ] > qData.getNoMultipleChoices()) {
                                    // Remove last checkbox and uncheck it
                                    CheckBox c = checkBoxes.remove(qData.mId);
                                    if (null != c)
                                        c.setChecked(false);

                                }

                                checkBoxes.put(qData.mId, cBox);
                                if (mGotChoices == mExpectedChoices && mAutoNext
                                        && choicesGot[tempJ] == qData.getNoMultipleChoices()
                                        && mOKToAutoMove) {
                                    try {

                                        if (mAutoNext)
                                            Thread.sleep(500);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    checkNext(qLimits, nextLimit, finish, thisActivity, pagedResults);
                                }
                            } else {
                                // Remove choice from list
                                buttonView.setTextColor(getResources().getColor(
                                        R.color.colour_blue));
                                buttonView.setBackgroundColor(getResources().getColor(
                                        R.color.colour_white));

                                checkBoxes.remove(qData.mId);

                                --mGotChoices;

                                --choicesGot[tempJ];
                                questResult1.removeGotChoice(choiceData.mChoiceId);
                                pagedResults.remove(choiceData.mChoiceId);
                            }
                        }
                    });
                }
                // Restore previously chosen values
                if (null != values && values.size() > 0) {

                    // Every stored pick for this question re-checks its box. The comparison
                    // unboxes the stored Integer.
                    for (int i = 0; i < values.size(); ++i) {
                        if (values.get(i) == choiceData.mChoiceId) {
                            // The checked listener counts the choice in mGotChoices.
                            cBox.setChecked(true);
                        }
                    }
                }

                // Each checkbox takes weight 1 inside the vertical wrapper.
                l.addView(cBox,
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,


                                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            }
            // Keeps the result so the correct choices added above are stored even for a new
            // question.
            mResults.put(qData.mId, questResult);

        }


        // The answer block is added with weight 4 below the question text and details.
        parentLayout.addView(l, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 4));
    }


    /**
     * Move Next Questions
     */
    public void moveNextQuestions() {

        // Builds the page that starts at mPrevQLimit, or the page holding a pending jump target.
        // It clears the layout, sets the counter label, renders the questions in range, and wires
        // the Previous and Next buttons. The flag is cleared first so the new page's buttons
        // respond again.
        mMovingNext = false;

        // New maps for each page. Every listener on the page shares them, and checkNext receives
        // the pick map to check answers.
        final Hashtable<Integer, CheckBox> checkBoxes = new Hashtable<Integer, CheckBox>();
        final Hashtable<Integer, QuestionChoicesData> pagedResults = new Hashtable<Integer,
                QuestionChoicesData>();

        // Destroy page for garbage collector
        Application.unbindDrawables(mLayout);

        // Fixed pages use their size, and the all and section modes step by 1.
        int ql = (mOriginalQuestionsAmount > 0 ? mOriginalQuestionsAmount : 1);
        int qlRest = ql - 1;
        // Number of the last question on the page. With 5 per page, mPrevQLimit 6 gives 10. A
        // fresh start with mPrevQLimit 0 gives 4.
        int nQLimit = mPrevQLimit + qlRest;

        // With a page size of 5, start is 10 - 5 + 1 = 6, giving "6 - 10". A fresh start gives 0,
        // which is turned into 1 to 5. With one question per page and mPrevQLimit 0, the page is 1
        // to 1.
        int start = nQLimit - mOriginalQuestionsAmount + 1;
        int end;
        if (start == 0) {
            end = nQLimit + 1;
            start = 1;
        } else
            end = nQLimit;

        // The last page is clamped to the question count. For example, page 21 to 25 of 23 shows
        // "21 - 23".
        if (end > mMaxQuestions)
            end = mMaxQuestions;

        // Section to render in section mode. nextSectionLimit is the first section id that ends
        // the page.
        int nextSection = mPreviousSectionId;
        int nextSectionLimit = nextSection + 1;

        // Label such as "6 - 10 (OF 23)", or "7 (OF 23)" with one question per page. The two modes
        // below replace it.
        String counter = start
                + (mOriginalQuestionsAmount == 1 ? ""
                : (" - " + end)) + " (OF " + mMaxQuestions + ")";

        // Integer page total for the loading text. Section mode replaces it with the section
        // count.
        mTotalPages = mMaxQuestions / ql;

        // All questions on one page, for example "1 to 23 (OF 23)".
        if (mOriginalQuestionsAmount == -1) {
            // If all, then just reset back to all questions
            counter = "1 to " + (mMaxQuestions) + " (OF " + (mMaxQuestions) + ")";
        } else if (mOriginalQuestionsAmount == 0) {
            // Section mode shows the jump target section or the section being rendered. It adds "
            // / count" when there is more than one section.
            counter = (startSection != -1 ? ("SECTION " + startSection
                    + (mSectionData.size() > 1 ? " / " + mSectionData.size() : ""))
                    : ("SECTION " + (nextSection)
                    + (mSectionData.size() > 1 ? " / " + mSectionData.size() : "")));

            mTotalPages = mSectionData.size();
        }

        TextView cQuestionText = ((TextView) findViewById(R.id.textQuestionCounter));
        cQuestionText.setText(counter);

        // Per-question pick counts for this page, indexed like mQuestions.
        int[] choicesGot = new int[mQuestions.size()];

        layoutCount = 0;

        qIndex = 0;

        // Held false while the page is built, so restored checks cannot auto-advance; it is set
        // true at the end.
        mOkMoveNext = false;

        // done counts the questions walked in fixed mode. pageCount tracks the position within a
        // page while looking for a jump target, and startFound records where the target was found.
        int done = 0;
        int lastQuestion = 0;
        int pageCount = 0;
        int startFound = 0;

        // loop through all the questions and add them to various fields
        for (int i = 0; i < mQuestions.size(); i++) {

            QuestionData qData = mQuestions.get(i);
            int qNo = i + 1;
            // Display number is the 1-based position in the full list.
            qData.mDisplayQustionNo = (qNo);

            int qSectionId =
                    qData.mSectionId;
            nextSection = qData.mSectionId;

            // Fixed page size: skip questions before the page and stop after it.
            if (mOriginalQuestionsAmount > 0) {


                // Stops at once when the page would start past the last question.
                if (nQLimit > mMaxQuestions + qlRest && mOriginalQuestionsAmount != -1)
                    break;
                ++done;
                ++pageCount;

                // A pending jump locates the page holding startQuestion, then steps back to its
                // first question. With 5 per page and the target 7th: pageCount is reset after the
                // 5th and is 2 at the 7th. pageEnd is 5 - 2 + 7 = 10 and pageStart is 5. i steps
                // back so the loop resumes at the 6th question, mPrevQLimit becomes 6 and the
                // label "6 - 10".
                if (startSection != -1) {
                    if (qData.mId == startQuestion && startFound == 0) {

                        int pageEnd = ql - pageCount + done;

                        // The page end is clamped to the question count.
                        lastQuestion = mMaxQuestions;
                        if (pageEnd <= lastQuestion)
                            lastQuestion = pageEnd;

                        int pageStart = done - pageCount;

                        // Step back to the first question of the page
                        i -= pageCount;

                        // The label is rewritten here because the page range is known only once
                        // the target is found.
                        if (mOriginalQuestionsAmount != -1) {
                            mPrevQLimit = pageStart + 1;

                            cQuestionText.setText
                                    ((mOriginalQuestionsAmount == 1 ? String.valueOf(mPrevQLimit)
                                            : mPrevQLimit + " - " + lastQuestion) + " (OF " + mMaxQuestions + ")");
                        } else {
                            cQuestionText.setText
                                    ("SECTION " + (nextSection - 1) + " (OF " + mSectionData.size() + ")");
                        }

                        // done goes back to the question before the page so the rerun counts from
                        // the page start. startFound marks that rendering may begin.
                        startFound = done;
                        done = pageStart;
                        pageCount = 0;

                        continue;
                    } else {
                        // pageCount wraps at each page boundary while the target is still being
                        // looked for.
                        if (pageCount == ql) {
                            pageCount = 0;
                        }

                        // Questions before the target page are skipped while the search runs.
                        if (startFound == 0)
                            continue;

                        // Stops after the last question of the target page.
                        if (done > lastQuestion && startFound != 0 && mOriginalQuestionsAmount != -1) {
                            break;
                        }
                    }
                } else {

                    // If we're below the QLimit, then we haven't reached the limit
                    if (done < mPrevQLimit)
                        continue;
                    // or we've reached the limit and limit is not at size
                    if (done > nQLimit && done != ql && mOriginalQuestionsAmount != -1) {
                        // Without a jump, questions before mPrevQLimit are skipped, and the loop
                        // stops past nQLimit. With 5 per page and mPrevQLimit 6, questions 1 to 5
                        // are skipped, 6 to 10 are rendered, and the 11th breaks. On a fresh start
                        // nQLimit is 4, so the done != ql test lets the 5th question through and
                        // the 6th breaks.
                        break;
                    }
                }
            } else if (mOriginalQuestionsAmount == 0) {

                // A section jump renders only the target section's questions. The break assumes
                // questions are grouped in ascending section order.
                if (startSection != -1) {
                    if (qSectionId > startSection) {
                        break;
                    } else if (qSectionId < startSection) {
                        continue;
                    }
                } else {
                    // We've reached the end of this section
                    if (qSectionId >= nextSectionLimit) {
                        // The loop reached the first question of the following section, so
                        // nextSection steps back to the section just rendered. For example,
                        // rendering section 2 stops at a section-3 question and leaves nextSection
                        // at 2.
                        nextSection -= 1;

                        break;
                    }
                    // Skip for last section_id
                    if (qSectionId < mPreviousSectionId) {
                        // Questions of earlier sections are skipped.
                        continue;
                    }
                }
            }

            // Choices not yet loaded are fetched here. When shuffle is on, they get the shared
            // permutation, which is created from this question's choice count if none exists yet.
            if (null == qData.mQuestionChoices || qData.mQuestionChoices.size() == 0) {
                qData.mQuestionChoices = mDAO.getChoices(qData.mId);

                if (mShuffleOption) {
                    if (mChoiceOrder == null || mChoiceOrder.size() == 0)
                        mChoiceOrder = QuestionHelper.GetOrder(qData.mQuestionChoices.size());

                    qData.mQuestionChoices = QuestionHelper.SuffleChoices(qData.mQuestionChoices,
                            mChoiceOrder);
                }
            }

            // Question text is the first child added for each question.
            addQuestionText(qData, mLayout, false);


            // layoutCount tracks child positions, and qIndex remembers the first child count that
            // reached the jump target question.
            ++layoutCount;
            // Remember the layout position of the question to scroll to
            if (startQuestion == qData.mId && qIndex == 0) {
                qIndex = layoutCount;
            }



            // Details add a child only when explanation, stats or answer display is on, which is
            // why layoutCount grows under the same condition.
            addOtherDetails(qData, mLayout);

            if (mExplain || mShowQStats || mAnswerOption)
                ++layoutCount;

            // Updated for each rendered question, so the auto-advance listeners see the current
            // count.
            doneCount = done;

            // Marks the page as the last so its listeners finish instead of advancing. For
            // example, with 23 questions at 5 per page, the page starting at 21 has nQLimit 25,
            // which is at least 23.
            boolean isLast = mQuestions.size() == mOriginalQuestionsAmount
                    || mQuestions.size() == 1
                    || (nQLimit >= mQuestions.size() && startSection == -1)
                    || mOriginalQuestionsAmount == -1
                    || (mOriginalQuestionsAmount == 0 && nextSection == mSectionData.get
                    (mSectionData.size() - 1).mSectionId && startSection == -1)
                    || (mOriginalQuestionsAmount == 0 && startSection == mSectionData.get
                    (mSectionData.size() - 1).mSectionId && startSection != -1)
                    || (startSection != -1 && lastQuestion >= mQuestions.size());

            // Passes the loop index as tempJ so each question's listeners update its own slot in
            // choicesGot.
            addChoices(true, qData, mLayout, checkBoxes, lastQuestion, nQLimit, nextSection,
                    pagedResults, choicesGot, i, isLast);


            ++layoutCount;

        }

        // Store the section to continue from
        if (startSection != -1)
            mPreviousSectionId = startSection + 1;
        else
            mPreviousSectionId = nextSection + 1;

        // The question that ended the loop was counted in done, so done - 1 is the last one
        // rendered. Page 6 to 10 breaks at 11, which leaves 10, and Next then starts at 11. The
        // section to continue from was stored just above as the rendered or jumped-to section plus
        // one.
        doneCount = done - 1;

        // Same last-page test as inside the loop, recomputed after it for the Next label and
        // handler.
        boolean isLast = mQuestions.size()
                == mOriginalQuestionsAmount
                || mQuestions.size() == 1
                || (nQLimit >= mQuestions.size() && startSection == -1)
                || mOriginalQuestionsAmount == -1
                || (mOriginalQuestionsAmount == 0 && nextSection == mSectionData.get
                (mSectionData.size() - 1).mSectionId && startSection == -1)
                || (mOriginalQuestionsAmount == 0 && startSection == mSectionData.get
                (mSectionData.size() - 1).mSectionId && startSection != -1)
                || (startSection != -1 && lastQuestion >= mQuestions.size());

        // Previous moves back a page from past the first page, or by a section in section mode.
        Button prevButton = (Button) findViewById(R.id.btnPrevious);
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Return immediately if movingNext
                if (mMovingNext)
                    return;
                // In section mode the guard stops at the first section. mPreviousSectionId is 2
                // there, one past the shown section 1.
                if (doneCount > 1 || mOriginalQuestionsAmount == 0) {
                    // Do not go back from first section
                    if (mPreviousSectionId <= 2 && mOriginalQuestionsAmount == 0)
                        return;

                    // The counters reset for the rebuilt page. mPreviousSectionId drops to the
                    // shown section, and movePrevQuestions drops it once more. Showing section 3
                    // stores 4, which becomes 3 here and 2 there.
                    mExpectedChoices = 0;
                    mGotChoices = 0;
                    --mPreviousSectionId;
                    startSection = -1;
                    startQuestion = -1;
                    --mMoveToPage;
                    showLoading();

                    mScrollView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            movePrevQuestions();
                        }
                    }, mLoadTime);
                }
            }
        });

        // The Next button reads Finish on the last page.
        CustomButton nextButton = (CustomButton) findViewById(R.id.btnNext);

        if (isLast) {
            nextButton.setCustomText(R.string.text_finish);
        } else
            nextButton.setCustomText(R.string.next);

        // Values captured for the Next handler; each page installs a new one.
        final int qLimits = nQLimit;
        final boolean finish = isLast;
        final TestActivity thisActivity = this;
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Return immediately if movingNext
                if (mMovingNext)
                    return;
                // After a jump, Next continues from the jumped page's start and clears the jump.
                if (startSection != -1) {
                    startSection = -1;
                    startQuestion = -1;
                    checkNext(mPrevQLimit, doneCount + 1, finish, thisActivity, pagedResults);
                } else
                    checkNext(qLimits, doneCount + 1, finish, thisActivity, pagedResults);

            }
        });


        // qIndex was recorded after incrementing, so qIndex - 1 is the child index of the target's
        // text. A target that is the first child leaves no scroll offset.
        final int qLayoutIndex = qIndex - 1;
        if (qLayoutIndex > 0) {

            // Posted so the layout pass has run and getTop returns the child's real position.
            mScrollView.post(new Runnable() {
                public void run() {
                    View v = mLayout.getChildAt(qLayoutIndex);

                    mScrollView.scrollTo(0, v.getTop());
                }
            });
        } else {
            // A restored scroll offset is applied once after the first page, then cleared. Without
            // one the view returns to the top.
            if (mScrollX != -1 && mScrollY != -1) {


                mScrollView.post(new Runnable() {
                    public void run() {

                        mScrollView.scrollTo(mScrollX, mScrollY);
                        mScrollX = -1;
                        mScrollY = -1;
                    }
                });
            } else
                mScrollView.scrollTo(0, 0);
        }

        // Scroll view styling is reapplied on each page build.
        mScrollView.setFadingEdgeLength(10);
        mScrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        // Now dismiss progress bar shortly after
        mScrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Dismisses the loading dialog, if one was shown, shortly after the page is built.
                if (null != mLoadingMessage)
                    mLoadingMessage.dismiss();
            }
        }, 10);

        // From here on, picks on this page may auto-advance.
        mOkMoveNext = true;
    }

    /**
     * Shows a loading dialog for the all and section modes only. Fixed-size pages rebuild without
     * one. Any dialog with the same tag is removed first.
     */
    public void showLoading() {

        // Do not display a loading dialog
        // when pages have a fixed question count
        if (mOriginalQuestionsAmount > 0)
            return;

        // Create and show the dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("loadingDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // A new dialog is created each time with the current page number and total.
        if (null != mLoadingMessage) {
            mLoadingMessage = null;
            mLoadingMessage = new LoadingDialog("Loading page " +
                    mMoveToPage + " of " +
                    mTotalPages + " ...");
        } else
            mLoadingMessage = new LoadingDialog("Loading page " +
                    mMoveToPage + " of " +
                    mTotalPages + " ...");

        mLoadingMessage.show(getSupportFragmentManager(), "loadingDialog");
    }

    /**
     * Move Previous Questions
     */
    public void movePrevQuestions() {

        // Builds the page before the current one. The flags stop auto-advance until the page is
        // ready.
        mMovingNext = false;

        mOkMoveNext = false;

        // qLimits is the last question of the previous page, and mPrevQLimit becomes that page's
        // start. From page 11 to 15 with 5 per page, qLimits is 10 and mPrevQLimit 6.
        int ql = (mOriginalQuestionsAmount > 0 ? mOriginalQuestionsAmount : 1);
        int prevLimit = mPrevQLimit;
        final int qLimits = prevLimit - 1;

        mPrevQLimit = prevLimit - ql;

        // Label range: 10 - 5 + 1 = 6, giving "6 - 10". From page 6 to 10, the range becomes 1 to
        // 5.
        int start = qLimits - mOriginalQuestionsAmount + 1;
        int end;
        if (start <= 0) {
            end = qLimits + 1;
            start = 1;
        } else
            end = qLimits;

        if (end > mMaxQuestions)
            end = mMaxQuestions;

        int prevSection;
        int nextSectionLimit;

        // Section mode moves back one section. Nothing is built when it is already at the first.
        if (mOriginalQuestionsAmount == 0) {
            if (mPreviousSectionId <= 1)
                return;

            prevSection = --mPreviousSectionId;
            nextSectionLimit = prevSection + 1;

            if (prevSection < 1)
                return;
        } else {
            // Fixed mode stops when there is no page before the first question.
            if (mOriginalQuestionsAmount != -1 && qLimits <= 0)
                return;

            // The section values are not used in fixed mode.
            prevSection = 0;
            nextSectionLimit = 0;
        }

        final Hashtable<Integer, CheckBox> checkBoxes = new Hashtable<Integer, CheckBox>();
        final Hashtable<Integer, QuestionChoicesData> pagedResults = new Hashtable<Integer,
                QuestionChoicesData>();

        // Destroy page for garbage collector
        Application.unbindDrawables(mLayout);

        // Page total for the loading text, replaced by the section count in section mode.
        mTotalPages = mMaxQuestions / ql;

        String counter = start
                + (mOriginalQuestionsAmount == 1 ? ""
                : (" - " + end)) + " (OF " + mMaxQuestions + ")";

        if (mOriginalQuestionsAmount == -1) {
            // If all, then just reset back to all questions
            counter = "1 to " + (mMaxQuestions) + " (OF " + (mMaxQuestions) + ")";
        } else if (mOriginalQuestionsAmount == 0) {
            // For example "SECTION 2 / 5".
            counter = "SECTION " + prevSection + " / " + mSectionData.size();
            mTotalPages = mSectionData.size();
        }

        ((TextView) findViewById(R.id.textQuestionCounter)).setText(counter);

        // Held false while picks are restored; set true once the page is built.
        mOKToAutoMove = false;
        int[] choicesGot = new int[mQuestions.size()];
        int done = 0;
        // loop through all the questions and add them to various fields
        for (int i = 0; i < mQuestions.size(); i++) {

            QuestionData qData = mQuestions.get(i);
            int qNo = i + 1;
            qData.mDisplayQustionNo = (qNo);

            // Holds the section of the question last visited, so after the loop it is the section
            // that ended the page.
            prevSection = qData.mSectionId;

            if (mOriginalQuestionsAmount > 0) {

                if (qLimits <= 0 && mOriginalQuestionsAmount != -1)
                    break;
                // With mPrevQLimit 6 and qLimits 10, questions 1 to 5 are skipped, 6 to 10 are
                // rendered, and the 11th breaks. The section mode below renders only
                // mPreviousSectionId and stops at the next section.
                ++done;

                // If we're below the QLimit, then we haven't reached the limit
                if (done < mPrevQLimit)
                    continue;
                // or we've reached the limit and limit is not at size
                if (done > qLimits && ql > 0 && done != ql &&
                        mOriginalQuestionsAmount != -1)
                    break;

            } else if (mOriginalQuestionsAmount == 0) {

                // We've reached the end of this section
                if (prevSection >= nextSectionLimit)
                    break;
                // Skip for last section_id
                if (prevSection < mPreviousSectionId)
                    continue;

            }

            // Choices are loaded and shuffled the same way as in moveNextQuestions.
            if (null == qData.mQuestionChoices || qData.mQuestionChoices.size() == 0) {
                qData.mQuestionChoices = mDAO.getChoices(qData.mId);

                if (mShuffleOption) {
                    if (mChoiceOrder == null || mChoiceOrder.size() == 0)
                        mChoiceOrder = QuestionHelper.GetOrder(qData.mQuestionChoices.size());


                    qData.mQuestionChoices = QuestionHelper.SuffleChoices(qData.mQuestionChoices,
                            mChoiceOrder);
                }
            }

            addQuestionText(qData, mLayout, false);

            addOtherDetails(qData, mLayout);

            // After the loop, done is the question that ended the page, for example 11. That value
            // becomes the next page's start.
            nextLimit = done;
            // Last only when the page ends exactly at the final question, or everything is on one
            // page.
            boolean isLastPage = qLimits == mQuestions.size()
                    || mOriginalQuestionsAmount == -1;
            addChoices(false, qData, mLayout, checkBoxes, 0, qLimits, prevSection,
                    pagedResults, choicesGot, i, isLastPage);
        }

        // From here on, picks on this page may auto-advance.
        mOKToAutoMove = true;

        // Any pending jump is cleared. mPreviousSectionId takes the section that ended the loop,
        // which is one past the shown section in section mode, matching moveNextQuestions.
        startSection = -1;
        startQuestion = -1;
        mPreviousSectionId = prevSection;
        nextLimit = done;
        boolean isLast = qLimits == mQuestions.size()
                || mOriginalQuestionsAmount == -1;

        final boolean finishPrevious = isLast;
        final TestActivity thisActivity = this;
        CustomButton prevButton = (CustomButton) findViewById(R.id.btnPrevious);
        // Going back again is allowed while the page start is past 1, or in section mode.
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mMovingNext)
                    return;
                if (mPrevQLimit > 1 || mOriginalQuestionsAmount == 0) {
                    // Do not go back from first section
                    if (mPreviousSectionId <= 2 && mOriginalQuestionsAmount == 0)
                        return;

                    mExpectedChoices = 0;
                    mGotChoices = 0;
                    // Same decrement as in moveNextQuestions, so movePrevQuestions lands one
                    // section back.
                    --mPreviousSectionId;
                    --mMoveToPage;

                    showLoading();

                    mScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            movePrevQuestions();
                        }
                    }, mLoadTime);
                }

            }
        });

        CustomButton nextButton = (CustomButton) findViewById(R.id.btnNext);
        // Pages built backwards always show Next, not Finish.
        nextButton.setCustomText(R.string.next);


        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Return immediately if movingNext
                if (mMovingNext)
                    return;
                // Next continues from nextLimit, the first question after this page.
                checkNext(qLimits, nextLimit, finishPrevious, thisActivity, pagedResults);
            }
        });


        mScrollView.setFadingEdgeLength(10);
        mScrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Now dismiss progress bar shortly after
        mScrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The loading dialog closes 50 ms after the page is built.
                if (null != mLoadingMessage)
                    mLoadingMessage.dismiss();
            }
        }, 50);


        // Picks on this page may now auto-advance.
        mOkMoveNext = true;
    }

    /**
     * Finish request from a view click. The message says the user chose to finish now.
     */
    public void finishNow(View v) {
        startFinishActivity(true);
    }

    /**
     * Decides what Next does. With feedback on and every expected choice picked, it shows any
     * wrong answers before moving. With picks missing on a middle page, it asks for confirmation.
     * Otherwise it advances or finishes. Advancing resets the counters, sets mPrevQLimit to
     * nextLimit, bumps the page number and posts moveNextQuestions.
     */
    public void checkNext(int qLimits, int nextLimit, boolean finish, TestActivity thisActivity,
                          Hashtable<Integer, QuestionChoicesData> pagedResults) {
        // Content for the missing-choices dialog; its text is added only when that dialog is
        // shown.
        LinearLayout l = new LinearLayout(TestActivity.this);

        l.setOrientation(LinearLayout.VERTICAL);

        TextView mainText = new TextView(TestActivity.this);
        mainText.setTextColor(getResources().getColor(R.color.colour_blue));
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mainText.setGravity(Gravity.LEFT);

        mainText.setPadding(mPaddingEdge, mPaddingEdge, mPaddingEdge, mPaddingEdge);

        // Confirming either finishes or advances, using the same steps as the direct paths below.
        final YesNoListener callback = new YesNoListener() {
            public void positivePressed() {
                if (finish) {

                    startFinishActivity(false);
                } else {
                    mExpectedChoices = 0;
                    mGotChoices = 0;
                    mPrevQLimit = nextLimit;
                    ++mMoveToPage;
                    showLoading();
                    mScrollView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            moveNextQuestions();
                        }
                    }, mLoadTime);
                }

            }

            @Override
            public void negativePressed() {
            }
        };

        final YesNoDialog exitWarnMessage = new YesNoDialog(callback, false, l);

        exitWarnMessage.setPositiveText("Yes");
        exitWarnMessage.setNegativeText("No");

        // Proceeds while the page ends before the last question, or when finishing. For example,
        // qLimits 10 of 23 passes.
        if (qLimits < mMaxQuestions || finish) {
            // Feedback is checked only when every expected choice on the page has a pick.
            if (mGotChoices >= mExpectedChoices && mFeedbackAnswer) {

                // Check to see if we need a feedback pop up
                boolean foundWrong = checkAnswer(l, pagedResults, finish, nextLimit);

                // Without wrong answers it moves on at once. With wrong answers, the feedback
                // dialog's buttons decide.
                if (finish && !foundWrong)
                    startFinishActivity(false);
                else if (!foundWrong) {
                    mExpectedChoices = 0;
                    mGotChoices = 0;
                    mPrevQLimit = nextLimit;
                    ++mMoveToPage;
                    showLoading();
                    mScrollView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            moveNextQuestions();
                        }
                    }, mLoadTime);
                }

            } else if (mGotChoices < mExpectedChoices) {
                // Fewer picks than correct choices. For example, three single-answer questions
                // with two picked gives 2 < 3. On the last page it skips this warning, because
                // startFinishActivity counts unanswered questions itself.
                if (!thisActivity.isFinishing() && !finish) {
                    String headline = "Missing choices need checking, are you sure you want to continue?";
                    mainText.setText(headline);
                    // Create and show the dialog.
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag
                            ("MissingWarnDialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    // The headline is attached only here, so the dialog shows the missing-choices
                    // text.
                    l.addView(mainText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    exitWarnMessage.show(getSupportFragmentManager(), "MissingWarnDialog");
                } else if (finish)
                    startFinishActivity(false);

            } else {

                // Reached with every expected choice picked and feedback off.
                if (finish)
                    startFinishActivity(false);
                else {
                    mExpectedChoices = 0;
                    mGotChoices = 0;
                    mPrevQLimit = nextLimit;
                    ++mMoveToPage;
                    showLoading();
                    mScrollView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            moveNextQuestions();
                        }
                    }, mLoadTime);

                }
            }

        } else if (finish) {

            // Past the last question, only a finishing page acts.
            startFinishActivity(false);
        }

    }


    /**
     * Checks answer and shows feedback before moving to the next screen
     *
     * @param l                parent layout
     * @param pagedResults     choices picked on the current page
     * @param finish           last page or not
     * @param nextPageQuestion question limit of the next page
     * @return true if a wrong answer was found and shown
     */
    public boolean checkAnswer(LinearLayout l, final Hashtable<Integer, QuestionChoicesData>
            pagedResults, final boolean finish, final int nextPageQuestion) {
        // Create message box

        final YesNoDialog confirmMesage = new YesNoDialog(new YesNoListener() {

            // Continue either finishes or advances in the same way as checkNext. Change clears
            // mMovingNext so the page's buttons work again for correcting answers.
            @Override
            public void positivePressed() {
                if (finish)
                    startFinishActivity(false);
                else {
                    mExpectedChoices = 0;
                    mGotChoices = 0;
                    mPrevQLimit = nextPageQuestion;
                    ++mMoveToPage;
                    showLoading();
                    mScrollView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            moveNextQuestions();
                        }
                    }, mLoadTime);

                }

            }

            @Override
            public void negativePressed() {
                mMovingNext = false;
            }
        }, false, l);

        // The positive label reads Finish on the last page, and the next-popup text otherwise.
        if (finish)
            confirmMesage.setPositiveText(getResources().getString(R.string.text_finish));
        else
            confirmMesage.setPositiveText(getResources().getString(R.string.text_next_popup));

        confirmMesage.setNegativeText(getResources().getString(R.string.text_change));

        // Common params
        int PADDINGLEFT = getResources().getDimensionPixelSize(R.dimen.layout_radio_check_left_padding);

        // Header text, filled in only when a wrong answer is found.
        TextView mainText = new TextView(TestActivity.this);
        mainText.setTextColor(getResources().getColor(R.color.colour_blue));
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mainText.setGravity(Gravity.CENTER_VERTICAL);

        mainText.setPadding(mPaddingEdge, mPadding, mPaddingEdge, 0);

        l.addView(mainText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Each question is listed at most once, even when several of its picks are wrong.
        ArrayList<Integer> checkList = new ArrayList<Integer>();

        boolean wrong = false;
        int wrongCount = 0;

        // Every question is compared against every pick on the page, so the cost grows with
        // questions times picks.
        for (int i = 0; i < mQuestions.size(); i++) {
            QuestionData qData = mQuestions.get(i);

            Enumeration<Integer> keys = pagedResults.keys();

            // Get got choices
            while (keys.hasMoreElements()) {
                int key = keys.nextElement();
                QuestionChoicesData result = pagedResults.get(key);

                if (checkList.contains(result.mQuestionId))
                    continue;

                // A pick whose choice is marked "false" (any case) belongs to this question, so
                // the question is shown with its choices.
                if (result.mIsCorrectChoice.equalsIgnoreCase("false") && qData.mId ==
                        result.mQuestionId) {
                    checkList.add(qData.mId);

                    ++wrongCount;

                    ArrayList<QuestionChoicesData> allChoices = qData.mQuestionChoices;

                    // Every question after the first is striped to separate it from the one
                    // before.
                    QuestionHelper.addQuestionText(qData, l, !(wrongCount == 1), this, true, "");

                    LinearLayout.LayoutParams lpRadioC = new LinearLayout
                            .LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lpRadioC.topMargin = mMarginSeparator;

                    // Rebuilds the choices as a review. Correct choices get a tick drawable, and
                    // the wrong pick gets a cross and the selection colours.
                    for (int c = 0; c < allChoices.size(); ++c) {

                        LinearLayout l1 = new LinearLayout(this);

                        l1.setOrientation(LinearLayout.VERTICAL);
                        l1.setGravity(Gravity.TOP);
                        l1.setBackgroundColor(getResources()
                                .getColor(R.color.colour_border));

                        // Radio review keeps the correct choices enabled and disables the others.
                        if (qData.getNoMultipleChoices() == 1) {

                            QuestionChoicesData choice = allChoices.get(c);
                            int imageID = getResources().getIdentifier(choice
                                    .mImage, "drawable", getPackageName());

                            CustomRadioButton radioButton = new CustomRadioButton(this, choice.mChoice,imageID);
                            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                            radioButton.setPadding(PADDINGLEFT,mPadding, mPaddingEdge, mPadding);

                            radioButton.setBackgroundColor(getResources()
                                    .getColor(R.color.colour_white));

                            if (choice.mIsCorrectChoice.equalsIgnoreCase("true")) {
                                radioButton.setButtonDrawable(R.drawable.tick);
                            } else
                                radioButton.setEnabled(false);

                            // Marks the wrong pick that triggered this entry; other picks of the
                            // same question are not marked.
                            if (choice.mChoiceId == result.mChoiceId) {
                                radioButton.setButtonDrawable(R.drawable.cross);
                                radioButton.setChecked(true);
                                radioButton.setTextColor(getResources().getColor(R.color
                                        .colour_white));
                                radioButton.setBackgroundColor(getResources().getColor(R.color
                                        .colour_bg_selection));
                            }

                            l1.addView(radioButton, lpRadioC);

                        } else {
                            // Get check boxes

                            QuestionChoicesData choice = allChoices.get(c);
                            CheckBox checkBox = new CheckBox(this);

                            int imageID = getResources().getIdentifier(choice
                                    .mImage, "drawable", getPackageName());


                            // A choice with a drawable shows the image; otherwise it shows 12 sp
                            // text.
                            if (imageID > 0)
                                checkBox.setCompoundDrawablesWithIntrinsicBounds(imageID, 0, 0, 0);
                            else {
                                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                checkBox.setText(choice.mChoice);
                                checkBox.setTextColor(getResources().getColor(R.color.colour_blue));
                            }

                            checkBox.setPadding(PADDINGLEFT,mPadding, mPaddingEdge, mPadding);


                            checkBox.setBackgroundColor(getResources()
                                    .getColor(R.color.colour_white));

                            // Review checkboxes are disabled so the feedback cannot be changed.
                            checkBox.setEnabled(false);

                            if (choice.mIsCorrectChoice.equalsIgnoreCase("true")) {
                                checkBox.setButtonDrawable(R.drawable.tick);
                            } else {
                                checkBox.setChecked(false);
                            }

                            if (choice.mChoiceId == result.mChoiceId) {
                                checkBox.setButtonDrawable(R.drawable.cross);
                                checkBox.setChecked(true);
                                checkBox.setTextColor(getResources().getColor(R.color
                                        .colour_white));
                                checkBox.setBackgroundColor(getResources().getColor(R.color
                                        .colour_bg_selection));
                            }

                            l1.addView(checkBox, lpRadioC);
                        }
                        l.addView(l1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                        // Set once any wrong choice is drawn, and returned to checkNext.
                        wrong = true;
                    }
                }

            }


        }

        // For example, two wrong picks give "You got 2 wrong answers.The correct choices are:"
        // followed by a line break.
        if (wrong) {
            String changer = "The correct choice is";
            if (wrongCount > 1)
                changer = "The correct choices are";

            changer += ":\n";

            String message = "You got " + wrongCount + " wrong " +
                    (wrongCount > 1 ? "answers" : "answer") + "." + changer;
            // Show user message
            if (!isFinishing()) {
                // The dialog is shown only while the activity is not finishing.
                mainText.setText(message);

                // Create and show the dialog.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("FeedbackWarnDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                confirmMesage.show(getSupportFragmentManager(), "FeedbackWarnDialog");
            }


        }

        // A true result tells checkNext that the feedback dialog, not checkNext, handles moving
        // on.
        return wrong;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Home and settings ask for confirmation through warn; save writes the session.
        if (item.getItemId() == R.id.action_home) {
            // exit if home is pressed
            warn(BACK_HOME);

            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            // Back to settings, once the user confirms
            warn(BACK_TO_SETTINGS);

            return true;
        } else if (item.getItemId() == R.id.action_save) {
            saveTest(null);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void callFinishActivity() {
        // Start next screen, passing the results separately per question
        Intent i = new Intent(this, FinishActivity.class);

        // Parallel arrays of question and section ids, in mQuestions order.
        int[] questionIDs = new int[mQuestions.size()];
        int[] sectionIDs = new int[mQuestions.size()];


        // Loop for all ID
        for (int k = 0; k < mQuestions.size(); ++k) {

            // Results that we got
            Integer id = mQuestions.get(k).mId;
            // Null for a question whose choices were never rendered or restored.
            QuestionResult result = mResults.get(id);

            questionIDs[k] = mQuestions.get(k).mId;
            sectionIDs[k] = mQuestions.get(k).mSectionId;

            // Correct choices are sent only when a result exists. Picked choices are always sent,
            // as an empty list when there is no result. The keys embed the question id, for
            // example got_res_42.
            if (result != null)
                i.putIntegerArrayListExtra("correct_res_" + questionIDs[k],
                        (null != result ? result
                                .getCorrectChoices()
                                : new ArrayList<Integer>()));

            i.putIntegerArrayListExtra("got_res_" + questionIDs[k],
                    (null != result ? result
                            .getGotChoices() : new ArrayList<Integer>()));

            // Each question's section id goes both under its own key and in the section_ids array.
            i.putExtra("section_id_" + questionIDs[k], sectionIDs[k]);
        }

        i.putExtra("ids", questionIDs);
        i.putExtra("screen_id", mScreenId);
        i.putExtra("section_ids", sectionIDs);
        i.putExtra("max_questions", mMaxQuestions);

        // The shared choice permutation is passed on along with the results.
        i.putIntegerArrayListExtra("choice_order", mChoiceOrder);


        startActivity(i);
        // Finishing removes the test from the back stack once the results screen starts.
        finish();
    }

    @Override
    public void setSelectedItems(String[] mSelectedSections) {

    }

    public void startFinishActivity() {

    }

    public void startFinishActivity(boolean showDialogAbout) {


        // Do we have all the questions answered

        int answered = 0;
        // Count questions with a complete answer
        for (int j = 0; j < mQuestions.size(); ++j) {
            // A question counts as answered when it has picks and their number equals its number
            // of correct choices. For example, one pick on a two-answer question counts as
            // unanswered, as does any question with no result.
            QuestionData qData = mQuestions.get(j);

            ArrayList<Integer> values = null;
            QuestionResult questResult = mResults.get(qData.mId);

            if (null != questResult) {
                values = questResult.getGotChoices();

                if (null != values && values.size() > 0 && values.size() == questResult.getCorrectChoices().size())
                    ++answered;

            }

        }

        // Unanswered questions are the rest of the full list, including pages never visited.
        int unanswered = mQuestions.size() - answered;


        // For example, 1 gives "question, are you sure…" and 3 gives "questions, are you sure…".
        String message = "You have " + (showDialogAbout ? "chosen to finish now" : "reached the last question") +
                " but have not answered " + unanswered + " question" + (unanswered == 1 ?
                ", are you sure you want to end the test?" : "s, are you sure you want to end the test?");

        LinearLayout l = new LinearLayout(TestActivity.this);

        l.setOrientation(LinearLayout.VERTICAL);

        TextView mainText = new TextView(TestActivity.this);
        mainText.setTextColor(getResources().getColor(R.color.colour_blue));
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mainText.setGravity(Gravity.LEFT);
        mainText.setText(message);

        mainText.setPadding(mPaddingEdge, mPaddingEdge, mPaddingEdge, mPaddingEdge);

        final YesNoListener callback = new YesNoListener() {
            public void positivePressed() {

                callFinishActivity();

            }

            @Override
            public void negativePressed() {
                // Declining clears mMovingNext so the page can be used again.
                mMovingNext = false;
            }
        };

        final YesNoDialog exitWarnMessage = new YesNoDialog(callback, false, l);

        exitWarnMessage.setPositiveText("Yes");
        exitWarnMessage.setNegativeText("No");

        l.addView(mainText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Create and show the dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag
                ("finishWarnDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The confirmation appears only when something is unanswered; otherwise the test finishes
        // straight away.
        if (unanswered > 0)
            exitWarnMessage.show(getSupportFragmentManager(), "finishWarnDialog");
        else
            callFinishActivity();
    }

    /**
     * Lowers the page start by one page and resets the counters when past the first page or in
     * section mode. It does not rebuild the layout.
     */
    public void movePrevious() {
        int size = mOriginalQuestionsAmount;
        int ql = (size > 0 ? size : 1);
        mPrevQLimit -= ql;

        if (mPrevQLimit > 1 || mOriginalQuestionsAmount == 0) {
            mExpectedChoices = 0;
            mGotChoices = 0;
            --mPreviousSectionId;
        }
    }

    public void goHome(View v) {
        warn(BACK_HOME);
    }

    public void backToSettings(View v) {
        warn(BACK_TO_SETTINGS);
    }

    /**
     * Persists the session: picks go to the database through the DAO, and options and position go
     * to the per-screen preference file that onCreate reads on restore. Afterwards an OK-only
     * notice is shown.
     */
    public void saveTest(View v) {

        LinearLayout l = new LinearLayout(this);

        l.setOrientation(LinearLayout.VERTICAL);

        TextView mainText = new TextView(this);
        mainText.setTextColor(getResources().getColor(R.color.colour_blue));
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        mainText.setGravity(Gravity.LEFT);

        String headline = "Session has been saved. You can continue or exit and return to this" +
                " saved session at a later time.";

        mainText.setText(headline);

        mainText.setPadding(mPaddingEdge, mPaddingEdge, mPaddingEdge, mPaddingEdge);

        // The notice needs no action on either button.
        final YesNoListener callback = new YesNoListener() {
            public void positivePressed() {
            }

            @Override
            public void negativePressed() {
            }
        };

        final YesNoDialog exitWarnMessage = new YesNoDialog(callback, true, l);
        exitWarnMessage.setPositiveText("Ok");

        l.addView(mainText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Hashtable keys come back in no particular order, so the states are re-sorted below.
        int[] ids = new int[mResults.size()];
        Enumeration<Integer> keys = mResults.keys();


        ArrayList<TestState> states = new ArrayList<TestState>();
        int i = 0;
        // Get got choices
        while (keys.hasMoreElements()) {
            int key = keys.nextElement();
            QuestionResult result = mResults.get(key);
            ids[i] = result.getQuestionId();

            // Picks are joined with commas, for example [4, 7] becomes "4,7"; no picks gives an
            // empty string.
            ArrayList<Integer> values = result.getGotChoices();
            String data = "";
            if (null != values && values.size() > 0) {

                data = String.valueOf(values.get(0));
                for (int j = 1; j < values.size(); ++j)
                    data += "," + values.get(j);
            }

            states.add(new TestState(ids[i], data));

            ++i;
        }

        // Add empty states for the questions not yet shown, wherever they stand
        if (states.size() < mQuestions.size()) {
            // Questions never rendered get empty states, so a restore still includes them.
            for (int j = 0; j < mQuestions.size(); j++) {
                QuestionData qData = mQuestions.get(j);
                if (!mResults.containsKey(qData.mId))
                    states.add(new TestState(qData.mId, ""));
            }

        }

        // Sort and put in proper order
        ArrayList<TestState> sortStates = new ArrayList<TestState>();

        // States are put in mQuestions order so a restore rebuilds the same sequence. States whose
        // question is not in mQuestions are left out.
        for (int l1 = 0; l1 < mQuestions.size(); ++l1) {
            int id = mQuestions.get(l1).mId;

            for (int j = 0; j < states.size(); ++j) {
                if (states.get(j).getId() == id) {
                    sortStates.add(states.get(j));
                }
            }
        }

        // store last question ids
        int[] questionIDs = new int[mQuestions.size()];

        for (i = 0; i < mQuestions.size(); ++i) {
            questionIDs[i] = mQuestions.get(i).mId;
        }

        final ScrollView sv = (ScrollView) findViewById(R.id.testMainParentScroll);
        // Same file name that onCreate reads when restore_test is set.
        SharedPreferences prefs = this.getSharedPreferences(
                "testPrefs" + mScreenId, 0);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("explain_option", mExplain);
        editor.putBoolean("answer_option", mAnswerOption);
        editor.putBoolean("shuffle_option", mShuffleOption);
        editor.putBoolean("show_q_stats", mShowQStats);
        editor.putBoolean("feedback_option", mFeedbackAnswer);
        editor.putBoolean("timed_option", mTimedTest);
        editor.putBoolean("auto_next", mAutoNext);

        editor.putLong("time_left", mTimeLeft);

        editor.putInt("page_size", mOriginalQuestionsAmount);
        // page_no rebuilds the same page. section_no is stored one past the shown section, and
        // onCreate decrements it.
        editor.putInt("page_no", mPrevQLimit);
        editor.putInt("move_to_page", mMoveToPage);
        editor.putInt("section_no", mPreviousSectionId);


        // The current scroll offset is restored once on the first rebuilt page.
        editor.putInt("scrollx", sv.getScrollX());
        editor.putInt("scrolly", sv.getScrollY());

        // Save choice order
        String temp = "";

        // The permutation is stored as text, for example [2, 0, 1, 3] becomes "2,0,1,3".
        for (i = 0; i < mChoiceOrder.size(); ++i)
            temp += (i == 0 ? mChoiceOrder.get(i) : ("," + String.valueOf(mChoiceOrder.get(i))));

        editor.putString("choice_order", temp);

        // Test state rows are written before the preferences commit.
        mDAO.saveTestState(sortStates, mScreenId);
        // commit data
        editor.commit();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("SaveWarnDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        exitWarnMessage.show(getSupportFragmentManager(), "SaveWarnDialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the remaining time in the activity's own preferences, which onStart reads when
        // the activity was not just restored.
        super.onSaveInstanceState(outState);

        // now update timer
        SharedPreferences prefs = this.getPreferences(0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("out_time_left", mTimeLeft);
        editor.commit();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The timer stops with the activity. onStart creates a new one from the last mTimeLeft.
        if (null != mCounter) {
            mCounter.cancel();
            mCounter = null;

        }

    }

    /**
     * Inflates the test menu and hides settings for screen 2. Returning false means the framework
     * does not display this menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.test, menu);
        if (mScreenId == 2) {
            MenuItem mItem = menu.findItem(R.id.action_settings);

            if (null != mItem && mItem.isVisible()) {
                mItem.setVisible(false);

                ActivityCompat.invalidateOptionsMenu(this);
            }
        }

        return false;
    }

    /**
     * Asks before leaving the test, then navigates according to mScreenId and the button that
     * asked. A restored test adds a note that its saved state will be lost.
     */
    public void warn(final int buttonId) {
        String message = "Are you sure you want to exit test?";
        if (mRestoreTest) {
            message += " Test saved state will be lost.";
        }

        LinearLayout l = new LinearLayout(this);
        l.setOrientation(LinearLayout.VERTICAL);

        TextView mainText = new TextView(this);
        mainText.setTextColor(getResources().getColor(R.color.colour_blue));
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        mainText.setGravity(Gravity.LEFT);
        mainText.setText(message);
        mainText.setPadding(mPaddingEdge, mPaddingEdge, mPaddingEdge, mPaddingEdge);

        // need to pass this pointer, so easy to do it here
        final TestActivity thisAct = this;
        final YesNoListener callback = new YesNoListener() {
            public void positivePressed() {

                // A saved session exists, go back to the menu
                if (mDAO.getSavedState(mScreenId)) {

                    if (mScreenId == 2) {
                        Intent intent = new Intent(thisAct, MenuActivity.class);
                        NavUtils.navigateUpTo(thisAct, intent);
                    } else {
                        // back to start page
                        Intent intent = new Intent(thisAct, MenuActivity.class);
                        NavUtils.navigateUpTo(thisAct, intent);
                    }

                } else if ((mScreenId == 2 && buttonId == BACK_HOME)
                        || (mScreenId == 2 && buttonId == BACK_BUTTON)
                        || (mScreenId == 1 && buttonId == BACK_HOME)
                        || (mScreenId == 3 && buttonId == BACK_HOME)) {
                    // Then we're all clear to go home
                    Intent intent = new Intent(thisAct, MenuActivity.class);
                    // Screen 1 or 3 from home, and screen 2 from home or back, go to the menu.
                    // Screen 2 with the settings code matches none of the branches here and stays
                    // put.
                    NavUtils.navigateUpTo(thisAct, intent);
                } else if ((mScreenId == 1 && buttonId == BACK_TO_SETTINGS)
                        || (mScreenId == 1 && buttonId == BACK_BUTTON)) {
                    // Then we're all clear to go front of settings of practice
                    Intent intent = new Intent(thisAct, StartTestStepTwoActivity.class);
                    // Screen 1 from settings or back returns to StartTestStepTwoActivity; screen 3
                    // from settings or back returns to AllQuestionsActivity.
                    NavUtils.navigateUpTo(thisAct, intent);
                } else if ((mScreenId == 3 && buttonId == BACK_TO_SETTINGS)
                        || (mScreenId == 3 && buttonId == BACK_BUTTON)) {
                    Intent intent = new Intent(thisAct, AllQuestionsActivity.class);
                    NavUtils.navigateUpTo(thisAct, intent);
                }

            }

            @Override
            public void negativePressed() {
            }
        };

        final YesNoDialog exitWarnMessage = new YesNoDialog(callback, false, l);
        exitWarnMessage.setPositiveText("Yes");
        exitWarnMessage.setNegativeText("No");

        l.addView(mainText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Create and show the dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("ExitWarnDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        exitWarnMessage.show(getSupportFragmentManager(), "ExitWarnDialog");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and replaced by the exit confirmation.
            case KeyEvent.KEYCODE_BACK:
                // Ask before leaving when back is pressed
                warn(BACK_BUTTON);
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {

        // Closes the database opened in onCreate and releases the drawables under the root view.
        super.onDestroy();
        if (mDAO != null) {
            mDAO.close();
            mDAO = null;
        }

        View root = findViewById(R.id.testRoot);
        Application.unbindDrawables(root);

    }
}
