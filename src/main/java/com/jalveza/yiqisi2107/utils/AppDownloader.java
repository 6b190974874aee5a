/*
 * Opens a store app that is already installed, or else queues its download and shows a toast.
 */
package com.jalveza.yiqisi2107.utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.vee.easyplay.bean.rom.Application;

/** 已安装的应用直接打开，否则开始下载 */
public class AppDownloader {

	private Activity activity;

	public AppDownloader(Activity activity) {
		this.activity = activity;
	}

	public void open(Application app) {
		if (MyApplication.isAppInstalled(app.getPackageName(), activity)) {
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			// Null when the package has no launcher activity; then nothing opens and no download
			// starts either.
			if (intent != null) {
				activity.startActivity(intent);
			}
			return;
		}
		// The apk is named after the app id, e.g. id 42 gives "42.apk"; the icon URL is a fixed
		// image path plus app.getIcon().
		MultiDownloadService.startDownload(app.getId(), app.getAppName(), app.getId() + ".apk",
				app.getPackageName(), "http://images.example/media/pic1.5/" + app.getIcon(),
				app.getSize(), app.getDownloadUrl(), true);
		Toast.makeText(activity, MyApplication.getResId("string", "easygame_jiondownload"), Toast.LENGTH_SHORT).show();
	}
}
