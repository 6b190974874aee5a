/*
 * Tracks app downloads by apk name and shares one image loader. startDownload records status 1 and
 * sends the details to the service. onStartCommand starts an ApkDownloader with a handler that
 * moves the status to 2, then to 4, or drops it, as the downloader reports. The status map is
 * static and guarded by its own lock, so getDownloadState can be polled from any thread.
 */
package com.jalveza.yiqisi2107.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalveza.yiqisi2107.game.utils.ApkDownloader;
import com.jalveza.yiqisi2107.utils.ImageLoader;
import com.jalveza.yiqisi2107.utils.MyApplication;

import java.util.HashMap;
import java.util.Map;

/** 应用下载服务，按apk名记录下载状态；也提供共用的图片加载器 */
public class MultiDownloadService extends Service {

	private static ImageLoader imageLoader;
	private static final Map<String, DownloadRecord.DownloadState> states = new HashMap<String, DownloadRecord.DownloadState>();

	public static void start(Context context) {
		context.startService(new Intent(context, MultiDownloadService.class));
	}

	/**
	 * Creates the loader on the first call. The method is synchronized so that concurrent first
	 * calls get the same instance.
	 */
	public static synchronized ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader();
		}
		return imageLoader;
	}

	public static void startDownload(Integer id, String appName, String apkName, String packageName,
			String iconUrl, String size, String url, boolean notify) {
		setStatus(apkName, 1);
		Context context = MyApplication.appContext;
		Intent intent = new Intent(context, MultiDownloadService.class);
		intent.putExtra("id", id);
		intent.putExtra("appName", appName);
		intent.putExtra("apkName", apkName);
		intent.putExtra("packageName", packageName);
		intent.putExtra("iconUrl", iconUrl);
		intent.putExtra("size", size);
		intent.putExtra("url", url);
		intent.putExtra("notify", notify);
		context.startService(intent);
	}

	public static DownloadRecord.DownloadState getDownloadState(String apkName) {
		synchronized (states) {
			return states.get(apkName);
		}
	}

	/**
	 * A null status removes the entry. Any other value stores a new state object, so a state
	 * returned earlier does not reflect later changes.
	 */
	private static void setStatus(String apkName, Integer status) {
		synchronized (states) {
			if (status == null) {
				states.remove(apkName);
			} else {
				DownloadRecord.DownloadState state = new DownloadRecord.DownloadState();
				state.status = status;
				states.put(apkName, state);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents without a url, such as the one from start, only bring the service up.
		if (intent != null && intent.getStringExtra("url") != null) {
			final String apkName = intent.getStringExtra("apkName");
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Messages 0, 2 and 3 set downloading, done, or no entry. Other codes leave
					// the status unchanged.
					switch (msg.what) {
					case 0:
						setStatus(apkName, 2);
						break;
					case 2:
						setStatus(apkName, 4);
						break;
					case 3:
						setStatus(apkName, null);
						break;
					}
				}
			};
			new ApkDownloader(getApplicationContext(), handler, intent.getStringExtra("url"), apkName).start();
		}
		// The system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}
}
