/*
 * Fetches the saved user's profile on a worker thread and copies it into the user preferences,
 * where screens such as MainTitle read it.
 */
package com.jalveza.yiqisi2107.utils;

import android.content.Context;
import android.os.Handler;

import com.vee.easyplay.bean.rom.User;
import com.vee.easyplay.service.EasyPlayService;

/** 读取保存用户的资料并缓存，完成后发送消息30 */
public class UserInfoLoader {

	private Context context;

	public UserInfoLoader(Context context) {
		this.context = context;
	}

	public void load(final Handler handler) {
		// Read on the calling thread before the worker starts.
		final String username = PrefsUtil.getString(context, "username", "");
		new Thread() {
			public void run() {
				try {
					User user = EasyPlayService.getEasyPlayService().getUserInfo(username);
					if (user != null) {
						PrefsUtil.putString(context, "nick", user.getName());
						PrefsUtil.putString(context, "sex", user.getSex());
						PrefsUtil.putString(context, "age", String.valueOf(user.getAge()));
						PrefsUtil.putString(context, "mobile", user.getTel());
						PrefsUtil.putString(context, "point", String.valueOf(user.getIntegralValue()));
						PrefsUtil.putString(context, "id", String.valueOf(user.getId()));
						// Same rule as LoginManager.refreshMoney: a null money clears the key.
						PrefsUtil.putString(context, "usermoney", user.getMoney() == null ? null : String.valueOf(user.getMoney()));
					}
					// A null handler is allowed; a missing user still sends 30, but an exception
					// sends nothing.
					if (handler != null) {
						handler.sendEmptyMessage(30);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
