/*
 * Builds a progress screen from database counts for each default section. Each section starts as a
 * collapsed summary card showing its done percentage, and the user can swap it for an expanded
 * card. The expanded card holds four labelled proportion bars (correct, wrong every time,
 * occasionally wrong, not done) and a button that shows or hides a pie chart. All building happens
 * once, on the first window-focus callback, because bar widths depend on the laid-out width of the
 * main layout; the DAO opened there also marks that the build has run, and onDestroy closes it. A
 * popup menu leads home or to a reset confirmation whose positive answer restarts this activity so
 * every count is read again; the static expand and collapse helpers and the inner DropDownAnim
 * class animate a view's height.
 */
package com.selnelor.core.activity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selnelor.core.R;
import com.selnelor.core.data.SectionData;
import com.selnelor.core.db.DAOHandler;
import com.selnelor.core.ui.CustomButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Extends the support FragmentActivity so the reset dialogs can be shown through
 * getSupportFragmentManager.
 */
public class SectionProgressActivity extends FragmentActivity {

	/**
	 * Database handle, null until the first focus change. Being non-null is what stops
	 * onWindowFocusChanged from building the panels a second time; onDestroy closes it and sets it
	 * back to null.
	 */
	DAOHandler mDAO;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only inflates the layout here; the panels are added later because the main layout has no
		// width until it has been laid out.
		setContentView(R.layout.activity_section_progress);		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// Focus changes recur, for example after a dialog or on returning from another screen, so
		// the build runs only on the first call for this activity instance and later calls return
		// at once.
		if(mDAO!=null)
		{
			return;
		}

