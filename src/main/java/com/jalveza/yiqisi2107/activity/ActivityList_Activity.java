/*
 * Shows a paged list of activities with a fixed first row that opens AcquirePrize_Activity. Pages
 * are requested through ActivityLoader, whose replies reach the handler as message 802 with a
 * list, or 1000 on failure. The pager appends each page to the list it shares with the adapter.
 * The loading flag, set before each request and cleared by either reply, keeps a second request
 * from starting while one is pending.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveza.yiqisi2107.R;
import com.jalveza.yiqisi2107.adapter.ActivityListAdapter;
import com.jalveza.yiqisi2107.utils.ActivityListPager;
import com.jalveza.yiqisi2107.utils.ActivityLoader;
import com.jalveza.yiqisi2107.utils.LoadingDialog;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityList_Activity extends Activity {
	/**
	 * Holds the parent activity rather than this one, so this screen expects to run embedded in a
	 * parent. The dialog, loader, adapter, pager, toasts and header row all use it.
	 */
	private Context context;
	private LoadingDialog loadingDialog;
	private ListView listView;
	private ActivityListAdapter adapter;
	private ActivityListPager pager;
	private ActivityLoader activityLoader;
	private boolean loading = false;
	/**
	 * Shared with the adapter and pager; the pager appends fetched pages to it, and item clicks
	 * index into it.
	 */
	private List<com.vee.easyplay.bean.rom.Activity> activities = new ArrayList<com.vee.easyplay.bean.rom.Activity>();
	private List<com.vee.easyplay.bean.rom.Activity> fetchedActivities = new ArrayList<com.vee.easyplay.bean.rom.Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getParent();
		setContentView(MyApplication.getResourceId("layout", "easygame_activitylist_activity"));
		listView = (ListView) findViewById(MyApplication.getResourceId("id", "easygame_activity_list"));
		listView.setSelector(MyApplication.getResourceId("drawable", "easygame_listitem_bg"));
		listView.setDivider(null);
		loadingDialog = new LoadingDialog(context);
		activityLoader = new ActivityLoader(context);
		adapter = new ActivityListAdapter(context, activities, listView);
		pager = new ActivityListPager(context, listView, adapter, activities);
		// Added before setAdapter, as older ListView versions require. The header shifts item
		// positions by one, hence position - 1 in the click handler.
		listView.addHeaderView(createHeaderView());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When the last row is visible, the next page is requested. The loading flag
				// blocks repeat requests and is cleared by message 802 or 1000.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading) {
					loading = true;
					loadActivities(true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent();
				try {
					intent.setClass(ActivityList_Activity.this, ActivityPlace_Activity.class);
					// If the lookup fails, the intent still targets ActivityPlace_Activity but
					// carries no activity_id.
					intent.putExtra("activity_id", activities.get(position - 1).getId().intValue());// 获取某一项的
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
		// Set before the first request, so a scroll during it does not ask for another page.
		loading = true;
		loadActivities(false);
	}

	// 加载活动列表
	void loadActivities(final boolean showProgressBar) {
		// The pager decides which page comes next and how many items to ask for.
		int next = pager.getNextPage();
		int pageSize = pager.getPageSize();
		activityLoader.requestActivities(handler, next, pageSize);
	}

	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 802:
				// msg.obj carries the fetched page as a list; the cast is unchecked.
				fetchedActivities = (List<com.vee.easyplay.bean.rom.Activity>) msg.obj;
				pager.addActivities(fetchedActivities);
				loading = false;
				break;
			case 1000:
				loading = false;
				Toast.makeText(context, context.getResources().getString(MyApplication.getResourceId("string","easygame_query_retry")), Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog is dismissed after every message, whatever its what value.
			loadingDialog.dismiss();
		}
	};

	/**
	 * Reuses the list item layout as a fixed entry: the dot and join count are hidden and a
	 * default icon is shown. The stored point value is read only once, here, so it does not update
	 * while the list stays open.
	 */
	private View createHeaderView() {
		View view = View.inflate(context, MyApplication.getResourceId("layout", "easygame_activitylist_item"),null);
		ImageView gameIconImageView = (ImageView) view.findViewById(MyApplication.getResourceId("id", "easygame_activity_gameicon"));
		TextView nameTextView = (TextView) view.findViewById(MyApplication.getResourceId("id", "easygame_activity_name"));
		TextView validityTextView = (TextView) view.findViewById(MyApplication.getResourceId("id", "easygame_activity_validity"));
		TextView joinCountsTextView = (TextView) view.findViewById(MyApplication.getResourceId("id", "easygame_activity_jioncounts"));
		ImageView dotimg = (ImageView) view.findViewById(MyApplication.getResourceId("id", "imageView2"));
		dotimg.setVisibility(View.GONE);
		joinCountsTextView.setVisibility(View.GONE);
		gameIconImageView.setImageResource(R.drawable.easygame_activitydefault);
		nameTextView.setText(context.getResources().getString(MyApplication.getResourceId("string", "easygame_personal_luck")));
		validityTextView.setText(context.getResources().getString(MyApplication.getResourceId("string", "easygame_personal_point_header")) + PrefsUtil.getString(context, "point", "0"));
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AcquirePrize_Activity.class);
				startActivity(intent);
			}
		});
		return view;
	}
}
