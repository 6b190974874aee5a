/*
 * Edits the user's nickname and mobile number, prefilled from saved preferences. save checks the
 * input and sends a User carrying the saved username to the service on a worker thread. It then
 * posts the returned code to handler. Code 102 shows the easygame_personal_editnick_in message and
 * keeps the screen open. Any other code stores both fields and closes the screen.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalveza.yiqisi2107.R;
import com.jalveza.yiqisi2107.utils.PrefsUtil;
import com.vee.easyplay.bean.rom.User;
import com.vee.easyplay.service.EasyPlayService;

/** 编辑昵称和手机号 */
public class PersonalEditActivity extends Activity {

	private EditText nickEdit;
	private EditText mobileEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easygame_personal_edit);
		nickEdit = (EditText) findViewById(R.id.easygame_personal_nick);
		mobileEdit = (EditText) findViewById(R.id.easygame_personal_mobile);
		nickEdit.setText(PrefsUtil.getString(this, "nick", ""));
		mobileEdit.setText(PrefsUtil.getString(this, "mobile", ""));
		findViewById(R.id.easygame_personal_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		final String nick = nickEdit.getText().toString();
		final String mobile = mobileEdit.getText().toString();
		// The nickname limit is 9 characters: 10 characters fail here and 9 pass.
		if (nick.length() >= 10) {
			Toast.makeText(this, R.string.easygame_personal_edit_toolong_9, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(nick)) {
			Toast.makeText(this, R.string.easygame_passempty, Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty mobile number is allowed. A non-empty one needs at least 11 characters, so 10
		// digits fail and 11 pass.
		if (mobile.length() > 0 && mobile.length() < 11) {
			Toast.makeText(this, R.string.easygame_mobilenumwrong, Toast.LENGTH_SHORT).show();
			return;
		}
		final User user = new User();
		user.setUserName(PrefsUtil.getString(this, "username", ""));
		user.setName(nick);
		user.setTel(mobile);
		new Thread() {
			public void run() {
				int result = -1;
				try {
					result = EasyPlayService.getEasyPlayService().updateUserInfo(user);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The code is sent as the message's what, so handler reads it from msg.what.
				handler.sendEmptyMessage(result);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 102) {
				Toast.makeText(PersonalEditActivity.this, R.string.easygame_personal_editnick_in, Toast.LENGTH_SHORT).show();
			} else {
				// The values are read from the fields again here, not taken from the ones that
				// were sent.
				PrefsUtil.putString(PersonalEditActivity.this, "nick", nickEdit.getText().toString());
				PrefsUtil.putString(PersonalEditActivity.this, "mobile", mobileEdit.getText().toString());
				Toast.makeText(PersonalEditActivity.this, R.string.easygame_personal_editsuccess, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
}
