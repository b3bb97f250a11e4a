/*
 * Stand-in for the AChartEngine pie chart renderer, which no registry here serves: only the
 * members SectionProgressActivity calls. It draws nothing.
 */
package org.achartengine.renderer;

public class DefaultRenderer {
	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {}
	public void setShowLabels(boolean show) {}
	public void setLabelsColor(int color) {}
	public void setZoomButtonsVisible(boolean visible) {}
	public void setPanEnabled(boolean enabled) {}
	public void setZoomEnabled(boolean enabled) {}
	public void setLabelsTextSize(float size) {}
	public void setChartTitleTextSize(float size) {}
	public void setLegendTextSize(float size) {}
}
