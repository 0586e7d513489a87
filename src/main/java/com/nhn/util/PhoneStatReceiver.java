/*
 * Receiver that stops all sentence playback when a broadcast arrives; it does not look at the
 * intent. It walks the activity list from ApplicationManager and calls the stop methods on each
 * FrmSmall, FrmSmallDetail or Favorites screen. Other activity types are skipped.
 */
package com.nhn.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.ApplicationManager;
import com.nhn.android.phrasebookplus.Favorites;
import com.nhn.android.phrasebookplus.FrmSmall;
import com.nhn.android.phrasebookplus.FrmSmallDetail;

import java.util.Iterator;

public class PhoneStatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ApplicationManager appManger = ApplicationManager.getInstance();
		// Does nothing when the list is null or empty.
		if (appManger.activitylist != null && appManger.activitylist.size() > 0) {
			for (Iterator<Activity> iterator = appManger.activitylist.iterator(); iterator.hasNext();) {
				Activity act =  iterator.next();
				// Separate type checks, so an activity that matched more than one type would be
				// stopped by each.
				if (act instanceof FrmSmall) {
					FrmSmall fs = (FrmSmall) act;
					fs.stopRepeatAndPlay();
					fs.stopPlayAll();
					fs.stopRepeatAll();
				}
				if (act instanceof FrmSmallDetail) {
					FrmSmallDetail fsd = (FrmSmallDetail) act;
					fsd.stopRepeatAndPlay();
					fsd.stopPlayAll();
					fsd.stopRepeatAll();
				}
				// Favorites has no stopRepeatAndPlay call, so only its play-all and repeat-all
				// modes are stopped.
				if (act instanceof Favorites) {
					Favorites favor = (Favorites) act;
					favor.stopPlayAll();
					favor.stopRepeatAll();
				}
			}
		}
	}

}
