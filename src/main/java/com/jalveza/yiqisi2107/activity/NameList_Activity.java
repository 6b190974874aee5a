/*
 * Shows the lottery winners list, reloaded on every resume. A worker thread fetches the prizes and
 * the handler turns each into one line. The line holds the win time, a resource text, the user
 * name, another resource text and the prize name.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.jalveza.yiqisi2107.R;
import com.vee.easyplay.bean.rom.Prize;
import com.vee.easyplay.service.EasyPlayService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** 获奖名单 */
public class NameList_Activity extends ListActivity {

	@Override
	protected void onResume() {
		super.onResume();
		new Thread() {
			public void run() {
				try {
					handler.sendMessage(Message.obtain(handler, 0,
							EasyPlayService.getEasyPlayService().getLotteryWinPrizes()));
				} catch (Exception e) {
					// On failure nothing is posted and the list is left as it was.
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Shows month-day and 24-hour time, with no year.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			List<String> lines = new ArrayList<String>();
			for (Prize prize : (List<Prize>) msg.obj) {
				lines.add(sdf.format(prize.getWinnTime()) + getString(R.string.easygame_acquireprize_info2)
						+ prize.getUserName() + getString(R.string.easygame_acquireprize_info1) + prize.getPrizeName());
			}
			setListAdapter(new ArrayAdapter<String>(NameList_Activity.this, android.R.layout.simple_list_item_1, lines));
		}
	};
}
