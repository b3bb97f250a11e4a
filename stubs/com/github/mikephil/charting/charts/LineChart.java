/*
 * Stand-in for the MPAndroidChart line chart renderer, which no registry here serves: only the
 * members TestsProgressActivity calls. It draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public class LineChart extends View {
	private final Description mDescription = new Description();
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private LineData mData;

	public LineChart(Context context) {
		super(context);
	}

	public Description getDescription() { return mDescription; }
	public XAxis getXAxis() { return mXAxis; }
	public YAxis getAxisLeft() { return mAxisLeft; }
	public YAxis getAxisRight() { return mAxisRight; }
	public LineData getData() { return mData; }

	public void setData(LineData data) {
		mData = data;
		invalidate();
	}

	/**
	 * These setters store nothing, whereas MPAndroidChart keeps each setting for drawing and touch
	 * handling.
	 */
	public void setNoDataText(String text) {}
	public void notifyDataSetChanged() { invalidate(); }
	public void setDrawGridBackground(boolean enabled) {}
	public void setTouchEnabled(boolean enabled) {}
	public void setDragEnabled(boolean enabled) {}
	public void setScaleEnabled(boolean enabled) {}
	public void setPinchZoom(boolean enabled) {}
}
