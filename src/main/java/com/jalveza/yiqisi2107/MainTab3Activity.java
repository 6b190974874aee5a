/*
 * Lists game categories fetched from EasyPlayService and opens a category screen when one is
 * tapped. onCreate styles the list and calls loadTypes with "lanmu". loadTypes checks the network
 * and then, on a worker thread, fetches either the ranking or the recommended type list. It turns
 * each AppType into an AppTypeItem with icon URLs built on a fixed image host, appends it to
 * appTypes and messages handler. On success, handler attaches an AppTypeAdapter, which draws rows
 * from appTypes and loads their icons asynchronously through the shared image loader. onItemClick
 * passes the chosen item's name, id and big icon URL to GameColumeActivity.
 */
package com.jalveza.yiqisi2107;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveza.yiqisi2107.activity.GameColumeActivity;
import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.utils.ImageLoader;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.NetworkUtil;
import com.vee.easyplay.bean.rom.AppType;
import com.vee.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表类型界面
 * 
 */
public class MainTab3Activity extends ListActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Static and overwritten on every row bind; it holds the list icon URL of whichever row
	 * getView bound last.
	 */
	private static String lastIconUrl = null;

	private List<AppTypeItem> appTypes = new ArrayList<AppTypeItem>();
	/**
	 * Chooses which service list loadTypes fetches; only a value ending in "bangdan" selects the
	 * ranking list.
	 */
	private String listType = null; // 应用列表类型

	/**
	 * Message codes between the worker thread and handler; handler acts only on msgLoaded, so a
	 * failed load leaves the list empty.
	 */
	private final int msgLoaded = 1; // 获取数据成功
	private final int msgFailed = 2; // 获取数据失败
	private ListView listView = null;
	private AppTypeAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listView = getListView();

		// 布局
		Drawable selector = getResources().getDrawable(
				MyApplication.getResourceId("drawable", "easygame_listitem_bg").intValue());
		listView.setSelector(selector);
		// A transparent hint keeps rows from getting a solid background while scrolling.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.easygame_list_anim);
		LayoutAnimationController controller = new LayoutAnimationController(
				animation);
		listView.setLayoutAnimation(controller);

		listView.setOnItemClickListener(this);

		// 数据陆续加载
		loadTypes("lanmu");
	}

	/** 从服务器读取 应用类型列表or应用排行榜列表 */
	private void loadTypes(String type) {
		// Without a network the user sees a retry toast and nothing is fetched; the list stays
		// empty until the activity is created again.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplication(),
					MyApplication.getResourceId("string", "easygame_query_retry").intValue(),
					Toast.LENGTH_LONG).show();
		} else {
			this.listType = type;
			new Thread() {
				public void run() {
					// 从服务器读取返回List<AppType>返回
					try {
						EasyPlayService service = EasyPlayService
								.getEasyPlayService();
						List<AppType> types;

						// For the "lanmu" passed from onCreate the suffix test fails, so the
						// recommended type list is requested.
						if (MainTab3Activity.this.listType.endsWith("bangdan")) {// 排行
							types = service.getAppTypeList();
						} else {// 推荐
							types = service.getRecommendTypeList();
						}

						// A null result counts as a failure, while an empty list still counts as
						// loaded and gives an empty list view.
						if (types != null) {
							for (AppType type : types) {
								AppTypeItem item = new AppTypeItem();
								item.id = type.getId();
								item.typeName = type.getTypeName();
								item.listIconUrl = "http://images.example/EasyPlay/pic1.5/"
										+ type.getListIcon();
								item.bigIconUrl = "http://images.example/EasyPlay/pic1.5/"
										+ type.getBigIcon();
								item.appCount = type.getAppNum();

								// appTypes is filled only on this thread, and the adapter that
								// reads it is created after msgLoaded arrives, so rows are read
								// only once filling is done.
								appTypes.add(item);
							}
							Message msg = new Message();
							msg.what = msgLoaded;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = msgFailed;
							handler.sendMessage(msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = msgFailed;
						handler.sendMessage(msg);

					}
				}
			}.start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == msgLoaded) {
				adapter = new AppTypeAdapter(MainTab3Activity.this);
				setListAdapter(adapter);
			}

		}
	};

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed and the activity stays open; held or repeated presses
		// and other keys take the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public final class TypeViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView count;
		public ImageView arrow;
	}

	public class AppTypeItem {
		Integer id;
		String typeName;
		String listIconUrl;
		String bigIconUrl;
		Integer appCount;
	}

	public class AppTypeAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AppTypeAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return appTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return appTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TypeViewHolder holder = null;
			if (convertView == null) {
				holder = new TypeViewHolder();
				convertView = inflater.inflate(
						R.layout.easygame_top_list_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.easygame_item_img);
				holder.title = (TextView) convertView
						.findViewById(R.id.easygame_item_title);
				holder.count = (TextView) convertView
						.findViewById(R.id.easygame_item_count);
				holder.arrow = (ImageView) convertView
						.findViewById(R.id.easygame_item_arrow);
				convertView.setTag(holder);
			} else {
				holder = (TypeViewHolder) convertView.getTag();
			}

			holder.title.setText(appTypes.get(position).typeName);
			// The row count text is built by filling appCount into the easygame_item_count format
			// string.
			holder.count.setText(String.format(getResources().getString(
					R.string.easygame_item_count), appTypes.get(position).appCount));
			lastIconUrl = appTypes.get(position).listIconUrl;
			// Tagging the icon view with its URL lets the load callback find the view through
			// findViewWithTag. Once a row has been recycled for another category, its old URL
			// matches no view and the late image is dropped.
			holder.icon.setTag(lastIconUrl);
			holder.title.setSelected(true);

			// A non-null return is shown at once. On null, the placeholder below stays until the
			// callback finds the still-tagged view and sets the loaded image.
			Drawable d = MultiDownloadService.getImageLoader().loadDrawable(holder.icon, lastIconUrl,
					new ImageLoader.ImageLoadCallback() {
						@Override
						public void onImageLoaded(ImageView view, Drawable drawable,
								String url) {
							ImageView imageView = (ImageView) listView
									.findViewWithTag(url);
							if (imageView != null && drawable != null) {
								imageView.setImageDrawable(drawable);
							}
						}
					});

			if (d != null) {
				holder.icon.setImageDrawable(d);
			} else {
				holder.icon.setImageResource(MyApplication.getResourceId("drawable",
						"easygame_by_bd"));
			}

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		 Intent intent = new Intent(); 
		 intent.setClass(MainTab3Activity.this, GameColumeActivity.class);
		 // 传递所选类型的数据
		 intent.putExtra("GameType", appTypes.get(position).typeName);
		 // The extras are keyed "GameType", "GameId" and "GameIcon"; the receiving screen reads
		 // these names.
		 intent.putExtra("GameId", appTypes.get(position).id);
		intent.putExtra("GameIcon", appTypes.get(position).bigIconUrl);
		 MainTab3Activity.this.startActivity(intent);

	}

}
