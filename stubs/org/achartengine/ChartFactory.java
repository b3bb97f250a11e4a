/*
 * Stand-in for the AChartEngine pie chart renderer, which no registry here serves: only the
 * members SectionProgressActivity calls. It draws nothing.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class ChartFactory {
	public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
		return new GraphicalView(context);
	}
}
