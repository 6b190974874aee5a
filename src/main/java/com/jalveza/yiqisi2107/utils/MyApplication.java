/*
 * Application subclass holding process-wide statics such as the app context and screen size. It
 * also has helpers for reflective resource lookup, launch counting, device reports, shortcuts,
 * installed-app checks and sharing. The launch count written by recordLaunch is part of the text
 * that report compares and uploads.
 */
package com.jalveza.yiqisi2107.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import com.jalveza.yiqisi2107.LogoActivity;
import com.vee.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static MyApplication instance;
	public static Context appContext;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Resource lookups read nested classes of this R class by name.
	 */
	public static String rClassName = "com.jalveza.yiqisi2107.R";

	private List<Activity> activities = new ArrayList<Activity>();
	private int state;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/** 按类型和名称从R类中取资源id，找不到时为0 */
	public static Integer getResourceId(String type, String name) {
		try {
			// For type "string" and name "app_name" this reads the static field app_name of the
			// class named rClassName plus "$string".
			return Class.forName(rClassName + "$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			// A missing class or field, or any other reflection failure, gives 0.
			return 0;
		}
	}

	public static int getResId(String type, String name) {
		return getResourceId(type, name).intValue();
	}

	public void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void setState(int state) {
		this.state = state;
	}

	/** 记录启动次数 */
	public void recordLaunch(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("sysinfo", Context.MODE_PRIVATE);
		// commit writes synchronously; the first launch stores 1.
		prefs.edit().putInt("launch_count", prefs.getInt("launch_count", 0) + 1).commit();
	}

	/** 设备信息有变化时上报服务器 */
	public void report(final Context context, final Handler handler) {
		final SharedPreferences prefs = context.getSharedPreferences("sysinfo", Context.MODE_PRIVATE);
		// The text is model, release, width x height and launch count, e.g. "M,4.4,720x1280,3";
		// while screenWidth and screenHeight are unset they read 0.
		final String info = Build.MODEL + "," + Build.VERSION.RELEASE + "," + screenWidth + "x"
				+ screenHeight + "," + prefs.getInt("launch_count", 0);
		// Skips the upload when nothing has changed since the last successful report; a new launch
		// count alone makes the text differ.
		if (info.equals(prefs.getString("sysinfo", ""))) {
			return;
		}
		final String username = PrefsUtil.getString(context, "username", "");
		new Thread() {
			public void run() {
				try {
					EasyPlayService.getEasyPlayService().addRecord(username, info);
					// Saved only after the upload succeeds, so a failed upload is tried again on
					// the next call.
					prefs.edit().putString("sysinfo", info).commit();
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 首次运行，在桌面创建快捷方式 */
	public static void onFirstRun(Context context) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(getResId("string", "app_name")));
		// Asks the launcher not to add a second copy.
		shortcut.putExtra("duplicate", false);
		Intent launch = new Intent(context, LogoActivity.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, getResId("drawable", "easygame_icon")));
		context.sendBroadcast(shortcut);
	}

	public static boolean isAppInstalled(String packageName, Context context) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0) != null;
		} catch (Exception e) {
			// getPackageInfo throws for an unknown package, which here means not installed.
			return false;
		}
	}

	public static void share(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, context.getString(getResId("string", "app_name")));
		// Needed because the context may not be an activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
