/*
 * Styles a Button with edge padding, a bold white label of at least 15sp and a drawable
 * background. Text is shown so that a non-ASCII character at either end is drawn from an icon font
 * at 1.5 times the size. The constructor applies the styling and then sends any text set in the
 * layout through setCustomText, which is also the path for later label changes.
 */
package com.selnelor.core.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.selnelor.core.R;

public class CustomButton extends Button {
	
	public CustomButton(Context context) {
		this(context, null);
	}
	
	public CustomButton(Context context, AttributeSet attdSet) {
		super(context, attdSet);

		int pd = context.getResources().getDimensionPixelSize(R.dimen.layout_padding_edge);
		this.setPadding(pd, pd, pd, pd);
		// getTextSize is in pixels, so the 15sp floor is compared in pixels too.
		if (this.getTextSize() < TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()))
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		
		
		this.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		this.setTextColor(this.getResources().getColor(R.color.colour_white));
		this.setBackgroundResource(R.drawable.button_drawable);
		
		String btnText = this.getText().toString();
		if (btnText.length() > 0) {
			setCustomText(btnText);
		}
		
	}
	
	public void setCustomText(int resourceId) {
		setCustomText(this.getContext().getString(resourceId));
	}
	
	public void setCustomText(String text) {
		// Empty text is set unchanged and returned early, since charAt(0) below would throw on it.
		if (text.length() == 0) {
			this.setText(text);
			return;
		}
		
		// A non-ASCII first or last character is drawn as an icon glyph
		int start = -1;
		// Only one end is styled and the first character wins. In a three-character text with icon
		// glyphs at both ends, only index 0 gets the spans.
		if (text.charAt(0) > '~') {
			start = 0;
		}
		else if (text.charAt(text.length()-1) > '~') {
			start = text.length()-1;
		}
		
		if (start >= 0) {
			int end = start + 1;

			Typeface font = FontsOverride.getFontCache("fonts/Font Awesome 5 Free-Solid-900.otf", this.getContext());
			SpannableStringBuilder str = new SpannableStringBuilder(text);
			str.setSpan (new CustomTypefaceSpan("", font), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			str.setSpan(new RelativeSizeSpan(1.5f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.setText(str);
		}
		else {
			this.setText(text);
		}
		
	}
	
	
	
	

}
