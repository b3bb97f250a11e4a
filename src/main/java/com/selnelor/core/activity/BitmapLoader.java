package com.selnelor.core.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes resource images at a reduced size so large bitmaps fit the requested area.
 */
public class BitmapLoader {

	/**
	 * Compute efficient & optimal scale value for a large image. Example has to
	 * resize the images to fit the screen to display the content.
	 */

	public static int getInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {

		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		int inSampleSize = 1;

		if (imageHeight > reqHeight || imageWidth > reqWidth) {

			int halfHeight = imageHeight / 2;
			int halfWidth = imageWidth / 2;

			// Calculate the largest inSampleSize value that is a power of 2 in
			// size, which keeps both height and width larger than the requested
			// height and width.
			while (((halfHeight / inSampleSize) > reqHeight)
					&& ((halfWidth / inSampleSize) > reqWidth)) {
				// Example: a 2000x1500 image with a 400x300 request gives 4. The halves are
				// 1000x750, and the loop stops once 250 is not above 400. The result is 500x375.
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static  Bitmap decodeSampledBitmap(Resources res, int id, 
			int reqWidth, int reqHeight) {

		// Load the size of the bitmap in order to scaling.

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);

		options.inSampleSize = getInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set.

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, id, options);
	}
}
