/*
 * Shows rows of ads, where each row is one inner list laid out side by side with an image above a
 * name. Rows are built new on every getView call and convertView is not used. Images load through
 * the shared loader with a placeholder until they arrive. listView serves the callback lookup by
 * tag.
 */
package com.jalveza.yiqisi2107.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.parser.Advertisement;
import com.jalveza.yiqisi2107.utils.ImageLoader;
import com.jalveza.yiqisi2107.utils.MyApplication;

import java.util.List;

/** 广告列表：每行一组广告并排显示图片和名称 */
public class AdListAdapter extends BaseAdapter {

	private Context context;
	private List<List<Advertisement>> data;
	private ListView listView;

	public AdListAdapter(Context context, List<List<Advertisement>> data, ListView listView) {
		this.context = context;
		this.data = data;
		this.listView = listView;
	}

	/**
	 * Does not notify the list, so the caller must call notifyDataSetChanged for new data to show.
	 */
	public void setData(List<List<Advertisement>> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		for (Advertisement ad : data.get(position)) {
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView image = new ImageView(context);
			// The ad's picture name is appended to a fixed image path prefix.
			String url = "http://images.example/ad/" + ad.getPicture();
			image.setTag(url);
			Drawable d = MultiDownloadService.getImageLoader().loadDrawable(image, url,
					new ImageLoader.ImageLoadCallback() {
						public void onImageLoaded(ImageView view, Drawable drawable, String url) {
							ImageView imageView = (ImageView) listView.findViewWithTag(url);
							if (imageView != null) {
								imageView.setImageDrawable(drawable);
							}
						}
					});
			if (d != null) {
				image.setImageDrawable(d);
			} else {
				image.setImageResource(MyApplication.getResId("drawable", "easygame_by_bd"));
			}
			cell.addView(image);
			TextView name = new TextView(context);
			name.setText(ad.getName());
			cell.addView(name);
			// Width 0 with weight 1 splits the row evenly, so three ads each take a third.
			row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}
}
