/*
 * Shows a numbered list of reward-points plans. On create it parses the JSON cached under
 * "pointsplan" in the "userstatus" preferences. If that yields no list, it asks PointsPlanLoader
 * to fetch the plans. The loader's 901 reply reaches the handler, which caches a non-empty result
 * as JSON through PrefsUtil and binds it to the same ListView. PlanAdapter turns each plan into
 * one row from its rule, reward integral and optional remark.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.PointsPlanLoader;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vee.easyplay.bean.rom.RewardIntegralPlan;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PointsPlan_Activity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getResId("layout","easygame_pointsplan_activity"));
		prefs= this.getSharedPreferences("userstatus", MODE_PRIVATE);
		prefsEditor=prefs.edit();

		ListView lvplans=(ListView)this.findViewById(MyApplication.getResId("id","easygame_pointsplan_lv"));
		Gson gson=new Gson();
		Type listType = new TypeToken<List<RewardIntegralPlan>>() {
		}.getType();
		// A null result means nothing usable was cached, and the plans are then fetched. A
		// non-null but empty list is bound as it is and shows no rows.
		List<RewardIntegralPlan> lists=gson.fromJson(prefs.getString("pointsplan",""), listType);

			if (lists==null) {
				// The handler field is already set here, because field initializers run before
				// onCreate.
				new PointsPlanLoader(this).load(handler);
			} else {
				PlanAdapter pa = new PlanAdapter(lists);
				lvplans.setSelector(MyApplication.getResId("drawable", "easygame_listitem_bg"));
				lvplans.setDivider(null);
				lvplans.setAdapter(pa);
			}
		ImageView ivexit=(ImageView)this.findViewById(MyApplication.getResId("id", "easygame_ppexit"));
		ivexit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This closes on the first touch event of any kind, ACTION_DOWN included.
				// Returning false does not consume it.
				finish();
				return false;
			}
		});
	}

	/**
	 * Adapter over a fixed list of plans. A null list leaves it with the empty default, so
	 * getCount returns 0.
	 */
	private class PlanAdapter extends BaseAdapter{
		View convertView;
		List<RewardIntegralPlan> plans=new ArrayList<RewardIntegralPlan>();
		PlanAdapter(List<RewardIntegralPlan> glist){

			if (glist!=null){
				plans=glist;
			}

		}
		@Override
		public int getCount() {
			return plans.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View recycledView, ViewGroup parent) {
			// Rows are inflated only when the ListView offers no recycled view. Otherwise the
			// recycled row is refilled.
			if (recycledView==null) {
				convertView=View.inflate(PointsPlan_Activity.this,MyApplication.getResId("layout", "easygame_pointsplan_item"), null);
			}else {
				convertView=recycledView;
			}


			TextView num=(TextView) convertView.findViewById(MyApplication.getResId("id", "easygame_pointsplan_tv1"));
			TextView plan=(TextView) convertView.findViewById(MyApplication.getResId("id", "easygame_pointsplan_tv2"));
			// Addition runs left to right, so the number is computed before it becomes a string:
			// position 0 shows "1".
			num.setText(position+1+"");

			// When the remark is non-null and non-empty, the row reads rule, the easygame_jh
			// string, the reward, then the remark between easygame_kh1 and easygame_kh2. Otherwise
			// the remark part is left out.
			if (plans.get(position).getRemark() != null&&!plans.get(position).getRemark().equals("")) {
				plan.setText(plans.get(position).getRule()+getResources().getString(MyApplication.getResId("string", "easygame_jh"))
						+plans.get(position).getRewardIntegral()+ getResources().getString(MyApplication.getResId("string", "easygame_kh1"))
						+plans.get(position).getRemark()+getResources().getString(MyApplication.getResId("string", "easygame_kh2"))
				);

			}else {
				plan.setText(plans.get(position).getRule()+getResources().getString(MyApplication.getResId("string", "easygame_jh"))
						+plans.get(position).getRewardIntegral()
				);
			}

			return convertView;
		}
	}

	private SharedPreferences prefs=null;
	private SharedPreferences.Editor prefsEditor=null;

	/**
	 * This handler is created when the activity is constructed on the main thread, so its messages
	 * run on the UI thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// points plan list loaded
				case 901:
					try {
						// A failed cast is caught below and only printed.
						List<RewardIntegralPlan> glist = (List<RewardIntegralPlan>) msg.obj;
						// A null or empty reply is neither cached nor shown, so the list stays
						// blank.
						if (glist != null && glist.size() > 0) {
							Gson gson = new Gson();
							String gsonstr = gson.toJson(glist);
							PrefsUtil.putString(PointsPlan_Activity.this, "pointsplan", gsonstr);
							((ListView) findViewById(MyApplication.getResId("id", "easygame_pointsplan_lv"))).setAdapter(new PlanAdapter(glist));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}
	};

}
