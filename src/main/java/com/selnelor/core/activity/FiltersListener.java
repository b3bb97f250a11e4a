/*
 * Callback telling a listener that filters changed, with page and save flag.
 */
package com.selnelor.core.activity;

public interface FiltersListener {
	public void filtersChanged(boolean saveSession, int page);
}
