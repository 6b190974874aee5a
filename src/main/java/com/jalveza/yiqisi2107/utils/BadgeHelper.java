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

	@SuppressWarnings("deprecation")
	public void showBadge(int count) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(MyApplication.getResId("drawable", "easygame_icon"))
				.setContentTitle(context.getString(MyApplication.getResId("string", "app_name")))
				.setContentText(context.getString(MyApplication.getResId("string", "easygame_badge"), count))
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1024, notification);
	}
}
