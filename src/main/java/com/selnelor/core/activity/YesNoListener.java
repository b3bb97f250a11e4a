/*
 * Callbacks that YesNoDialog makes after it dismisses itself on a press.
 */
package com.selnelor.core.activity;

public interface YesNoListener {
	void positivePressed();
	void negativePressed();
}
