package com.nhn.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.Global;

/**
 * Sets the global lock flag when the broadcast is received.
 * */

public class ClockDisplayReceiver extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		Global.isLock=true;
	}
}
