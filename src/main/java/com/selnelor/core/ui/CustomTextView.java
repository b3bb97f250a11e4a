/*
 * Styles an XML-inflated text view as a centered, bold 15sp label that fills its parent's width,
 * with one-pixel vertical margins. The context-only constructor applies none of this.
 */
package com.selnelor.core.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomTextView extends TextView {
	
	public CustomTextView(Context context) {
		super(context);
	}
	
	public CustomTextView(Context context, AttributeSet attdSet) {
		super(context, attdSet);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 1, 0, 1);
		this.setLayoutParams(params);
		
		this.setPadding(2, 2, 2, 2);
		// Removes any click handler that the XML attributes attached during super construction.
		this.setOnClickListener(null);
		
		this.setGravity(Gravity.CENTER);
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		this.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
	}
	
	
	
	

}
