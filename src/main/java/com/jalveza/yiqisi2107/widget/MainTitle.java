/*
 * Blue title bar showing the app name and the saved user's points; tapping anywhere on it starts
 * the recharge screen.
 */
package com.jalveza.yiqisi2107.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveza.yiqisi2107.pay.RechargeActivity;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.PrefsUtil;

/** 首页标题栏：应用名、当前用户和积分，点击进入充值 */
public class MainTitle extends LinearLayout {

	private TextView userText;

	public MainTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(10, 10, 10, 10);
		setBackgroundColor(getResources().getColor(MyApplication.getResId("color", "easygame_blue")));
		TextView name = new TextView(context);
		name.setText(MyApplication.getResId("string", "app_name"));
		name.setTextColor(0xffffffff);
		name.setTextSize(18);
		// Weight 1 pushes the user text to the right end.
		addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		userText = new TextView(context);
		userText.setTextColor(0xffffffff);
		addView(userText);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RechargeActivity.start(getContext());
			}
		});
		// The text is set once here; callers use refresh after the saved values change.
		refresh();
	}

	public void refresh() {
		Context context = getContext();
		// E.g. username yq123456 and point 500 give yq123456, then the header string, then 500; a
		// missing point reads 0.
		userText.setText(PrefsUtil.getString(context, "username", "")
				+ context.getString(MyApplication.getResId("string", "easygame_personal_point_header"))
				+ PrefsUtil.getString(context, "point", "0"));
	}
}
