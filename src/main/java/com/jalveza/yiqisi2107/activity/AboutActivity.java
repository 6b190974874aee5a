/*
 * Shows the installed package's version name after a localized label on an about screen, and
 * closes the screen when the header reports click id 1.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalveza.yiqisi2107.R;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.widget.HeaderView;

public class AboutActivity extends Activity implements HeaderView.HeaderClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getResourceId("layout", "easygame_about"));
		((HeaderView) findViewById(R.id.easygame_about_header)).setHeaderClickListener(this);
		// If the version lookup throws, vs stays null and string concatenation shows the label
		// followed by "null".
		String vs = null;
		try {
			vs = getAppVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.easygame_about_text)).setText(getResources().getString(R.string.easygame_detail_version) + vs);
	}

	private String getAppVersion() throws Exception {
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}

	@Override
	public void onHeaderClick(View view, int id) {
		// Only id 1 is handled; other header ids are ignored.
		switch (id) {
		case 1:
			finish();
			break;
		}
	}
}
