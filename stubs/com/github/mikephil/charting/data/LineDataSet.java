/*
 * Stand-in for the MPAndroidChart line chart renderer, which no registry here serves: only the
 * members TestsProgressActivity calls. It draws nothing.
 */
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
	public LineDataSet(List<Entry> values, String label) {}

	public void setValues(List<Entry> values) {}
	public void setColor(int color) {}
	public void setDrawIcons(boolean enabled) {}
	public void setCircleColor(int color) {}
	public void setLineWidth(float width) {}
	public void setCircleRadius(float radius) {}
	public void setDrawCircleHole(boolean enabled) {}
	public void setDrawValues(boolean enabled) {}
	public void setFormLineWidth(float width) {}
	public void setFormLineDashEffect(DashPathEffect effect) {}
	public void setFormSize(float size) {}
	public void setFillColor(int color) {}
}
