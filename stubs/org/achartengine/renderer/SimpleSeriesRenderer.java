/*
 * Stand-in for the AChartEngine pie chart renderer, which no registry here serves: only the
 * members SectionProgressActivity calls. It draws nothing.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	public void setColor(int color) {}
	public void setChartValuesTextSize(float size) {}
	public void setDisplayChartValues(boolean display) {}
}
