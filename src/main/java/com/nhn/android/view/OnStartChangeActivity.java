/*
 * Single-method callback interface; changeActivity takes no arguments, returns nothing.
 */
package com.nhn.android.view;

public interface OnStartChangeActivity
{
	public void changeActivity();
}
