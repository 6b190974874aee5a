// Stand-in for the wallet app that takes payments and for the pay server's order records (a
// billing stand-in): every payment answers unpaid, unless a test's own call of setPaid(true) says
// otherwise. Orders are kept in memory.
package wallet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WalletService {

	private static boolean paid = false;
	private static final List<String[]> orders = new ArrayList<String[]>();

	/** For a test's own call only. */
	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Takes an order text of key="value" pairs joined by '&'; answers as the wallet app does. */
	public static synchronized String pay(String orderInfo) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		orders.add(new String[] { field(orderInfo, "account"), time, field(orderInfo, "total_fee"), paid ? "2" : "9" });
		if (paid) {
			return "resultStatus={9000};memo={支付成功};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={未支付};result={" + orderInfo + "}";
	}

	/** That account's orders as a JSON array of {time, money, status}. */
	public static synchronized String records(String account) {
		JSONArray array = new JSONArray();
		try {
			for (String[] order : orders) {
				if (order[0].equals(account)) {
					array.put(new JSONObject().put("time", order[1]).put("money", order[2])
							.put("status", Integer.parseInt(order[3])));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return array.toString();
	}

	private static String field(String orderInfo, String key) {
		for (String pair : orderInfo.split("&")) {
			if (pair.startsWith(key + "=")) {
				return pair.substring(key.length() + 1).replace("\"", "");
			}
		}
		return "";
	}
}
