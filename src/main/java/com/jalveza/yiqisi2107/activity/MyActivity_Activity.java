/*
 * Lists the activities the saved user has joined, in a ListView built in code. Every onResume
 * reloads the list on a worker thread. The handler swaps in the new list with a fresh
 * ActivityListAdapter. A tap opens ActivityPlace_Activity with the activity's id.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalveza.yiqisi2107.adapter.ActivityListAdapter;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.vee.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

/** 我参加的活动 */
public class MyActivity_Activity extends Activity {

	private ListView listView;
	private List<com.vee.easyplay.bean.rom.Activity> activities = new ArrayList<com.vee.easyplay.bean.rom.Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyActivity_Activity.this, ActivityPlace_Activity.class);
				// position indexes activities, which holds the same list the current adapter was
				// built from.
				intent.putExtra("activity_id", activities.get(position).getId().intValue());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on the main thread before the worker starts. If no user was saved, the default
		// value is sent as is.
		final String username = PrefsUtil.getString(this, "username", "");
		new Thread() {
			public void run() {
				try {
					handler.sendMessage(Message.obtain(handler, 0,
							EasyPlayService.getEasyPlayService().getUserActivities(username)));
				} catch (Exception e) {
					// On failure nothing is posted, so the previous list stays.
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			activities = (List<com.vee.easyplay.bean.rom.Activity>) msg.obj;
			listView.setAdapter(new ActivityListAdapter(MyActivity_Activity.this, activities, listView));
		}
	};
}
