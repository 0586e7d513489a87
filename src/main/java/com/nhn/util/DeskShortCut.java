/*
 * Builds a launcher intent for FrmLogo named after app_name. On Android O and later it asks
 * ShortcutManager to pin a shortcut with id "phrasebook" and the icon drawable. On older versions
 * it sends the launcher's INSTALL_SHORTCUT broadcast with the same name, intent and icon.
 */
package com.nhn.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.nhn.android.phrasebook.R;
import com.nhn.android.phrasebookplus.FrmLogo;

/**
 * Puts a shortcut to the app (its launcher screen FrmLogo) on the home screen.
 */
public class DeskShortCut {
	public static void createDeskShortCut(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, FrmLogo.class);
		String name = context.getString(R.string.app_name);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ShortcutManager sm = context.getSystemService(ShortcutManager.class);
			ShortcutInfo info = new ShortcutInfo.Builder(context, "phrasebook")
					.setShortLabel(name)
					.setIcon(Icon.createWithResource(context, R.drawable.icon))
					.setIntent(launch).build();
			// The user confirms the pin; with a null callback the app hears nothing of the
			// outcome.
			sm.requestPinShortcut(info, null);
		} else {
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			// Asks the launcher not to add a second copy of the shortcut.
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
			context.sendBroadcast(shortcut);
		}
	}
}
