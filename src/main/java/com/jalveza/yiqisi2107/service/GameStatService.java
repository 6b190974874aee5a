/*
 * A started service that, on a worker thread, asks the store for its application list, keeps the
 * packages installed on this device, and sends them as one record under the saved username before
 * stopping itself.
 */
package com.jalveza.yiqisi2107.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.service.EasyPlayService;

/** 上报本机装了商店里的哪些应用，然后停止 */
public class GameStatService extends Service {

	public static void start(Context context) {
		context.startService(new Intent(context, GameStatService.class));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Context context = getApplicationContext();
		new Thread() {
			public void run() {
				try {
					EasyPlayService service = EasyPlayService.getEasyPlayService();
					// The record is "installed:" followed by each installed package and a comma,
					// e.g. "installed:p1,p2,"; with none installed it is just "installed:".
					StringBuilder installed = new StringBuilder("installed:");
					for (Application app : service.getAppList(-1, 0, 0)) {
						if (MyApplication.isAppInstalled(app.getPackageName(), context)) {
							installed.append(app.getPackageName()).append(",");
						}
					}
					service.addRecord(PrefsUtil.getString(context, "username", ""), installed.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after success or failure alike.
				stopSelf();
			}
		}.start();
		// The system does not restart the service if it kills it.
		return START_NOT_STICKY;
	}
}
