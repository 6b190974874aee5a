/*
 * Posts a status-bar notification with the new-activity count; tapping it opens MainActivity.
 */
package com.jalveza.yiqisi2107.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalveza.yiqisi2107.MainActivity;

/** 状态栏提示新活动数 */
public class BadgeHelper {

	private Context context;

	public BadgeHelper(Context context) {
		this.context = context;
	}

	/**
	 * The fixed id 1024 below means each call replaces the previous notification; the old
	 * Notification API is deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	public void showBadge(int count) {
		Intent intent = new Intent(context, MainActivity.class);
		// Needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// count fills the format argument of the easygame_badge string.
		String text = context.getString(MyApplication.getResId("string", "easygame_badge"), count);
		Notification notification = new Notification(MyApplication.getResId("drawable", "easygame_icon"), text,
				System.currentTimeMillis());
		// Removed from the bar once tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, context.getString(MyApplication.getResId("string", "app_name")), text,
				PendingIntent.getActivity(context, 0, intent, 0));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1024, notification);
	}
}
