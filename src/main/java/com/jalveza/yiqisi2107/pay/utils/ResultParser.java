/*
 * Tells a successful wallet answer string from a failed one.
 */
package com.jalveza.yiqisi2107.pay.utils;

/** 解析钱包返回的 resultStatus={..};memo={..};result={..} */
public class ResultParser {

	private String result;

	public ResultParser(String result) {
		this.result = result;
	}

	public boolean isSuccess() {
		// Null, or any other leading status, counts as failure.
		return result != null && result.startsWith("resultStatus={9000}");
	}
}
