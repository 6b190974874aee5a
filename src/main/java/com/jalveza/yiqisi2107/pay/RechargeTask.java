/*
 * Carries one recharge order through payment and reports its outcome. The constructor prepares a
 * PayChecker and a progress dialog, and onPreExecute cancels the task unless the checker is ready,
 * otherwise showing the dialog. doInBackground creates the order with AlipayOrder and hands it to
 * PayProcessor along with resultHandler; onPostExecute closes the dialog and shows an alert for
 * any code but 100. resultHandler parses the payment result into a status, adds points through
 * EasyPlayService on success and reports the status to a notify URL loaded in a WebView.
 * successHandler then toasts and adds the returned points to the stored "point" value.
 */
package com.jalveza.yiqisi2107.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Toast;

import com.jalveza.yiqisi2107.R;
import com.jalveza.yiqisi2107.pay.RechargeActivity.RechargeOrder;
import com.jalveza.yiqisi2107.pay.api.AlipayOrder;
import com.jalveza.yiqisi2107.pay.api.RechargeApi;
import com.jalveza.yiqisi2107.pay.api.RechargeException;
import com.jalveza.yiqisi2107.pay.utils.DialogUtils;
import com.jalveza.yiqisi2107.pay.utils.PayChecker;
import com.jalveza.yiqisi2107.pay.utils.PayProcessor;
import com.jalveza.yiqisi2107.pay.utils.PayResult;
import com.jalveza.yiqisi2107.pay.utils.ResultParser;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.vee.easyplay.service.EasyPlayService;

/**
 * <p>Title: 充值信息处理</p>
 * <p>Description: 用于提交用户充值信息</p>
 *
 */
class RechargeTask extends AsyncTask<RechargeOrder, Void, RechargeResult> {
	private Activity activity;
	private PayChecker checker;
	private Dialog progressDialog = null;
	/**
	 * Written by the addIntegral thread and read by successHandler after message 0, so it holds
	 * the value from the latest successful call.
	 */
	private int payAmount;

	RechargeTask(Activity activity) {
		this.activity = activity;
		checker = new PayChecker(activity);

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setMessage(R.string.recharge_ing);
		// Built once here and reused; dismissDialog and handleResult both close this same dialog.
		progressDialog = alert.create();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		boolean isSetupPassed = checker.isReady();
		if (isSetupPassed) {
			dismissDialog();
			progressDialog.show();
		} else {
			// Cancelling before the background work starts means onPostExecute, and so
			// handleResult, is not invoked.
			cancel(true);
		}
	}

	@Override
	protected RechargeResult doInBackground(RechargeOrder... params) {
		return requestRecharge(params);
	}

	/**
	 * Only params[0] is used. The codes are 201 when the partner check fails, 100 when pay returns
	 * true, and 200 when it returns false. A thrown RechargeException gives 300 with its message.
	 */
	protected RechargeResult requestRecharge(RechargeOrder... params) {
		RechargeOrder order = params[0];
		RechargeResult result = new RechargeResult();
		boolean isAilpayAccountValid = isPartnerValid();
		if (!isAilpayAccountValid) {
			result.code = 201;
			result.message = activity.getResources().getString(R.string.partner_error);
		} else {
			try {
				// 生成 订单 信息
				PayResult payResult = AlipayOrder.create(activity, order.money, order.account);
				PayProcessor processor = new PayProcessor();
				// resultHandler is passed on so the payment outcome can arrive later as a message
				// carrying a PayResult.
				boolean success = processor.pay(payResult, resultHandler, 1, activity);
				if (success) {
					result.code = 100;
				} else {
					result.code = 200;
					result.message = activity.getResources().getString(R.string.recharge_ing);
				}
			} catch (RechargeException e) {
				result.code = 300;
				result.message = e.getMessage();
			}
		}
		return result;
	}

	protected void handleResult(RechargeResult result) {
		int errorCode = result.code;
		switch (errorCode) {
		// On 100 the progress dialog stays open; resultHandler closes it when the payment message
		// arrives.
		case 100:
			break;
		default:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The alert is skipped for a finishing activity, but the progress dialog has already
			// been dismissed above.
			if (!this.activity.isFinishing()) {
				DialogUtils.showDialog(activity, activity.getString(R.string.dialogTitle),
						result.message, android.R.drawable.ic_dialog_alert);
			}
			break;
		}
	}

	@Override
	protected void onPostExecute(RechargeResult result) {
		handleResult(result);
		super.onPostExecute(result);
	}

