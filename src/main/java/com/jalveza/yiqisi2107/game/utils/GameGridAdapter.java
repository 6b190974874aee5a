/*
 * Fills a GridView with recommendation items, each shown as a keyword title and an icon fetched
 * through the shared image loader. Item views are recycled through a ViewHolder. Each icon
 * ImageView is tagged with its image URL, so an image that arrives late lands only in a view still
 * showing that URL.
 */
package com.jalveza.yiqisi2107.game.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveza.yiqisi2107.download.MultiDownloadService;
import com.jalveza.yiqisi2107.utils.ImageLoader;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.vee.easyplay.bean.rom.GuessYouLike;

import java.util.List;

public class GameGridAdapter extends BaseAdapter {
	private Context context;
	private List<GuessYouLike> items;
	private GridView gridView;
	
	public GameGridAdapter(Context context, List<GuessYouLike> items , GridView gridView ){
		this.context= context;
		this.items = items;
		this.gridView = gridView;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the item; callers that need the data must index items
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only new views are inflated and have their child views looked up; recycled views reuse
		// the holder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					MyApplication.getResourceId("layout","top_desk_item"), null);
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.WRAP_CONTENT,
							AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(MyApplication.getResourceId("id",
					"easygame_mygame_item_iv"));
			holder.title = (TextView) convertView.findViewById(MyApplication.getResourceId("id",
					"easygame_mygame_item_tv"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GuessYouLike item = items.get(position);
		holder.title.setText(item.getKeyWord());
		String url ;
		// With no recommended app, the bare base path is used, so the view still gets a non-null
		// URL and tag.
		if(item.getRecApp() != null){
			url = "http://pics.downloads.example/EasyPlay/pic1.5/" + item.getRecApp().getIcon();
		}else{
			url = "http://pics.downloads.example/EasyPlay/pic1.5/";
		}
		// The tag must be set before the load so the callback can find the view by URL. A recycled
		// view retagged with another URL will not match, so a stale image is dropped.
		holder.icon.setTag(url);
		Drawable cachedImage = MultiDownloadService.getImageLoader().loadDrawable(
				holder.icon, 
				url,
				new ImageLoader.ImageLoadCallback(){
					@Override
					public void onImageLoaded(ImageView view,
									Drawable drawable ,
									String imageUrl) {
						// Finds the view by tag in the grid instead of using the passed view,
						// because that view may have been reused for another position by the time
						// the image arrives.
						ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
						if (imageViewByTag != null && drawable !=null) {
							imageViewByTag.setImageDrawable(drawable);
						}
					}
				});
		// A non-null return means the image was already cached; otherwise a default drawable stays
		// until the callback sets the image.
		if (cachedImage != null) {
			holder.icon.setImageDrawable(cachedImage);
		} else {
			holder.icon
					.setImageResource(MyApplication.getResourceId("drawable",
							"easygame_by_bd"));
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView title;
	}
	
}
