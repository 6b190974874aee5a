/*
 * Shows a just-registered account. It reads the "name" and "pass" extras, shows the name in two
 * text views and the password in a third. The more button opens PersonalEditActivity and closes
 * this screen. The cancel button only closes it.
 */
package com.jalveza.yiqisi2107.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalveza.yiqisi2107.R;
import com.jalveza.yiqisi2107.utils.MyApplication;

public class RegisterSuccessActivity extends Activity{
	private TextView userText;
	private TextView userEditText;
	private TextView passEditText;
	
	private Button moreButton;
	private Button cancelButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(MyApplication.getResId("layout", "easygame_register_success"));
		String username = this.getIntent().getStringExtra("name");
		String password = this.getIntent().getStringExtra("pass");
		
		// These views are found through R.id, although the layout is chosen by name through
		// MyApplication.getResId.
		userText = (TextView) this.findViewById(R.id.easygame_tvuser);
		userEditText = (TextView) this.findViewById(R.id.easygame_tvuser_edit);
		passEditText = (TextView) this.findViewById(R.id.easygame_tvpass_edit);
		
		moreButton = (Button) this.findViewById(R.id.easygame_btnuser_more);
		cancelButton = (Button) this.findViewById(R.id.easygame_btnuser_cancel);
		
		// A missing extra gives null, which a TextView shows as empty text.
		userText.setText(username);
		userEditText.setText(username);
		passEditText.setText(password);

		moreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RegisterSuccessActivity.this,PersonalEditActivity.class);
				RegisterSuccessActivity.this.startActivity(intent);
				// Finishing after starting the edit screen keeps this screen from reappearing on
				// back.
				finish();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});		
	}
}
