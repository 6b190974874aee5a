/*
 * Two-tab screen whose tabs host RechageRecordActivity and UserBuyRecord_Activity. Selection is
 * driven by two RadioButtons from the layout: checking one switches the TabHost to the matching
 * tab by tag. The tag and the indicator of each tab are the same string resource, easygame_record1
 * or easygame_record2, and onCheckedChanged looks up that same string again.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.jalveza.yiqisi2107.pay.RechageRecordActivity;
import com.jalveza.yiqisi2107.utils.MyApplication;

public class Record_Activity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	private Context context;
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(MyApplication.getResId("layout", "easygame_record_activity"));
		context = this;
		// TabActivity expects its TabHost under the android.R.id.tabhost id.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		Intent intent = new Intent(context, RechageRecordActivity.class);
		Intent recordintent = new Intent(context, UserBuyRecord_Activity.class);
		// The tag is the resource string itself, so renaming the resource text keeps tag and
		// lookup matched. Two tabs with equal strings would make the second unreachable by tag.
		TabHost.TabSpec rechargeTab = tabHost.newTabSpec(getResources().getString(MyApplication.getResId("string", "easygame_record1")))
				.setIndicator(getResources().getString(MyApplication.getResId("string", "easygame_record1"))).setContent(intent);
		TabHost.TabSpec buyrecordTab = tabHost.newTabSpec(getResources().getString(MyApplication.getResId("string", "easygame_record2")))
				.setIndicator(getResources().getString(MyApplication.getResId("string", "easygame_record2"))).setContent(recordintent);

		tabHost.addTab(rechargeTab);
		tabHost.addTab(buyrecordTab);

		RadioButton rb1 = (RadioButton) this.findViewById(MyApplication.getResId("id", "easygame_tab1"));
		rb1.setOnCheckedChangeListener(this);
		RadioButton rb2 = (RadioButton) this.findViewById(MyApplication.getResId("id", "easygame_tab2"));
		rb2.setOnCheckedChangeListener(this);
		// Listeners are attached first so this check runs onCheckedChanged and opens the recharge
		// tab.
		rb1.setChecked(true);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Events that uncheck a button are ignored, so only the newly checked button switches the
		// tab.
		if (isChecked) {
			if (buttonView.getId() == MyApplication.getResId("id", "easygame_tab1")) {

				tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getResId("string", "easygame_record1")));
			} else if (buttonView.getId() == MyApplication.getResId("id", "easygame_tab2")) {
				tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getResId("string", "easygame_record2")));
			}

		}

	}

}
