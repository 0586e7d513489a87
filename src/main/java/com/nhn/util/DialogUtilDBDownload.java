/*
 * Builds dialogs for the database download flow that cannot be cancelled. Each public method
 * passes its string ids and handler codes to show, which sets a title only when titleId is
 * nonzero, one first button, and a second button only when btn2Id is nonzero. A press sends that
 * button's code to the caller's handler, and the caller decides what happens next.
 */
package com.nhn.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.nhn.android.phrasebook.R;

/**
 * The splash screen's database download dialogs. Each button answers the caller's handler with
 * sendEmptyMessage(what): 0 exit, 1 download (or upgrade) the database, 3 later.
 */
public class DialogUtilDBDownload
{
	private static final int EXIT = 0;
	private static final int DOWNLOAD = 1;
	private static final int LATER = 3;

	public static void showDBUpdateNetworkWifiDialog(Context context, Handler handler) {
		// Update dialog: the first key downloads the update, the second defers it with LATER.
		show(context, handler, R.string.dbupdate_network_wifi_title, R.string.dbupdate_network_wifi_content,
				R.string.dbupdate_network_wifi_btn1, DOWNLOAD, R.string.dbupdate_network_wifi_btn2, LATER);
	}

	public static void showDBDownloadNetwork3GDialog(Context context, Handler handler) {
		// On 3G the user either downloads anyway or leaves with EXIT; there is no later option.
		show(context, handler, R.string.dbdownload_network_3g_title, R.string.dbdownload_network_3g_content,
				R.string.dbdownload_network_3g_btn1, DOWNLOAD, R.string.dbdownload_network_3g_btn2, EXIT);
	}

	public static void showDBDownloadNetworkWifiDialog(Context context, Handler handler) {
		// A single key: downloading is the only choice offered.
		show(context, handler, R.string.dbdownload_network_wifi_title, R.string.dbdownload_network_wifi_content,
				R.string.dbdownload_network_wifi_btn1, DOWNLOAD, 0, 0);
	}

	public static void showDBDownloadNetworkErrorDialog(Context context, Handler handler) {
		show(context, handler, R.string.dbdownload_network_error_title, R.string.dbdownload_network_error_content,
				R.string.dbdownload_network_error_btn1, EXIT, 0, 0);
	}

	public static void showSDCardSpaceNotEnoughDialog(Context context, Handler handler) {
		// Title id 0: this dialog and the next show only a message and one EXIT key.
		show(context, handler, 0, R.string.dbdownload_sdcard_space_notenough_content,
				R.string.dbdownload_sdcard_space_notenough_btn1, EXIT, 0, 0);
	}

	public static void showSDCardInUsedDialog(Context context, Handler handler) {
		show(context, handler, 0, R.string.dbdownload_sdcard_in_used_content,
				R.string.dbdownload_sdcard_in_used_btn1, EXIT, 0, 0);
	}

	public static void showMD5CheckFaildDialog(Context context, Handler handler) {
		// After a failed MD5 check the only key starts the download again.
		show(context, handler, 0, R.string.dbdownload_md5_checkfaild_content,
				R.string.dbdownload_md5_checkfaild_btn1, DOWNLOAD, 0, 0);
	}

	/** titleId and btn2Id 0 mean none. The dialog cannot be cancelled: the splash ignores Back. */
	private static void show(Context context, final Handler handler, int titleId, int contentId,
			int btn1Id, final int what1, int btn2Id, final int what2) {
		// The buttons are set on the created dialog: setButton fills the positive slot and
		// setButton2 the negative one.
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		if (titleId != 0)
			dialog.setTitle(context.getString(titleId));
		dialog.setMessage(context.getString(contentId));
		dialog.setCancelable(false);
		dialog.setButton(context.getString(btn1Id), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The message is handled on whatever thread owns the caller's handler.
				handler.sendEmptyMessage(what1);
			}
		});
		if (btn2Id != 0) {
			dialog.setButton2(context.getString(btn2Id), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.sendEmptyMessage(what2);
				}
			});
		}
		dialog.show();
	}
}
