/*
 * Makes a vertical, full-width linear layout with a blue background and a one-pixel top margin.
 */
package com.selnelor.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selnelor.core.R;

public class CustomLinearLayout extends LinearLayout {
	
	public CustomLinearLayout(Context context) {
		super(context);
	}
	
	public CustomLinearLayout(Context context, AttributeSet attdSet) {
		super(context, attdSet);
		
		// Inflation happens only on the attribute path, so a layout built in code from a context
		// alone starts empty.
		if (attdSet != null) {
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			inflater.inflate(R.layout.custom_linear_layout, this);
		}
		
		LayoutParams params = new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// This margin is in raw pixels, not dp.
		params.topMargin = 1;
		this.setLayoutParams(params);
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(this.getResources().getColor(R.color.colour_blue));
		
	}
	

}
