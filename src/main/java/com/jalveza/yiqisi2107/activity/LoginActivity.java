/*
 * Signs the user in with a name and password, prefilled from the saved preferences. A click with
 * both fields filled shows a loading dialog and hands the handler to LoginManager. The handler
 * treats what 20 as success: it saves the credentials and the online flag, returns result 1 and
 * closes. Any other code shows a failure toast.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalveza.yiqisi2107.R;
import com.jalveza.yiqisi2107.utils.LoadingDialog;
import com.jalveza.yiqisi2107.utils.LoginManager;
import com.jalveza.yiqisi2107.utils.PrefsUtil;

/** 登录：成功后返回结果1 */
public class LoginActivity extends Activity {

	private EditText nameEdit;
	private EditText passEdit;
	private LoadingDialog loadingDialog;
	private LoginManager loginManager;
	/**
	 * Captured at click time, so the handler saves exactly what was submitted even if the fields
	 * change while waiting.
	 */
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easygame_login);
		nameEdit = (EditText) findViewById(R.id.easygame_login_edtname);
		passEdit = (EditText) findViewById(R.id.easygame_login_edtpass);
		nameEdit.setText(PrefsUtil.getString(this, "username", ""));
		passEdit.setText(PrefsUtil.getString(this, "userpass", ""));
		loadingDialog = new LoadingDialog(this);
		loginManager = new LoginManager(this);
		findViewById(R.id.easygame_login_btnlogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				username = nameEdit.getText().toString();
				password = passEdit.getText().toString();
				// Only empty fields are rejected; whitespace counts as input.
				if (username.equals("") || password.equals("")) {
					Toast.makeText(LoginActivity.this, R.string.easygame_login_empty, Toast.LENGTH_SHORT).show();
				} else {
					loadingDialog.show(R.string.easygame_login_wait);
					loginManager.login(username, password, handler);
				}
			}
		});
		findViewById(R.id.easygame_login_btnregister).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every reply, whether it is a success or not.
			loadingDialog.dismiss();
			if (msg.what == 20) {
				PrefsUtil.putString(LoginActivity.this, "username", username);
				PrefsUtil.putString(LoginActivity.this, "userpass", password);
				PrefsUtil.putBoolean(LoginActivity.this, "isonline", true);
				loginManager.afterLogin(username, null);
				Toast.makeText(LoginActivity.this, R.string.easygame_login_success, Toast.LENGTH_SHORT).show();
				// A caller using startActivityForResult sees 1 on success. Leaving with back gives
				// the default cancelled result.
				setResult(1);
				finish();
			} else {
				Toast.makeText(LoginActivity.this, R.string.easygame_login_fail, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
