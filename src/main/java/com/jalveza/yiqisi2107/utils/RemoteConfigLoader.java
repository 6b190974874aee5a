/*
 * On a worker thread, compares the first ten activities with the ids stored last time, sends the
 * unseen ones, and stores the current ids.
 */
package com.jalveza.yiqisi2107.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vee.easyplay.bean.rom.Activity;
import com.vee.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 取第一页活动，找出"new_activites"中没有的新活动，以消息1024发出 */
public class RemoteConfigLoader {

	private Context context;

	public RemoteConfigLoader(Context context) {
		this.context = context;
	}

	public void load(final Handler handler) {
		new Thread() {
			public void run() {
				try {
					List<Activity> activities = EasyPlayService.getEasyPlayService().getActivityList(1, 10);
					// On first run the stored text is empty, so every activity counts as new.
					List<String> known = Arrays.asList(PrefsUtil.getString(context, "new_activites", "").split(","));
					List<Activity> fresh = new ArrayList<Activity>();
					StringBuilder ids = new StringBuilder();
					for (Activity activity : activities) {
						if (!known.contains(String.valueOf(activity.getId()))) {
							fresh.add(activity);
						}
						ids.append(activity.getId()).append(",");
					}
					// Overwrites the stored ids even when no handler is given; e.g. stored "3,4,"
					// with current ids 4 and 5 yields fresh [5] and stores "4,5,".
					PrefsUtil.putString(context, "new_activites", ids.toString());
					if (handler != null) {
						handler.sendMessage(Message.obtain(handler, 1024, fresh));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
