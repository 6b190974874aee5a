/*
 * Binds a list of activity beans to rows of a ListView. getView reuses the row view, resets the
 * icon to the default and starts an async load of the game icon when the activity has an app. It
 * then fills in the title, the validity range and the attendance count. Layouts, ids, drawables
 * and strings are looked up by name through MyApplication.getResId. listView is kept so load
 * callbacks can find rows by tag.
 */
package com.jalveza.yiqisi2107.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.utils.ImageLoader;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.vee.easyplay.bean.rom.Activity;

import java.text.SimpleDateFormat;
import java.util.List;

/** 活动列表：游戏图标、标题、有效期和参与人数 */
public class ActivityListAdapter extends BaseAdapter {

	private Context context;
	private List<Activity> activities;
	private ListView listView;

	public ActivityListAdapter(Context context, List<Activity> activities, ListView listView) {
		this.context = context;
		this.activities = activities;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, MyApplication.getResId("layout", "easygame_activitylist_item"), null);
		}
		Activity activity = activities.get(position);
		ImageView icon = (ImageView) convertView.findViewById(MyApplication.getResId("id", "easygame_activity_gameicon"));
		// Reset first because a recycled row may still show an earlier icon. Without an app, the
		// default stays.
		icon.setImageResource(MyApplication.getResId("drawable", "easygame_activitydefault"));
		if (activity.getApp() != null) {
			String url = "http://images.example/media/pic1.5/" + activity.getApp().getIcon();
			// Tagging with the URL lets the callback find the row only while it still shows this
			// icon.
			icon.setTag(url);
			Drawable d = MultiDownloadService.getImageLoader().loadDrawable(icon, url,
					new ImageLoader.ImageLoadCallback() {
						public void onImageLoaded(ImageView view, Drawable drawable, String url) {
							ImageView imageView = (ImageView) listView.findViewWithTag(url);
							if (imageView != null) {
								imageView.setImageDrawable(drawable);
							}
						}
					});
			// A null result leaves the default icon until the callback sets the image.
			if (d != null) {
				icon.setImageDrawable(d);
			}
		}
		((TextView) convertView.findViewById(MyApplication.getResId("id", "easygame_activity_name"))).setText(activity.getTitle());
		// Dates show as year-month-day between the start and end labels. The count line reads
		// attended/maximum, such as 12/50.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		((TextView) convertView.findViewById(MyApplication.getResId("id", "easygame_activity_validity"))).setText(
				context.getString(MyApplication.getResId("string", "easygame_activity_starttime"))
						+ format.format(activity.getStartTime())
						+ context.getString(MyApplication.getResId("string", "easygame_activity_endtime"))
						+ format.format(activity.getEndTime()));
		((TextView) convertView.findViewById(MyApplication.getResId("id", "easygame_activity_jioncounts"))).setText(
				activity.getAttendPersonNum() + "/" + activity.getMaxPersonNum());
		return convertView;
	}
}
