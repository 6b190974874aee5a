package com.jalveza.yiqisi2107.pay.model;

/** 一条充值记录；status: 0 失败, 1 审核中, 2 成功, 9 已取消 */
public class AlipayRecord {
	public String time;
	public String money;
	public int status;
}
