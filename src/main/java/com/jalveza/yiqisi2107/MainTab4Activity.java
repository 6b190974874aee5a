/*
 * Holds three tabs, for the user's own activities, all activities and the name list. Each tab
 * hosts its own activity, and the tabs are switched by radio buttons instead of the TabHost
 * indicators. Every tab uses the same localized string as its tag and its indicator, so each
 * selection has to look up that same string resource. The "tabpage" extra selects the starting tab
 * and defaults to 1.
 */
package com.jalveza.yiqisi2107;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.jalveza.yiqisi2107.activity.ActivityList_Activity;
import com.jalveza.yiqisi2107.activity.MyActivity_Activity;
import com.jalveza.yiqisi2107.activity.NameList_Activity;
import com.jalveza.yiqisi2107.utils.MyApplication;

/**
 * 活动界面
 * 
 */
public class MainTab4Activity extends TabActivity implements CompoundButton.OnCheckedChangeListener {

	private TabHost tabHost;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);

		setContentView(MyApplication.getResourceId("layout", "easygame_allactivity_activity").intValue());
		this.context = this;
		this.tabHost = (TabHost) findViewById(android.R.id.tabhost);

		Intent intentMine = new Intent(this.context, MyActivity_Activity.class);
		// Only the personal tab gets the "nodisplay" flag set to true.
		intentMine.putExtra("nodisplay", true);
		Intent intentAll = new Intent(this.context, ActivityList_Activity.class);
		Intent intentNameList = new Intent(this.context, NameList_Activity.class);
		
		// The tag is the localized string, so setCurrentTabByTag calls elsewhere must resolve this
		// same resource to find the tab.
		TabHost.TabSpec spec_mine = this.tabHost
				.newTabSpec(getResources().getString(MyApplication.getResourceId("string","easygame_personal_action").intValue()))
				.setIndicator(getResources().getString(MyApplication.getResourceId("string","easygame_personal_action").intValue()))
				.setContent(intentMine);
		TabHost.TabSpec spec_all = this.tabHost
				.newTabSpec(getResources().getString(MyApplication.getResourceId("string", "easygame_allactivity_tab_activity").intValue()))
				.setIndicator(getResources().getString(MyApplication.getResourceId("string","easygame_allactivity_tab_activity").intValue()))
				.setContent(intentAll);
		TabHost.TabSpec spec_namelist = this.tabHost
				.newTabSpec(getResources().getString(MyApplication.getResourceId("string","easygame_allactivity_tab_namelist").intValue()))
				.setIndicator(getResources().getString(MyApplication.getResourceId("string","easygame_allactivity_tab_namelist").intValue()))
				.setContent(intentNameList);
		
		this.tabHost.addTab(spec_mine);
		this.tabHost.addTab(spec_all);
		this.tabHost.addTab(spec_namelist);

		// All three buttons share one listener; onCheckedChanged tells them apart by view id.
		RadioButton radio = (RadioButton) findViewById(MyApplication.getResourceId("id", "easygame_radio_button_commend"));
		radio.setOnCheckedChangeListener(this);
		radio = (RadioButton) findViewById(MyApplication.getResourceId("id", "easygame_radio_button_update"));
		radio.setOnCheckedChangeListener(this);
		radio = (RadioButton) findViewById(MyApplication.getResourceId("id", "easygame_radio_button_order"));
		radio.setOnCheckedChangeListener(this);
		
		// Values 0 to 2 check a button and select the matching tab. Any other value checks nothing
		// and leaves the TabHost on its first added tab, the personal one.
		int tabpage = getIntent().getIntExtra("tabpage",1);
		switch(tabpage)
		{
		case 0:
			((RadioButton)findViewById(MyApplication.getResourceId("id", "easygame_radio_button_commend"))).setChecked(true);
			this.tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getResourceId("string", "easygame_personal_action").intValue()));
			break;
		case 1:
			((RadioButton)findViewById(MyApplication.getResourceId("id", "easygame_radio_button_update"))).setChecked(true);
			this.tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getResourceId("string", "easygame_allactivity_tab_activity").intValue()));
			break;
		case 2:
			((RadioButton)findViewById(MyApplication.getResourceId("id", "easygame_radio_button_order"))).setChecked(true);
			this.tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getResourceId("string", "easygame_allactivity_tab_namelist").intValue()));
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A radio group also reports the button being unchecked; ignoring that event means only
		// the newly checked button switches the tab.
		if (false == isChecked) {
			return;
		}
		if(buttonView.getId() == MyApplication.getResourceId("id", "easygame_radio_button_commend").intValue()){
			this.tabHost.setCurrentTabByTag(getResources().getString(
					MyApplication.getResourceId("string", "easygame_personal_action").intValue()));
		}else if(buttonView.getId() == MyApplication.getResourceId("id", "easygame_radio_button_update").intValue()){
			this.tabHost.setCurrentTabByTag(getResources().getString(
					MyApplication.getResourceId("string", "easygame_allactivity_tab_activity").intValue()));
		}else if(buttonView.getId() == MyApplication.getResourceId("id", "easygame_radio_button_order").intValue()){
			this.tabHost.setCurrentTabByTag(getResources().getString(
					MyApplication.getResourceId("string", "easygame_allactivity_tab_namelist").intValue()));
		}

	}

}
