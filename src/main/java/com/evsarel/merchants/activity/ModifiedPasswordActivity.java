/*
 * Password settings menu that opens PasswordActivity, passing a "modified_type" extra so one
 * screen can change either the login or the withdrawal password.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evsarel.merchants.R;

/**
 * 修改密码的Activity
 * 
 * 
 */
public class ModifiedPasswordActivity extends MyActionBarActivity {
	
	/**
	 * These public values are sent as "modified_type": 0 for the login password, 1 for the
	 * withdrawal password.
	 */
	public static final int LOGIN_PASSWORD = 0;
	public static final int WITHDRAW_PASSWORD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modified_password);
		setActionBarTitle(R.string.password_setting);
		
		setLeftButtonVisible(true);
		setRightButtonVisible(true);
	}

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.modified_login_password).setOnClickListener(this);
		findViewById(R.id.modified_withdraw_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// One intent serves both buttons, differing only in the extra. Clicks on other views are
		// left to super.onClick and start nothing here.
		Intent intent = new Intent(this, PasswordActivity.class);
		switch (v.getId()) {
		// 点击修改登录密码
		case R.id.modified_login_password:
			intent.putExtra("modified_type", LOGIN_PASSWORD);
			startActivity(intent);
			break;
		// 点击修改提现密码
		case R.id.modified_withdraw_password:
			intent.putExtra("modified_type", WITHDRAW_PASSWORD);
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
