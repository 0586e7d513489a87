/*
 * Callback for a screen that can reload its own content.
 */
package com.nhn.util;

public interface RefresActivity {
	void refresh();
}
