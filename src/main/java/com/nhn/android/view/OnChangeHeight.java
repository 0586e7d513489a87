/*
 * Callback interface whose single method receives a DetailTextView.
 */
package com.nhn.android.view;

public interface OnChangeHeight {
	public void change(DetailTextView init);
}
