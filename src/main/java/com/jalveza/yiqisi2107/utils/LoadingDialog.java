/*
 * Wraps a cancelable progress dialog whose show and dismiss never throw to the caller.
 */
package com.jalveza.yiqisi2107.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** 加载中对话框 */
public class LoadingDialog {

	private ProgressDialog dialog;

	public LoadingDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setCancelable(true);
	}

	public void show(int textRes) {
		dialog.setMessage(dialog.getContext().getString(textRes));
		// show fails when the window's activity is gone and dismiss fails when the dialog is not
		// attached; both failures are only logged.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss() {
		try {
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
