/*
 * Posts and removes the ongoing status bar notification shown while sentences play in sequence.
 * showPlayerNotification fills a custom layout, points a tap at the calling activity's class and
 * posts it with tag "sentceplayer" and id 0. canclePlayerNotification removes it with that same
 * tag and id, so the two must stay matched.
 */
package com.nhn.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.nhn.android.phrasebook.R;

public class NotificationManagerUtil {

	/**
	 * 播放器申请任务栏提示
	 * 
	 * @param nm
	 * @param context
	 */
	public static void showPlayerNotification(NotificationManager nm,
			Context context) {
		Notification n;

		// Notification construct
		
		RemoteViews remoteView = new RemoteViews(context.getPackageName(),
				R.layout.sentence_player_notice);
		// Notice title
		remoteView.setTextViewText(R.id.sentence_player_notice_title_tv,
				context.getString(R.string.sentence_player_notice_title));

		// Notice content
		remoteView
				.setTextViewText(R.id.sentence_player_notice_content_tv,
						"지금 문장을 이어 듣고 있습니다.");

		 // Targets the class of the given context, so a tap returns to that screen; SINGLE_TOP
		 // reuses it if it is already on top.
		 Intent notificationIntent = new Intent(context,
		 context.getClass());
		 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
		 | Intent.FLAG_ACTIVITY_NEW_TASK);
		
		 // FLAG_UPDATE_CURRENT makes a repeat call replace the extras of the existing pending
		 // intent.
		 PendingIntent contentIntent = PendingIntent.getActivity(context,
		 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Builds the notifiation and issues it.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context, "general_channel");

		// Icon
		notificationBuilder
				.setSmallIcon(R.drawable.sentence_player_notification_bar);
		
		notificationBuilder.setTicker("문장 이어 듣고 있습니다.");

		n = notificationBuilder.build();

		// The user cannot swipe this away, and it is shown as an ongoing event.
		n.flags |= Notification.FLAG_NO_CLEAR;
		n.flags |= Notification.FLAG_ONGOING_EVENT;
			
		n.contentView = remoteView;
		n.contentIntent = contentIntent;
		try {
			// Failures while posting are printed and ignored.
			nm.notify("sentceplayer", 0, n);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放器取消任务栏申请
	 * 
	 * @param nm
	 */
	public static void canclePlayerNotification(NotificationManager nm) {
		// A null manager is ignored.
		if (nm != null)
			nm.cancel("sentceplayer", 0);
	}
}
