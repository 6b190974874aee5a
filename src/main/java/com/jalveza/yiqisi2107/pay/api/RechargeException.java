/*
 * Checked exception for recharge failures; RechargeApi uses codes 301 and 302.
 */
package com.jalveza.yiqisi2107.pay.api;

/** 充值错误，信息格式为 "错误码:错误描述" */
public class RechargeException extends Exception {
	public RechargeException(String message) {
		super(message);
	}
}
