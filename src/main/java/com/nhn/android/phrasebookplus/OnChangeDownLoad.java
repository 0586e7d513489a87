/*
 * Callback whose change receives a flag, a string and a DownFlie, returning a boolean.
 */
package com.nhn.android.phrasebookplus;

import com.nhn.util.DownFlie;

public interface OnChangeDownLoad {
	public boolean change(boolean isOk, String tg, DownFlie filge);
}
