/*
 * Declares one callback method, srollToTop, for other classes to implement.
 */
package com.nhn.android.view;

public interface ShowFinishImp {
	public void srollToTop();
}
