/*
 * Fetches the reward points plans on a worker thread and sends them as the obj of message 901;
 * when the call throws, no message is sent.
 */
package com.jalveza.yiqisi2107.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vee.easyplay.service.EasyPlayService;

/** 取积分计划，以消息901发出 */
public class PointsPlanLoader {

	public PointsPlanLoader(Context context) {
	}

	public void load(final Handler handler) {
		new Thread() {
			public void run() {
				try {
					handler.sendMessage(Message.obtain(handler, 901,
							EasyPlayService.getEasyPlayService().getRewardIntegralPlans()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
