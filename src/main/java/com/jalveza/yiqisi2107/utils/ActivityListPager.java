/*
 * Appends fetched activity pages to a list shared with the adapter and tracks which page to ask
 * for next.
 */
package com.jalveza.yiqisi2107.utils;

import android.content.Context;
import android.widget.ListView;

import com.jalveza.yiqisi2107.adapter.ActivityListAdapter;
import com.vee.easyplay.bean.rom.Activity;

import java.util.List;

/** 活动列表分页：记录已加载的页数，新的一页加到共用列表里 */
public class ActivityListPager {

	private ActivityListAdapter adapter;
	private List<Activity> activities;
	private int loadedPages = 0;

	public ActivityListPager(Context context, ListView listView, ActivityListAdapter adapter,
			List<Activity> activities) {
		this.adapter = adapter;
		this.activities = activities;
	}

	public int getNextPage() {
		return loadedPages + 1;
	}

	public int getPageSize() {
		return 10;
	}

	public void addActivities(List<Activity> list) {
		if (list != null && list.size() > 0) {
			activities.addAll(list);
			// Only non-empty pages count: after two such pages getNextPage gives 3, and a null or
			// empty result leaves it there, so the same page is asked for again.
			loadedPages++;
			adapter.notifyDataSetChanged();
		}
	}
}
