/*
 * Hot-games screen with rank type 2. It stores the intent's game type name and id (default -1)
 * before calling the base class's onCreate, so the getters return them from that point.
 */
package com.jalveza.yiqisi2107.activity;

import android.os.Bundle;

public class RankUpdateGameActivity extends BaseHotGamesActivity{

	String gameType=null;
	int gameTypeId=-1;
	int rankType=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		gameType = this.getIntent().getStringExtra("GameType");
		gameTypeId = this.getIntent().getIntExtra("GameTypeId", -1);
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getGameTypeId() {
		return gameTypeId;
	}

	@Override
	public String getGameType() {
		return gameType;
	}

	@Override
	public int getRankType() {
		return rankType;
	}


}
