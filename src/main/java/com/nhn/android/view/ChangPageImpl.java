/*
 * Callback interface whose single method receives a page number n.
 */
package com.nhn.android.view;

public interface ChangPageImpl {
	public void showCurPage(int n);
}