	// 检查支付宝合作者身份与卖家账号是否已配置
	private boolean isPartnerValid() {
		boolean isValid = "YOUR_ALIPAY_PARTNER_ID" != null && "YOUR_ALIPAY_PARTNER_ID".length() > 0;
		isValid = isValid && ("YOUR_ALIPAY_PARTNER_ID" != null && "YOUR_ALIPAY_PARTNER_ID".length() > 0);
		return isValid;
	}

	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// 取出支付结果
				PayResult response = (PayResult) msg.obj;
				String result = response.result;
				String rechargeAccount = response.account;
				double rechargeMoney = response.money;
				String status;
				switch (msg.what) {
				case 1:
					dismissDialog();
					status = null;
					try {
						// 获取msg的结果编号
						String fp = "resultStatus={";
						// For "resultStatus={abc};memo={hi};result=..." this yields resultStatus
						// "abc" and memo "{hi}", which the braces step trims to "hi". If a marker
						// is missing, substring can throw, and the catch below sets status "1" and
						// shows the failure dialog.
						int startIndex = result.indexOf(fp) + fp.length();
						int endIndex = result.indexOf("};memo=");
						String resultStatus = result.substring(startIndex, endIndex);

						startIndex = result.indexOf("memo=")
								+ "memo=".length();
						endIndex = result.indexOf(";result=");
						String memo = result.substring(startIndex, endIndex);

						if (memo.indexOf("{") != -1 && memo.indexOf("}") != -1) {
							try {
								memo = memo.substring(memo.indexOf("{") + 1, memo.indexOf("}"));
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}

						ResultParser resultParser = new ResultParser(result);
						boolean isPaySuccess = resultParser.isSuccess();
						// Success gives status "2". Otherwise a non-empty memo is shown and gives
						// "9" or "1", and with an empty memo the status stays null.
						if (isPaySuccess) {
							Toast.makeText(activity, activity.getString(R.string.recharge_success),
									Toast.LENGTH_SHORT).show();
							status = "2";
						} else if (memo != null && !"".equals(memo)) {
							DialogUtils.showDialog(activity, activity.getString(R.string.dialogTitle),
									memo, R.drawable.pay_dialog_info);
							// This tests whether resultStatus is a tail of "6001", so "6001"
							// itself gives "9".
							if ("6001".endsWith(resultStatus)) {
								status = "9";
							} else {
								status = "1";
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						status = "1";
						DialogUtils.showDialog(activity, activity.getString(R.string.dialogTitle),
								activity.getString(R.string.recharge_fail_control),
								R.drawable.pay_dialog_info);
					} finally {
						// Runs after both the parse path and the catch path. Points go to the
						// locally stored username, not the response account, and the status is
						// reported even when null.
						if ("2".equals(status)) {
							String localAccount = PrefsUtil.getString(RechargeTask.this.activity, "username", "");
							addIntegral(localAccount, (int) rechargeMoney);
						}
						showWebPayment(status, rechargeAccount, rechargeMoney);
					}
					break;
				// Any other message code shows the raw result text; status is null, so no points
				// are added and the notify URL carries no status.
				default:
					dismissDialog();
					DialogUtils.showDialog(activity, activity.getString(R.string.dialogTitle),
							result, R.drawable.pay_dialog_info);
					status = null;
					if ("2".equals(status)) {
						String localAccount = PrefsUtil.getString(RechargeTask.this.activity, "username", "");
						addIntegral(localAccount, (int) rechargeMoney);
					}
					showWebPayment(status, rechargeAccount, rechargeMoney);
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	void dismissDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWebPayment(final String status, final String account, final double money) {
		WebView view = new WebView(activity);
		// The URL is fetched on a new thread. A non-null status other than "2" is appended, e.g.
		// "1" adds "&status=1", while "2" and null send the bare URL.
		new Thread() {
			@Override
			public void run() {
				String url = null;
				try {
					url = RechargeApi.getPayNotifyUrl(activity, account, money);
					if (status != null && !status.equals("2")) {
						url += "&status=" + status;
					}
				} catch (RechargeException e) {
					e.printStackTrace();
				}
				view.loadUrl(url);
			}
		}.start();
	}
	
	/**
	 * <p>Description: 为账号增加充值积分</p>
	 * @param account 账号
	 * @param amount 充值金额
	 */
	void addIntegral(final String account, final int amount) {
		// Exceptions are swallowed, so on failure payAmount is unchanged and no success toast
		// appears.
		Thread thread = new Thread() {
			public void run() {
				EasyPlayService service;
				try {
					service = EasyPlayService.getEasyPlayService();
					payAmount = service.addPayIntegral(account, amount);
					successHandler.sendEmptyMessage(0);
				} catch (Exception e) {}
			}
		};
		thread.start();
	}
	
	private Handler successHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity.getApplicationContext(), 
						activity.getResources().getString(MyApplication.getResourceId("string", "easygame_rechargesuccess")) 
						+ payAmount, Toast.LENGTH_SHORT).show();
				// The stored total is a string: "40" plus a payAmount of 10 is saved as "50".
				String point = PrefsUtil.getString(activity, "point", "0");
				PrefsUtil.putString(activity, "point", payAmount + Integer.valueOf(point) + "");
				break;
			}
		};
	};
}
