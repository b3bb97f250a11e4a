/*
 * Stand-in for the MPAndroidChart line chart renderer, which no registry here serves: only the
 * members TestsProgressActivity calls. It draws nothing.
 */
package com.github.mikephil.charting.components;

public class Description {
	public void setEnabled(boolean enabled) {}
}
