/*
 * Builds the main screen: a four-page ViewPager whose pages are the windows of four embedded tab
 * activities, a row of tab labels and a sliding cursor image under them. onCreate must create the
 * LocalActivityManager and measure the cursor before initViewPager, because the adapter starts the
 * tab activities through that manager and the page listener copies the cursor sizes when it is
 * built. Tab clicks and swipes both go through the ViewPager, whose onPageSelected animates the
 * cursor and recolors the labels. Lifecycle changes are passed on to the embedded activities.
 * Startup also shows an optional banner and a prompt whose answer is kept in preferences.
 */
package com.jalveza.yiqisi2107;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.DensityUtil;
import com.jalveza.yiqisi2107.utils.AppInitializer;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.jalveza.yiqisi2107.utils.RemoteConfigLoader;
import com.jalveza.yiqisi2107.widget.CustomDialog;
import com.jalveza.yiqisi2107.widget.MainTitle;
import com.vee.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 游戏主界面
 * 
 */
public class MainActivity extends Activity {

	private ViewPager viewPager;
	/**
	 * Decor views of the tab activities, indexed by page; TabPagerAdapter.instantiateItem fills it
	 * lazily and nothing removes entries when pages are destroyed.
	 */
	private List<View> pageViews;
	private ImageView cursor;
	private TextView tab1Text, tab2Text, tab3Text, tab4Text;
	/**
	 * Width of one tab slot in pixels, set in initCursor; it is also the distance the cursor moves
	 * between adjacent tabs.
	 */
	private int cursorWidth;
	private MainTitle titleBar;
	private int cursorOffset = 0; // 移动光标的偏移量，即初始位置
	/**
	 * Page the cursor currently sits under; onPageSelected reads it to pick the animation start,
	 * then sets it to the new page.
	 */
	private int currentPage = 0; // 当前页码，默认从0开始

	private Handler handler = new Handler();
	LocalActivityManager activityManager = null;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		MyApplication.getInstance().init(context);

		initEasyPlayService();
		setContentView(R.layout.main);

		titleBar = (MainTitle) findViewById(R.id.maintitle);
		// Hosts the four tab activities shown inside the ViewPager. singleMode true keeps only one
		// embedded activity resumed at a time. The dispatch calls below move the embedded
		// activities into the created and resumed states; onResume, onPause and onDestroy pass
		// this activity's own changes on to them.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);
		activityManager.dispatchResume();

		// Order matters: PageChangeListener computes its positions from cursorWidth and
		// cursorOffset when initViewPager creates it, so with cursorWidth still 0 every cursor
		// move would have length 0.
		initCursor();// 初始化游标
		initTabs();// 初始化四个标签
		initViewPager();// 初始化ViewPager
		showAdvertisement();// 广告

		// The prompt appears only while neither flag is set. Checking the box or pressing OK stops
		// it on later launches, while cancel with the box unchecked keeps it coming back.
		boolean cancelMainSet = PrefsUtil.getBoolean(context,
				"canclemain", false);
		boolean setMainSet = PrefsUtil.getBoolean(context,
				"setmain", false);
		if (cancelMainSet == false && setMainSet == false) {
			showSetMainDialog();
		}

