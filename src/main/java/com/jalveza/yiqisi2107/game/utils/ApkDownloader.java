/*
 * Downloads one file over HTTP on its own thread into an easyplay folder on external storage,
 * shows progress in a status-bar notification, and then opens the package installer for it. It
 * reports to the caller's Handler with message codes: 0 when the download begins, then one final
 * message, 2 for success or 3 for failure or missing storage. run() sets up the notification and
 * its pending intent as fields before downloadFile() uses them, so downloadFile() depends on being
 * called from run().
 */
package com.jalveza.yiqisi2107.game.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalveza.yiqisi2107.utils.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("deprecation")
public class ApkDownloader extends Thread {
	
	private Context context;
	private String url;
	private Handler handler;
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent pendingIntent;
	private RemoteViews notificationView;
	/**
	 * Holds the outcome message, which the finally block in run() sends once; its what field is
	 * set to 2 or 3 along the way.
	 */
	private Message msg;
	private String fileName;
	
	public ApkDownloader(Context context, Handler handler,
			String url, String fileName) {
		super();
		this.context = context;
		this.handler = handler;
		this.url = url;
		this.fileName = fileName;
		msg = new Message();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void run() {
		try{
			if(Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				// The start notice uses its own Message because a Message instance can be queued
				// only once; the field msg is kept for the final result.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
				String subDir = "easyplay";
				String storageDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				File destDirFile = new File(storageDir + File.separator
						+ subDir);
				if (!destDirFile.exists()) {
					boolean folderMkResult = destDirFile.mkdirs();
					Log.d("dlFolderMk", folderMkResult + "");
				}
				File installFile = new File(destDirFile,fileName);
				Log.d("dlFileMake", installFile + "");
				// Ongoing notification; on each chunk, downloadFile() replaces its content view
				// with a fresh progress layout.
				notification = new Notification(android.R.drawable.stat_sys_download, context.getString(MyApplication.getResourceId("string", "download_file")),
						System.currentTimeMillis());
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				// This content intent wraps an empty Intent and is attached to every progress
				// update.
				pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

				if (downloadFile(url, installFile)) {
					this.msg.what = 2;
					Notification notif = new Notification(android.R.drawable.stat_sys_download_done, context.getString(MyApplication.getResourceId("string", "download_success")), System.currentTimeMillis());
					notif.flags = Notification.FLAG_ONGOING_EVENT;
					notif.flags = Notification.FLAG_AUTO_CANCEL;
					// The install screen opens at once and is also offered from the finished
					// notification. FLAG_ACTIVITY_NEW_TASK is required because the context may be
					// an application context rather than an activity.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(
							Uri.fromFile(installFile),
							"application/vnd.android.package-archive");
					context.startActivity(intent);

					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, intent, 0);
					notif.setLatestEventInfo(context, context.getString(MyApplication.getResourceId("string", "download_success")), null, pendingIntent);
					// Uses the same notification id as the progress updates, so this notice
					// replaces that entry instead of adding a second one.
					notificationManager.notify(MyApplication.getResourceId("string","app_name"), notif);
				} else {
					this.msg.what = 3;
					Notification notif = new Notification(android.R.drawable.stat_sys_download_done, context.getString(MyApplication.getResourceId("string", "download_fail")), System.currentTimeMillis());
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
					notif.setLatestEventInfo(context, context.getString(MyApplication.getResourceId("string", "download_fail")), null, pendingIntent);
					notificationManager.notify(MyApplication.getResourceId("string","app_name"), notif);
					Log.d("dlDown","fail");
				}
			} else {
				final String state = Environment.getExternalStorageState();
				// A toast needs a looper, which this thread has not.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(context, state, Toast.LENGTH_LONG).show();
					}
				});
				// Missing storage is reported to the caller as a failure.
				msg.what = 3;
			}
		} catch (Exception e) {
			Log.d("dl", e.getMessage());
			msg.what = 3;
		} finally{
			// Runs on every path, including after exceptions, so the caller always gets exactly
			// one outcome message.
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns true only when the server answers 200 and the stream is read to its end into
	 * downFile. Any other status, or any exception, returns false and writes a log entry.
	 */
	private boolean downloadFile(String dlUrl, File downFile){
		boolean dlResult = false;
		try {
			URL dlUrlObj = new URL(dlUrl);
			HttpURLConnection dlHttpURLConn = (HttpURLConnection) dlUrlObj
					.openConnection();
			if (null == dlHttpURLConn) {
				Log.d("dlHttpConnError", "null == conn");
			} else {
				// Only reads are limited to 10 seconds; the connect step keeps the default
				// timeout.
				dlHttpURLConn.setReadTimeout(10 * 1000);
				dlHttpURLConn.setRequestMethod("GET");
				dlHttpURLConn.setDoInput(true);
				dlHttpURLConn.connect();
				if (200 == dlHttpURLConn.getResponseCode()) {
					int total = dlHttpURLConn.getContentLength();
					InputStream is = dlHttpURLConn.getInputStream();
					FileOutputStream fos = new FileOutputStream(downFile);
					int count = 0;
					byte dlByteBuf[] = new byte[1024];
					for (;;) {
						int c = is.read(dlByteBuf);
						if (c == -1)
							break;
						count += c;
						// Gives the share of the announced length as a percentage, e.g. 1024 bytes
						// of 4096 gives 25.
						int progress = (int) (count * 100.0 / total);
						fos.write(dlByteBuf, 0, c);
						synchronized (this) {
							// When the byte count reaches the announced length, the progress
							// notification is removed; otherwise it is rebuilt with the new
							// percentage.
							if (count == total) {
								notificationManager.cancel(MyApplication.getResourceId("string","app_name"));
							} else {
								notificationView = new RemoteViews(
										context.getPackageName(),
										MyApplication.getResourceId("layout", "download_notification"));
								notificationView
										.setImageViewResource(
												MyApplication.getResourceId("id", "downloadIcon"),
												android.R.drawable.stat_sys_download);
								notificationView.setTextViewText(
										MyApplication.getResourceId("id", "progressPercent"),
										progress + "%");
								notificationView.setProgressBar(
										MyApplication.getResourceId("id", "downloadProgress"), 100,
										progress, false);
								notification.contentView = notificationView;
								notification.contentIntent = pendingIntent;
								notificationManager.notify(MyApplication.getResourceId("string","app_name"), notification);
							}
						}
					}
					fos.flush();
					fos.close();
					is.close();
					dlResult = true;
				} else {
					Log.d("dlHttpRespError",
							dlHttpURLConn.getResponseCode() + "");
				}
			}
		} catch (Exception e) {
			Log.d("dlHttpConn", e.getMessage());
		}
		return dlResult;
	}
	
}
