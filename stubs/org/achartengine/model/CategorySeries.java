/*
 * Stand-in for the AChartEngine pie chart renderer, which no registry here serves: only the
 * members SectionProgressActivity calls. It draws nothing.
 */
package org.achartengine.model;

public class CategorySeries {
	public CategorySeries(String title) {}

	public void add(String category, double value) {}
}
