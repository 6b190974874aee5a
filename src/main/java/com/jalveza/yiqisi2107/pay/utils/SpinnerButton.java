/*
 * A button that shows a popup below itself when clicked; setPopupView builds that popup from a
 * layout and lets the caller wire its views first, and dismissPopup closes it.
 */
package com.jalveza.yiqisi2107.pay.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/** 点击后在下方弹出选择列表的按钮 */
public class SpinnerButton extends Button {

	public interface OnViewCreatedListener {
		void onViewCreated(View view);
	}

	private PopupWindow popup;

	public SpinnerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clicks before setPopupView do nothing.
				if (popup != null) {
					popup.showAsDropDown(SpinnerButton.this);
				}
			}
		});
	}

	public void setPopupView(int layout, OnViewCreatedListener listener) {
		View view = View.inflate(getContext(), layout, null);
		listener.onViewCreated(view);
		// Focusable so the popup's own views receive input; each call replaces any earlier popup.
		popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public void dismissPopup() {
		if (popup != null) {
			popup.dismiss();
		}
	}
}
