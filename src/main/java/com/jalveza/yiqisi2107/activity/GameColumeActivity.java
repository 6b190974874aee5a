/*
 * Hosts three tabs for one game type, each running a rank activity as the tab's content. The type
 * name and id come from the launching intent and are handed on to every tab. A missing id is sent
 * as -1.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalveza.yiqisi2107.R;

/** 一个游戏类型的三个排行：推荐、最新、排行 */
public class GameColumeActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easygame_gamecolume);
		String gameType = getIntent().getStringExtra("GameType");
		Integer gameId = (Integer) getIntent().getSerializableExtra("GameId");
		((TextView) findViewById(R.id.easygame_gametype)).setText(gameType);
		TabHost tabHost = getTabHost();
		// screens and labels are parallel arrays: index i of one pairs with index i of the other,
		// so both must change together.
		Class<?>[] screens = { RankCommendGameActivity.class, RankUpdateGameActivity.class, RankPaihangGameActivity.class };
		int[] labels = { R.string.easygame_rank_commend, R.string.easygame_rank_update, R.string.easygame_rank_paihang };
		for (int i = 0; i < screens.length; i++) {
			Intent intent = new Intent(this, screens[i]);
			intent.putExtra("GameType", gameType);
			intent.putExtra("GameTypeId", gameId == null ? -1 : gameId.intValue());
			String label = getString(labels[i]);
			tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(intent));
		}
	}
}
