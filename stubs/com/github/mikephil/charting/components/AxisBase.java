/*
 * Every method is empty, whereas MPAndroidChart stores axis limits, limit lines and styling.
 */
package com.github.mikephil.charting.components;

public class AxisBase {
	public void addLimitLine(LimitLine line) {}
	public void removeAllLimitLines() {}
	public void setAxisMinimum(float min) {}
	public void setAxisMaximum(float max) {}
	public void setEnabled(boolean enabled) {}
	public void setGranularity(float granularity) {}
	public void setAxisLineColor(int color) {}
	public void setGridColor(int color) {}
	public void setTextColor(int color) {}
	public void setDrawLimitLinesBehindData(boolean behind) {}
}
