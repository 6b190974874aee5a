/*
 * Runs account calls on worker threads and reports each outcome to a handler as an empty message
 * with the codes listed above; afterLogin keeps the signed-in user in static fields and in saved
 * preferences.
 */
package com.jalveza.yiqisi2107.utils;

import android.content.Context;
import android.os.Handler;

import com.vee.easyplay.bean.rom.User;
import com.vee.easyplay.service.EasyPlayService;

import java.util.Random;

/**
 * 注册、登录和当前用户。消息: 10 注册成功, 11 用户已存在, 12 长度不足, 13 出错; 20 登录成功, 21 登录失败;
 * 50 余额已刷新。
 */
public class LoginManager {

	private Context context;
	private static String currentUser;
	private static String session;

	public LoginManager(Context context) {
		this.context = context;
	}

	/** 有保存的帐号则登录它，否则用默认密码注册一个新帐号；返回帐号 */
	public String register(Handler handler) {
		String username = PrefsUtil.getString(context, "username", "");
		if (username.length() > 0) {
			login(username, PrefsUtil.getString(context, "userpass", ""), handler);
			return username;
		}
		// Six-digit suffix from 100000 to 999999: nextInt 0 gives yq100000; the new account gets a
		// fixed default password.
		username = "yq" + (100000 + new Random().nextInt(900000));
		register(username, "017fox", handler);
		return username;
	}

	public void register(final String name, final String pass, final Handler handler) {
		new Thread() {
			public void run() {
				int result;
				try {
					result = EasyPlayService.getEasyPlayService().register(name, pass);
				} catch (Exception e) {
					e.printStackTrace();
					result = 13;
				}
				// The server's own return code becomes the message what; an exception maps to 13.
				handler.sendEmptyMessage(result);
			}
		}.start();
	}

	public void login(final String name, final String pass, final Handler handler) {
		new Thread() {
			public void run() {
				boolean success = false;
				try {
					success = EasyPlayService.getEasyPlayService().login(name, pass);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Exceptions count as a failed login, 21.
				handler.sendEmptyMessage(success ? 20 : 21);
			}
		}.start();
	}

	/** 登录成功后记下用户，刷新缓存的资料 */
	public void afterLogin(String name, String sessionId) {
		// Static, so shared by every LoginManager.
		currentUser = name;
		session = sessionId;
		PrefsUtil.putString(context, "username", name);
		// With a null handler, the profile refresh runs without sending any message.
		new UserInfoLoader(context).load(null);
	}

	/** 刷新余额，保存为"usermoney" */
	public void refreshMoney(final Handler handler) {
		final String username = PrefsUtil.getString(context, "username", "");
		new Thread() {
			public void run() {
				try {
					User user = EasyPlayService.getEasyPlayService().getUserInfo(username);
					if (user != null) {
						// A null money clears the stored value.
						PrefsUtil.putString(context, "usermoney", user.getMoney() == null ? null : String.valueOf(user.getMoney()));
					}
					// Sent even when the user is not found, but not sent if the call throws.
					handler.sendEmptyMessage(50);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
