/*
 * Builds a payment order from the account, the amount and an order string of quoted key=value
 * pairs joined by &. The trade number is the current time in milliseconds, and the amount prints
 * as a double, such as 10.0. A RechargeException from building the notify URL passes through to
 * the caller.
 */
package com.jalveza.yiqisi2107.pay.api;

import android.app.Activity;

import com.jalveza.yiqisi2107.pay.utils.PayResult;

/** 生成支付宝订单 */
public class AlipayOrder {

	public static PayResult create(Activity activity, double money, String account) throws RechargeException {
		PayResult order = new PayResult();
		order.account = account;
		order.money = money;
		order.orderInfo = "partner=\"YOUR_ALIPAY_PARTNER_ID\"&out_trade_no=\"" + System.currentTimeMillis()
				+ "\"&subject=\"" + activity.getString(com.jalveza.yiqisi2107.R.string.app_name)
				+ "\"&account=\"" + account + "\"&total_fee=\"" + money + "\"&notify_url=\""
				+ RechargeApi.getPayNotifyUrl(activity, account, money) + "\"";
		return order;
	}
}
