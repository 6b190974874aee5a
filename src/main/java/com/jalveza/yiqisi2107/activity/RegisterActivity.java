/*
 * Registration form followed by an automatic login. The register button checks that both fields
 * are filled and at least six characters long, then shows a loading dialog and calls
 * LoginManager.register with the handler. Reply 10 stores the credentials, shows the result panel
 * and starts login with the same handler. Reply 20 or 21 sets "isonline". Replies 11, 12, 13 and
 * any other code bring the form back. Every reply dismisses the dialog and toasts a message.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveza.yiqisi2107.utils.LoadingDialog;
import com.jalveza.yiqisi2107.utils.LoginManager;
import com.jalveza.yiqisi2107.utils.MyApplication;
import com.jalveza.yiqisi2107.utils.PrefsUtil;

public class RegisterActivity extends Activity {
	private EditText nameEdit;
	private EditText passEdit;
	private TextView nameText;
	private Button registerButton;
	private Button cancelButton;
	private Button successButton;
	private Button moreButton;
	private LinearLayout formLayout;
	private LinearLayout resultLayout;
	private LoadingDialog loadingDialog;
	private LoginManager loginManager;

	private String username = null;
	private String password = null;

	private int waitTextResId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(MyApplication.getResId("layout", "easygame_register_first"));
		nameEdit = (EditText) this.findViewById(MyApplication.getResId("id", "easygame_register_edtname"));
		passEdit = (EditText) this.findViewById(MyApplication.getResId("id", "easygame_register_edtpass"));
		nameText = (TextView) this.findViewById(MyApplication.getResId("id", "easygame_register_tvName"));
		formLayout = (LinearLayout) this.findViewById(MyApplication.getResId("id", "easygame_register_dialogll"));
		resultLayout = (LinearLayout) this.findViewById(MyApplication.getResId("id", "easygame_register_dialogrl"));
		registerButton = (Button) this.findViewById(MyApplication.getResId("id", "easygame_register_btnnext"));
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is kept in fields because the handler needs it after the asynchronous
				// reply.
				username = nameEdit.getText().toString();
				password = passEdit.getText().toString();

				// The empty check comes first so that a blank field gets its own message. A
				// five-character name such as "abc12" then fails the length check.
				if (username.equals("") || password.equals("")) {
					Toast.makeText(RegisterActivity.this, MyApplication.getResId("string", "easygame_login_empty"),
							Toast.LENGTH_SHORT).show();
				} else {

					if (nameEdit.getText().toString().length() < 6 || passEdit.getText().toString().length() < 6) {
						Toast.makeText(RegisterActivity.this, MyApplication.getResId("string", "easygame_registershort"),
								Toast.LENGTH_SHORT).show();
					} else {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(passEdit.getWindowToken(), 0);
						// The dialog and the manager are created at the end of onCreate, which is
						// still in place because clicks only arrive after onCreate returns.
						loadingDialog.show(MyApplication.getResId("string", "easygame_register_wait"));
						loginManager.register(username,password, handler);
					}

				}

			}
		});
		cancelButton = (Button) this.findViewById(MyApplication.getResId("id", "easygame_register_btncancle"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only clears both fields. It does not close the screen.
				nameEdit.setText("");
				passEdit.setText("");
			}
		});

		successButton = (Button) this.findViewById(MyApplication.getResId("id", "easygame_register_btnSuccess"));

		successButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		moreButton = (Button) this.findViewById(MyApplication.getResId("id", "easygame_register_btnMore"));

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, PersonalEditActivity.class);
				RegisterActivity.this.startActivity(intent);
				// Finishing after the start drops this screen from the back stack.
				finish();
			}
		});

		waitTextResId = MyApplication.getResId("string", "easygame_login_wait");

		loadingDialog = new LoadingDialog(this);
		loginManager = new LoginManager(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every reply. Reply 10 shows it again for the login.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			String message = null;
			// Code 10 means registration succeeded.
			if (msg.what == 10) {
				nameText.setText(username);
				message = getResources().getString(MyApplication.getResId("string", "easygame_register_success"));
				resultLayout.setVisibility(View.VISIBLE);
				formLayout.setVisibility(View.GONE);

				//把帐号和密码存起来
				PrefsUtil.putString(RegisterActivity.this, "username", username);
				PrefsUtil.putString(RegisterActivity.this, "userpass", password);

				// 开始登陆后台
				loadingDialog.show(MyApplication.getResId("string", "easygame_login_wait"));
				// The login reply comes back to this same handler, as 20 or 21.
				loginManager.login(username, password, handler);

			} else if (msg.what == 20) {
				message = getResources().getString(MyApplication.getResId("string", "easygame_login_success"));
				PrefsUtil.putBoolean(RegisterActivity.this, "isonline", true);
				// afterLogin runs only on a successful login, after "isonline" is set to true.
				loginManager.afterLogin(username, null);

			} else if (msg.what == 21) {
				message = getResources().getString(MyApplication.getResId("string", "easygame_login_fail"));
				PrefsUtil.putBoolean(RegisterActivity.this, "isonline", false);
			} else {

				// Codes 11, 13 and 12 each get their own message, and any other code gets the
				// generic failure message. All of them hide the result panel and show the form
				// again so the user can retry.
				if (msg.what == 11) {
					message = getResources().getString(MyApplication.getResId("string", "easygame_register_userexist"));
					resultLayout.setVisibility(View.GONE);
					formLayout.setVisibility(View.VISIBLE);
				} else if (msg.what == 13) {
					message = getResources().getString(MyApplication.getResId("string", "easygame_register_systemerror"));
					resultLayout.setVisibility(View.GONE);
					formLayout.setVisibility(View.VISIBLE);
				} else if (msg.what == 12) {
					message = getResources().getString(MyApplication.getResId("string", "easygame_register_userlength"));
					resultLayout.setVisibility(View.GONE);
					formLayout.setVisibility(View.VISIBLE);
				} else {
					message = getResources().getString(MyApplication.getResId("string", "easygame_register_fail"));
					resultLayout.setVisibility(View.GONE);
					formLayout.setVisibility(View.VISIBLE);
				}
			}

			// After a successful registration, this toast is followed later by a second toast from
			// the login reply.
			Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	};
}
