/*
 * Pays an order on a background thread: the wallet's answer fills order.result, then the order
 * goes to the handler as the obj of a message with the given what, while pay itself returns true
 * at once.
 */
package com.jalveza.yiqisi2107.pay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import wallet.WalletService;

/** 把订单交给钱包，结果以消息发回 */
public class PayProcessor {

	public boolean pay(final PayResult order, final Handler handler, final int what, Activity activity) {
		new Thread() {
			public void run() {
				order.result = WalletService.pay(order.orderInfo);
				handler.sendMessage(Message.obtain(handler, what, order));
			}
		}.start();
		return true;
	}
}
