package com.nhn.util;

import android.content.Context;

/**
 * Looks up a drawable by its name (as stored in the database).
 */
public class GetResource {
	public static int getDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}
}
