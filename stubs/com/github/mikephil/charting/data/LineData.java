/*
 * Stand-in for the MPAndroidChart line chart renderer, which no registry here serves: only the
 * members TestsProgressActivity calls. It draws nothing.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
	private final List<ILineDataSet> mDataSets;

	public LineData(List<ILineDataSet> dataSets) {
		mDataSets = dataSets;
	}

	public int getDataSetCount() { return mDataSets.size(); }
	public ILineDataSet getDataSetByIndex(int index) { return mDataSets.get(index); }
	public void notifyDataChanged() {}
}