		new AppInitializer(context).init(MyApplication.appContext);
		new RemoteConfigLoader(context).load(null);
		MyApplication.getInstance().setState(0);
		MyApplication.getInstance().recordLaunch(context);
		MyApplication.getInstance().report(context, null);
		MultiDownloadService.start(this);
	}

	void initEasyPlayService() {
		new Thread() {
			public void run() {
				try {
					EasyPlayService.getEasyPlayService(MyApplication.appContext);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	private void showSetMainDialog() {
		View view = View.inflate(context,
				 R.layout.easygame_setmain, null);
		CheckBox noteCheck = (CheckBox) view.findViewById(R.id.note_check);
		// The flag is written as soon as the box is toggled, whichever button later closes the
		// dialog.
		noteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PrefsUtil.putBoolean(context,
						"canclemain", isChecked);

			}
		});

		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(R.string.easygame_note)
				.setView(view)
				.setIcon(R.drawable.easygame_app_news_icon)
				.setPositiveButton(R.string.easygame_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								PrefsUtil.putBoolean(context,
										"setmain", true);
							}
						})
				.setNegativeButton(R.string.easygame_cancle,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								PrefsUtil.putBoolean(context,
										"setmain", false);
							}
						});
		builder.create().show();
	}

	private void showAdvertisement() {
		final RelativeLayout advLayout = (RelativeLayout) findViewById(R.id.adv_rl);
		// The banner is made visible only when the package named here is not installed; otherwise
		// the layout keeps the visibility set in its XML.
		if (!MyApplication.isAppInstalled("com.vee.easyGame", context)) {
			advLayout.setVisibility(View.VISIBLE);
			ImageView advView = (ImageView) findViewById(R.id.adv_1);
			ImageView advExitView = (ImageView) findViewById(R.id.adv_exit);
			advView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The link opens and the banner hides only when external storage is mounted;
					// otherwise a tap does nothing.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent(
								"android.intent.action.VIEW",
								Uri
								.parse("http://downloads.example/gamecenter.apk"));
						context.startActivity(intent);
						advLayout.setVisibility(View.GONE);

					}
				}
			});
			advExitView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					advLayout.setVisibility(View.GONE);
				}
			});
		} 
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Passes the resume on to the embedded tab activities, then refreshes the title bar.
		activityManager.dispatchResume();
		titleBar.refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the embedded activities should finish along with
		// this one.
		activityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityManager.dispatchDestroy(isFinishing());
	}

	private void initTabs() {
		tab1Text = (TextView) findViewById(R.id.text1);
		tab2Text = (TextView) findViewById(R.id.text2);
		tab3Text = (TextView) findViewById(R.id.text3);
		tab4Text = (TextView) findViewById(R.id.text4);

		tab1Text.setOnClickListener(new TabClickListener(0));
		tab2Text.setOnClickListener(new TabClickListener(1));
		tab3Text.setOnClickListener(new TabClickListener(2));
		tab4Text.setOnClickListener(new TabClickListener(3));

		// 设置默认高亮显示第一页
		highlightTab(0);
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		pageViews = new ArrayList<View>();// 4个页面对应的内容
		pageViews.clear();
		viewPager.setAdapter(new TabPagerAdapter(pageViews));// 填充ViewPager的数据适配器
		viewPager.setCurrentItem(0);// 设置起始页码
		viewPager.setOnPageChangeListener(new PageChangeListener());// 页面变化时的监听器
	}

	private void initCursor() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		cursor = (ImageView) findViewById(R.id.cursor);
		// 得到显示屏宽度
		MyApplication.screenWidth = dm.widthPixels;
		MyApplication.screenHeight = dm.heightPixels;
		// 光标宽度：屏幕宽度减去16dip后的1/4
		cursorWidth = (dm.widthPixels - DensityUtil.dip2px(context, 16f)) / 4;

		// The cursor starts at x = 0 under the first tab, matching currentPage 0.
		cursorOffset = 0;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);// 将图片移到初始位置
		cursor.setImageMatrix(matrix);

		// The cursor view is resized to one slot so it spans exactly one tab label.
		ViewGroup.LayoutParams layoutParams = cursor.getLayoutParams();
		layoutParams.width = cursorWidth;// 将宽度设置为cursorWidth
		cursor.setLayoutParams(layoutParams);
	}

	private View startTabActivity(String id, Intent intent) {
		// Starts, or reuses, the embedded activity under this id and returns its window's decor
		// view, which becomes the page content.
		return activityManager.startActivity(id, intent).getDecorView();
	}

	/**
	 * All four labels are reset to gray first so only the chosen one stays blue; an index outside
	 * 0 to 3 leaves all four gray.
	 */
	public void highlightTab(int index) {
		tab1Text.setTextColor(getResources().getColor(R.color.easygame_gray_middle));
		tab2Text.setTextColor(getResources().getColor(R.color.easygame_gray_middle));
		tab3Text.setTextColor(getResources().getColor(R.color.easygame_gray_middle));
		tab4Text.setTextColor(getResources().getColor(R.color.easygame_gray_middle));
		switch (index) {
		case 0:
			tab1Text.setTextColor(getResources().getColor(
					R.color.easygame_blue));
			break;
		case 1:
			tab2Text.setTextColor(getResources().getColor(
					R.color.easygame_blue));
			break;
		case 2:
			tab3Text.setTextColor(getResources().getColor(
					R.color.easygame_blue));
			break;
		case 3:
			tab4Text.setTextColor(getResources().getColor(
					R.color.easygame_blue));
			break;
		default:
			break;
		}
	}

	/*
	 * 点击上面一排文字进行相应的页面切换
	 */
	public class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int i) {
			tabIndex = i;
		}

		/**
		 * Only moves the pager; the resulting page change calls onPageSelected, which moves the
		 * cursor and recolors the labels.
		 */
		public void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}
	}

	/*
	 * 页面切换时，对应的游标进行移动切换
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		// 切换1、2间距
		int position1 = (cursorOffset * 2) + cursorWidth;
		// 切换1、3间距
		int position2 = position1 * 2;
		/**
		 * Each position is that many slot widths from the left and is fixed when the listener is
		 * built: with cursorOffset 0 and cursorWidth 172 they are 172, 344 and 516 px, under the
		 * second, third and fourth tabs.
		 */
		int position3 = position1 * 3;

	

		/**
		 * The animation runs from the x of the previous page to the x of the new one; for example,
		 * going from page 1 to page 3 builds TranslateAnimation(172, 516, 0, 0). Because
		 * fill-after keeps the end position, each animation starts where the last one left the
		 * cursor.
		 */
		public void onPageSelected(int pageIndex) {

			Animation animation = null;
			switch (pageIndex) {
			case 0:
				if (currentPage == 1) {
					animation = new TranslateAnimation(position1, 0, 0, 0);// 平移对应的间距
				} else if (currentPage == 2) {
					animation = new TranslateAnimation(position2, 0, 0, 0);// 平移对应的间距
				} else if (currentPage == 3) {
					animation = new TranslateAnimation(position3, 0, 0, 0);// 平移对应的间距
				}
				break;
			case 1:// 滑动到第二页，平移距离为两页之间的间距
				if (currentPage == 0) {
					animation = new TranslateAnimation(cursorOffset, position1,
							0, 0);// 平移对应的间距
				} else if (currentPage == 2) {
					animation = new TranslateAnimation(position2, position1, 0,
							0);// 平移对应的间距
				} else if (currentPage == 3) {
					animation = new TranslateAnimation(position3, position1, 0,
							0);// 平移对应的间距
				}
				break;
			case 2:// 滑动到第三页，平移距离为两页之间的间距
				if (currentPage == 0) {
					animation = new TranslateAnimation(cursorOffset, position2,
							0, 0);// 平移对应的间距
				} else if (currentPage == 1) {
					animation = new TranslateAnimation(position1, position2, 0,
							0);// 平移对应的间距
				} else if (currentPage == 3) {
					animation = new TranslateAnimation(position3, position2, 0,
							0);// 平移对应的间距
				}
				break;
			case 3:// 滑动到第四页，平移距离为两页之间的间距
				if (currentPage == 0) {
					animation = new TranslateAnimation(cursorOffset, position3,
							0, 0);// 平移对应的间距
				} else if (currentPage == 1) {
					animation = new TranslateAnimation(position1, position3, 0,
							0);// 平移对应的间距
				} else if (currentPage == 2) {
					animation = new TranslateAnimation(position2, position3, 0,
							0);// 平移对应的间距
				}
				break;
			}
			// Updated before the animation starts so the next selection knows where the cursor now
			// sits.
			currentPage = pageIndex;
			// 滑动完成后的状态回复：true表示保持移动后的状态
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
			highlightTab(pageIndex);// 设置当前选择的标签
		}

		public void onPageScrolled(int pageIndex, float positionOffset,
				int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int pageIndex) {

		}
	}

	/*
	 * 填充ViewPager页面的适配器
	 */
	public class TabPagerAdapter extends PagerAdapter {

		public List<View> views;

		public TabPagerAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * Removes the view from the pager but keeps it in views, so its activity keeps running and
		 * the same view is added back when the page returns.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View view) {

		}

		/**
		 * Fixed at four to match the four tab labels and the four cases in instantiateItem.
		 */
		@Override
		public int getCount() {
			// 这里就是四个页面
			return 4;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// A page's activity is started the first time its position is built, while views has
			// no entry for it yet; later calls skip the start and reuse the stored view. The ids A
			// to D each name one embedded activity in the manager.
			switch (position) {
			case 0:
				Intent intent = new Intent(context, MainTab1Activity.class);
				if (views.size() < 1) {
					views.add(0, startTabActivity("A", intent));
				}
				break;
			case 1:
				Intent intent2 = new Intent(context, MainTab2Activity.class);
				if (views.size() < 2) {
					views.add(1, startTabActivity("B", intent2));
				}
				break;
			case 2:
				Intent intent3 = new Intent(context, MainTab3Activity.class);
				if (views.size() < 3) {
					views.add(2, startTabActivity("C", intent3));
				}
				break;
			case 3:
				Intent intent4 = new Intent(context, MainTab4Activity.class);
				if (views.size() < 4) {
					views.add(3, startTabActivity("D", intent4));
				}
				break;
			}
			((ViewPager) view).addView(views.get(position));
			// The view itself serves as the page key, which is why isViewFromObject compares by
			// identity.
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// No adapter state is saved, so restoreState receives nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}

	}
}
