package com.nhncorp.nelo2.android;

import android.content.Context;

/**
 * Stand-in for the maker's crash-log reporting SDK (not public). Nothing is collected or sent.
 */
public class NeloLog {
	public static void init(Context context, String reportServer, int port, String projectName,
			String projectVersion) {
	}
}
