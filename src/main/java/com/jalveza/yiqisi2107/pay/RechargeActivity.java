/*
 * Lets the user pick a recharge amount and start a payment, while showing avatar, name and
 * balance. onCreate reads the username, finishing the activity if it is empty, and initViews wires
 * the controls. onResume shows the cached "usermoney" balance and asks LoginManager to refresh it;
 * moneyHandler redraws the balance from preferences when message 50 arrives. Choosing an amount in
 * the popup updates the spinner text and the gold line. The recharge button turns that text into a
 * RechargeOrder run by a new RechargeTask, and the record button opens Record_Activity.
 */
package com.jalveza.yiqisi2107.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveza.yiqisi2107.R;
import com.jalveza.yiqisi2107.pay.utils.SpinnerButton;
import com.jalveza.yiqisi2107.utils.HeadImageProvider;
import com.jalveza.yiqisi2107.utils.LoginManager;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.jalveza.yiqisi2107.widget.HeaderView;

/**
 * <p>Title: 充值页面</p>
 */
public class RechargeActivity extends Activity implements View.OnClickListener {
	private ImageView headImage;
	private TextView nameText, moneyText, goldText;
	private Button recordButton;
	private SpinnerButton amountSpinner;
	private Button rechargeButton;
	private HeaderView header;
	private String username;
	/**
	 * Balance last read from the "usermoney" preference, whose default is "0".
	 */
	private double money = 0;
	private MoneyClickListener moneyClickListener = new MoneyClickListener();
	/**
	 * Replaced on every recharge click, since each click builds a new task.
	 */
	private AsyncTask<RechargeOrder, Void, RechargeResult> rechargeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		username = PrefsUtil.getString(RechargeActivity.this, "username",
				getResources().getString(MyApplication.getResourceId("string", "easygame_nickno")));

