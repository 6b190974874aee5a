/*
 * On each start command, this service launches an ApkDownloader thread for one fixed package file
 * and turns the downloader's Handler messages into toasts. Codes 2 and 3 (success and failure)
 * also stop the service; code 0 only announces the start.
 */
package com.jalveza.yiqisi2107.game.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.jalveza.yiqisi2107.utils.MyApplication;

public class DService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The Handler is created on the service's main thread, so handleMessage runs there and can
		// show toasts even though the messages come from the download thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(getApplicationContext(),
							MyApplication.getResourceId("string", "download_start").intValue(),
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(getApplicationContext(),
							MyApplication.getResourceId("string", "download_success").intValue(),
							Toast.LENGTH_SHORT).show();
					stopSelf();
					break;
				case 3:
					Toast.makeText(getApplicationContext(),
							MyApplication.getResourceId("string", "download_fail").intValue(),
							Toast.LENGTH_SHORT).show();
					stopSelf();
					break;
				default:
					break;
				}
			}
		};
		
		ApkDownloader 	downloader = new ApkDownloader(getApplicationContext(), handler, 
				"https://cdn.downloads.example/lmstation/easyplay/654003/easyPlay.apk", "easyPlay.apk");
		downloader.start();
		return super.onStartCommand(intent, flags, startId);
	}

}
