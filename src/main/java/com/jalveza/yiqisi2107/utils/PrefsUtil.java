/*
 * Static get and put helpers over the private "userstatus" preferences file, which holds the saved
 * user, points and profile fields that the loaders write.
 */
package com.jalveza.yiqisi2107.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** "userstatus"中保存的用户状态 */
public class PrefsUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("userstatus", Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String value) {
		return prefs(context).getString(key, value);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes before returning, so a later read on any thread sees the value.
		prefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean value) {
		return prefs(context).getBoolean(key, value);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
