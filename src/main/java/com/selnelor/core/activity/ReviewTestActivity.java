/*
 * Shows the outcome of a finished test. onCreate reads the question ids, each question's chosen
 * answers and an optional choice order from the launching intent. It loads the questions from the
 * database and builds one QuestionResult per id in gotResults. addHeader then counts correct,
 * wrong and skipped answers into fields and shows the score, and showResults lists the questions
 * with each choice marked, a page at a time and filtered by result type. A background loader
 * decodes drawables into an LRU memory cache keyed by resource id.
 */
package com.selnelor.core.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.data.GlobalTestModel;
import com.selnelor.core.data.QuestionChoicesData;
import com.selnelor.core.data.QuestionData;
import com.selnelor.core.data.QuestionResult;
import com.selnelor.core.data.SectionData;
import com.selnelor.core.db.DAOHandler;
import com.selnelor.core.ui.CustomCheckBox;
import com.selnelor.core.ui.CustomRadioButton;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class ReviewTestActivity extends FragmentActivity  {
	
	/**
	 * Result filters are bit flags that can be OR-ed, e.g. SHOW_WRONG | SHOW_SKIPPED = 6. SHOW_ALL
	 * has no bits, so showResults tests it by equality instead of by masking.
	 */
	public static final int SHOW_ALL = 0;
	public static final int SHOW_CORRECT = 1;
	public static final int SHOW_WRONG = 2;
	public static final int SHOW_SKIPPED = 4;
	    
	
	Spinner sectionsList;
	Spinner mQNoList ;
	/**
	 * The ordering and filter of the last showResults call, kept so showMore can append the next
	 * page with the same settings.
	 */
	boolean mOrderBySection;
	int mFilterResultType;
	/**
	 * Holds decoded bitmaps keyed by String.valueOf(resource id), sized in kilobytes by the sizeOf
	 * override in onCreate.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	private boolean mFinishActivity;

	private ArrayList<Integer> mChoiceOrder;
	
	private Bitmap mPlaceHolderBitmap;
	DAOHandler mDAO ;
	private ArrayList<SectionData> mSectionData;
	/**
	 * Questions shown per showResults call. mLooped is the list index just after the last question
	 * shown, and mFilteredShown counts the questions shown so far; both reset on a redraw.
	 */
	int mPageSize = 30;
	int mLooped = 0;
	int mFilteredShown = 0;
	/**
	 * Section id of the last section header drawn. Callers set it to 0 before a redraw so the
	 * first question shown gets a header.
	 */
	int mCurrentSectionId = 0 ;
	/**
	 * Filled by addHeader and only ever increased; showResults uses them to size the filtered
	 * list. generalGot counts correct answers whose question is in section id 2.
	 */
	int got = 0;
	int generalGot = 0 ;
	int wrong = 0;
	int skipped = 0; 
	
	int[] qIds   ;
	
	ArrayList<QuestionData> questionData;
	
	/**
	 * Maps question id to its result; every id in qIds gets an entry in onCreate, and showResults
	 * and addHeader look results up by the id of each loaded question.
	 */
	Hashtable<Integer , QuestionResult> gotResults = new Hashtable<Integer , QuestionResult>();
	int startSection = -1 ;
	int startQuestion = -1 ;
	
	/**
	 * The intent must carry "q_ids". For each id it may carry "got_<id>" with the chosen choice
	 * ids, plus optional "choice_order", "title" and "finish_activity" extras.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_test);
		// maxMemory is in bytes, so this is kilobytes, and an eighth of it becomes the cache
		// budget, e.g. a 64 MB heap gives 65536 / 8 = 8192 KB.
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = memClass / 8;
		// sizeOf returns kilobytes to match that budget, e.g. a 160 x 160 bitmap at 4 bytes per
		// pixel is 102400 bytes, counted as 100.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
		    protected int sizeOf(String key, Bitmap bitmap) {
		        // The cache size will be measured in kilobytes rather than
		        // number of items.
		        return bitmap.getByteCount() / 1024;
		    }			
		};
		
		// The DAO stays open for the activity's life because showResults passes it to
		// QuestionHelper.addOtherDetails; onDestroy closes it.
		mDAO = new DAOHandler(ReviewTestActivity.this);
		mDAO.open();
		// Section names for the headers are looked up in this list by getSectionName.
		mSectionData = mDAO.getDefaultSections(false);
		
		Intent intent = getIntent() ; 
		qIds = intent.getIntArrayExtra("q_ids");
		// Chooses which screen goBack returns to; true when the extra is absent.
		mFinishActivity = intent.getBooleanExtra("finish_activity", true);
	
		mChoiceOrder = intent.getIntegerArrayListExtra("choice_order");
		
		// The DAO takes the ids as strings, so they are converted one by one in the same order.
		String[] questionIds = new String[qIds.length];
		for (int i = 0 ; i < qIds.length ; i ++ ) {
			questionIds[i] = String.valueOf(qIds[i]);
		}
		questionData = mDAO.getQuestionData(questionIds, 0);
		
		// For each id in test order, the matching loaded question gets its 1-based display number.
		// For example, with qIds {17, 5}, question 5 is numbered 2. Its choices flagged "true"
		// (any case) are collected as the correct set.
		for (int i = 0 ; i < qIds.length ;i++ ) {
			ArrayList<Integer> correctChoices = new ArrayList<Integer>();
			for (int j = 0 ;j < questionData.size() ; j++ ) {
				if (questionData.get(j).mId == qIds[i]) {
					questionData.get(j).mDisplayQustionNo = i+1;
					ArrayList<QuestionChoicesData> choices = questionData.get(j).mQuestionChoices;
					for (int x = 0 ;x < choices.size() ; x++ ){
						if (choices.get(x).mIsCorrectChoice.equalsIgnoreCase("true")) {
							correctChoices.add(choices.get(x).mChoiceId) ;
						}
					}
				}
			}
			// The chosen answers come from the extra keyed by "got_" plus the id, e.g. "got_5",
			// and are paired with the correct set in the QuestionResult.
			ArrayList<Integer> theAnswers = intent.getIntegerArrayListExtra("got_" +qIds[i]);
			QuestionResult g = new QuestionResult(qIds[i], correctChoices, theAnswers);
			gotResults.put(qIds[i], g);
		}
	 
		
		TextView title = (TextView) findViewById(R.id.reviewTestTitle);
		String theTitle = intent.getStringExtra("title");
		questionData.get(0).mQuestionChoices.size();
		// Choices are reordered with the given order only when it is present and non-empty;
		// otherwise they keep the order the DAO returned.
		if (mChoiceOrder != null && mChoiceOrder.size() > 0) {
			for (int i = 0 ; i < questionData.size() ; i ++){ 
				questionData.get(i).mQuestionChoices = QuestionHelper.SuffleChoices(questionData.get(i).mQuestionChoices, mChoiceOrder);
			}
		}
		
		if (theTitle != null) {
			title.setText(theTitle);
		}	

		// A title containing "mock" in any case switches on the mock-test pass rules in addHeader.
		addHeader(theTitle != null && theTitle.toLowerCase().contains("mock"));
		
		
		// showResults needs the counters that addHeader has just filled. A section id of 0 makes
		// the first question open a new section.
		mCurrentSectionId = 0;
		showResults(false, SHOW_ALL,true);
	}

	
/**
 * Counts results into got, generalGot, wrong and skipped, then adds a summary block: the pass or
 * fail line with a rounded percentage, the three counts and, for mock tests when
 * GlobalTestModel.nsw is set, the two section scores. The counters are added to and never reset,
 * so a second call would add to the first totals.
 */
public void addHeader(boolean mockTest) {
		
		int paddingNormal = getResources().getDimensionPixelSize(R.dimen.layout_padding);
		int paddingBig = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);
		LinearLayout headerReviewLayout = (LinearLayout) findViewById(R.id.headerReviewLayout);

		// The percentage divides by the number of results, which is one per id in qIds.
		int noQuestions = gotResults.size(); 

		// Any result that is neither CORRECT nor WRONG is counted as skipped.
		for (int i = 0 ; i < questionData.size() ; i ++) {
			int qId = questionData.get(i).mId ;
			QuestionResult result = gotResults.get(qId);
			
			if ( result.questionCorrect() == QuestionResult.CORRECT) {//answered correct
				got ++;
				if (questionData.get(i).mSectionId == 2){
					generalGot ++;
				}
			} else if (result.questionCorrect() == QuestionResult.WRONG) {
				wrong ++;
			} else {
				skipped ++;
			}
		}
		
		// For example, 41 correct of 45 gives 91.11, which the formatter below prints as "91"
		// because it allows no fraction digits.
		float percentCorrect = ((float)got/(float)noQuestions) *100;
		
		LinearLayout descriptionLayout = new LinearLayout(ReviewTestActivity.this);
		descriptionLayout.setPadding(paddingBig, paddingNormal, paddingBig, paddingNormal);
		descriptionLayout.setOrientation(LinearLayout.VERTICAL);
		descriptionLayout.setBackgroundColor(getResources().getColor(R.color.colour_white));
		TextView backDescription = new TextView(ReviewTestActivity.this);
		backDescription.setTextSize(20);
		backDescription.setGravity(Gravity.CENTER);
		backDescription.setPadding(paddingBig, paddingNormal, paddingBig, paddingNormal);
		backDescription.setTextColor(getResources().getColor(R.color.text_colour));
		backDescription.setText("Test Review");
		
		LinearLayout titleLayout = new LinearLayout(ReviewTestActivity.this);
		
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(0);
		
		// Passing is first decided by the percentage against GlobalTestModel.lowerPassMark.
		boolean passed = percentCorrect >= GlobalTestModel.lowerPassMark ;
		// For a mock test with the nsw flag, the percentage result is replaced. The test passes
		// only when both generalGot reaches nswGeneralPassMark and the other correct answers (got
		// minus generalGot) reach nswOtherPassMark.
		if (mockTest && GlobalTestModel.nsw){
			if (generalGot >= GlobalTestModel.nswGeneralPassMark) {
				if ((got-generalGot) >= GlobalTestModel.nswOtherPassMark) {
					passed = true;
				} else {
					passed = false;
				}
			} else{
				passed =false;
			}
		}
		
		// The rounded percentage with a "%" sign is put into the pass or fail string resource.
		String message = "";
		if (passed){
			
			message = String.format( getResources().getString(R.string.test_passed_percent), format.format(percentCorrect) + "%");
		} else {

			message = String.format( getResources().getString(R.string.test_failed_percent), format.format(percentCorrect) + "%");
		} 
		
		TextView aResult = new TextView(ReviewTestActivity.this);
		aResult.setTextSize(15);
		aResult.setGravity(Gravity.CENTER);
		aResult.setPadding(paddingNormal,paddingNormal,paddingNormal,paddingNormal);
		aResult.setTextColor(getResources().getColor(R.color.colour_white));
		
		TextView percent = new TextView(ReviewTestActivity.this);
		percent.setText(message);
		percent.setTextSize(20);
		percent.setPadding(paddingNormal,paddingNormal,paddingNormal,paddingNormal);
		percent.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		percent.setTextColor(getResources().getColor(R.color.colour_blue));
		percent.setGravity(Gravity.CENTER_HORIZONTAL);
		titleLayout.addView(percent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,1));
		
		LinearLayout results = new LinearLayout(ReviewTestActivity.this);
		
		
		String correct = String.format(getResources().getString(R.string.text_test_correct), got);
		 
		TextView theCorrect = new TextView(ReviewTestActivity.this);
		theCorrect.setText(correct);
		theCorrect.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		theCorrect.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		theCorrect.setPadding(paddingNormal,paddingNormal,paddingNormal,paddingNormal);
		theCorrect.setEnabled(false);
		theCorrect.setTextColor(getResources().getColor(R.color.colour_blue));
		theCorrect.setGravity(Gravity.CENTER);
		
		
		
		String wrongStr = String.format(getResources().getString(R.string.text_test_wrong), wrong);
		 
		TextView theWrong = new TextView(ReviewTestActivity.this);
		theWrong.setText(wrongStr);
		theWrong.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		theWrong.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		theWrong.setPadding(paddingNormal,paddingNormal,paddingNormal,paddingNormal);
		theWrong.setEnabled(false);
		theWrong.setTextColor(getResources().getColor(R.color.colour_blue));
		theWrong.setGravity(Gravity.CENTER);
		
		String skippedStr = String.format(getResources().getString(R.string.text_test_skipped), skipped);
		 
		TextView theSkipped = new TextView(ReviewTestActivity.this);
		theSkipped.setText(skippedStr);
		theSkipped.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		theSkipped.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		theSkipped.setPadding(paddingNormal,paddingNormal,paddingNormal,paddingNormal);
		theSkipped.setEnabled(false);
		theSkipped.setTextColor(getResources().getColor(R.color.colour_blue));
		theSkipped.setGravity(Gravity.CENTER);
		
		// The weights 0.33, 0.34 and 0.33 split the row's width across the three counts.
		results.addView(theCorrect,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0.33f));
		results.addView(theWrong,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0.34f));
		results.addView(theSkipped,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0.33f));
		
		
		descriptionLayout.addView(titleLayout,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The general and other scores are shown only under the same condition that applied the
		// mock pass rules.
		if (mockTest && GlobalTestModel.nsw) {
			String mockScore = String.format(getResources().getString(R.string.text_general_score), generalGot);
			TextView theMockScore = new TextView(ReviewTestActivity.this);
			theMockScore.setText(mockScore);
			theMockScore.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			theMockScore.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			theMockScore.setPadding(paddingNormal,paddingNormal,paddingNormal,paddingNormal);
			theMockScore.setEnabled(false);
			theMockScore.setTextColor(getResources().getColor(R.color.colour_blue));
			theMockScore.setGravity(Gravity.CENTER);
			mockScore = String.format(getResources().getString(R.string.text_other_score), (got-generalGot));
			TextView theOtherScore = new TextView(ReviewTestActivity.this);
			theOtherScore.setText(mockScore);
			theOtherScore.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
			theOtherScore.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			theOtherScore.setPadding(paddingNormal,paddingNormal,paddingNormal,paddingNormal);
			theOtherScore.setEnabled(false);
			theOtherScore.setTextColor(getResources().getColor(R.color.colour_blue));
			theOtherScore.setGravity(Gravity.CENTER);
			
			descriptionLayout.addView(theMockScore,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0.5f));
			descriptionLayout.addView(theOtherScore,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0.5f));
		}
		descriptionLayout.addView(results,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerReviewLayout.addView(descriptionLayout,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	
	
	/**
	 * Opens a popup with the review_test menu, hiding the test info item when GlobalTestModel.nsw
	 * is false. Every item click returns true.
	 */
	public void showMenu(View v)
	{
		PopupMenu popup = new PopupMenu(this, v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.review_test, popup.getMenu());
		invalidateOptionsMenu();
		if (!GlobalTestModel.nsw){

			popup.getMenu().findItem(R.id.action_test_info).setVisible(false);
		}
		// The listener is an anonymous class, so the activity is captured in a final local to use
		// as the navigation context.
		final ReviewTestActivity thisActivity = this;
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	        public boolean onMenuItemClick(MenuItem item) {
	        	if (item.getItemId() == R.id.action_home) {
	        		Intent intent = new Intent(thisActivity,MenuActivity.class);
					NavUtils.navigateUpTo(thisActivity, intent);
					return true;
	        	}
	        	else if (item.getItemId() == R.id.action_filter) {
					filters();
					return true;
				} else if (item.getItemId() == R.id.action_test_info) {
					showInfo();
				} 
	        	return true;
	        }
	    });
		
		popup.show();
	}
	/**
	 * Returns the loaded questions in the order of qIds, taking the first question that matches
	 * each id. An id with no loaded question is left out, so the list can be shorter than qIds.
	 */
	public ArrayList<QuestionData> reorderQuestionData() {
		ArrayList<QuestionData> temp = new ArrayList<QuestionData>();
		for (int i = 0; i < qIds.length ;i++ ){
			for (int j = 0; j < questionData.size() ;j++ ){
				QuestionData theQ = questionData.get(j);
				if (qIds[i] == theQ.mId){
					temp.add(theQ);
					break;
				}
			}
		}
		return temp;
	}
	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
	 * nearest whole pixel, e.g. 80 at density 2.0 gives 160.5, then 160.
	 */
	public int getDP(float px) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) ((px * scale) + 0.5f);
	}
	
	/**
	 * Appends the next page with the ordering and filter of the last call, without clearing what
	 * is shown.
	 */
	public void showMore(View v) {
		showResults(mOrderBySection, mFilterResultType, false);
	}
	
	
	/**
	 * Adds up to mPageSize more questions that pass the filter to mainReviewLayout, continuing
	 * from mLooped, or starting over when redraw is true. Each question gets its text, details and
	 * choices, with the chosen choices marked.
	 */
	public void showResults(boolean sectionOrder, int resultType,boolean redraw) {
		int paddingNormal = getResources().getDimensionPixelSize(R.dimen.layout_padding);
		int padding = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);
		int checkBox = getResources().getDimensionPixelSize(R.dimen.layout_radio_check_left_padding);
		int paddingSeparate = getResources().getDimensionPixelSize(R.dimen.layout_margin_separate);
		
		// With section ordering the DAO's order is used as is. Headers are drawn whenever the
		// section id changes from one shown question to the next, so grouping depends on that
		// order.
		ArrayList<QuestionData> theQuestions = questionData;
		
		mOrderBySection = sectionOrder;
		mFilterResultType = resultType;
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainReviewLayout);
		
		if (!sectionOrder) {
			theQuestions = reorderQuestionData();
		}
		
		// A redraw clears the layout's drawables and restarts paging from the first question.
		if (redraw) {

			Application.unbindDrawables(mainLayout);
			
			mLooped = 0 ;
			mFilteredShown =0;
		}
		
		
		// totalFiltered ends as the number of matching questions, capped at the count that may be
		// shown after this page. For example, with got 40, wrong 3, skipped 2 and SHOW_ALL, the
		// first call caps 45 at 30. showMore then allows 60, so it stays 45 and 15 more are shown.
		int filteredToShow = mFilteredShown + mPageSize;
		int totalFiltered = 0;
		
		// Each set flag adds its counter, e.g. SHOW_WRONG | SHOW_SKIPPED gives wrong + skipped.
		if ((resultType & SHOW_CORRECT) != 0) {
			totalFiltered += got;
		}
		
		if ((resultType & SHOW_SKIPPED) != 0) {
			totalFiltered += skipped;
		}
		
		if ((resultType & SHOW_WRONG) != 0) {
			totalFiltered += wrong;
		}
		
		// SHOW_ALL has no bits, so it is handled by equality rather than by the masks above.
		if (resultType == SHOW_ALL) {
			totalFiltered = got + wrong + skipped;
		}
		
		if (filteredToShow <= totalFiltered) {
			totalFiltered = filteredToShow;
		}
		
		// inList starts at the number already shown and counts up to totalFiltered, so it is
		// compared with a running total and not a per-page count.
		int inList = mFilteredShown;
		
		// Scanning stops when enough questions are shown or the list ends. Questions that do not
		// match are passed over without being counted.
		for (int i = mLooped ; inList  < totalFiltered && i < theQuestions.size()   ; i++ ) {
			QuestionData q = theQuestions.get(i);
			int qId = q.mId;
			QuestionResult result = gotResults.get(qId);
			
			
			// A question is kept when its questionCorrect() value shares a bit with resultType,
			// unless the filter is SHOW_ALL.
			if ((result.questionCorrect() & resultType) == 0 && resultType != SHOW_ALL) {
				continue;
			}
			
			// mLooped is moved only past shown questions, so the next page resumes just after the
			// last one shown.
			inList ++; //inList is 1 more from the index
			mLooped = i+1;
			mFilteredShown = inList;
			
			ArrayList<QuestionChoicesData> choices = q.mQuestionChoices ;
			boolean newSection = false;
			// Section headers appear only with section ordering. A header after the first question
			// gets a top margin to separate it from the previous block.
			if (mCurrentSectionId != q.mSectionId && mOrderBySection){
				mCurrentSectionId = q.mSectionId;
				TextView aSectionHeader = new TextView(ReviewTestActivity.this);
				aSectionHeader.setTextColor(getResources().getColor(R.color.colour_white));
				aSectionHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				aSectionHeader.setPadding(padding, paddingNormal, padding, 0);
				aSectionHeader.setGravity(Gravity.CENTER);
				
				
				aSectionHeader.setText(getSectionName(mCurrentSectionId).toUpperCase(Locale.ENGLISH));
				aSectionHeader.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
				aSectionHeader.setBackgroundResource(R.color.colour_blue);
				LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				if (i > 0) {
					params.setMargins(0, paddingSeparate,0, 0);

				}
				mainLayout.addView(aSectionHeader, params);
				newSection = true;
			}
		
			// Views are added in order, so the question text and its details come before the
			// choices block added at the end of this iteration.
			QuestionHelper.addQuestionText(q, mainLayout, newSection,this,false,getSectionName(q.mSectionId));
			
			// The choices container has the border colour, and each choice row below gets a top
			// margin. The gaps show that colour as lines between rows.
			LinearLayout poi = new LinearLayout(ReviewTestActivity.this);
			poi.setOrientation(LinearLayout.VERTICAL);
			poi.setGravity(Gravity.TOP);
			poi.setBackgroundColor(getResources().getColor(R.color.colour_border));
			
			QuestionHelper.addOtherDetails(mDAO, q, mainLayout, true, true,true,this);
			
			
			
			LayoutParams separator = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			separator.setMargins(0, paddingSeparate, 0, 0);
				
			
			// Questions with exactly one allowed answer are shown as radio buttons and all others
			// as check boxes.
			if (q.getNoMultipleChoices() == 1) {
				
				RadioGroup theRadioGroup = new RadioGroup(ReviewTestActivity.this);
				theRadioGroup.setEnabled(false);
				
				
				for (int j =0;j <choices.size() ; j++) {
					QuestionChoicesData qd = choices.get(j);
					
					ArrayList<Integer> gotChoices = result.getGotChoices();
					
					// The drawable is looked up by the name in mImage; getIdentifier returns 0
					// when no drawable has that name.
					final int resId = getResources().getIdentifier(qd.mImage, "drawable",  getPackageName());
					
					CustomRadioButton cc = new CustomRadioButton(ReviewTestActivity.this, qd.mChoice ,resId);
					
					cc.setPadding(checkBox, paddingNormal, padding, paddingNormal);
					cc.setMinimumHeight(getDP(80));
					cc.setBackgroundColor(getResources().getColor(R.color.colour_white));
					// Set when this choice was among the chosen ones; it decides whether the
					// unselected styling below applies.
					boolean theCorrectChoice = false; 
					// A chosen correct choice is checked with a tick and left enabled, while a
					// chosen wrong one is checked with a cross and disabled. Both get the
					// selection background and white text.
					for (int p =0 ; p < gotChoices.size() ;p ++ ) {
						
						if (gotChoices.get(p) == qd.mChoiceId) {
							if (qd.mIsCorrectChoice.equalsIgnoreCase("true"))  {
								cc.setEnabled(true);
								cc.setChecked(true);

								cc.setButtonDrawable(R.drawable.tick);
								cc.setBackgroundColor(getResources().getColor(R.color.colour_bg_selection));
							} else {
								cc.setEnabled(false);
								cc.setButtonDrawable(R.drawable.cross);

								cc.setChecked(true);
								cc.setBackgroundColor(getResources().getColor(R.color.colour_bg_selection));
							}
							cc.setTextColor(getResources().getColor(R.color.colour_white));
							theCorrectChoice = true;
						}  
					}
					// A choice that was not picked stays unchecked and disabled.
					if (!theCorrectChoice) {
						cc.setChecked(false);
						cc.setEnabled(false);
					}
					
					poi.addView(cc,separator);
				} 
			} else {
				// Check-box rows are drawn for every choice and all are disabled at the end, so
				// the review cannot change them.
				for (int j =0;j <choices.size() ; j++) {
					QuestionChoicesData qd = choices.get(j);
					
					ArrayList<Integer> gotChoices = result.getGotChoices();
					
					// The drawable name is the text before the first "." in mChoice, e.g.
					// "abc.def" looks up "abc"; mChoice must contain a "." for substring to
					// succeed.
					final int resId = getResources().getIdentifier(qd.mChoice.substring(0,qd.mChoice.indexOf(".")), "drawable",  getPackageName());
					
					CustomCheckBox cc = new CustomCheckBox(ReviewTestActivity.this, qd.mChoice ,resId);
					cc.setPadding(checkBox, paddingNormal, padding, paddingNormal);
					cc.setMinimumHeight(getDP(80));
					cc.setBackgroundColor(getResources().getColor(R.color.colour_white));
					// A chosen choice gets the selection background and white text, but it is
					// ticked only if it is correct.
					for (int p =0 ; p < gotChoices.size() ;p ++ ){
						if (gotChoices.get(p) == qd.mChoiceId) {
							if (qd.mIsCorrectChoice.equalsIgnoreCase("true")) {
								cc.setChecked(true);
								cc.setBackgroundColor(getResources().getColor(R.color.colour_bg_selection));
							} else {
								cc.setChecked(false);
								cc.setBackgroundColor(getResources().getColor(R.color.colour_bg_selection));
							}
							cc.setTextColor(getResources().getColor(R.color.colour_white));
						}  
					}
					cc.setEnabled(false);
					poi.addView(cc,separator);
				} 
				
			}
			mainLayout.addView(poi, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// When nothing matched on a fresh draw, a no-results message is added; a showMore call
		// adds nothing.
		if (inList == 0 && totalFiltered< theQuestions.size() ) {
			if (redraw) {

				TextView aSectionHeader = new TextView(ReviewTestActivity.this);
				aSectionHeader.setText(R.string.text_no_results);
				aSectionHeader.setGravity(Gravity.CENTER);
				aSectionHeader.setTextColor(getResources().getColor(R.color.colour_white));
				aSectionHeader.setPadding(padding, padding, padding, padding);
				mainLayout.addView(aSectionHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
			}
		}
	}
	
	
	
	
	/**
	 * Shows the filter dialog. Any earlier dialog with the same tag is removed in the same
	 * transaction, and the transaction goes on the back stack.
	 */
	public void filters () {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("FilterQuestionsDialog");
		if (prev != null) {
			ft.remove(prev);
		}
        ft.addToBackStack(null);
        
        ReviewTestFiltersPopup filtersDialog = new ReviewTestFiltersPopup(new FiltersListener() {
			
			@Override
			public void filtersChanged(boolean sectionOrder,int resultType) {
				// A section id of 0 lets the redrawn list open with a header for its first
				// section.
				mCurrentSectionId = 0;
				showResults(sectionOrder, resultType,true);
			}
		});
        filtersDialog.show(ft, "FilterQuestionsDialog");
	}
	
	/**
	 * Finds the section by id with a linear scan and builds "<section text> <id> - <name>". It
	 * returns an empty string when no section matches.
	 */
	public  String getSectionName(int sectionId) {
		
		for (int i = 0 ;i < mSectionData.size() ;i++ ){
			if (sectionId == mSectionData.get(i).mSectionId){
				return getResources().getString(R.string.text_section_str) + " "+ mSectionData.get(i).mSectionId + " - " + mSectionData.get(i).mSectionName;
			}
		}
		return "";
	}

	/**
	 * Returning false means the framework does not display this options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.review_test, menu);
		if (GlobalTestModel.nsw) {

			menu.findItem(R.id.action_tests_info).setVisible(false);
		}
		return false;
	}

	/**
	 * Home finishes this activity before starting MenuActivity, so the review is not left on the
	 * back stack.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_home) {
			Intent intent = new Intent(ReviewTestActivity.this,MenuActivity.class);
			finish();
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	
	public void goToHome(View v){
		Intent intent = new Intent(ReviewTestActivity.this,MenuActivity.class);
		finish();
		startActivity(intent);
	}
	
	/**
	 * Goes up to the finish screen or the tests progress screen, as chosen by the
	 * "finish_activity" extra.
	 */
	public void goBack(View v) {
		if (mFinishActivity) {
			NavUtils.navigateUpTo(ReviewTestActivity.this, new Intent(ReviewTestActivity.this, FinishActivity.class));
		} else {
			NavUtils.navigateUpTo(ReviewTestActivity.this, new Intent(ReviewTestActivity.this, TestsProgressActivity.class));
		}
	}

	/**
	 * The DAO is nulled after closing, so any later destroy pass skips the close.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDAO != null){
			mDAO.close();
			mDAO = null;
		}

		Application.unbindDrawables(findViewById(R.id.reviewTestRoot));
	}

	
	/**
	 * Pager adapter with a fixed page count; each page is a fragment built by
	 * ImageDetailFragment.newInstance from its position.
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
	 * Shows the bitmap for resId in imageView, using the cache when it can. Otherwise it sets a
	 * placeholder drawable that links the view to a new background task, which later sets the
	 * decoded bitmap if the view still points to that task.
	 */
	public void loadBitmap(int resId, ImageView imageView) {
		// Returns false when the view is already loading this resId, so no second task is started.
		if (cancelPotentialWork(resId, imageView)) {
			final String imageKey = String.valueOf(resId);

			Bitmap bitmap = getBitmapFromMemCache(imageKey);
		    if (bitmap != null) {
		        imageView.setImageBitmap(bitmap);
		    } else {
		        // The AsyncDrawable is set before the task runs, so later calls and onPostExecute
		        // can find which task owns the view.
		        final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
		        final AsyncDrawable asyncDrawable =
		                new AsyncDrawable(getResources(), mPlaceHolderBitmap, task);
		        imageView.setImageDrawable(asyncDrawable);
		        task.execute(resId);
		    }
		}
	}
	
	/**
	 * Decodes one drawable resource off the UI thread and caches it; only a weak reference is kept
	 * to the target view.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
	    private final WeakReference<ImageView> imageViewReference;
	    /**
	     * The resource id being decoded; it is set only when doInBackground starts, so it holds 0
	     * before then. cancelPotentialWork compares it with new requests.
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
	        // The decoded size is bounded by 80 scaled by getDP on both sides, and the result goes
	        // into the cache before it is returned.
	        Bitmap b = BitmapLoader.decodeSampledBitmap(getResources(), data, getDP(80), getDP(80));
	        addBitmapToMemoryCache(String.valueOf(params[0]), b);
	        return b;
	    }

	    // Once complete, see if ImageView is still around and set bitmap.
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        // A cancelled task drops its bitmap so it never reaches the view.
	        if (isCancelled()) {
	            bitmap = null;
	        }

	        if (imageViewReference != null && bitmap != null) {
	            final ImageView imageView = imageViewReference.get();
	            final BitmapWorkerTask bitmapWorkerTask =
	                    getBitmapWorkerTask(imageView);
	            // The bitmap is set only if this task is still the one attached to the view, since
	            // the view may since have been given another resource.
	            if (this == bitmapWorkerTask && imageView != null) {
	                imageView.setImageBitmap(bitmap);
	            }
	        }
	    }
	}

	/**
	 * Looks up the task attached to the view. If it is loading the same id it returns false; a
	 * task for another id is cancelled and true is returned, as it is when there is no task.
	 */
	public static boolean cancelPotentialWork(int data, ImageView imageView) {
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

	    if (bitmapWorkerTask != null) {
	        final int bitmapData = bitmapWorkerTask.data;
	        // Both values are resource ids.
	        if (bitmapData == data) {
	            // The same work is already in progress
	            return false;
	        } else {                    
	            // Cancel previous task
	            bitmapWorkerTask.cancel(true);
	        }
	    }
	    // No task associated with the ImageView, or an existing task was
	    // cancelled
	    return true;
	}
	
	/**
	 * Placeholder drawable that also records which task is loading the real bitmap. The task is
	 * held weakly, so the drawable does not keep a finished task alive.
	 */
	class AsyncDrawable extends BitmapDrawable {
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
	 * Returns null for a null view, a view whose drawable is not an AsyncDrawable, or a task that
	 * has been collected.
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
	 * Only the first bitmap stored for a key is kept; a later put with the same key is skipped.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    if (getBitmapFromMemCache(key) == null) {
	        mMemoryCache.put(key, bitmap);
	    }
	}

	/**
	 * LruCache.get also marks the entry as recently used, so it is evicted later.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}
	
	/**
	 * Builds and shows a dialog with a title and an HTML description of the practice and mock pass
	 * rules, replacing any earlier dialog tagged "AboutDialog".
	 */
	public void showInfo () {
		int paddingNormal = getResources().getDimensionPixelSize(R.dimen.layout_padding);
		int padding = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);
		LinearLayout messageLayout = new LinearLayout(ReviewTestActivity.this);
		messageLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView message = new TextView(ReviewTestActivity.this);
		
		message.setTypeface(Typeface.DEFAULT);
		message.setTextColor(getResources().getColor(R.color.colour_blue));
		message.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		message.setPadding(padding, padding, padding, paddingNormal);
		
		// LinkMovementMethod lets links inside the HTML text respond to taps.
		message.setMovementMethod(LinkMovementMethod.getInstance());
        
        // From Android N the one-argument Html.fromHtml is deprecated, so the mode flag is passed
        // there; both branches show the same text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        	message.setText(Html.fromHtml(
        		    "<h3>Practice Tests</h3>" + "Practice Test results are based on a 91% pass mark (41/45). Practice tests are comprised of randomly generated questions depending on user selections."+ "<h3>Mock Tests</h3>"+ "Mock Test results are as close as possible to the real NSW test rules. Therefore there can be different pass mark boundries depending on what the result is for General Knowledge "+"section" + " and the rest of the "+"section" +"s. In a Mock Test you must get at least 12 correct answers in General Knowledge questions and at least 29 correct in the remainder questions. Therefore the pass mark is expected to be between 91% and 98%.", Html.FROM_HTML_MODE_LEGACY));
		} else {
			message.setText(Html.fromHtml(
	        		"<h3>Practice Tests</h3>" + "Practice Test results are based on a 91% pass mark (41/45). Practice tests are comprised of randomly generated questions depending on user selections."+ "<h3>Mock Tests</h3>"+ "Mock Test results are as close as possible to the real NSW test rules. Therefore there can be different pass mark boundries depending on what the result is for General Knowledge "+"section" + " and the rest of the "+"section" +"s. In a Mock Test you must get at least 12 correct answers in General Knowledge questions and at least 29 correct in the remainder questions. Therefore the pass mark is expected to be between 91% and 98%."));
		}
		
        messageLayout.addView(message);
        
        String aTitle =  getResources().getString(R.string.text_test_info);
		
		LinearLayout mainLayout = new LinearLayout(ReviewTestActivity.this); 
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		
		TextView title = new TextView(ReviewTestActivity.this);
		title.setTextColor(getResources().getColor(R.color.colour_blue));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		title.setGravity(Gravity.CENTER);
		title.setText(aTitle);
		title.setPadding(padding, padding, padding, 0);
		// Both button handlers are empty, so the OK button only closes the dialog. The layout
		// passed in is filled with the title and message just below.
		YesNoDialog theDialog = new YesNoDialog(new YesNoListener() {
			public void positivePressed() {
			}

			public void negativePressed() {
			}
		},true, mainLayout);
		theDialog.setPositiveText("OK");
		mainLayout.addView(title, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		mainLayout.addView(messageLayout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// The earlier dialog is removed in the same transaction that shows the new one, so only
		// one stays on screen.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("AboutDialog");
		if (prev != null) {
			ft.remove(prev);
		}
        ft.addToBackStack(null);

        theDialog.show(ft, "AboutDialog");
		

		
	}
}
