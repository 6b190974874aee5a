/*
 * Checks the network before a payment. isReady returns true when the network is available.
 * Otherwise it shows an alert about the network and returns false, so callers should stop the
 * payment.
 */
package com.jalveza.yiqisi2107.pay.utils;

import android.app.Activity;

import com.jalveza.yiqisi2107.R;
import com.jalveza.yiqisi2107.utils.NetworkUtil;

/** 支付前检查网络 */
public class PayChecker {

	private Activity activity;

	public PayChecker(Activity activity) {
		this.activity = activity;
	}

	public boolean isReady() {
		if (NetworkUtil.isNetworkAvailable(activity)) {
			return true;
		}
		DialogUtils.showDialog(activity, activity.getString(R.string.dialogTitle),
				activity.getString(R.string.easygame_internet_wrong), android.R.drawable.ic_dialog_alert);
		return false;
	}
}
