/*
 * Stand-in for the MPAndroidChart line chart renderer, which no registry here serves: only the
 * members TestsProgressActivity calls. It draws nothing.
 */
package com.github.mikephil.charting.components;

public class LimitLine {
	public enum LimitLabelPosition { RIGHT_BOTTOM }

	public LimitLine(float limit, String label) {}

	public void setLineWidth(float width) {}
	public void setLabelPosition(LimitLabelPosition position) {}
	public void setTextSize(float size) {}
	public void enableDashedLine(float lineLength, float spaceLength, float phase) {}
}
