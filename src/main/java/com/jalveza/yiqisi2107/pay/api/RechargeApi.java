/*
 * Builds the payment notify address and reads the user's recharge history.
 */
package com.jalveza.yiqisi2107.pay.api;

import android.content.Context;

import com.jalveza.yiqisi2107.pay.model.AlipayRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import wallet.WalletService;

/** 充值服务器接口 */
public class RechargeApi {

	/**
	 * The account and amount are URL-encoded, with the amount in its String.valueOf form, such as
	 * 10.5. A failure becomes a RechargeException coded 301.
	 */
	public static String getPayNotifyUrl(Context context, String account, double money) throws RechargeException {
		try {
			return "http://pay.example/notify?account=" + URLEncoder.encode(account, "UTF-8") + "&money="
					+ URLEncoder.encode(String.valueOf(money), "UTF-8");
		} catch (Exception e) {
			throw new RechargeException("301:" + e.getMessage());
		}
	}

	/**
	 * Parses the JSON array from WalletService.records into records with time and money strings
	 * and an int status. Any failure, such as a missing key, discards the partial list and throws
	 * code 302.
	 */
	public static ArrayList<AlipayRecord> getRechargeRecords(Context context, String username) throws RechargeException {
		try {
			JSONArray array = new JSONArray(WalletService.records(username));
			ArrayList<AlipayRecord> records = new ArrayList<AlipayRecord>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				AlipayRecord record = new AlipayRecord();
				record.time = object.getString("time");
				record.money = object.getString("money");
				record.status = object.getInt("status");
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new RechargeException("302:" + e.getMessage());
		}
	}
}
