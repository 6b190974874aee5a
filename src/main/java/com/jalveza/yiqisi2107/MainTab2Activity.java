/*
 * Opens the shared hot-games list screen for one game type by supplying the values
 * BaseHotGamesActivity reads through its getters. The type name and id come from the launching
 * intent's "GameType" and "GameTypeId" extras, and the list kind is fixed.
 */
package com.jalveza.yiqisi2107;

import android.os.Bundle;

import com.jalveza.yiqisi2107.activity.BaseHotGamesActivity;

public class MainTab2Activity extends BaseHotGamesActivity {

	String gameType = null;
	int gameTypeId = -1;
	int listKind = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Read before super.onCreate, so any getter call made during the base class's onCreate
		// already sees these values; a missing extra leaves null or -1.
		gameType = getIntent().getStringExtra("GameType");
		gameTypeId = getIntent().getIntExtra("GameTypeId", -1);
        super.onCreate(savedInstanceState);
    }

	@Override
	public int getGameTypeId(){
		return gameTypeId;
	}
	@Override
	public String getGameType(){
	     return gameType;
	}
	@Override
	public int getListKind(){
	     return listKind;
	}
}
