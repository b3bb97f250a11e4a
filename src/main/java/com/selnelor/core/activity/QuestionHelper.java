/*
 * Builds the question screens' views and dialogs in code, as static methods that all take the
 * hosting FragmentActivity. addQuestionText draws a blue question header with an optional image.
 * addOtherDetails adds a row of buttons whose clicks open the dialogs built by showCorrect,
 * showExplain and showStatsDialog. Each dialog wraps a view tree in a YesNoDialog with empty
 * handlers and is shown through a fragment transaction that first removes any earlier fragment
 * under the same tag; showCorrect and showStatsDialog share one tag, so opening either replaces
 * the other. GetOrder and SuffleChoices reorder answer choices by a shuffled numbering.
 */
package com.selnelor.core.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.data.GlobalTestModel;
import com.selnelor.core.data.QuestionChoicesData;
import com.selnelor.core.data.QuestionData;
import com.selnelor.core.db.DAOHandler;
import com.selnelor.core.ui.CustomButton;
import com.selnelor.core.ui.CustomLinearLayout;
import com.selnelor.core.ui.CustomRadioButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds no state; every method reads its dimensions, colours and strings from the passed
 * activity's resources on each call.
 */
public class QuestionHelper
{
	/**
	 * Shows a read-only dialog with the question header and every choice. Correct choices are
	 * checked, enabled and highlighted, and the rest are unchecked and disabled. A choice counts
	 * as correct when its mIsCorrectChoice text equals "true" ignoring case, so "TRUE" qualifies
	 * but any other value does not; a null value throws NullPointerException.
	 */
	public static void showCorrect(final QuestionData d, final FragmentActivity thisActivity)
    {
        int padding = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_padding);
        int layoutPaddingEdge = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);
        int layoutMarginSeparate = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_margin_separate);
        int layoutCheckPadding = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_radio_check_left_padding);
        // Root of the dialog, filled top to bottom with the title, the message, the question
        // header and then the choices.
        LinearLayout allContainer = new LinearLayout(thisActivity);
        allContainer.setOrientation(LinearLayout.VERTICAL);

        String text = thisActivity.getResources().getString(R.string.title_correct_answer);
        
        allContainer.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(thisActivity);
        title.setTextColor(thisActivity.getResources().getColor(R.color.colour_blue));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        title.setText(text);
        title.setPadding(layoutPaddingEdge, layoutPaddingEdge, layoutPaddingEdge, 0);
        // Both handlers are empty, so a button press does nothing beyond what YesNoDialog itself
        // does.
        YesNoDialog dialog = new YesNoDialog(new YesNoListener()
        {
            @Override
            public void positivePressed()
            {
            }
            
            @Override
            public void negativePressed()
            {
            }
        }, true, allContainer);
        dialog.setPositiveText("OK");
        
        TextView message = new TextView(thisActivity);
        message.setTextColor(thisActivity.getResources().getColor(R.color.colour_blue));
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setGravity(Gravity.CENTER_VERTICAL);
        message.setTypeface(Typeface.DEFAULT);
        message.setPadding(layoutPaddingEdge,padding,padding,layoutPaddingEdge);
        allContainer.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        allContainer.addView(message, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        ArrayList<QuestionChoicesData> choicesToUse = d.mQuestionChoices;
        final ArrayList<QuestionChoicesData> choices = choicesToUse;
        // answer=true gives the "A:" prefix and smaller text. The "" literal is the same interned
        // string that addQuestionText compares against, so no section line is added.
        addQuestionText(d, allContainer, false, thisActivity, true, "");
        LinearLayout baseContainer = new LinearLayout(thisActivity);
        
        baseContainer.setOrientation(LinearLayout.VERTICAL);
        baseContainer.setGravity(Gravity.TOP);
        baseContainer.setBackgroundColor(thisActivity.getResources().getColor(R.color.colour_border));
        // Sized to hold every choice, but only filled in the multiple-answer branch; in the
        // single-answer branch its slots stay null.
        CheckBox[] checkOptions = new CheckBox[choices.size()];
        
        RadioGroup radioGroup = new RadioGroup(thisActivity);
        radioGroup.setBackgroundResource(R.color.colour_border);
        radioGroup.setWeightSum(3);
		RadioGroup.LayoutParams lpRadio = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		
		// One LayoutParams object is reused for every radio button, so each gets the same top
		// margin and the group's border colour shows in the gaps.
		lpRadio.topMargin = layoutMarginSeparate;

            for(int i = 0; i < choices.size(); i++)
            {
            	// A value of exactly 1 turns the choices into radio buttons inside radioGroup. Any
            	// other value, including 0, uses check boxes added straight to baseContainer.
            	if(d.getNoMultipleChoices() == 1)
            	{
            		QuestionChoicesData q = choices.get(i);
            		// getIdentifier returns 0 when q.mImage names no drawable, and
            		// CustomRadioButton receives that 0 as is.
            		int drawableResourceId = thisActivity.getResources().getIdentifier(q.mImage, "drawable", thisActivity.getPackageName());
            		CustomRadioButton radioOption = new CustomRadioButton(thisActivity, q.mChoice, drawableResourceId);
                    radioOption.setPadding(layoutPaddingEdge,padding,layoutPaddingEdge,padding);
                    radioOption.setTypeface(Typeface.DEFAULT);
                    radioOption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    // Replaces the padding set just above, so the left padding ends up as
                    // layout_radio_check_left_padding.
                    radioOption.setPadding(layoutCheckPadding,padding,layoutPaddingEdge,padding);
                    radioOption.setBackgroundColor(thisActivity.getResources().getColor(R.color.colour_white));
                    if(q.mIsCorrectChoice.equalsIgnoreCase("true"))
    				{
    					radioOption.setEnabled(true);
    					radioOption.setBackgroundColor(thisActivity.getResources().getColor (R.color.colour_bg_selection));
    					radioOption.setChecked(true);
    					radioOption.setTextColor(thisActivity.getResources().getColor (R.color.colour_white));
    				}
    				else
    				{
    					radioOption.setEnabled(false);
    					radioOption.setChecked(false);
    				}
                    radioGroup.addView(radioOption, lpRadio);
            	}
            	else
            	{
            		QuestionChoicesData q = choices.get(i);
            		checkOptions[i] = new CheckBox(thisActivity);
            		checkOptions[i].setTypeface(Typeface.DEFAULT);
            		checkOptions[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            		checkOptions[i].setText(q.mChoice);
            		checkOptions[i].setPadding(layoutCheckPadding, padding, layoutPaddingEdge, padding);
            		if(q.mIsCorrectChoice.equalsIgnoreCase("true")){
            			checkOptions[i].setEnabled(true);
            			checkOptions[i].setBackgroundColor(thisActivity.getResources().getColor(R.color.colour_bg_selection));
            			checkOptions[i].setChecked(true);
            			checkOptions[i].setTextColor(thisActivity.getResources().getColor(R.color.colour_white));
            		}
            		else{
            			checkOptions[i].setEnabled(false);
            			checkOptions[i].setChecked(false);
            		}
            		
            		baseContainer.addView(checkOptions[i], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            	}
            }
        // Added in both modes; with check boxes the group has no children.
        baseContainer.addView(radioGroup);
        allContainer.addView(baseContainer);
        // Fills the text_wrong_answers format with singular or plural words: one expected answer
        // gives "choice" and "is", otherwise " choices" and "are".
        message.setText(String.format(thisActivity.getResources().getString(R.string.text_wrong_answers), (d.getNoMultipleChoices()==1?"choice":" choices"), (d.getNoMultipleChoices()==1?"is":"are")));
        FragmentTransaction ft = thisActivity.getSupportFragmentManager().beginTransaction();
        // Removing any earlier fragment under this tag in the same transaction leaves at most one
        // such dialog. addToBackStack lets Back pop it, and show(ft, tag) commits the transaction.
        Fragment prev = thisActivity.getSupportFragmentManager().findFragmentByTag("FeedbackWarnDialog");
        if(prev != null)
        {
        	ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, "FeedbackWarnDialog");
	}
	
	/**
	 * Shows a dialog summarising the given right and wrong counts, or a no-statistics message when
	 * their sum is zero or less.
	 */
	public static void showStatsDialog(final DAOHandler dao, final FragmentActivity thisActivity, int correct, int wrong)
	{
		int padding = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_padding);
		int layoutPaddingEdge = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);
		
		LinearLayout messageLayout = new LinearLayout(thisActivity);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        
        int totalAttempt = correct + wrong;
        
        TextView title = new TextView(thisActivity);
        title.setTypeface(Typeface.DEFAULT);
		title.setTextColor(thisActivity.getResources().getColor(R.color.colour_blue));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setPadding(layoutPaddingEdge,layoutPaddingEdge,layoutPaddingEdge,padding);
		messageLayout.addView(title);
    	// Example: correct=2 and wrong=1 give totalAttempt 3, the word "tests:", the plural
    	// correct string and the singular wrong string. Only a total of exactly 1 picks "test:",
    	// because this branch already excludes 0.
    	if(totalAttempt > 0)
    	{
    		title.setText(String.format(thisActivity.getResources().getString(R.string.attempt_stats),totalAttempt,(totalAttempt <= 1 && totalAttempt != 0?"test:":"tests:")));

			TextView correctView = new TextView(thisActivity);
        	correctView.setEnabled(false);
	        if(correct == 1)
	        	correctView.setText(String.format(thisActivity.getResources().getString(R.string.text_correct_count),correct));
	        else
	        	correctView.setText(String.format(thisActivity.getResources().getString(R.string.text_correct_counts),correct));
			correctView.setTextColor(thisActivity.getResources().getColor(R.color.colour_blue));
			correctView.setTypeface(Typeface.DEFAULT);
			correctView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			correctView.setPadding(layoutPaddingEdge,padding, layoutPaddingEdge, padding);
	        messageLayout.addView(correctView);
			
	        TextView wrongView = new TextView(thisActivity);
	        wrongView.setTypeface(Typeface.DEFAULT);
	        wrongView.setEnabled(false);
	        if(wrong == 1)
	        	wrongView.setText(String.format(thisActivity.getResources().getString(R.string.text_wrong_count),wrong));
	        else
	        	wrongView.setText(String.format(thisActivity.getResources().getString(R.string.text_wrong_counts),wrong));
			wrongView.setTextColor(thisActivity.getResources().getColor(R.color.colour_blue));
			wrongView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			wrongView.setPadding(layoutPaddingEdge,padding, layoutPaddingEdge, padding);
	        messageLayout.addView(wrongView);
    	}
    	else
    	{
    		// Only the title line is shown; the count views are never created in this case.
    		title.setText(R.string.text_no_stats_message);
    	}
    	String text = thisActivity.getResources().getString(R.string.title_question_stats);
        LinearLayout container = new LinearLayout(thisActivity);
        container.setOrientation(LinearLayout.VERTICAL);
        
        TextView stats = new TextView(thisActivity);
        stats.setTextColor(thisActivity.getResources().getColor(R.color.colour_blue));
        stats.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        stats.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        stats.setGravity(Gravity.CENTER);
        stats.setText(text);
        stats.setPadding(layoutPaddingEdge,layoutPaddingEdge, layoutPaddingEdge,0);
        YesNoDialog dialog = new YesNoDialog(new YesNoListener()
        {
            @Override
            public void positivePressed()
            {
            }

            @Override
            public void negativePressed()
            {
            }
        }, true, container);
        dialog.setPositiveText("OK");
        container.addView(stats, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(messageLayout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		FragmentTransaction ft = thisActivity.getSupportFragmentManager().beginTransaction();
        // Uses the same tag as showCorrect, so this dialog replaces an open answer dialog and the
        // other way round.
        Fragment prev = thisActivity.getSupportFragmentManager().findFragmentByTag("FeedbackWarnDialog");
        if(prev != null)
        {
        	ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, "FeedbackWarnDialog");
	}
	
	/**
	 * Appends one header block for q to baseContainer: a large "Q:" or "A:" label beside the
	 * numbered question and an optional section line, with the question's drawable below when one
	 * exists. first drops the top margin so the first block sits flush. answer selects the answer
	 * prefix and smaller fonts. A non-empty section must contain "-", or substring(-1, ...) throws
	 * StringIndexOutOfBoundsException.
	 */
	public static void addQuestionText(QuestionData q,
			LinearLayout baseContainer, boolean first,
			final FragmentActivity thisActivity, boolean answer, String section) {
		int padding = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_padding);
        int layoutPadding = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);
        int layoutMarginSeparate = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_margin_separate);
        int imageHeight = thisActivity.getResources().getDimensionPixelSize(R.dimen.q_image_height);
        
        // col1Base is the horizontal row of label and text. col1 is the vertical block that stacks
        // that row over the image, and col1 is what gets added to baseContainer.
        CustomLinearLayout col1Base = new CustomLinearLayout(thisActivity, null);
        col1Base.setOrientation(LinearLayout.HORIZONTAL);
        col1Base.setGravity(Gravity.TOP);
        col1Base.setBackgroundResource(R.color.colour_blue);
        
        CustomLinearLayout col1 = new CustomLinearLayout(thisActivity, null);
        col1.setPadding(layoutPadding, padding, layoutPadding, padding);
        col1.setOrientation(LinearLayout.VERTICAL);
        col1.setGravity(Gravity.CENTER_VERTICAL);
        col1.setBackgroundResource(R.color.colour_blue);

        CustomLinearLayout col1detail = new CustomLinearLayout(thisActivity, null);
        
        col1detail.setOrientation(LinearLayout.VERTICAL);
        col1detail.setGravity(Gravity.LEFT);
        col1detail.setBackgroundResource(R.color.colour_blue);

        TextView Q = new TextView(thisActivity);
        Q.setText((answer?"A:":"Q:"));
        Q.setTextColor(thisActivity.getResources().getColor(R.color.colour_white));
        Q.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
        Q.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        Q.setPadding(padding,0,padding,0);
        col1Base.addView(Q, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        TextView question = new TextView(thisActivity);
		// For example, number 4 and question "Stop?" give "4. Stop?".
		question.setText(q.mDisplayQustionNo+". "+q.mQuestion);
		question.setTextColor(thisActivity.getResources().getColor(R.color.colour_white));
		question.setTextSize(TypedValue.COMPLEX_UNIT_SP, (answer?14:17));
		question.setGravity(Gravity.CENTER_VERTICAL);
		question.setTypeface(Typeface.DEFAULT);
		question.setPadding(padding,padding,padding,padding);
        
        col1detail.addView(question,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if(section != "")
        {
        	TextView refSection = new TextView(thisActivity);
        	// Keeps the text from the first "-" onward and then strips every "- ", so "Part 2 -
        	// Signs" becomes "Signs".
        	refSection.setText(section.substring(section.indexOf("-"),section.length()).replace("- ", ""));
        	refSection.setTypeface(Typeface.DEFAULT);
        	// With no unit given, setTextSize takes the value in sp.
        	refSection.setTextSize((answer?10:12));
        	refSection.setTextColor(thisActivity.getResources().getColor(R.color.colour_white));
        	col1detail.addView(refSection, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        col1Base.addView(col1detail, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// getIdentifier returns 0 when q.mImage names no drawable in this package, which selects
		// the text-only branch.
		int drawableResourceId = thisActivity.getResources().getIdentifier(q.mImage, "drawable", thisActivity.getPackageName());
		if(drawableResourceId > 0)
		{
			LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Only blocks after the first get a top margin that separates them from what is above.
			if(!first)
			{
				lp.topMargin=layoutMarginSeparate;
			}
			col1.addView(col1Base,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			LinearLayout col2 = new LinearLayout(thisActivity);
	        col2.setGravity(Gravity.CENTER);
	        col2.setBackgroundResource(R.color.colour_blue);
	        
	        ImageView image = new ImageView(thisActivity);
	        // Only TestActivity and ReviewTestActivity provide loadBitmap. For any other activity
	        // the ImageView stays empty but still takes imageHeight.
	        if(thisActivity instanceof TestActivity)
	        	((TestActivity)thisActivity).loadBitmap(drawableResourceId, image);
	        else if (thisActivity instanceof ReviewTestActivity)
	        	((ReviewTestActivity)thisActivity).loadBitmap(drawableResourceId, image);
	        image.setPadding(layoutPadding,padding,layoutPadding,padding);
			col2.addView(image,ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
			col1.addView(col2,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			baseContainer.addView(col1, lp);
		}
		else
		{
			// Same block as the image branch, minus the image row.
			col1.addView(col1Base,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if(!first)
			{
				lp2.topMargin=layoutMarginSeparate;
			}
			baseContainer.addView(col1, lp2);
		}
	}

	/**
	 * Shows feedbackText, parsed as HTML, in a dialog under the explanation title, and makes its
	 * links clickable through LinkMovementMethod. Its own "ExplainDialog" tag means it does not
	 * replace an open answer or statistics dialog.
	 */
	public static void showExplain(final FragmentActivity thisActivity,
			String feedbackText)
    {
		int padding = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_padding);
		int paddingEdge = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);
		
		LinearLayout messageLayout = new LinearLayout(thisActivity);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        
		TextView message = new TextView(thisActivity);
        message.setTypeface(Typeface.DEFAULT);
        message.setTextColor(thisActivity.getResources().getColor(R.color.colour_blue));
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        message.setPadding(paddingEdge,paddingEdge, paddingEdge, padding);
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // From API 24 the flags overload is used; FROM_HTML_MODE_LEGACY keeps the same parsing as
        // the one-argument form used on older versions.
        if (Build.VERSION.SDK_INT >= 24) {
        	message.setText(Html.fromHtml(feedbackText, Html.FROM_HTML_MODE_LEGACY));
        }
        else
        {
        	message.setText(Html.fromHtml(feedbackText));
        }
        messageLayout.addView(message);
		
    	String text = thisActivity.getResources().getString(R.string.title_explanation);
        LinearLayout container = new LinearLayout(thisActivity);
        container.setOrientation(LinearLayout.VERTICAL);
        
        TextView title = new TextView(thisActivity);
        title.setTextColor(thisActivity.getResources().getColor(R.color.colour_blue));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        title.setText(text);
        title.setPadding(paddingEdge,paddingEdge, paddingEdge,0);
        YesNoDialog dialog = new YesNoDialog(new YesNoListener()
        {
            @Override
            public void positivePressed()
            {
            }

            @Override
            public void negativePressed()
            {
            }
        }, true, container);
        dialog.setPositiveText("OK");
        container.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(messageLayout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		FragmentTransaction ft = thisActivity.getSupportFragmentManager().beginTransaction();
        Fragment prev = thisActivity.getSupportFragmentManager().findFragmentByTag("ExplainDialog");
        if(prev != null)
        {
        	ft.remove(prev);
        }
        ft.addToBackStack(null);
        dialog.show(ft, "ExplainDialog");
    }

	/**
	 * Appends a row of equal-width buttons under a question: explain, show answer and statistics,
	 * each switched on by its flag. The row is only appended when at least one flag is true. Each
	 * button captures qData and thisActivity and opens its dialog on click.
	 */
	public static void addOtherDetails(final DAOHandler dao,
			final QuestionData qData, LinearLayout baseContainer,
			boolean explainButton, boolean statsButton, boolean showAnswer,
			final FragmentActivity thisActivity) {
		int padding = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_padding);
        int layoutMarginSeparate = thisActivity.getResources().getDimensionPixelSize(R.dimen.layout_margin_separate);
        
        LinearLayout col1Base = new LinearLayout(thisActivity);
        col1Base.setOrientation(LinearLayout.HORIZONTAL);
        col1Base.setBackgroundResource(R.color.colour_border);

        LayoutParams lp = null;
        // GlobalTestModel.nsw hides the explain button even when explainButton is true.
        if(explainButton && !GlobalTestModel.nsw)
        {
        	// Width 0 with weight 1 splits the row evenly among the buttons present.
        	lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
	        CustomButton showAns = new CustomButton(thisActivity);
	        showAns.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	QuestionHelper.showExplain(thisActivity, qData.mFeedback);
	            }
	        });
	        showAns.setCustomText(thisActivity.getResources().getString(R.string.explain));
	        showAns.setPadding(padding,padding,padding,padding);
	        showAns.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
	        showAns.setTextSize(15);
	        showAns.setGravity(Gravity.CENTER);
	        col1Base.addView(showAns, lp);
        }
        
        if(showAnswer)
        {
	        lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
	        // The margins separate this button from its neighbours; the left margin depends only
	        // on the explainButton flag.
	        if(statsButton)
	        	lp.rightMargin = layoutMarginSeparate;
	        if(explainButton)
	        	lp.leftMargin = layoutMarginSeparate;
	        CustomButton showAns = new CustomButton(thisActivity);
	        showAns.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	QuestionHelper.showCorrect(qData, thisActivity);
	            }
	        });
	        showAns.setCustomText(thisActivity.getResources().getString(R.string.show_answer));
	        showAns.setPadding(padding,padding,padding,padding);
	        showAns.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
	        showAns.setTextSize(15);
	        showAns.setGravity(Gravity.CENTER);
	        col1Base.addView(showAns, lp);
        }
        
        if(statsButton)
        {
        	// The counts are read from dao when the row is built, so the label and the dialog keep
        	// showing these values until the row is rebuilt.
        	final int correct = dao.getCountStats("correct_count", qData.mId);
            final int wrong = dao.getCountStats("wrong_count", qData.mId);
	        CustomButton showStats = new CustomButton(thisActivity);
	        showStats.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                showStatsDialog(dao, thisActivity, correct, wrong);
	            }
	        });
	        // show_stats is formatted with the total; for example, 3 correct and 2 wrong show 5.
	        showStats.setCustomText(String.format(thisActivity.getResources().getString(R.string.show_stats),(correct + wrong)));
	        showStats.setPadding(padding,padding,padding,padding);
	        showStats.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
	        showStats.setTextSize(15);
	        showStats.setGravity(Gravity.CENTER);
	        col1Base.addView(showStats, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        }
        
        // A row with no buttons is never attached.
        if(showAnswer || statsButton || explainButton)
        {
	        LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        lp2.topMargin=layoutMarginSeparate;
	        baseContainer.addView(col1Base, lp2);
        }
	}
	
	/**
	 * Returns a new list of choices ordered by their paired order value, smallest first. Example:
	 * choices A, B, C with order 3, 1, 2 map as 3→A, 1→B, 2→C, and sorting the keys to 1, 2, 3
	 * gives B, C, A. order needs at least choices.size() entries or get throws
	 * IndexOutOfBoundsException. A repeated order value keeps only the later choice, which
	 * shortens the result, and a null choice or key makes Hashtable.put throw
	 * NullPointerException.
	 */
	public static ArrayList<QuestionChoicesData> SuffleChoices(ArrayList<QuestionChoicesData> choices, ArrayList<Integer> order)
	{
		Hashtable<Integer,QuestionChoicesData> ht = new Hashtable<Integer, QuestionChoicesData>();
		for(int i = 0; i < choices.size(); i++)
		{
			ht.put(order.get(i), choices.get(i));
		}
		// Hashtable keys come out in no fixed order, so they are sorted to make the result follow
		// the order values.
		List<Integer> keys = Collections.list(ht.keys());
		Collections.sort(keys);
		ArrayList<QuestionChoicesData> retChoices = new ArrayList<QuestionChoicesData>();
		for(int i = 0; i < keys.size(); i++)
		{
			retChoices.add(ht.get(keys.get(i)));
		}
		
		return retChoices;
	}
	
	/**
	 * Returns the numbers 1 to size in random order; for example, size 3 may give 2, 3, 1. The
	 * values are distinct, so passing them as SuffleChoices' order drops no choice. A size of zero
	 * or less gives an empty list.
	 */
	public static ArrayList<Integer> GetOrder(int size)
	{
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		if(size > 0)
		{
			for(int i = 0; i < size; i++)
			{
				// numbers.size()+1 equals i+1 here, so the values run from 1 to size.
				numbers.add(numbers.size()+1);
			}
			// Collections.shuffle uses a new default random source, so each call can give a
			// different order.
			Collections.shuffle(numbers);
		}
		return numbers;
	}
}
