/*
 * Writes a debug log line only when the caller passes enabled as true.
 */
package com.jalveza.yiqisi2107.pay.utils;

import android.util.Log;

public class PayLog {

	public static void log(boolean enabled, String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}
}
