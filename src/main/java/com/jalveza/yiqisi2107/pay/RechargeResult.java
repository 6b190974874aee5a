package com.jalveza.yiqisi2107.pay;

/**
 * <p>Title: 充值结果</p>
 * <p>Description: 充值结果，对每一次的充值结果信息进行说明</p>
 *
 */
class RechargeResult {
	int code;
	String message;
}
