/*
 * Runs a prize-draw screen. A background thread fetches the prize list once from onCreate, and
 * another fetches the user and recent winners on every onResume. Both report to the main-thread
 * handler, which splits prizes by cost, fills the grid, builds the rotating winner pages and
 * caches the user's fields in the "userstatus" preferences. The plan markers set lotteryType and
 * swap the grid between the 50- and 150-point lists. On release, the start button checks the
 * cached point value against the chosen plan and opens YaoYao_Activity with the plan and user
 * name.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jalveza.yiqisi2107.R;
import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.utils.ImageLoader;
import com.jalveza.yiqisi2107.utils.LoadingDialog;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.widget.HeaderView;
import com.vee.easyplay.bean.rom.LotteryPrize;
import com.vee.easyplay.bean.rom.Prize;
import com.vee.easyplay.bean.rom.User;
import com.vee.easyplay.service.EasyPlayService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AcquirePrize_Activity extends Activity implements HeaderView.HeaderClickListener {
	/**
	 * Replaced wholesale by the loadPrizes thread and read only once message 0 arrives.
	 */
	private List<Prize> allPrizes = new ArrayList<Prize>();// 所有奖品
	/**
	 * Replaced by loadUserInfo with the server's winners minus those without a user name; read by
	 * showWinners.
	 */
	private List<Prize> winPrizes = new ArrayList<Prize>();// 获奖信息
	/**
	 * Filled once by message 0 with prizes costing exactly 50 points; prizes150 gets every other
	 * cost, so a 100-point prize would land there too.
	 */
	private List<Prize> prizes50 = new ArrayList<Prize>();// 满50积分奖品
	private List<Prize> prizes150 = new ArrayList<Prize>();// 满150积分奖品
	private LoadingDialog loadingDialog;
	private GridView prizeGrid; // 奖品的GridView
	private ViewFlipper flipper;
	private TextView userInfoText;// 用户信息文本
	/**
	 * Written on the loader thread and read by message 1, which is sent only after this
	 * assignment.
	 */
	private User user;// 该用户
	/**
	 * Backs the "userstatus" store: message 1 writes the user's fields here, and the start button
	 * reads "point" and "username" back.
	 */
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor prefsEditor = null;
	/**
	 * Starts on the 50-point plan to match the left dot and the grid shown first. The plan touch
	 * handlers switch it, and the start button sends it as "partvalue".
	 */
	private int lotteryType = LotteryPrize.LOTTERY_TYPE.CONSUM50POINTS.getIndex();// 抽奖类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since a window feature can't be requested once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getResourceId("layout","easygame_acquireprize_activity"));

		((HeaderView) findViewById(R.id.easygame_acquire_header)).setHeaderClickListener(this);
		// Created before loadPrizes, which shows it while the prize list loads.
		loadingDialog = new LoadingDialog(this);
		loadPrizes();

		// Set here so that onResume, which always follows onCreate, can read the stored user name.
		prefs = getSharedPreferences("userstatus", Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// 绑定奖品视图
		prizeGrid = (GridView) findViewById(MyApplication.getResourceId("id","easygame_acquireprize_gv"));
		flipper = (ViewFlipper) findViewById(MyApplication.getResourceId("id","easygame_flipper"));
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, MyApplication.getResourceId("anim","easygame_push_up_in")));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, MyApplication.getResourceId("anim","easygame_push_up_out")));
		// 绑定用户信息视图
		userInfoText = (TextView) findViewById(MyApplication.getResourceId("id","easygame_userinfo"));
		// 绑定方案一
		final ImageView plan1 = (ImageView) findViewById(MyApplication.getResourceId("id","easygame_plan1"));
		// 绑定方案二
		final ImageView plan2 = (ImageView) findViewById(MyApplication.getResourceId("id","easygame_plan2"));
		// 绑定开始抽奖按钮
		final ImageView startButton = (ImageView) findViewById(MyApplication.getResourceId("id","easygame_startacquiprizebtn"));
		startButton.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				// Down shows the pressed image; up restores it and runs the point checks.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startButton.setImageResource(MyApplication.getResourceId("drawable","easygame_activity_anniu1"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					startButton.setImageResource(MyApplication.getResourceId("drawable","easygame_activity_anniu"));
					// The point is stored as a string by message 1; with nothing stored yet, the
					// default "0" fails the 50 check.
					String point = prefs.getString("point", "0");
					if (Integer.valueOf(point).intValue() < 50) {// 积分不足50
						Toast.makeText(AcquirePrize_Activity.this, getResources().getString(MyApplication.getResourceId("string","easygame_nopoints")),
								Toast.LENGTH_SHORT).show();
						return false;
					}
					// Example: with 120 points the 50-point plan opens the draw, while the
					// 150-point plan shows the no-points toast.
					if (lotteryType == LotteryPrize.LOTTERY_TYPE.CONSUM50POINTS.getIndex()) {// 方案一
						Intent intent = new Intent();
						intent.setClass(AcquirePrize_Activity.this, YaoYao_Activity.class);
						intent.putExtra("partvalue", lotteryType);
						intent.putExtra("username", prefs.getString("username", ""));
						startActivity(intent);
					} else {// 方案二
						if (Integer.valueOf(point).intValue() < 150) {// 积分不足150
							Toast.makeText(AcquirePrize_Activity.this, getResources().getString(MyApplication.getResourceId("string","easygame_nopoints")),
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent();
							intent.setClass(AcquirePrize_Activity.this, YaoYao_Activity.class);
							intent.putExtra("partvalue", lotteryType);
							intent.putExtra("username", prefs.getString("username", ""));
							startActivity(intent);
						}
					}
				}
				return true;
			}
		});
		// 方案一,方案二前面的点
		final ImageView pointLeft = (ImageView) findViewById(MyApplication.getResourceId("id","easygame_pointleft"));
		final ImageView pointRight = (ImageView) findViewById(MyApplication.getResourceId("id","easygame_pointright"));
		final ImageView part1 = (ImageView) findViewById(MyApplication.getResourceId("id","easygame_part1"));
		final ImageView part2 = (ImageView) findViewById(MyApplication.getResourceId("id","easygame_part2"));
		// The left dot marks the default 50-point plan.
		pointLeft.setVisibility(View.VISIBLE);
		pointRight.setVisibility(View.GONE);
		// part1 and plan1 act alike, as do part2 and plan2. Each one swaps the dot images, moves
		// the marker, sets lotteryType and rebinds the grid to a new adapter over the matching
		// list. Returning false leaves the event to the view.
		part1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				part1.setImageResource(MyApplication.getResourceId("drawable","easygame_activity_dian2"));
				part2.setImageResource(MyApplication.getResourceId("drawable","easygame_activity_dian"));
				pointLeft.setVisibility(View.VISIBLE);
				pointRight.setVisibility(View.GONE);
				// 50积分
				lotteryType = LotteryPrize.LOTTERY_TYPE.CONSUM50POINTS.getIndex();
				PrizeAdapter adapter = new PrizeAdapter(prizes50);
				prizeGrid.setAdapter(adapter);
				return false;
			}
		});
		part2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				part1.setImageResource(MyApplication.getResourceId("drawable","easygame_activity_dian"));
				part2.setImageResource(MyApplication.getResourceId("drawable","easygame_activity_dian2"));
				pointLeft.setVisibility(View.GONE);
				pointRight.setVisibility(View.VISIBLE);
				// 150积分
				lotteryType = LotteryPrize.LOTTERY_TYPE.CONSUM150POINTS.getIndex();
				PrizeAdapter adapter = new PrizeAdapter(prizes150);
				prizeGrid.setAdapter(adapter);
				return false;
			}
		});
		// Same effect as touching part1.
		plan1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				part1.setImageResource(MyApplication.getResourceId("drawable","easygame_activity_dian2"));
				part2.setImageResource(MyApplication.getResourceId("drawable","easygame_activity_dian"));
				pointLeft.setVisibility(View.VISIBLE);
				pointRight.setVisibility(View.GONE);
				// 50积分
				lotteryType = LotteryPrize.LOTTERY_TYPE.CONSUM50POINTS.getIndex();
				PrizeAdapter adapter = new PrizeAdapter(prizes50);
				prizeGrid.setAdapter(adapter);
				return false;
			}
		});
		// Same effect as touching part2.
		plan2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				part1.setImageResource(MyApplication.getResourceId("drawable","easygame_activity_dian"));
				part2.setImageResource(MyApplication.getResourceId("drawable","easygame_activity_dian2"));
				pointLeft.setVisibility(View.GONE);
				pointRight.setVisibility(View.VISIBLE);
				// 150积分
				lotteryType = LotteryPrize.LOTTERY_TYPE.CONSUM150POINTS.getIndex();
				PrizeAdapter adapter = new PrizeAdapter(prizes150);
				prizeGrid.setAdapter(adapter);
				return false;
			}
		});

	}

	/**
	 * Refetches the user and winners each time the screen comes to the front, for example on
	 * return from YaoYao_Activity. This refreshes both the shown points and the cached "point"
	 * that the start button checks.
	 */
	protected void onResume() {
		super.onResume();
		loadUserInfo(prefs.getString("username", ""));
	}

	/**
	 * Built on the main thread with the activity, so messages from the loader threads are handled
	 * on the UI thread. What 0 means: prizes loaded. What 1 means: user and winners loaded. What
	 * 1000 means: the prizes failed to load.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 奖品列表加载完成
			case 0:
				// Splits by cost: for prizes costing 50, 150 and 100, prizes50 gets the first and
				// prizes150 the other two. The lists are never cleared, and that only works
				// because loadPrizes runs just from onCreate.
				try {
					loadingDialog.dismiss();
					for (int i = 0; i < allPrizes.size(); i++) {
						if (allPrizes.get(i).getConsumptionPoints() == 50) {
							prizes50.add(allPrizes.get(i));
						} else {
							prizes150.add(allPrizes.get(i));
						}
					}
					PrizeAdapter adapter = new PrizeAdapter(prizes50);
					prizeGrid.setAdapter(adapter);
					// Flipping starts even if no winner pages exist yet; message 1 adds them
					// later.
					flipper.startFlipping();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					showWinners();
					// Refreshes the header text and caches the user's fields, so the start button
					// checks the latest point value without a network call.
					userInfoText.setText(user.getUserName() + getResources().getString(MyApplication.getResourceId("string","easygame_personal_point_header")) + user.getIntegralValue());
					String nick = user.getName();// 获取昵称
					String sex = user.getSex();// 获取性别
					String age = String.valueOf(user.getAge());// 获取年龄
					String mobile = user.getTel();// 获取手机号
					String point = String.valueOf(user.getIntegralValue());// 获取积分(字符串)
					String id = String.valueOf(user.getId());// 获取id(字符串)

					prefsEditor.putString("nick", nick);
					prefsEditor.putString("sex", sex);
					prefsEditor.putString("mobile", mobile);
					prefsEditor.putString("age", age);
					prefsEditor.putString("point", point);
					prefsEditor.putString("id", id);
					// commit writes synchronously on the main thread, so the stored point is
					// current before the next touch is handled.
					prefsEditor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sent only by loadPrizes; a failed loadUserInfo sends nothing and leaves the screen
			// as it was.
			case 1000:
				loadingDialog.dismiss();
				Toast.makeText(AcquirePrize_Activity.this, getResources().getString(MyApplication.getResourceId("string","easygame_query_retry")), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** 加载奖品列表 */
	void loadPrizes() {
		loadingDialog.show(MyApplication.getResourceId("string","easygame_activity_loading"));
		// The service call runs off the main thread, and results reach the UI only through handler
		// messages.
		new Thread() {
			@Override
			public void run() {
				try {
					EasyPlayService service = EasyPlayService.getEasyPlayService();
					allPrizes = service.getLotteryPrizes();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(1000);
				}
			};
		}.start();

	}

	/** 加载用户基本信息 */
	void loadUserInfo(final String username) {
		// Each call starts a new thread; the user and winners fields are replaced before message 1
		// is sent.
		new Thread() {
			@Override
			public void run() {
				try {
					EasyPlayService service = EasyPlayService.getEasyPlayService();
					user = service.getUserInfo(username);
					winPrizes = service.getLotteryWinPrizes();
					// Winners without a user name are dropped, so every line showWinners builds
					// has a name to show.
					List<Prize> tempPrizes = new ArrayList<Prize>();
					for (Prize prize : winPrizes) {
						if (prize.getUserName() != null) {
							tempPrizes.add(prize);
						}
					}
					winPrizes = tempPrizes;
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/** 获奖信息显示 */
	void showWinners() {
		// Shows at most the first four winners, on up to two pages of two lines each. With three
		// winners, page one holds entries 0 and 1 and page two holds entry 2; with one winner,
		// only page one is added. Both branches give the same layout; the first caps the loop at
		// four.
		try {
			// With no winners, the pages from an earlier load stay in place.
			if (winPrizes.size() == 0) {
				return;
			}
			// Every resume loads the winners again, so the pages of the last load go first.
			flipper.removeAllViews();
			if (winPrizes.size() > 4) { // 获奖人数大于4
				LinearLayout layout1 = new LinearLayout(AcquirePrize_Activity.this);
				layout1.setOrientation(LinearLayout.VERTICAL);
				LinearLayout layout2 = new LinearLayout(AcquirePrize_Activity.this);
				layout2.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < 4; i++) {
					TextView winnerText = new TextView(AcquirePrize_Activity.this);
					winnerText.setTextSize(12);
					winnerText.setTextColor(getResources().getColor(MyApplication.getResourceId("color","easygame_acqruire_info1")));
					winnerText.setSingleLine();
					// Formats the win time as month-day and 24-hour hour:minute.
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
					String date = sdf.format(winPrizes.get(i).getWinnTime());
					winnerText.setText(date + getResources().getString(MyApplication.getResourceId("string","easygame_acquireprize_info2")) + winPrizes.get(i).getUserName()
							+ getResources().getString(MyApplication.getResourceId("string","easygame_acquireprize_info1")) + winPrizes.get(i).getPrizeName());
					if (i < 2) {
						layout1.addView(winnerText);
					}
					if (i < 4 && i >= 2) {
						layout2.addView(winnerText);
					}

				}
				if (layout1.getChildCount() > 0) {
					flipper.addView(layout1);
				}
				if (layout2.getChildCount() > 0) {
					flipper.addView(layout2);
				}
			} else {
				LinearLayout layout1 = new LinearLayout(AcquirePrize_Activity.this);
				layout1.setOrientation(LinearLayout.VERTICAL);
				LinearLayout layout2 = new LinearLayout(AcquirePrize_Activity.this);
				layout2.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < winPrizes.size(); i++) {
					TextView winnerText = new TextView(AcquirePrize_Activity.this);
					winnerText.setTextSize(12);
					winnerText.setTextColor(getResources().getColor(MyApplication.getResourceId("color","easygame_acqruire_info1")));
					winnerText.setSingleLine();
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
					String date = sdf.format(winPrizes.get(i).getWinnTime());
					winnerText.setText(date + getResources().getString(MyApplication.getResourceId("string","easygame_acquireprize_info2")) + winPrizes.get(i).getUserName()
							+ getResources().getString(MyApplication.getResourceId("string","easygame_acquireprize_info1")) + winPrizes.get(i).getPrizeName());
					if (i < 2) {
						layout1.addView(winnerText);
					}
					if (i < 4 && i >= 2) {
						layout2.addView(winnerText);
					}

				}

				if (layout1.getChildCount() > 0) {
					flipper.addView(layout1);
				}
				if (layout2.getChildCount() > 0) {
					flipper.addView(layout2);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Binds one prize list to the grid; a new adapter is created whenever a plan is chosen or
	 * message 0 arrives.
	 */
	private class PrizeAdapter extends BaseAdapter {
		private List<Prize> prizes = new ArrayList<Prize>();

		PrizeAdapter(List<Prize> prizes) {
			this.prizes = prizes;
		}

		@Override
		public int getCount() {
			// A null list shows an empty grid.
			return this.prizes != null ? this.prizes.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PrizeViewHolder prizeViewHolder = null;
			// A recycled cell carries its holder as its tag, so the view lookups run only when a
			// cell is first inflated.
			if (convertView == null) {
				prizeViewHolder = new PrizeViewHolder();
				convertView = View.inflate(AcquirePrize_Activity.this, MyApplication.getResourceId("layout","easygame_acquireprize_item"), null);
				prizeViewHolder.picView = (ImageView) convertView.findViewById(MyApplication.getResourceId("id","easygame_prizepic"));
				prizeViewHolder.nameView = (TextView) convertView.findViewById(MyApplication.getResourceId("id","easygame_prizename"));
				convertView.setTag(prizeViewHolder);
			} else {
				prizeViewHolder = (PrizeViewHolder) convertView.getTag();
			}
			try{
				// The tag equals the image URL, so the async callback can find this ImageView with
				// findViewWithTag. If the cell has been recycled for another prize, its tag no
				// longer matches and the late image is not applied to it.
				prizeViewHolder.picView.setTag("http://server.example/pictures/pic1.5/" + prizes.get(position).getPicture());
				Drawable d = MultiDownloadService.getImageLoader().loadDrawable(prizeViewHolder.picView, "http://server.example/pictures/pic1.5/" + prizes.get(position).getPicture(),
						new ImageLoader.ImageLoadCallback() {
							@Override
							public void onImageLoaded(ImageView iv, Drawable d, String url) {
								ImageView img = (ImageView) prizeGrid.findViewWithTag(url);
								if (img != null && d != null) {
									img.setImageDrawable(d);
								}
							}
						});
				// A drawable returned at once is shown now; otherwise the callback sets it when it
				// loads.
				if (d != null) {
					prizeViewHolder.picView.setImageDrawable(d);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// Set outside the try, so the name appears even if the image request throws.
			prizeViewHolder.nameView.setText(prizes.get(position).getPrizeName());
			return convertView;
		}

	}

	/**
	 * Holds a grid cell's two views; stored as the cell's tag for reuse.
	 */
	private final class PrizeViewHolder {
		private ImageView picView;
		private TextView nameView;
	}

	@Override
	public void onHeaderClick(View view, int id) {
		// Id 1 closes the screen and id 6 opens PointsPlan_Activity; other ids are ignored.
		switch (id) {
		case 1:
			finish();
			break;
		case 6:
			startActivity(new Intent(this,PointsPlan_Activity.class));
			break;
		}
	}
}
