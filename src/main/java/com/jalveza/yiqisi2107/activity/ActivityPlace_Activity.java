/*
 * Shows one promotional activity fetched by id and lets a logged-in user join it, download its app
 * or share it. onCreate wires the views and calls loadActivity, whose worker thread stores the
 * fetched bean in `activity` and posts to `handler`; on the UI thread the handler then fills the
 * title, dates, prize rows, intro text and picture Gallery. The join button reads the "isonline"
 * flag from the "userstatus" prefs. When logged out it opens LoginActivity for result, and
 * onActivityResult resumes the join. handleJoinType branches on the activity type into an
 * install-and-download check, a direct submit, a profile edit dialog or a points confirmation
 * dialog. Each of these that joins ends in submitActivityRecord, whose server code comes back
 * through `handler` as a toast. Most listeners read `activity` directly, so they rely on the load
 * having finished first.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.download.DownloadRecord;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.jalveza.yiqisi2107.utils.AppDownloader;
import com.jalveza.yiqisi2107.utils.DownloadTask;
import com.jalveza.yiqisi2107.utils.ImageLoader;
import com.jalveza.yiqisi2107.utils.LoadingDialog;
import com.jalveza.yiqisi2107.widget.CustomDialog;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.bean.rom.OnlinePicture;
import com.vee.easyplay.bean.rom.Prize;
import com.vee.easyplay.bean.rom.User;
import com.vee.easyplay.service.EasyPlayService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityPlace_Activity extends Activity {

	private Button detailButton;
	private Button joinButton;
	private Gallery gallery;
	private TextView nameView;
	private TextView validityView;
	private TextView introView;
	private SharedPreferences prefs = null;
	private Context context;
	private LoadingDialog loadingDialog;
	/**
	 * Written by the loader thread in loadActivity and read afterwards on the UI thread by the
	 * handler, the button listeners and the join helpers; it stays null until a fetch succeeds.
	 */
	private com.vee.easyplay.bean.rom.Activity activity;
	/**
	 * The detail button does not open the app through AppDownloader when the activity's app has
	 * this id.
	 */
	final private int fixedAppId = 1181;
	/**
	 * Filled from activity.getPics().size() when message 0 arrives; the arrow handlers treat
	 * pictureCount - 1 as the last gallery index, so the value is 0 until loading completes.
	 */
	private int pictureCount;
	/**
	 * The selected picture, set by the prev/next touch handlers and by swiping the gallery.
	 */
	private int galleryIndex = 0;
	/**
	 * 0 while the intro is collapsed to two lines and 1 while it is expanded to 200 lines; both
	 * the "more" view and the intro text toggle it, which keeps them in step.
	 */
	private int introExpanded = 0;
	private SharedPreferences.Editor prefsEditor = null;
	private DownloadTask downloadTask = null;
	private CustomDialog dialog;
	private String shareText;
	/**
	 * Holds the "isonline" flag read by isLoggedIn and the "username" passed to the server by
	 * handleJoinType.
	 */
	private SharedPreferences userPrefs = null;
	private SharedPreferences.Editor userPrefsEditor = null;
	/**
	 * Set by the loader thread to 0 when the activity has no app, otherwise to that app's id.
	 */
	private int appId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to run before any content is set, which is why it comes ahead
		// of super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		// Set before the first getResId call below, because every layout, id, string, drawable and
		// color in this class is looked up by type and name through getResId and not through R
		// constants.
		MyApplication.rClassName = this.getPackageName() + ".R";
		setContentView(MyApplication.getResId("layout",
				"easygame_activityplace_activity"));
		context = this;
		loadingDialog = new LoadingDialog(this);
		userPrefs = getSharedPreferences("userstatus", MODE_PRIVATE);
		userPrefsEditor = userPrefs.edit();
		this.prefs = this.getSharedPreferences("easyPlay", MODE_PRIVATE);
		this.prefsEditor = prefs.edit();

		detailButton = (Button) findViewById(MyApplication.getResId("id",
				"easygame_appdetail"));
		joinButton = (Button) findViewById(MyApplication.getResId("id",
				"easygame_jionactivity"));

		// A missing "activity_id" extra gives 0, and that id is still passed to loadActivity.
		int activityId = this.getIntent().getIntExtra("activity_id", 0);

		nameView = (TextView) findViewById(MyApplication.getResId("id",
				"easygame_activity_name"));
		validityView = (TextView) findViewById(MyApplication.getResId("id",
				"easygame_activity_validity"));
		introView = (TextView) findViewById(MyApplication.getResId("id",
				"easygame_activity_introduce"));
		gallery = (Gallery) findViewById(MyApplication.getResId("id",
				"easygame_activity_pictures"));

		final ImageView backButton = (ImageView) findViewById(MyApplication.getResId("id",
				"easygame_backbtn"));// 返回按钮
		final ImageView prevButton = (ImageView) findViewById(MyApplication
				.getResId("id", "easygame_gallerybtn_prve"));
		final ImageView nextButton = (ImageView) findViewById(MyApplication
				.getResId("id", "easygame_gallerybtn_next"));
		Button shareButton = (Button) findViewById(MyApplication.getResId("id",
				"easygame_share"));// 分享按钮
		final TextView openMoreView = (TextView) findViewById(MyApplication
				.getResId("id", "easygame_openmore"));

		// Returns at once after starting the fetch. `activity` and pictureCount, which the
		// listeners below read, are filled only later when the handler receives message 0.
		loadActivity(activityId);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Keeps galleryIndex in step with swipes so that the prev and next handlers step
				// from the picture actually on screen.
				galleryIndex = position;
				// Picks the arrow drawables for the position. At index 0 the first pair is used,
				// at the last index the second pair, and in between the mixed pair. For example,
				// with 3 pictures position 1 is a middle picture and 2 is the last; with a single
				// picture position 0 takes the first branch because it is tested first.
				if (position == 0) {
					prevButton.setImageResource(MyApplication.getResId("drawable",
							"easygame_activity_zuojiant"));
					nextButton.setImageResource(MyApplication.getResId("drawable",
							"easygame_activity_youjiant"));
				} else if (position == pictureCount - 1) {
					prevButton.setImageResource(MyApplication.getResId("drawable",
							"easygame_activity_zuojiant1"));
					nextButton.setImageResource(MyApplication.getResId("drawable",
							"easygame_activity_youjiantou1"));
				}

				else {
					prevButton.setImageResource(MyApplication.getResId("drawable",
							"easygame_activity_zuojiant1"));
					nextButton.setImageResource(MyApplication.getResId("drawable",
							"easygame_activity_youjiant"));
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		prevButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on ACTION_UP, yet returns true for every event, so the touch is
				// consumed and no click is dispatched to the view.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Clamps at the first picture: pressing prev while at index 0 just reselects 0
					// and leaves the images as they are.
					if (galleryIndex <= 0) {
						gallery.setSelection(0);
						galleryIndex = 0;
					} else {
						gallery.setSelection(galleryIndex - 1);
						galleryIndex--;

						// After stepping back, the index is re-checked so the arrow images match
						// the new position, as onItemSelected does for swipes.
						if (galleryIndex == 0) {
							prevButton.setImageResource(MyApplication
									.getResId("drawable",
											"easygame_activity_zuojiant"));
						} else if (galleryIndex == pictureCount - 1) {
							nextButton.setImageResource(MyApplication
									.getResId("drawable",
											"easygame_activity_youjiantou1"));
						} else {
							prevButton.setImageResource(MyApplication
									.getResId("drawable",
											"easygame_activity_zuojiant1"));
							nextButton.setImageResource(MyApplication
									.getResId("drawable",
											"easygame_activity_youjiant"));
						}
					}

				}
				return true;
			}
		});

		nextButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {

					// Clamps at the last picture. For example, with 3 pictures and galleryIndex 2,
					// pressing next reselects 2 and does not advance.
					if (galleryIndex >= pictureCount - 1) {
						gallery.setSelection(pictureCount - 1);
						galleryIndex = pictureCount - 1;
					} else {
						gallery.setSelection(galleryIndex + 1);
						galleryIndex++;

						if (galleryIndex == 0) {
							prevButton.setImageResource(MyApplication
									.getResId("drawable",
											"easygame_activity_zuojiant"));
						} else if (galleryIndex == pictureCount - 1) {
							nextButton.setImageResource(MyApplication
									.getResId("drawable",
											"easygame_activity_youjiantou1"));
						} else {
							prevButton.setImageResource(MyApplication
									.getResId("drawable",
											"easygame_activity_zuojiant1"));
							nextButton.setImageResource(MyApplication
									.getResId("drawable",
											"easygame_activity_youjiant"));
						}
					}

				}
				return true;
			}

		});

		backButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed background on ACTION_DOWN. ACTION_UP clears it with resource 0
				// and then closes the screen.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					backButton.setBackgroundResource(MyApplication.getResId(
							"drawable", "easygame_activity_anxiaqudxiaoguo"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					backButton.setBackgroundResource(0);
					finish();
				}
				return true;
			}
		});

		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// A logged-out user is sent to LoginActivity with request code 0, which
					// onActivityResult matches to resume the join after login.
					if (isLoggedIn()) {
						handleJoinType(activity.getActivityType());
					} else {
						Intent intent = new Intent();
						intent.setClass(ActivityPlace_Activity.this,
								LoginActivity.class);
						startActivityForResult(intent, 0);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}

			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() { // 分享

					@Override
					public void onClick(View v) {

						// The share text wraps the app name and download URL between three string
						// resources, so an activity without an app shares nothing.
						if (isLoggedIn()) {
							if (activity.getApp() == null) {
								return;
							}

							shareText = getResources().getString(
									MyApplication.getResId("string",
											"easygame_sharecontent1"))
									+ activity.getApp().getAppName()

									+ getResources()
											.getString(
													MyApplication
															.getResId("string",
																	"easygame_sharecontent2"))

									+ activity.getApp().getDownloadUrl()
									+ getResources()
											.getString(
													MyApplication
															.getResId("string",
																	"easygame_sharecontent3"));

							MyApplication.share(context, shareText);

						} else {
							// Unlike the join button, share opens login with plain startActivity,
							// so coming back from login does not resume the share.
							Intent intent = new Intent(
									ActivityPlace_Activity.this,
									LoginActivity.class);
							startActivity(intent);

						}
					}
				});

		// 查看更多按钮监听
		openMoreView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (introExpanded == 0) { // 收起状态
						// 200 lines serves as the expanded height, and collapsing goes back to 2.
						// The "more" view's background and label swap together with the state.
						introView.setMaxLines(200);
						openMoreView.setBackgroundResource(MyApplication.getResId(
								"drawable", "easygame_activity_shouqi"));
						openMoreView.setText(getResources().getString(
								MyApplication.getResId("string", "easygame_lowbtn")));
						introExpanded = 1;
					} else {
						introView.setMaxLines(2);
						openMoreView.setBackgroundResource(MyApplication.getResId(
								"drawable", "easygame_activity_zhankai"));
						openMoreView
								.setText(getResources().getString(
										MyApplication
												.getResId("string",
														"easygame_activity_moreintroduce")));
						introExpanded = 0;
					}
				}
				return true;
			}
		});

		// Tapping the intro text runs the same toggle as the "more" view; because both update
		// introExpanded, either one can expand or collapse the text.
		introView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (introExpanded == 0) { // 收起状态
						introView.setMaxLines(200);
						openMoreView.setBackgroundResource(MyApplication.getResId(
								"drawable", "easygame_activity_shouqi"));
						openMoreView.setText(getResources().getString(
								MyApplication.getResId("string", "easygame_lowbtn")));
						introExpanded = 1;
					} else {
						introView.setMaxLines(2);
						openMoreView.setBackgroundResource(MyApplication.getResId(
								"drawable", "easygame_activity_zhankai"));
						openMoreView
								.setText(getResources().getString(
										MyApplication
												.getResId("string",
														"easygame_activity_moreintroduce")));
						introExpanded = 0;
					}
				}
				return true;
			}
		});

		// 游戏介绍按钮监听
		detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 3 opens BoutiqueRecom_Activity. Every other type opens the activity's app
				// through AppDownloader unless its id is fixedAppId. If the activity has no app,
				// the exception is caught and printed and the tap does nothing.
				if (activity.getActivityType() == 3) {

					Intent intent = new Intent(context,
							BoutiqueRecom_Activity.class);
					startActivity(intent);

				} else { // 应用详情
					try {
						Application app = activity.getApp();
						if (app.getId() != fixedAppId) {
							new AppDownloader(ActivityPlace_Activity.this)
									.open(app);
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the login screen started by the join button. Leaving login with back
		// (RESULT_CANCELED) also shows the join-failed toast. Only result 1 resumes the join;
		// RESULT_OK falls through with no toast.
		switch (requestCode) {

		case 0: // 登录界面返回
		{
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(
						this,
						getResources().getString(
								MyApplication.getResId("string",
										"easygame_jion_failed")), Toast.LENGTH_SHORT).show();
			}

			if (resultCode == 1) {
				handleJoinType(activity.getActivityType());
			}

		}
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the UI thread as a field initializer, so handleMessage runs there; the loader and
	 * submit threads post here instead of touching views. This class sends only what 0 (activity
	 * loaded), what 1 (join result) and what 1000 (loading or joining failed).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 响应发送过来的消息

			switch (msg.what) {
			case 0:

				// The dialog is dismissed before the views are filled, so it closes even if
				// filling them throws.
				loadingDialog.dismiss();
				try {

					// The activity type decides the buttons. Types 1, 5 and 6 relabel detail as
					// app detail, type 2 hides both detail and join, type 3 relabels detail as
					// boutique, and type 4 hides detail only. Any other type leaves the layout
					// defaults.
					switch (activity.getActivityType()) {
					case 1:
					case 5:
					case 6:
						detailButton.setText(context.getResources().getString(
								MyApplication.getResId("string",
										"easygame_allactivity_appdetailbtn")));
						break;
					case 2:
						detailButton.setVisibility(View.GONE);
						joinButton.setVisibility(View.GONE);
						break;
					case 3:
						detailButton.setText(context.getResources().getString(
								MyApplication.getResId("string", "easygame_boutique")));
						break;
					case 4:
						detailButton.setVisibility(View.GONE);
						break;

					}

					// This is the only place pictureCount is set, from the same picture list the
					// gallery adapter receives below, so the arrow limits match the gallery's
					// items.
					pictureCount = activity.getPics().size();
					String actName = activity.getTitle();
					Date stTime = activity.getStartTime();
					Date enTime = activity.getEndTime();
					// Both dates are formatted as yyyy-MM-dd and placed after the start-time and
					// end-time string resources on one line.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					String stTimeStr = format.format(stTime);
					String enTimeStr = format.format(enTime);

					nameView.setText(actName);

					validityView.setText(getResources().getString(
							MyApplication.getResId("string",
									"easygame_activity_starttime"))
							+ stTimeStr
							+ getResources().getString(
									MyApplication.getResId("string",
											"easygame_activity_endtime"))
							+ enTimeStr);

					// Each prize inflates one easygame_prize_item row and appends it to this
					// layout. Nothing here removes earlier rows, and loadActivity is called once
					// from onCreate.
					LinearLayout ll_showPrize = (LinearLayout) findViewById(MyApplication
							.getResId("id", "easygame_ll_showprize"));
					List<Prize> prizeList = activity.getPrizes();
					for (int i = 0; i < prizeList.size(); i++) {
						View view = View.inflate(ActivityPlace_Activity.this,
								MyApplication.getResId("layout", "easygame_prize_item"),
								null);

						TextView tv_prize_type = (TextView) view
								.findViewById(MyApplication.getResId("id", "easygame_prize_type"));
						TextView tv_prize_name = (TextView) view
								.findViewById(MyApplication.getResId("id", "easygame_prize_name"));
						ImageView iv_prize_pic = (ImageView) view
								.findViewById(MyApplication.getResId("id", "easygame_prize_pic"));
						tv_prize_type.setTextSize(10);
						tv_prize_name.setTextSize(10);

						// 奖品类型
						tv_prize_type.setText(prizeList.get(i).getPrizeType());
						// 奖品名称
						tv_prize_name.setText(getResources().getString(
								MyApplication.getResId("string","easygame_kh1"))
								+ prizeList.get(i).getPrizeName() 
								+ getResources().getString(MyApplication.getResId("string",
										"easygame_kh2")));

						// The image URL is the fixed image base path plus the prize's picture
						// name; the same URL is set as the tag and passed to loadDrawable.
						iv_prize_pic.setTag("http://images.example/media/pic1.5/" + prizeList.get(i)
								.getPicture());
						// The callback sets the image once it loads; a non-null return value is a
						// drawable already available, and it is shown right away.
						Drawable cacheDrawable = MultiDownloadService.getImageLoader()
								.loadDrawable(iv_prize_pic,
										"http://images.example/media/pic1.5/"
												+ prizeList.get(i).getPicture(),
										new ImageLoader.ImageLoadCallback() {
											@Override
											public void onImageLoaded(
													ImageView imageView,
													Drawable drawable,
													String imageUrl) {
												if (imageView != null && drawable != null) {
													imageView
															.setImageDrawable(drawable); // 显示图片
												}
											}
										});
						if (cacheDrawable != null) {
							iv_prize_pic.setImageDrawable(cacheDrawable);
						}

						ll_showPrize.addView(view);

					}

					String content = activity.getContent();
					introView.setText(content);
					PictureAdapter picAdapter = new PictureAdapter(
							ActivityPlace_Activity.this, activity.getPics());
					gallery.setAdapter(picAdapter);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 806:
			case 1:
				// The server code is read from the "msg" key that submitActivityRecord puts in the
				// Bundle. Code 0 shows success, and 101, 102 and 103 each have their own string.
				// Codes 104 and 105 share easygame_msg2, 106 shows easygame_msg3, and any other
				// code shows the join-failed string.
				int addActResult = msg.getData().getInt("msg");
				if (addActResult == 0) {
					Toast.makeText(
							ActivityPlace_Activity.this,
							getResources().getString(
									MyApplication.getResId("string",
											"easygame_jion_success")), Toast.LENGTH_SHORT)
							.show();
				} else if (addActResult == 101) {
					Toast.makeText(
							ActivityPlace_Activity.this,
							getResources().getString(
									MyApplication.getResId("string",
											"easygame_jion_ed")), Toast.LENGTH_SHORT).show();
				}// 已经参与过

				else if (addActResult == 102) {
					Toast.makeText(
							ActivityPlace_Activity.this,
							getResources().getString(
									MyApplication.getResId("string",
											"easygame_jion_again")), Toast.LENGTH_SHORT)
							.show();
				}// 请勿重复参与

				else if (addActResult == 103) {
					Toast.makeText(
							ActivityPlace_Activity.this,
							getResources().getString(
									MyApplication.getResId("string",
											"easygame_jionenough")), Toast.LENGTH_SHORT)
							.show();
				}// 抱歉, 参与人数已满
				else if (addActResult == 104) {
					Toast.makeText(
							ActivityPlace_Activity.this,
							getResources().getString(
									MyApplication.getResId("string", "easygame_msg2")),
							Toast.LENGTH_SHORT).show();
				}
				else if (addActResult == 105) {
					Toast.makeText(
							ActivityPlace_Activity.this,
							getResources().getString(
									MyApplication.getResId("string", "easygame_msg2")),
							Toast.LENGTH_SHORT).show();
				}
				else if (addActResult == 106) {
					Toast.makeText(
							ActivityPlace_Activity.this,
							getResources().getString(
									MyApplication.getResId("string", "easygame_msg3")),
							Toast.LENGTH_SHORT).show();
				}

				else {
					Toast.makeText(
							ActivityPlace_Activity.this,
							getResources().getString(
									MyApplication.getResId("string",
											"easygame_jion_failed")), Toast.LENGTH_SHORT)
							.show();
				}

				break;

			// 联网异常
			case 1000:

				// Both the loader and the join thread send 1000 when they fail, so one retry toast
				// covers a failed load and a failed join.
				loadingDialog.dismiss();
				Toast.makeText(
						context,
						context.getResources()
								.getString(
										MyApplication
												.getResId("string",
														"easygame_query_retry")),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Backs the Gallery with picture names. Each item shows the image at the fixed base path plus
	 * the name. getItem and getItemId both return the position.
	 */
	public class PictureAdapter extends BaseAdapter {

		private List<String> picUrls = new ArrayList<String>();
		private Context context;
		/**
		 * Holds the view handed out by the latest getView call; it is overwritten on every call.
		 */
		private View convertView;

		public PictureAdapter(Context context, List<String> picUrls) {
			this.context = context;
			this.picUrls = picUrls;
		}

		/** 
		 *返回图片的个数 
		 * @see android.widget.Adapter#getCount() 
		 */
		@Override
		public int getCount() {
			return picUrls.size();
		}

		/** 
		 *返回图片的索引值 
		 * @see android.widget.Adapter#getItem(int) 
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		/** 
		 *获得资源的ID 
		 * @see android.widget.Adapter#getItemId(int) 
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/** 
		 *获得每一个条目 
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup) 
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Reuses the recycled view when the gallery passes one, and inflates
			// easygame_gallery_item otherwise.
			if (convertView == null) { // 做出判断，如果View为空是初始化，否则直接赋值。可以避免重复调用xml文件进行解析造成效率低、卡顿问题
				this.convertView = View
						.inflate(ActivityPlace_Activity.this,
								MyApplication.getResId("layout",
										"easygame_gallery_item"), null);
			} else {
				this.convertView = convertView;
			}

			final ImageView imageView = (ImageView) this.convertView
					.findViewById(MyApplication.getResId("id",
							"easygame_gallery_item_iv"));
			// The tag carries the same URL that loadDrawable is given for this item.
			imageView.setTag("http://images.example/media/pic1.5/" + picUrls
					.get(position));
			Drawable cacheDrawable = MultiDownloadService
					.getImageLoader()
					.loadDrawable(imageView,
							"http://images.example/media/pic1.5/" + picUrls
									.get(position),
							new ImageLoader.ImageLoadCallback() {
								@Override
								public void onImageLoaded(
										ImageView imageView,
										Drawable drawable,
										String imageUrl) {
									if (imageView != null
											&& drawable != null) {
										imageView
												.setImageDrawable(drawable); // 显示图片
									}
								}
							});
			// A drawable that loadDrawable returns at once goes to the background, while the async
			// callback sets the foreground image.
			if (cacheDrawable != null) {
				imageView.setBackgroundDrawable(cacheDrawable);
			}

			return this.convertView;
		}

	}

	/**
	 * Asks whether to download the activity's app. OK copies the app's fields into a DownloadTask,
	 * starts it through MultiDownloadService and toasts; cancel only closes the dialog.
	 */
	void showDownloadDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);

		builder.setTitle(getResources().getString(
				MyApplication.getResId("string", "easygame_note")));
		builder.setMessage(getResources().getString(
				MyApplication.getResId("string", "easygame_jiondialog")));
		builder.setPositiveButton(getResources().getString(
				MyApplication.getResId("string", "easygame_ok")),
				new DialogInterface.OnClickListener() { // 确定下载回调
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 确定下载

						downloadTask = new DownloadTask();
						Application app = activity.getApp();
						downloadTask.setId(app.getId());
						downloadTask.setAppName(app.getAppName());
						downloadTask.setPackageName(app.getPackageName());

						downloadTask.setDownloadUrl(app.getDownloadUrl());
						downloadTask.setIcon(app.getIcon());
						downloadTask.setSize(app.getSize());
						StringBuffer apkName = new StringBuffer();
						// The apk name is the app id plus ".apk". It must match the name
						// handleJoinType builds for getDownloadState, or the state check will not
						// find this download.
						apkName.append(app.getId() + "");
						apkName.append(".apk");
						downloadTask.setApkName(apkName.toString());
						downloadTask.setDescription(app.getDescription());

						// Only each OnlinePicture's address is kept, in list order.
						List<OnlinePicture> onlinePictureList = app.getPics();
						ArrayList<String> pics = new ArrayList<String>();
						for (int ipic = 0; ipic < onlinePictureList.size(); ipic++) {
							pics.add(onlinePictureList.get(ipic)
									.getAddress());
						}
						downloadTask.setPics(pics);

						String iconAddress = "http://images.example/media/pic1.5/" + app.getIcon();
						
						downloadTask.setIconUrl(iconAddress);

						// The picture address given to startDownload is built from
						// downloadTask.getIcon(), which was set above from app.getIcon().
						String pictureAddress = "http://images.example/media/pic1.5/" + downloadTask.getIcon();
						
						MultiDownloadService.startDownload(downloadTask.getId(),
								downloadTask.getAppName(), downloadTask.getApkName(),
								downloadTask.getPackageName(), pictureAddress,
								downloadTask.getSize(), downloadTask.getDownloadUrl(), true);

						Toast.makeText(
								ActivityPlace_Activity.this,
								getResources().getString(
										MyApplication.getResId("string",
												"easygame_jiondownload")), Toast.LENGTH_SHORT)
								.show();
					}
				});
		builder.setNegativeButton(getResources().getString(
				MyApplication.getResId("string", "easygame_cancle")),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows the loading dialog, then fetches on a worker thread and posts message 0. If the fetch
	 * throws, message 1000 closes the dialog and asks to retry; `activity` stays null.
	 */
	private void loadActivity(final int activityId) {

		loadingDialog.show(MyApplication.getResId("string", "easygame_activity_loading"));
		new Thread() {
			@Override
			public void run() {

				try {
					EasyPlayService easyPlayService = EasyPlayService
							.getEasyPlayService();

					activity = easyPlayService.getActivity(activityId);
					// An activity without an app records appId 0; with an app, its id.
					if (activity.getApp() == null) {
						appId = 0;
					} else {
						appId = activity.getApp().getId();
					}

					// Sent only after `activity` is assigned, so the handler's case 0 reads the
					// fetched bean.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {

					e.printStackTrace();
					handler.sendEmptyMessage(1000);
				}

			}// end of run()
		}.start();

	}

	/**
	 * Posts what 1 with the server result under "msg". If the call throws, what 1000 asks the
	 * user to retry.
	 */
	void submitActivityRecord(final Integer activityId, final String username) {

		new Thread() {
			@Override
			public void run() {

				try {

					EasyPlayService easyPlayService = EasyPlayService
							.getEasyPlayService();

					int result = easyPlayService.addActivityRecord(
							activityId, username);
					// what 1 and the Bundle key "msg" are exactly what the handler's join-result
					// case reads.
					Message msg = Message.obtain();
					msg.what = 1;
					Bundle b = new Bundle();
					b.putInt("msg", result);
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (Exception e) {

					e.printStackTrace();
					handler.sendEmptyMessage(1000);
				}

			}// end of run()
		}.start();

	}

	// 查看用户是否已经登陆
	boolean isLoggedIn() {

		// 得到登陆状态

		return userPrefs.getBoolean("isonline", false);

	}

	// 判断应用是否安装
	boolean isAppInstalled() {
		try {
			String packageName = activity.getApp().getPackageName();

			PackageManager packageManager = getPackageManager();
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
			for (int i = 0; i < pinfo.size(); i++) { // 使用循环来检查是否安装
				// Each installed package is checked against the activity's package name before the
				// direct lookup below.
				if (pinfo.get(i).packageName == packageName) {
					return true;
				}
			}
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// so the catch turns that case, or an activity without an app, into false.
			return packageManager.getApplicationInfo(packageName, 0) != null;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 获取下载信息
	Integer getDownloadState(String apkName) {
		// -1 stands for "no record for this apk name"; otherwise the record's status is returned,
		// and handleJoinType acts on values 1 to 4.
		DownloadRecord.DownloadState state = MultiDownloadService.getDownloadState(apkName);
		if (state != null) {
			return state.status;
		} else {
			return -1;
		}

	}

	// 检查是否有空位
	boolean hasVacancy() {
		int apNum = activity.getAttendPersonNum();
		int maxNum = activity.getMaxPersonNum();
		// Strictly less than: 49 attendees of 50 leaves room, while 50 of 50 leaves none.
		return apNum < maxNum;

	}

	// 判断活动类型,，进行相关操作
	void handleJoinType(final int actType) {

		// Reads `activity` before branching, so this is only called after loading succeeded. A
		// missing username becomes "".
		final int activityId = activity.getId();
		final String username = userPrefs.getString("username", "");
		// Type 1 needs the app installed and a free place. Type 2 submits directly, type 3 first
		// asks for a mobile number (edit id 4), and type 4 asks to spend points. Types 5 and 6
		// need a nickname, and any other type does nothing.
		switch (actType) {

		// 须已安装应用
		case 1:
			if (isAppInstalled()) {

				if (hasVacancy()) {

					submitActivityRecord(activityId, username);
				} else {
					Toast.makeText(
							this,
							getResources().getString(
									MyApplication.getResId("string",
											"easygame_jionenough")), Toast.LENGTH_LONG).show();
				}
			} else { // 应用没有安装
				// The apk name is the app id, as showDownloadDialog starts it, e.g. id 57 gives
				// "57.apk".
				StringBuffer buffer = new StringBuffer();
				buffer.append(activity.getApp().getId() + "");
				buffer.append(".apk");
				// -1 offers the download dialog. States 4, then 1 or 2, then 3 each show a
				// different toast, and any other state shows nothing.
				int downLoadState = getDownloadState(buffer.toString());
				if (downLoadState == -1) {
					showDownloadDialog();
				} else if (downLoadState == 4) {
					Toast.makeText(
							ActivityPlace_Activity.this,
							getResources().getString(
									MyApplication.getResId("string",
											"easygame_jiondownloaded")), Toast.LENGTH_LONG)
							.show();
				} else if (downLoadState == 2
						|| downLoadState == 1) {
					Toast.makeText(
							ActivityPlace_Activity.this,
							getResources().getString(
									MyApplication
											.getResId("string",
													"easygame_jiondownloading")),
							Toast.LENGTH_LONG).show();
				} else if (downLoadState == 3) {
					Toast.makeText(
							ActivityPlace_Activity.this,
							getResources().getString(
									MyApplication
											.getResId("string",
													"easygame_jiondownloadpause")),
							Toast.LENGTH_LONG).show();
				}

			}
			break;

		case 2:

			submitActivityRecord(activityId, username);
			break;
		case 3:
			showEditDialog(4, activityId);
			break;

		case 4:
			// 判定积分
			confirmPointsJoin(activityId, username);

			break;
		case 5:
		case 6:// 须完善资料
			// The nickname is trimmed, so one made only of spaces counts as missing and opens the
			// nickname dialog.
			String nick = PrefsUtil.getString(context,
					"nick", "").trim();
			if (nick.length() < 1) {
				showEditDialog(1, activityId);
			} else {
				submitActivityRecord(activityId, username);
			}

			break;
		default:
			break;

		}

	}

	// 积分足够时参与活动
	void confirmPointsJoin(final Integer activityId,
			final String username) {
		try {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(context.getResources().getString(
							MyApplication.getResId("string",
									"easygame_activity_jionbtn")));
			// Fills the easygame_need format with the activity title, its point cost and the
			// stored "point" value, which defaults to "0".
			String msg = String.format(context.getString(MyApplication.getResId("string", "easygame_need")),
							activity.getTitle(),
							activity.getConsumeIntegral(),
                            PrefsUtil.getString(context, "point", "0"));
			builder.setMessage(msg);

			builder.setPositiveButton(
					getResources().getString(
							MyApplication.getResId("string", "easygame_ok")),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Points are read again at click time, so the check uses the value
							// stored when OK is tapped.
							int point = Integer
									.valueOf(PrefsUtil.getString(context,
											"point", "0"));
							// Points equal to the cost are enough: 100 points against a cost of
							// 100 join.
							if (point >= activity
									.getConsumeIntegral().intValue()) { // 判断积分
								submitActivityRecord(activityId, username);

							} else {
								Toast.makeText(
										context,
										context.getResources()
												.getString(
														MyApplication
																.getResId("string",
																		"easygame_nopoints")),
										Toast.LENGTH_SHORT).show();
							}

						}
					});
			builder.setNegativeButton(
					getResources().getString(
							MyApplication.getResId("string", "easygame_cancle")),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Edit id 1 edits the nickname stored under "nick", and 4 edits the mobile number stored under
	 * "mobile", adding a note above the field. This class passes only these two ids. On OK the
	 * input is checked, sent with updateUserInfo, saved locally, and the join is submitted for
	 * activity `id`.
	 */
	protected void showEditDialog(final int editID, final int id) {

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		final EditText editText = new EditText(this);
		editText.setBackgroundResource(MyApplication.getResId("drawable",
				"easygame_search_bg"));

		String title = "";
		String edit = "";
		// 表示用prefs中的哪个值来缓存我们编辑的用户信息
		String what = "";
		switch (editID) {
		case 1: // 姓名
			title = context.getResources().getString(
					MyApplication.getResId("string",
							"easygame_personal_editnick"));
			edit = PrefsUtil.getString(context, "nick", "");
			what = "nick";
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setText(edit);
			break;
		case 4:// 手机号码
			title = context.getResources().getString(
					MyApplication.getResId("string",
							"easygame_personal_mobile"));
			edit = PrefsUtil.getString(context,
					"mobile", "");
			what = "mobile";
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			editText.setText(edit);

			TextView txtNote = new TextView(this);
			txtNote.setText(getResources().getString(
					MyApplication
							.getResId("string",
									"easygame_personal_editmobile_note")));
			txtNote.setTextColor(getResources().getColor(MyApplication.getResId("color","easygame_gray_light")));
			linearLayout.addView(txtNote);
			break;
		}

		linearLayout.addView(editText);

		CustomDialog.Builder builder = new CustomDialog.Builder(this);

		// Copies `what` into a final local so the OK listener can use the chosen prefs key.
		final String prefkey = what;
		builder
				.setTitle(title)
				.setView(linearLayout)
				.setPositiveButton(getResources().getString(
						MyApplication.getResId("string", "easygame_ok")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {

									EasyPlayService easyPlayService = EasyPlayService
											.getEasyPlayService();
									// With no service instance the user gets the network-error
									// toast and nothing is sent.
									if (easyPlayService == null) {
										Toast.makeText(
												context,
												MyApplication.getResId("string", "easygame_internet_wrong"),
												Toast.LENGTH_SHORT).show();
									} else {
										User entityUser = new User();
										// The user is named by the "username" value from
										// PrefsUtil; the same name is used for the join submitted
										// below.
										String userName = PrefsUtil.getString(context,
												"username", ""); // 用户名
										entityUser.setUserName(userName);
										if (editID == 1) { // 判断是否修改昵称
											// Nicknames of 10 or more characters are refused, so
											// at most 9 pass; for example, "abcdefghij" (10
											// characters) is refused. Empty input is refused next.
											if (editText.getText().toString().length() >= 10) {
												Toast.makeText(
														context,
														MyApplication.getResId("string", "easygame_personal_edit_toolong_9"),
														Toast.LENGTH_SHORT).show();
												return;
											}
											if (TextUtils.isEmpty(editText
													.getText().toString())) {
												Toast.makeText(
														context,
														MyApplication.getResId("string",
																"easygame_passempty"),
														Toast.LENGTH_SHORT).show();
												return;
											}
											entityUser
													.setName(editText
															.getText()
															.toString());

										}

										else if (editID == 4) {
											try {
												String mobile = editText
														.getText().toString();
												// Only the length is checked: anything shorter than
												// 11 characters is refused, and anything 11 or
												// longer is sent as-is.
												if (mobile.length() < 11) {
													Toast.makeText(
															context,
															getResources().getString(
																			MyApplication.getResId("string",
																					"easygame_mobilenumwrong")),
															Toast.LENGTH_SHORT).show();

													return;
												}
												entityUser.setTel(mobile);
											} catch (Exception e) {
												e.printStackTrace();
											}

										}

										int result = easyPlayService
												.updateUserInfo(entityUser);
										// Result 102 shows the nickname-taken toast and opens the
										// nickname dialog again for the same activity. Any other
										// result counts as success.
										if (result == 102) { // 昵称已存在
											Toast.makeText(context, MyApplication.getResId("string", "easygame_personal_editnick_in"), Toast.LENGTH_SHORT).show();
											showEditDialog(
													1, id);
											
										} else {

											// The edited text is saved under prefkey before the
											// join is submitted, so a later handleJoinType finds
											// the nickname present.
											PrefsUtil.putString(context,
													prefkey, editText
															.getText()
															.toString());

											Toast.makeText(
													context,
													MyApplication.getResId("string",
															"easygame_personal_editsuccess"),
													Toast.LENGTH_SHORT).show();

											// The join is submitted only after the profile update
											// returned something other than 102.
											submitActivityRecord(id, userName);
										}

									}
								} catch (Exception e) {

									e.printStackTrace();
								}
							}
						})
				.setNegativeButton(getResources().getString(
						MyApplication.getResId("string", "easygame_cancle")),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

		CustomDialog dialog = builder.create();
		dialog.show();

	}

}
