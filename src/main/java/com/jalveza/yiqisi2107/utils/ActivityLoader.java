/*
 * Fetches one page of activities on a worker thread and reports to the handler.
 */
package com.jalveza.yiqisi2107.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vee.easyplay.bean.rom.Activity;
import com.vee.easyplay.service.EasyPlayService;

import java.util.List;

/** 取一页活动：802 带列表，1000 失败 */
public class ActivityLoader {

	public ActivityLoader(Context context) {
	}

	public void requestActivities(final Handler handler, final int page, final int size) {
		new Thread() {
			public void run() {
				try {
					List<Activity> list = EasyPlayService.getEasyPlayService().getActivityList(page, size);
					if (list != null) {
						handler.sendMessage(Message.obtain(handler, 802, list));
						// This return keeps the failure message below from also being sent.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on a null list or on any exception.
				handler.sendEmptyMessage(1000);
			}
		}.start();
	}
}