		mDAO = new DAOHandler(this);
		// Every count query in the loop below needs this handle to be open.
		mDAO.open();
        int mainPanelMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_separate);
        int sectionBarTopMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_section_bar_top);
        int sectionBarBottomMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_section_bar_bottom);
        int buttonGap = getResources().getDimensionPixelSize(R.dimen.layout_marging_button_gap);
        int pieChartHeight = getResources().getDimensionPixelSize(R.dimen.pie_chart_height);

		// Each section in this list becomes one child of mainLayout, in the same order, and the
		// expand and collapse click handlers rely on that order.
		ArrayList<SectionData> sectionsList = mDAO.getDefaultSections(false);

		int layoutPadding = getResources().getDimensionPixelSize(R.dimen.layout_padding);
		int labelPadding = getResources().getDimensionPixelSize(R.dimen.layout_padding_label);
		int layoutPaddingEdge = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);
		int layoutPaddingPanelsSide = getResources().getDimensionPixelSize(R.dimen.layout_padding_panels_side);

        int sectionBarOutlineOffset = getResources().getDimensionPixelSize(R.dimen.section_progress_bar_outline);
        int sectionBarHeight = getResources().getDimensionPixelSize(R.dimen.section_bar_height);



		final LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainSectionProgressLayout);
		// Animates the child removal and insertion that the expand and collapse handlers perform.
		mainLayout.setLayoutTransition(new LayoutTransition());

        // Subtracts the horizontal insets around a bar from the layout width: the main layout's
        // right padding, the panel side padding and the bar outline, each counted twice. For
        // example, 16px padding, 24px panel padding and a 2px outline give extra = 32 + 48 + 4 =
        // 84, so a 1080px layout yields barWidth = 996.
        int barWidthExtra = mainLayout.getPaddingRight() * 2 + layoutPaddingPanelsSide * 2 + sectionBarOutlineOffset * 2;
        // getWidth is only meaningful after layout has happened, which is why this code runs in
        // the focus callback and not in onCreate.
        final int barWidth = mainLayout.getWidth()-barWidthExtra;

		for(int i=0; i < sectionsList.size(); i++)
		{
			// Final copy of the loop index so the click listeners below know which child of
			// mainLayout to replace.
			final int sectionIndex = i;
			LinearLayout.LayoutParams panelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Spacing goes only between panels, so the first panel has no top margin. The same
            // params are reused whenever a panel is swapped, so the spacing stays the same.
            panelLayoutParams.topMargin = sectionIndex == 0 ? 0 : mainPanelMargin;

			SectionData sectionData = sectionsList.get(sectionIndex);
			int sectionQuestionCount = mDAO.getSectionQuestionsCount(sectionData.mSectionId);
			// The summary card needs only this count and the total, since the done count is
			// derived as total minus not done.
			int notDoneQuestionCount = mDAO.getNotDoneQuestionsSectionStats(sectionData.mSectionId);
			
			// Formats whole-number percentages in the device's default locale. For example, 7 of 9
			// done gives 77.77…, which formats as 78, so the label reads "78% done".
			NumberFormat percentFormat = NumberFormat.getInstance();
			percentFormat.setMinimumFractionDigits(0);
			percentFormat.setMaximumFractionDigits(0);

            int doneCount = sectionQuestionCount-notDoneQuestionCount;
			// The float cast keeps the ratio fractional; plain integer division would turn every
			// partly done section into 0%.
			String donePercent = percentFormat.format((doneCount/(float)sectionQuestionCount)*100)+"% done";
            
            // Collapsed summary card with a title row above a done-percentage row; mainLayout
            // shows this card first.
            LinearLayout overviewPanel = new LinearLayout(this);
            overviewPanel.setBackgroundResource(R.color.colour_white);
            // Uses the same padding as the expanded card, so swapping one for the other keeps the
            // content aligned.
            overviewPanel.setPadding(layoutPaddingPanelsSide, layoutPaddingEdge, layoutPaddingPanelsSide, layoutPaddingEdge);
            overviewPanel.setOrientation(LinearLayout.VERTICAL);
            
            LinearLayout titleLayout = new LinearLayout(this);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            titleLayout.setGravity(Gravity.LEFT | Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL | Gravity.FILL_VERTICAL);
            
            LinearLayout statsOverviewTitle = new LinearLayout(this);
            statsOverviewTitle.setOrientation(LinearLayout.HORIZONTAL);

            
            TextView statsOverviewSection = new TextView(this);
            statsOverviewSection.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
            statsOverviewSection.setText(sectionData.getFullString().toUpperCase(Locale.ENGLISH));
            statsOverviewSection.setTextSize(15);
            statsOverviewSection.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            statsOverviewSection.setTextColor(getResources().getColor(R.color.colour_blue));
            statsOverviewSection.setGravity(Gravity.LEFT);

            // Weights 3.2 and 0.8 split the title row 80/20 between the section name and the
            // expand glyph.
            titleLayout.addView(statsOverviewSection, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.2f));


            // Expanded card, built now but not attached; it takes overviewPanel's place in
            // mainLayout when the expand glyph is tapped.
            final LinearLayout sectionPanel = new LinearLayout(this);
            sectionPanel.setOrientation(LinearLayout.VERTICAL);
            sectionPanel.setPadding(layoutPaddingPanelsSide, layoutPaddingEdge, layoutPaddingPanelsSide, layoutPaddingEdge);
            sectionPanel.setBackgroundResource(R.color.colour_bg_selection);
            LinearLayout sectionTitleLayout = new LinearLayout(this);
            sectionTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
            // A weight sum of 4 matches the 3.2 and 0.8 weights given to the title and the
            // collapse glyph below.
            sectionTitleLayout.setWeightSum(4);

            TextView sectionTitleTextView = new TextView(this);
            sectionTitleTextView.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
            sectionTitleTextView.setText(sectionData.getFullString().toUpperCase(Locale.ENGLISH));
            sectionTitleTextView.setTextColor(getResources().getColor(R.color.colour_white));
            sectionTitleTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            sectionTitleTextView.setTextSize(15);

            final LinearLayout sectionChartLayout =  new LinearLayout(this);
            sectionChartLayout.setOrientation(LinearLayout.VERTICAL);
            sectionChartLayout.setBackgroundResource(R.color.colour_bg_selection);

            // Button that toggles the pie chart inside the expanded card; it starts in the show
            // state because the chart is not attached yet.
            final CustomButton rsCustomButton = new CustomButton(this);
            rsCustomButton.setCustomText(R.string.text_show_chart);
            rsCustomButton.setTextSize(15);
            rsCustomButton.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            
            TextView sectionTitleStartTextView = new TextView(this);
            sectionTitleStartTextView.setText(R.string.text_expand_more);
            sectionTitleStartTextView.setTextSize(25);
            sectionTitleStartTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            sectionTitleStartTextView.setTextColor(getResources().getColor(R.color.colour_button_pressed));
            sectionTitleStartTextView.setGravity(Gravity.RIGHT);
            sectionTitleStartTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the summary card and inserts the expanded card at the same index, so
                    // the other sections keep their order. This works because child i of
                    // mainLayout is section i's panel in whichever form it is shown.
                    mainLayout.removeViewAt(sectionIndex);
                    mainLayout.addView(sectionPanel, sectionIndex, panelLayoutParams);
                }
            });

            // Only the glyph carries the click listener, so tapping elsewhere on the card does
            // nothing.
            titleLayout.addView(sectionTitleStartTextView,  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));

            
            TextView donePercentTextView = new TextView(this);
            donePercentTextView.setText(donePercent.toUpperCase(Locale.ENGLISH));
            donePercentTextView.setTextSize(13);
            donePercentTextView.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
            donePercentTextView.setTypeface(Typeface.DEFAULT_BOLD);
            donePercentTextView.setTextSize(12);
            donePercentTextView.setTextColor(getResources().getColor(R.color.colour_blue));
            donePercentTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            

            statsOverviewTitle.addView(donePercentTextView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3f));

            
            overviewPanel.addView(titleLayout,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            overviewPanel.addView(statsOverviewTitle,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Drop down list
            
            TextView statsTitleTextView = new TextView(this);
            statsTitleTextView.setText(donePercent);
            statsTitleTextView.setTextColor(Color.BLACK);
            statsTitleTextView.setTextSize(13);

            sectionTitleLayout.addView(sectionTitleTextView,  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.2f));
            
            TextView sectionTitleCloseTextView = new TextView(this);
            sectionTitleCloseTextView.setText(R.string.text_expand_less);
            sectionTitleCloseTextView.setTextSize(25);
            sectionTitleCloseTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            sectionTitleCloseTextView.setTextColor(getResources().getColor(R.color.colour_white));
            sectionTitleCloseTextView.setGravity(Gravity.RIGHT | Gravity.TOP);
            sectionTitleCloseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reverse swap: puts the summary card back into this section's slot with the
                    // same layout params.
                    mainLayout.removeViewAt(sectionIndex);
                    mainLayout.addView(overviewPanel, sectionIndex, panelLayoutParams);
                }
            });

            sectionTitleLayout.addView(sectionTitleCloseTextView,  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));
            
            
            final LinearLayout statslayout = new LinearLayout(this);
            statslayout.setOrientation(LinearLayout.VERTICAL);
            
            LinearLayout.LayoutParams barLayoutLayletParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
            LinearLayout.LayoutParams barLayoutLayletParamsNoMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2f);
            LinearLayout.LayoutParams pieChartButtonLayletParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            
            barLayoutLayletParamsNoMargin.topMargin = sectionBarTopMargin;
            barLayoutLayletParamsNoMargin.bottomMargin = sectionBarBottomMargin;
            
            // These three counts, together with the not-done count, make the four categories shown
            // by the bars and the pie chart.
            int correctQuestionCount = mDAO.getCorrectQuestionsSectionsStats(sectionData.mSectionId);
            int wrongEveryTimeQuestionsCount = mDAO.getWrongEveryTimeQuestionsSectionsStats(sectionData.mSectionId);
            int occasionallyWrongQuestionsCount = mDAO.getOccaisionllyWrongQuestionsSectionsStats(sectionData.mSectionId);
            
            LinearLayout correctLayoutText = new LinearLayout(this);
            correctLayoutText.setOrientation(LinearLayout.HORIZONTAL);
            
            String correctString = getResources().getString(R.string.text_correct);
            TextView correctText = new TextView(this);
            // The label is the resource text followed by the rounded percent and the raw fraction;
            // 12 of 40 gives "30% (12/40)".
            correctText.setText(correctString+" "+percentFormat.format(correctQuestionCount/(float)sectionQuestionCount*100)+"% ("+correctQuestionCount+"/"+sectionQuestionCount+")");
            correctText.setTextColor(getResources().getColor(R.color.colour_white));
            correctText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            correctText.setPadding(0, labelPadding, 0, labelPadding);
            correctText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            
            TextView correctBar = new TextView(this);
            correctBar.setBackgroundColor(getResources().getColor(R.color.colour_button_pressed));
            
            // Width of the filled part of the bar in pixels, as a share of barWidth. For example,
            // 30 of 40 with barWidth 996 gives round(0.75 × 996) = 747, and the
            // background-coloured extra segment later takes the remaining 249, so the two segments
            // together fill barWidth.
            int correctBarWidth = Math.round((correctQuestionCount/(float)sectionQuestionCount)*barWidth);
            TextView correctPreviewBarExtra = new TextView(this);
            correctPreviewBarExtra.setBackgroundColor(getResources().getColor(R.color.colour_bg_selection));
            
            LinearLayout wrongEveryTimeLayoutText = new LinearLayout(this);
            final TextView wrongEveryTimeBar = new TextView(this);
            LinearLayout wrongEveryTimePreviewBar = new LinearLayout(this);
            wrongEveryTimeBar.setBackgroundColor(Color.BLACK);
            // Same proportion rule as the correct bar, applied to questions wrong every time.
            int wrongEveryTimeBarWidth = Math.round((wrongEveryTimeQuestionsCount/(float)sectionQuestionCount)*barWidth);
            
            TextView wrongEveryTimeText = new TextView(this);
            wrongEveryTimeText.setText(getResources().getString(R.string.wrong_every_time)+" "+percentFormat.format(wrongEveryTimeQuestionsCount/(float)sectionQuestionCount*100)+"% ("+wrongEveryTimeQuestionsCount+"/"+sectionQuestionCount+")");
            wrongEveryTimeText.setTextColor(getResources().getColor(R.color.colour_white));
            wrongEveryTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            wrongEveryTimeText.setPadding(0, labelPadding, 0, labelPadding);
            wrongEveryTimeText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            
            TextView wrongEveryTimeBarExtra = new TextView(this);
            wrongEveryTimeBarExtra.setBackgroundColor(getResources().getColor(R.color.colour_bg_selection));
            
            wrongEveryTimeLayoutText.setOrientation(LinearLayout.HORIZONTAL);
            
            String occasionallyWrongString = getResources().getString(R.string.occasionally_wrong);
            TextView occasionallyWrongText = new TextView(this);
            // Same label format as the correct label: resource text, rounded percent, then count
            // over total.
            occasionallyWrongText.setText(occasionallyWrongString+" "+percentFormat.format(occasionallyWrongQuestionsCount/(float)sectionQuestionCount*100)+"% ("+occasionallyWrongQuestionsCount+"/"+sectionQuestionCount+")");
            occasionallyWrongText.setTextColor(getResources().getColor(R.color.colour_white));
            occasionallyWrongText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            occasionallyWrongText.setPadding(0, labelPadding, 0, labelPadding);
            occasionallyWrongText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            
            TextView occasionallyWrongBar = new TextView(this);
            LinearLayout occasionallyWrongPreviewBar = new LinearLayout(this);
            occasionallyWrongBar.setBackgroundColor(Color.DKGRAY);
            // Same proportion rule as the correct bar, applied to occasionally wrong questions.
            int occasionallyWrongBarWidth = Math.round((occasionallyWrongQuestionsCount/(float)sectionQuestionCount)*barWidth);
            
            TextView occasionallyWrongBarExtra = new TextView(this);
            occasionallyWrongBarExtra.setBackgroundColor(getResources().getColor(R.color.colour_bg_selection));

            String notDoneString = getResources().getString(R.string.text_not_done_progress);
            TextView sectionProgressTitleTextView = new TextView(this);
            sectionProgressTitleTextView.setText(notDoneString+" "+percentFormat.format(notDoneQuestionCount/(float)sectionQuestionCount*100)+"% ("+notDoneQuestionCount+"/"+sectionQuestionCount+")");
            sectionProgressTitleTextView.setTextColor(getResources().getColor(R.color.colour_white));
            sectionProgressTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            sectionProgressTitleTextView.setPadding(0, labelPadding, 0, labelPadding);
            sectionProgressTitleTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

            
            TextView notDoneBar = new TextView(this);
            LinearLayout notDoneLayoutBarPreviewBar = new LinearLayout(this);
            notDoneBar.setBackgroundColor(Color.WHITE);
            // Same proportion rule for not-done questions; its white fill matches the not-done
            // slice colour below.
            int notDoneBarWidth = Math.round((notDoneQuestionCount/(float)sectionQuestionCount)*barWidth);
            
            TextView notDoneLayoutBarPreviewBarExtra = new TextView(this);
            notDoneLayoutBarPreviewBarExtra.setBackgroundColor(getResources().getColor(R.color.colour_bg_selection));

            
            // graph stats
			String[] sectionTitles = new String[4];
			sectionTitles[0] = "CORRECT";
			sectionTitles[1] = "WRONG EVERY TIME";
			sectionTitles[2] = "OCCASIONALLY WRONG";
			sectionTitles[3] = "NOT DONE";
			double[] values = new double[4];
			// The values must stay in the same index order as sectionTitles and setColours,
			// because slice j is paired with title j and renderer j.
			values[0] = correctQuestionCount; values[1] = wrongEveryTimeQuestionsCount; values[2] = occasionallyWrongQuestionsCount; values[3] = notDoneQuestionCount;
		
			// The slice colours repeat the bar colours, so each category looks the same in the
			// bars and in the chart.
			int[] setColours = new int[sectionTitles.length];
			setColours[0] = getResources().getColor(R.color.colour_button_pressed);
			setColours[1] = Color.BLACK;
			setColours[2] = Color.DKGRAY;
			setColours[3] = Color.WHITE;
			
			CategorySeries statsPieChartCategorySeries = new CategorySeries("SECTION PROGRESS");
			
			// Adds one slice per category, including categories whose count is zero.
			for(int j=0;j <values.length; j++)
			{
				statsPieChartCategorySeries.add(sectionTitles[j],  values[j]);
			}
			
			DefaultRenderer dataRenderer = new DefaultRenderer();
			
			// The nth series renderer styles the nth category, so one renderer is added per value
			// in the same order.
			for(int j = 0; j < values.length; j++){
				SimpleSeriesRenderer graphRenderer = new SimpleSeriesRenderer();
				graphRenderer.setColor(setColours[j]);
				// getDP scales 13 by the font scale factor, so the chart text follows the user's
				// text size setting.
				graphRenderer.setChartValuesTextSize(getDP(13));
				graphRenderer.setDisplayChartValues(true);
				
				dataRenderer.addSeriesRenderer(graphRenderer);
			}
			
			// Turns off the category labels, zoom buttons, panning and zooming.
			dataRenderer.setShowLabels(false);
			dataRenderer.setLabelsColor(getResources().getColor(R.color.colour_white));
			dataRenderer.setZoomButtonsVisible(false);
			dataRenderer.setPanEnabled(false);
			dataRenderer.setZoomEnabled(false);
			
			dataRenderer.setLabelsTextSize(getDP(13));
			dataRenderer.setChartTitleTextSize(getDP(13));
			dataRenderer.setLegendTextSize(getDP(13));
			
			
			// The chart view is created once per section and captured by the listener below, which
			// attaches and detaches this same instance rather than building a new one.
			final GraphicalView statsPieChart =  ChartFactory.getPieChartView(this, statsPieChartCategorySeries, dataRenderer);
        
            sectionChartLayout.setPadding(layoutPaddingEdge, layoutPadding, layoutPaddingEdge, layoutPadding);

            final int chartHeight = pieChartHeight;

            rsCustomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read from the button's current text: only when it equals the
                    // literal "HIDE CHART" is the chart removed; otherwise it is added.
                    if(rsCustomButton.getText().equals("HIDE CHART")) {

                        rsCustomButton.setCustomText(R.string.text_show_chart);
                        sectionPanel.removeView(statsPieChart);
                    }
                    else {
                        rsCustomButton.setCustomText(R.string.text_hide_chart);
                        // Appended as the last child of sectionPanel, after the title row and the
                        // stats column, with wrap-content width and the height from the dimension
                        // resource.
                        sectionPanel.addView(statsPieChart, LinearLayout.LayoutParams.WRAP_CONTENT, chartHeight);
                    }
                }
            });
            
            pieChartButtonLayletParams.gravity = Gravity.CENTER;
            // Centres the chart button and puts a gap above it.
            pieChartButtonLayletParams.topMargin = buttonGap;
            
            
            // Each bar is a horizontal strip padded by the outline offset on all four sides, so
            // its coloured background shows as a border around the filled and unfilled segments
            // inside it.
            final LinearLayout correctLayoutPreviewBar = new LinearLayout(this);
            correctLayoutPreviewBar.setOrientation(LinearLayout.HORIZONTAL);
            correctLayoutPreviewBar.setBackgroundColor(getResources().getColor(R.color.colour_button_pressed));
            correctLayoutPreviewBar.setPadding(sectionBarOutlineOffset, sectionBarOutlineOffset, sectionBarOutlineOffset, sectionBarOutlineOffset);
            
            wrongEveryTimePreviewBar.setOrientation(LinearLayout.HORIZONTAL);
            wrongEveryTimePreviewBar.setBackgroundColor(Color.BLACK);
            wrongEveryTimePreviewBar.setPadding(sectionBarOutlineOffset, sectionBarOutlineOffset, sectionBarOutlineOffset, sectionBarOutlineOffset);
            
            occasionallyWrongPreviewBar.setOrientation(LinearLayout.HORIZONTAL);
            occasionallyWrongPreviewBar.setBackgroundColor(Color.DKGRAY);
            occasionallyWrongPreviewBar.setPadding(sectionBarOutlineOffset, sectionBarOutlineOffset, sectionBarOutlineOffset, sectionBarOutlineOffset);
            
            notDoneLayoutBarPreviewBar.setOrientation(LinearLayout.HORIZONTAL);
            notDoneLayoutBarPreviewBar.setBackgroundColor(Color.WHITE);
            notDoneLayoutBarPreviewBar.setPadding(sectionBarOutlineOffset, sectionBarOutlineOffset, sectionBarOutlineOffset, sectionBarOutlineOffset);
            
            int langStatsBarHeight = sectionBarHeight;

            // The filled segment comes first and the remainder second; their widths add up to
            // barWidth, which was computed to fit inside the strip's insets.
            correctLayoutPreviewBar.addView(correctBar, new ViewGroup.LayoutParams(correctBarWidth, langStatsBarHeight));
            correctLayoutPreviewBar.addView(correctPreviewBarExtra, new ViewGroup.LayoutParams(barWidth-correctBarWidth, langStatsBarHeight));
            
            statslayout.addView(correctText, barLayoutLayletParams);
            // The strip spans the full width of the column and has the fixed section bar height.
            statslayout.addView(correctLayoutPreviewBar, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, langStatsBarHeight));
            
            wrongEveryTimePreviewBar.addView(wrongEveryTimeBar, new ViewGroup.LayoutParams(wrongEveryTimeBarWidth, langStatsBarHeight));
            wrongEveryTimePreviewBar.addView(wrongEveryTimeBarExtra, new ViewGroup.LayoutParams(barWidth-wrongEveryTimeBarWidth, langStatsBarHeight));
            
            statslayout.addView(wrongEveryTimeText, barLayoutLayletParams);
            statslayout.addView(wrongEveryTimePreviewBar, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, langStatsBarHeight));
            
            occasionallyWrongPreviewBar.addView(occasionallyWrongBar, new ViewGroup.LayoutParams(occasionallyWrongBarWidth, langStatsBarHeight));
            occasionallyWrongPreviewBar.addView(occasionallyWrongBarExtra, new ViewGroup.LayoutParams(barWidth-occasionallyWrongBarWidth, langStatsBarHeight));

            statslayout.addView(occasionallyWrongText, barLayoutLayletParams);
            statslayout.addView(occasionallyWrongPreviewBar, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, langStatsBarHeight));
            
            notDoneLayoutBarPreviewBar.addView(notDoneBar, new ViewGroup.LayoutParams(notDoneBarWidth, langStatsBarHeight));
            notDoneLayoutBarPreviewBar.addView(notDoneLayoutBarPreviewBarExtra, new ViewGroup.LayoutParams(barWidth-notDoneBarWidth, langStatsBarHeight));
            
            statslayout.addView(sectionProgressTitleTextView, barLayoutLayletParams);
            statslayout.addView(notDoneLayoutBarPreviewBar, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, langStatsBarHeight));
            // The chart toggle goes last in the stats column.
            statslayout.addView(rsCustomButton, pieChartButtonLayletParams);

            // The expanded card holds the title row with the collapse glyph, then the stats
            // column; a shown chart is appended after these.
            sectionPanel.addView(sectionTitleLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            sectionPanel.addView(statslayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Only the summary card is attached at first; its child index equals sectionIndex
            // because sections are added in loop order.
            mainLayout.addView(overviewPanel, panelLayoutParams);
		}

		// Hides the indeterminate progress indicator once every panel is built.
		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * Converts a size in scaled pixels to whole pixels using the font scale factor, rounding to
	 * the nearest integer by adding 0.5 before truncating; for example, 13 at a scale of 1.5 gives
	 * 19.5 + 0.5 = 20.
	 */
	public int getDP(float value)
	{
		final float scale = getResources().getDisplayMetrics().scaledDensity;
		return (int)((value*scale) + 0.5f);
	}

	/**
	 * Builds a popup from the same menu resource used for the options menu, anchored to the given
	 * view. The single View parameter matches the signature Android requires for an XML onClick
	 * handler.
	 */
	public void showMenu(View anchorView)
	{
		PopupMenu popupMenu = new PopupMenu(this, anchorView);

		MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(R.menu.section_progress, popupMenu.getMenu());

		// Outer activity reference for building the Intent inside the listener, where "this"
		// refers to the listener.
		final Activity thisActivity = this;
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.action_home) {
                    // Starts the menu screen without calling finish on this one.
                    Intent intent = new Intent(thisActivity, MenuActivity.class);
                    startActivity(intent);
                    return true;
                }
                else if (item.getItemId() == R.id.action_reset) {
                    resetStats();
                }

                // Every item is reported as handled, including ids other than home and reset.
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Grows a view from height 0 to its measured content height. On the final frame the height
     * becomes WRAP_CONTENT rather than the measured number, so the view can still resize with its
     * content afterwards.
     */
    public static void expand(View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // The height is forced to 0 before the view is made visible, so the first frame does not
        // appear at full size.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Between the first and last frames the height is proportional: at
                // interpolatedTime 0.5 a 300px target gives 150px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // Uses the duration set just above, which is height divided by density in ms; for example,
        // 300px at density 2.0 runs for 150ms, and a zero-height view gets a zero duration.
        v.startAnimation(a);
    }

    /**
     * Shrinks a view from its last measured height to zero, then sets it to GONE on the final
     * frame so it stops taking layout space. getMeasuredHeight needs an earlier measure pass to
     * return a non-zero height.
     */
    public static void collapse(View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    // The height falls linearly: at interpolatedTime 0.25 a 400px view is 400 −
                    // 100 = 300px tall.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        // Same timing rule as expand: a 400px view at density 2.0 collapses in 200ms.
        v.startAnimation(a);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated, but the false return tells the framework not to display an options
		// menu.
		getMenuInflater().inflate(R.menu.section_progress, menu);
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // No items are handled here, so every selection goes to the superclass.
        return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Asks for confirmation before a reset. A positive answer starts a fresh instance of this
	 * activity and finishes the current one, so the new instance's first focus callback queries
	 * the DAO again and rebuilds every panel.
	 */
	public void resetStats()
	{
		int padding = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);

        LinearLayout messageLayout = new LinearLayout(this);
        messageLayout.setOrientation(LinearLayout.VERTICAL);

        TextView messageTextView = new TextView(this);
        messageTextView.setTextColor(getResources().getColor(R.color.colour_blue));
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        messageTextView.setGravity(Gravity.LEFT);
		messageTextView.setText("Are you sure you want to reset section progress stats.\n(Note question stats counts on amount wrong and amount correct will be affected)?");
        messageTextView.setPadding(padding, padding, padding, padding);
        messageLayout.addView(messageTextView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Outer activity reference for the Intent built inside the listener.
        final Activity thisActivity = this;
        ResetStatsDialog yesNoDialog = new ResetStatsDialog(new YesNoListener() {
            @Override
            public void positivePressed() {

                Intent intent = new Intent(thisActivity, SectionProgressActivity.class);
                startActivity(intent);
                finish();

            }

            @Override
            public void negativePressed() {

            }
        });

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // The same tag is used by resetStatsOld, so a dialog shown by either method is found by
        // this lookup.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("ResetSectionWarnDialog");
        if (prev != null) {
            fm.remove(prev);
        }
        fm.addToBackStack(null);

        // Shows the dialog under the tag that was looked up above.
        yesNoDialog.show(getSupportFragmentManager(), "ResetSectionWarnDialog");
	}
	
	/**
	 * Another confirmation flow: its message view is passed to YesNoDialog with Yes and No button
	 * texts. Its positive branch clears the section stats through the DAO before restarting the
	 * activity.
	 */
	public void resetStatsOld()
	{
		int padding = getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);

        LinearLayout messageLayout = new LinearLayout(this);
        messageLayout.setOrientation(LinearLayout.VERTICAL);

        TextView messageTextView = new TextView(this);
        messageTextView.setTextColor(getResources().getColor(R.color.colour_blue));
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        messageTextView.setGravity(Gravity.LEFT);
        messageTextView.setText("Are you sure you want to reset section progress stats.\n(Note question stats on figures on amount wrong and amount correct will be affected)?");
        messageTextView.setPadding(padding, padding, padding, padding);
        messageLayout.addView(messageTextView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        final Activity thisActivity = this;
        YesNoDialog yesNoDialog = new YesNoDialog(new YesNoListener() {
            @Override
            public void positivePressed() {

                // Clearing happens before the restart, so the new instance reads the emptied
                // counts when it builds its panels.
                mDAO.removeSectionStats();

                Intent intent = new Intent(thisActivity, SectionProgressActivity.class);
                startActivity(intent);
                finish();

            }

            @Override
            public void negativePressed() {

            }
        }, false, messageLayout);

        // Button labels are set after construction and before the dialog is shown.
        yesNoDialog.setPositiveText("Yes");
        yesNoDialog.setNegativeText("No");

		FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("ResetSectionWarnDialog");
        if (prev != null) {
            fm.remove(prev);
        }
        fm.addToBackStack(null);

        yesNoDialog.show(getSupportFragmentManager(), "ResetSectionWarnDialog");
	}
	
	/**
	 * Height animation between 0 and a fixed target: when down is true it grows from 0 to
	 * targetHeight, otherwise it shrinks from targetHeight to 0.
	 */
	public class DropDownAnim extends Animation {
	    /**
	     * Height in pixels reached at the end of a downward run and started from in an upward run.
	     */
	    private final int targetHeight;
	    private final View view;
	    /**
	     * Chooses the direction: true grows the view, false shrinks it.
	     */
	    private final boolean down;

	    public DropDownAnim(View view, int targetHeight, boolean down) {
	        this.view = view;
	        this.targetHeight = targetHeight;
	        this.down = down;
	    }

	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	        int newHeight;
	        if (down) {
	            // At interpolatedTime 0.5 with a target of 200, both branches give 100; at 1.0 the
	            // downward branch gives 200 and the other gives 0.
	            newHeight = (int) (targetHeight * interpolatedTime);
	        } else {
	            newHeight = (int) (targetHeight * (1 - interpolatedTime));
	        }
	        // Setting the layout height and requesting layout on every frame is what actually
	        // resizes the view.
	        view.getLayoutParams().height = newHeight;
	        view.requestLayout();
	    }

	    @Override
	    public void initialize(int width, int height, int parentWidth, int parentHeight) {
	        // Only delegates to the superclass; target and direction are fixed at construction, so
	        // no per-run setup is needed.
	        super.initialize(width, height, parentWidth, parentHeight);
	    }

	    @Override
	    public boolean willChangeBounds() {
	        // Returning true tells the animation framework that this animation changes the view's
	        // bounds.
	        return true;
	    }
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The null check covers an activity destroyed before it ever gained focus, when no handle
		// was opened.
		if(mDAO!=null)
		{
			mDAO.close();
			mDAO = null;
		}

		// The root view is found through findViewById after super.onDestroy and passed to
		// Application.unbindDrawables.
		View mainView = findViewById(R.id.sectionProgressRoot);
		Application.unbindDrawables(mainView);
	}
}
