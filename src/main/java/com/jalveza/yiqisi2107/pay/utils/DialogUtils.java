/*
 * Shows an alert with the given icon, title and message and a single OK button whose null listener
 * just dismisses it.
 */
package com.jalveza.yiqisi2107.pay.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {

	public static void showDialog(Activity activity, String title, String message, int icon) {
		new AlertDialog.Builder(activity).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
