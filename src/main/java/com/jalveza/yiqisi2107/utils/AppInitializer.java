/*
 * Prepares external-storage folders and sends usage records to the store server.
 */
package com.jalveza.yiqisi2107.utils;

import android.content.Context;
import android.os.Environment;

import com.vee.easyplay.service.EasyPlayService;

import java.io.File;

public class AppInitializer {

	private Context context;

	public AppInitializer(Context context) {
		this.context = context;
	}

	/** 有SD卡时建立图片缓存和下载目录 */
	public void init(Context context) {
		// Without mounted external storage nothing is created.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			new File(ImageLoader.cacheDir).mkdirs();
			new File(Environment.getExternalStorageDirectory(), "easyplay").mkdirs();
		}
	}

	/** 以保存的用户上报一条记录 */
	public void saveRecord(final String record) {
		// Read on the calling thread; when no user was saved it is empty, and the record is still
		// sent.
		final String username = PrefsUtil.getString(context, "username", "");
		new Thread() {
			public void run() {
				try {
					EasyPlayService.getEasyPlayService().addRecord(username, record);
				} catch (Exception e) {
					// A failed send is only logged and never retried.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
