/*
 * A dialog made by its Builder: the setters record a title, message, icon, extra view and up to
 * three buttons, and create lays them out top to bottom in a plain vertical layout. Each button
 * slot keeps its text and listener in parallel arrays. A click calls the listener with the dialog
 * and the matching DialogInterface button constant, then dismisses the dialog.
 */
package com.jalveza.yiqisi2107.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 自定义对话框：标题、图标、内容和至多三个按钮 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private int icon;
		private View view;
		/**
		 * Slot 0 is positive, 1 negative and 2 neutral; a null text leaves that slot out of the
		 * dialog.
		 */
		private String[] buttonTexts = new String[3];
		private DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			return button(0, text, listener);
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			return button(1, text, listener);
		}

		public Builder setNeutralButton(int text, DialogInterface.OnClickListener listener) {
			// Neutral has only the resource-id form.
			return button(2, context.getString(text), listener);
		}

		private Builder button(int index, String text, DialogInterface.OnClickListener listener) {
			buttonTexts[index] = text;
			// Setting a slot again replaces both its text and its listener.
			listeners[index] = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView, otherwise Android throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Padding is in raw pixels.
			layout.setPadding(20, 20, 20, 20);
			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextSize(18);
				// The icon shows only when a title is set; icon 0 means no drawable.
				titleView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				layout.addView(titleView);
			}
			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				layout.addView(messageView);
			}
			if (view != null) {
				layout.addView(view);
			}
			LinearLayout buttons = new LinearLayout(context);
			// Maps a slot index to the button code passed to the listener, e.g. slot 1 reports
			// BUTTON_NEGATIVE.
			final int[] which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
					DialogInterface.BUTTON_NEUTRAL };
			for (int i = 0; i < 3; i++) {
				if (buttonTexts[i] == null) {
					continue;
				}
				final int index = i;
				Button button = new Button(context);
				button.setText(buttonTexts[i]);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Read at click time from the builder's array, so a later set call on the
						// same builder changes what an already created dialog calls.
						if (listeners[index] != null) {
							listeners[index].onClick(dialog, which[index]);
						}
						dialog.dismiss();
					}
				});
				// Zero width with weight 1 gives the shown buttons equal widths.
				buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			// The button row is added even when no button was set.
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
