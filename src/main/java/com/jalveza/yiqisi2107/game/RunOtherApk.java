/*
 * Launches a fixed game package if it is installed and otherwise starts DService. It shows no
 * screen of its own and always finishes in onCreate.
 */
package com.jalveza.yiqisi2107.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalveza.yiqisi2107.game.utils.DService;
import com.jalveza.yiqisi2107.utils.MyApplication;

/** 已安装游戏中心则打开它，否则下载 */
public class RunOtherApk extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MyApplication.isAppInstalled("com.vee.easyGame", this)) {
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.vee.easyGame");
			// The launch intent is null when the package has no launcher activity, and then
			// nothing opens.
			if (intent != null) {
				startActivity(intent);
			}
		} else {
			startService(new Intent(this, DService.class));
		}
		finish();
	}
}
