/*
 * Callback for a clip's end; true after normal completion, false on failure.
 */
package com.nhn.util;

public interface OnPlayCompletion{
	void finish(boolean navigable);
}
