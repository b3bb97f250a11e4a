package com.selnelor.core.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Loads typefaces from the assets once and keeps them, keyed by their asset path.
 */
public class FontsOverride {

	private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

	public static Typeface getFontCache(String assetPath, Context context) {
		Typeface typeface = fontCache.get(assetPath);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
			fontCache.put(assetPath, typeface);
		}
		return typeface;
	}
}
