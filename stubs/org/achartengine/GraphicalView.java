/*
 * Stand-in for the AChartEngine pie chart renderer, which no registry here serves: only the
 * members SectionProgressActivity calls. It draws nothing.
 */
package org.achartengine;

import android.content.Context;
import android.view.View;

public class GraphicalView extends View {
	public GraphicalView(Context context) {
		super(context);
	}
}
