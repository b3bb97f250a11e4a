/*
 * Callbacks receiving a position with its maximum, or chosen item labels.
 */
package com.selnelor.core.activity;

public interface ChooseListener {
	public void goTo(int index, int max);
	public void setSelectedItems(String[] items);
}
