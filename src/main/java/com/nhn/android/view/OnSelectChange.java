/*
 * Callback interface with one no-argument method returning nothing.
 */
package com.nhn.android.view;

public interface OnSelectChange {
	public void onchange();
}
