/*
 * Builds a radio button that shows either a resource image rescaled to 60% of its intrinsic size,
 * or blue 15sp text when the resource id is zero or less. Both cases get the same padding and
 * divider background.
 */
package com.selnelor.core.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.selnelor.core.R;

public class CustomRadioButton extends RadioButton {

	public CustomRadioButton(Context context, String text, int resourceId) {
		super(context);
		
		if (resourceId > 0) {
			Drawable imageDrawable = this.getResources().getDrawable(resourceId);
			// The cast requires a bitmap drawable, and any other drawable type throws
			// ClassCastException.
			Bitmap bitmap = ((BitmapDrawable)imageDrawable).getBitmap();
			
			Resources resource = this.getResources();
			
			int originalWidth = imageDrawable.getIntrinsicWidth();
			int originalHeight = imageDrawable.getIntrinsicHeight();
			double ratio = 0.6;
			// A new filtered bitmap is made, so a 200x100 image becomes 120x60.
			// setCompoundDrawablesWithIntrinsicBounds then sizes the image from that bitmap.
			bitmap = Bitmap.createScaledBitmap(bitmap, (int)(originalWidth * ratio), (int)(originalHeight * ratio), true);
			setCompoundDrawablesWithIntrinsicBounds (new BitmapDrawable (resource, bitmap), null, null, null);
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
