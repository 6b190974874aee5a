/*
 * Plain order holder; result stays null until the wallet answers.
 */
package com.jalveza.yiqisi2107.pay.utils;

/** 订单和支付结果 */
public class PayResult {
	public String account;
	public double money;
	public String orderInfo;
	public String result;
}
