/*
 * Lists the saved user's lottery wins, loaded once in onCreate. A worker thread fetches every
 * winning prize and keeps those whose user name equals the saved one. The handler turns each into
 * a line of full date and time, prize name and points spent.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.vee.easyplay.bean.rom.Prize;
import com.vee.easyplay.service.EasyPlayService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** 当前用户的抽奖记录：时间、奖品、积分 */
public class UserBuyRecord_Activity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String username = PrefsUtil.getString(this, "username", "");
		new Thread() {
			public void run() {
				try {
					List<Prize> mine = new ArrayList<Prize>();
					for (Prize prize : EasyPlayService.getEasyPlayService().getLotteryWinPrizes()) {
						// A prize with a null user name simply fails the match.
						if (username.equals(prize.getUserName())) {
							mine.add(prize);
						}
					}
					handler.sendMessage(Message.obtain(handler, 0, mine));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			List<String> lines = new ArrayList<String>();
			for (Prize prize : (List<Prize>) msg.obj) {
				// Points show with a minus sign as spent, so 50 points become -50.
				lines.add(sdf.format(prize.getWinnTime()) + "  " + prize.getPrizeName() + "  -" + prize.getConsumptionPoints());
			}
			setListAdapter(new ArrayAdapter<String>(UserBuyRecord_Activity.this, android.R.layout.simple_list_item_1, lines));
		}
	};
}
