/*
 * Shows a game list fetched from the server and opens or downloads the tapped game. onCreate
 * checks the network first. A worker thread then calls getAppList with the values from
 * getGameTypeId, getRankType and getListKind, which subclasses override to pick the list. The
 * result reaches the main thread through handler, which replaces apps and installs a fresh
 * AppAdapter. Rows and clicks both index into that same list.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.ListActivity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveza.yiqisi2107.R;
import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.utils.AppDownloader;
import com.jalveza.yiqisi2107.utils.ImageLoader;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.NetworkUtil;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表：按子类给出的类型、排行方式和列表种类从服务器读取，点击打开或下载
 */
public class BaseHotGamesActivity extends ListActivity {

	/**
	 * Starts empty, so the list has zero rows until the first load. Only the handler replaces it,
	 * and it does so on the main thread.
	 */
	private List<Application> apps = new ArrayList<Application>();

	/**
	 * These defaults are passed to the service when a subclass does not override them.
	 */
	public int getGameTypeId() {
		return -1;
	}

	public String getGameType() {
		return null;
	}

	public int getListKind() {
		return 0;
	}

	public int getRankType() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent cache hint keeps the list from drawing a solid background behind rows
		// while scrolling.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		// Without a network the screen shows a toast and stays empty, and no retry is scheduled.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, MyApplication.getResId("string", "easygame_query_retry"), Toast.LENGTH_LONG).show();
			return;
		}
		// The network call runs off the main thread. Only the finished list is posted back,
		// because views may be touched only on the main thread.
		new Thread() {
			public void run() {
				try {
					List<Application> list = EasyPlayService.getEasyPlayService().getAppList(getGameTypeId(),
							getRankType(), getListKind());
					handler.sendMessage(Message.obtain(handler, 1, list));
				} catch (Exception e) {
					// On failure nothing is posted, so the list stays empty.
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			apps = (List<Application>) msg.obj;
			setListAdapter(new AppAdapter());
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		new AppDownloader(this).open(apps.get(position));
	}

	private class AppAdapter extends BaseAdapter {
		public int getCount() {
			return apps.size();
		}

		public Object getItem(int position) {
			return apps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(BaseHotGamesActivity.this, R.layout.easygame_top_list_item, null);
			}
			Application app = apps.get(position);
			((TextView) convertView.findViewById(R.id.easygame_item_title)).setText(app.getAppName());
			((TextView) convertView.findViewById(R.id.easygame_item_count)).setText(app.getSize());
			ImageView icon = (ImageView) convertView.findViewById(R.id.easygame_item_img);
			String url = "http://images.example/media/pic1.5/" + app.getIcon();
			// The tag lets the loader callback find the row that still shows this URL. A recycled
			// row has been retagged with another URL and is skipped.
			icon.setTag(url);
			Drawable d = MultiDownloadService.getImageLoader().loadDrawable(icon, url,
					new ImageLoader.ImageLoadCallback() {
						public void onImageLoaded(ImageView view, Drawable drawable, String url) {
							ImageView imageView = (ImageView) getListView().findViewWithTag(url);
							if (imageView != null) {
								imageView.setImageDrawable(drawable);
							}
						}
					});
			// A non-null drawable came back at once. Otherwise the placeholder shows until the
			// callback fills in the image.
			if (d != null) {
				icon.setImageDrawable(d);
			} else {
				icon.setImageResource(R.drawable.easygame_by_bd);
			}
			return convertView;
		}
	}
}
