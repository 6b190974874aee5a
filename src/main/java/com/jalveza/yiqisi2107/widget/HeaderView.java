/*
 * Builds a blue header row of back button, activity title and points-plan button; clicks on either
 * button go to one listener with id 1 or 6.
 */
package com.jalveza.yiqisi2107.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveza.yiqisi2107.utils.MyApplication;

/** 页面顶部：返回按钮(1)、页面标题、积分计划按钮(6) */
public class HeaderView extends LinearLayout {

	public interface HeaderClickListener {
		void onHeaderClick(View view, int id);
	}

	private HeaderClickListener listener;

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(getResources().getColor(MyApplication.getResId("color", "easygame_blue")));
		add(new Button(context), "easygame_back", 1);
		TextView title = new TextView(context);
		title.setTextColor(0xffffffff);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		// Other contexts leave the title empty.
		if (context instanceof Activity) {
			title.setText(((Activity) context).getTitle());
		}
		// Weight 1 lets the title take the width between the buttons.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		add(new Button(context), "easygame_pointsplan", 6);
	}

	private void add(Button button, String text, final int id) {
		// The text comes from the string resource of that name.
		button.setText(MyApplication.getResId("string", text));
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The listener is read at click time, so it may be set after construction; clicks
				// before that do nothing.
				if (listener != null) {
					listener.onHeaderClick(v, id);
				}
			}
		});
		addView(button);
	}

	public void setHeaderClickListener(HeaderClickListener listener) {
		this.listener = listener;
	}
}