		if (null == username || username.length() < 1) {
			Toast.makeText(this, getString(R.string.user_name_error), Toast.LENGTH_LONG).show();
			// finish only schedules the activity to close; the rest of onCreate still runs, so the
			// views below are built even for an empty name.
			finish();
		}
		setContentView(MyApplication.getResourceId("layout", "pay_recharge_layout"));
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新当前用户余额，结果由 moneyHandler 处理
		new LoginManager(this).refreshMoney(moneyHandler);
		// The cached value is drawn straight away; moneyHandler redraws it once the refresh
		// reports back.
		money = Double.parseDouble(PrefsUtil.getString(this, "usermoney", "0"));
		setMoneyText(money);
	}

	/**
	 * <p>
	 * Description:充值中心跳转
	 * </p>
	 * 
	 * @param context
	 *            上下文环境
	 * 
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, RechargeActivity.class);
		context.startActivity(intent);

	}

	/**
	 * <p>
	 * Description:初始化控件
	 * </p>
	 */
	public void initViews() {
		// 头像
		headImage = (ImageView) findViewById(R.id.head_img);
		// 昵称
		nameText = (TextView) findViewById(R.id.name);
		// 当前用户余额
		moneyText = (TextView) findViewById(R.id.money);
		// 充值记录
		recordButton = (Button) findViewById(R.id.recharge_record);
		recordButton.setOnClickListener(this);
		// 充值金额下拉选择
		amountSpinner = (SpinnerButton) findViewById(R.id.recharge_money);
		// 充值金额对应的金币数额
		goldText = (TextView) findViewById(R.id.gold);
		((TextView) findViewById(MyApplication.getResourceId("id", "easygame_callnumber")))
				.setOnTouchListener(new View.OnTouchListener() {

					// Fires on every touch event rather than on a click. It reads the number from
					// the recharge_help_phone_label1 resource and opens the dialer with it.
					// Returning false leaves the event unconsumed.
					public boolean onTouch(View v, MotionEvent event) {
						// 封装一个拨打电话的intent，并且将电话号码包装成一个Uri对象传入
						String phone = getResources().getString(
								MyApplication.getResourceId("string",
										"recharge_help_phone_label1"));
						Uri uri = Uri.parse("tel:" + phone);
						Intent intent = new Intent(Intent.ACTION_DIAL, uri);
						// 启动Activity
						startActivity(intent);
						return false;
					}
				});
		// 自定义充值下拉按钮View
		amountSpinner.setPopupView(R.layout.pay_recharge_choice_money, new SpinnerButton.OnViewCreatedListener() {
					@Override
					public void onViewCreated(View view) {
						view.findViewById(R.id.textView0).setOnClickListener(moneyClickListener);
						view.findViewById(R.id.textView1).setOnClickListener(moneyClickListener);
						view.findViewById(R.id.textView2).setOnClickListener(moneyClickListener);
						view.findViewById(R.id.textView3).setOnClickListener(moneyClickListener);
						view.findViewById(R.id.textView4).setOnClickListener(moneyClickListener);
						view.findViewById(R.id.textView5).setOnClickListener(moneyClickListener);
						view.findViewById(R.id.textView6).setOnClickListener(moneyClickListener);
						view.findViewById(R.id.textView7).setOnClickListener(moneyClickListener);
						view.findViewById(R.id.textView8).setOnClickListener(moneyClickListener);
					}
				});
		// The default amount is 10, and setGoldText gets the same 10 so the spinner and the gold
		// line agree before any pick.
		amountSpinner.setText(10 + "");
		setGoldText(10);
		header = (HeaderView) findViewById(R.id.recharge_header);
		header.setHeaderClickListener(new HeaderView.HeaderClickListener() {
			@Override
			public void onHeaderClick(View view, int position) {
				finish();
			}
		});
		// 充值按钮
		rechargeButton = (Button) findViewById(R.id.recharge_bt);
		rechargeButton.setOnClickListener(this);
		// The "head" preference holds the avatar index as text, default "0", which
		// HeadImageProvider turns into a drawable id.
		int id = Integer.parseInt(PrefsUtil.getString(RechargeActivity.this, "head", "0"));
		HeadImageProvider headUtils = new HeadImageProvider();
		headImage.setImageResource(headUtils.getHeadImage(id));
		setNameText(username);
	}

	/**
	 * <p>
	 * Description: 设置用户名
	 * </p>
	 * 
	 * @param name
	 *            用户名
	 * 
	 */
	private void setNameText(String name) {
		nameText.setText(getString(R.string.name_label) + name);
	}

	/**
	 * <p>
	 * Description: 设置当前余额
	 * </p>
	 * 
	 * @param money
	 *            剩余余额
	 * 
	 */
	private void setMoneyText(double money) {
		moneyText.setText(getString(R.string.glod_label) + money);

	}

	private Handler moneyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 50 triggers a redraw; the new balance is read from preferences,
			// not from the message.
			if (msg.what == 50) {
				String moneyStr = PrefsUtil.getString(RechargeActivity.this, "usermoney", "0");
				money = Double.parseDouble(moneyStr);
				setMoneyText(money);
			}
		}
	};

	/**
	 * <p>
	 * Description:响应按钮点击
	 * </p>
	 * 
	 * @param v
	 *            被点击的控件
	 */
	@Override
	public void onClick(View v) {

		int buttonId = v.getId();
		switch (buttonId) {
		// 充值
		case R.id.recharge_bt:
			// 此处值默认为正整数
			int payMoney = Integer.parseInt(amountSpinner.getText().toString());
			startRecharge(username, payMoney);
			break;
		case R.id.recharge_record:
			startActivity(new Intent(this, com.jalveza.yiqisi2107.activity.Record_Activity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * <p>
	 * Description: 内部类，金额点击时的信息
	 * </p>
	 * 
	 */
	private class MoneyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			amountSpinner.dismissPopup();
			// Removing the yuan_label text leaves just the digits: an entry showing 50 followed by
			// that label yields "50" and then 50.
			String money = ((TextView) view).getText().toString()
					.replace(getResources().getString(MyApplication.getResourceId("string", "yuan_label")), "");
			int moneyNumber = Integer.parseInt(money);
			amountSpinner.setText(moneyNumber + "");
			setGoldText(moneyNumber);
		}
	}

	/**
	 * <p>
	 * Description: 设置金币值
	 * </p>
	 * 
	 * @param gold
	 *            充值金额
	 * 
	 */
	private void setGoldText(int gold) {
		// Gold equals the amount one to one, so a pick of 30 formats the label with 30.
		String info = String.format(getString(R.string.money_to_glod_label), gold * 1);
		goldText.setText(info);
	}

	/**
	 * <p>
	 * Description: 开始充值
	 * </p>
	 * 
	 * @param account
	 *            充值账号
	 * @param money
	 *            充值金额
	 * 
	 */
	private void startRecharge(String account, double money) {
		RechargeOrder order = new RechargeOrder();
		order.account = account; // 注册账号
		order.money = money; // 充值金额
		// A fresh task is needed on each call because an AsyncTask instance can be executed only
		// once.
		rechargeTask = new RechargeTask(this);
		rechargeTask.execute(order);
	}

	/**
	 * <p>
	 * Description:充值订单
	 * </p>
	 * 
	 */
	class RechargeOrder {
		/**
		 * Filled by startRecharge and read as params[0] in RechargeTask.requestRecharge; the int
		 * amount from onClick arrives here widened to double.
		 */
		String account;
		double money;
	}
}
