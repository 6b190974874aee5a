/*
 * On every broadcast it receives, builds an AppInitializer with the receiving context and saves
 * GameConfig.recordParam through it.
 */
package com.jalveza.yiqisi2107.game.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveza.yiqisi2107.game.GameConfig;
import com.jalveza.yiqisi2107.utils.AppInitializer;

public class RecordReceiver extends BroadcastReceiver {
    private Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        AppInitializer appInit = new AppInitializer(this.context);
        appInit.saveRecord(GameConfig.recordParam);
    }
}
