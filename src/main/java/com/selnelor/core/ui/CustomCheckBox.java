/*
 * Builds a check box that shows either a drawable resource drawn at 30% of its intrinsic size, or
 * blue 15sp text when the resource id is not positive. Both cases get the same padding and divider
 * background.
 */
package com.selnelor.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.TypedValue;
import android.widget.CheckBox;

import com.selnelor.core.R;

public class CustomCheckBox extends CheckBox {
	
	public CustomCheckBox(Context context, String text, int resourceId) {
		super(context);
		
		if (resourceId > 0) {
			Drawable imageDrawable = this.getResources().getDrawable(resourceId);
			int originalWidth = imageDrawable.getIntrinsicWidth();
			int originalHeight = imageDrawable.getIntrinsicHeight();
			int transparentPadding = 0;
			double ratio = 0.3;
			// The bounds shrink the image from the top-left corner, so a 100x80 drawable is drawn
			// at 30x24.
			imageDrawable.setBounds (
					transparentPadding, 
					transparentPadding, 
					(int)(originalWidth * ratio), 
					(int)(originalHeight * ratio));
			
			ScaleDrawable scaleDrawable = new ScaleDrawable(imageDrawable, transparentPadding, 1, 1);
			// The left compound drawable is the image with the bounds set above.
			setCompoundDrawables (scaleDrawable.getDrawable(), null, null, null);
		}
		else {
			this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			this.setText(text);
			this.setTextColor(this.getResources().getColor(R.color.colour_blue));
		}
		
		this.setPadding(30, 45, 30, 45);
		this.setBackgroundResource(R.drawable.choice_devider);
	}

}
