/*
 * Lets the merchant change either the login password or the withdrawal password, selected by two
 * tabs. setModifiedType stores the choice in modifiedType, and modifiedType() updates the hints,
 * tip, spacer and tab underline to match. On confirm, the three inputs are validated, both
 * passwords are encrypted with RSAUtilEncrypt and sent as query parameters to the endpoint for the
 * current type. The request runs as a JsonPwdChange task, which onDestroy cancels.
 */
package com.evsarel.merchants.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.json.JsonPwdChange;
import com.evsarel.merchants.util.RSAUtilEncrypt;
import com.evsarel.merchants.util.ToastUtils;

/**
 * 设置密码/ 提现密码
 */
public class PasswordActivity extends MyActionBarActivity implements
		CompoundButton.OnCheckedChangeListener {

	private View mSpaceView;
	private EditText mNewPasswordConfirm;

	private EditText mNewPassword;

	private EditText mOldPassword;

	private JsonPwdChange passwordTask;

	/**
	 * 区分设置 提现密码 0 - 登陆密码 1 - 提现密码
	 */
	private int modifiedType = ModifiedPasswordActivity.LOGIN_PASSWORD;

	private RadioButton mTabLogin;
	private View mTabLoginLine;
	private RadioButton mTabWithdraw;
	private View mTabWithdrawLine;
	private View tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		setLeftButtonVisible(true);
		setRightButtonVisible(false);
		setActionBarTitle("设置密码");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Appends login-password text to the labels and first sets up the UI for the login type. When
	 * the intent's "modified_type" extra equals WITHDRAW_PASSWORD, the withdraw tab is checked.
	 * Its listener is already attached, so that check reaches onCheckedChanged and switches the
	 * type.
	 */
	@Override
	protected void initView() {
		super.initView();
		TextView oldPasswordName = (TextView) findViewById(R.id.old_passowrd);
		TextView newPasswordName = (TextView) findViewById(R.id.new_password);
		TextView newPasswordConfirmName = (TextView) findViewById(R.id.new_password_confirm);
		tip = findViewById(R.id.modified_withdraw_password_tip);
		mSpaceView = findViewById(R.id.space_view);
		oldPasswordName.append(getResources().getString(
				R.string.old_login_password));
		newPasswordName.append(getResources().getString(
				R.string.new_login_password));
		newPasswordConfirmName.append(getResources().getString(
				R.string.new_login_password_confirm));

		mNewPassword = (EditText) findViewById(R.id.et_new_password);
		mNewPasswordConfirm = (EditText) findViewById(R.id.et_new_password_confirm);
		mOldPassword = (EditText) findViewById(R.id.et_old_password);

		findViewById(R.id.confirm_modified).setOnClickListener(this);

		mTabLogin = (RadioButton) findViewById(R.id.tab_left);
		mTabLoginLine = findViewById(R.id.tab_left_line);
		mTabLogin.setOnCheckedChangeListener(this);
		mTabWithdraw = (RadioButton) findViewById(R.id.tab_right);
		mTabWithdrawLine = findViewById(R.id.tab_right_line);
		mTabWithdraw.setOnCheckedChangeListener(this);

		setModifiedType(ModifiedPasswordActivity.LOGIN_PASSWORD);
		if (getIntent().getIntExtra("modified_type", ModifiedPasswordActivity.LOGIN_PASSWORD) == ModifiedPasswordActivity.WITHDRAW_PASSWORD) {
			mTabWithdraw.setChecked(true);
		}
	}

	/**
	 * Any type other than LOGIN_PASSWORD or WITHDRAW_PASSWORD leaves the views unchanged.
	 */
	private void modifiedType() {
		switch (modifiedType) {
		case ModifiedPasswordActivity.LOGIN_PASSWORD:
			mOldPassword.setHint(getResources().getString(
					R.string.old_login_password_hint));
			mNewPassword.setHint(getResources().getString(
					R.string.new_login_password_hint));
			mNewPasswordConfirm.setHint(getResources().getString(
					R.string.new_login_password_confirm_hint));

			tip.setVisibility(View.GONE);
			mSpaceView.setVisibility(View.VISIBLE);

			mTabLoginLine.setVisibility(View.VISIBLE);
			mTabWithdrawLine.setVisibility(View.INVISIBLE);
			break;

		case ModifiedPasswordActivity.WITHDRAW_PASSWORD:
			mOldPassword.setHint(getResources().getString(
					R.string.old_withdraw_password_hint));
			mNewPassword.setHint(getResources().getString(
					R.string.new_withdraw_password_hint));
			mNewPasswordConfirm.setHint(getResources().getString(
					R.string.new_withdraw_password_confirm_hint));

			tip.setVisibility(View.VISIBLE);
			mSpaceView.setVisibility(View.GONE);

			mTabLoginLine.setVisibility(View.INVISIBLE);
			mTabWithdrawLine.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Setting the type through here keeps the field and the visible hints in agreement.
	 */
	private void setModifiedType(int type) {
		this.modifiedType = type;
		modifiedType();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm_modified:
			confirmModified();
			break;
		}

	}

	/**
	 * 确认 修改
	 */
	private void confirmModified() {
		// Checks run in this order: empty old password, empty new password, empty confirmation,
		// mismatch. The first failure shows its toast and stops. Inputs are trimmed, so " abc "
		// and "abc" count as equal.
		String oldPassword = mOldPassword.getText().toString().trim();
		if (oldPassword.equals("")) {
			ToastUtils.showToast(this, "请输入原始密码");
			return;
		}

		String newPassword = mNewPassword.getText().toString().trim();
		if (newPassword.equals("")) {
			ToastUtils.showToast(this, "请输入新密码");
			return;
		}

		String newPasswordConfirm = mNewPasswordConfirm.getText().toString()
				.trim();
		if (newPasswordConfirm.equals("")) {
			ToastUtils.showToast(this, "请输入确认密码");
			return;
		}

		if (!newPassword.equals(newPasswordConfirm)) {
			ToastUtils.showToast(this, "两次输入的密码不同");
			return;
		}
		// A previous request is cancelled before the new one is built with the auth token and the
		// current type.
		if (passwordTask != null) {
			passwordTask.cancel(true);
			passwordTask = null;
		}
		passwordTask = new JsonPwdChange(this, true,
				LoginMerchantsInfo.getAuthToken(), modifiedType);
		// Encryption happens inside the try, so a failure there shows the encryption-error toast
		// and no request is sent.
		try {
			String relativeUrl = null;
			String oldPwdEncrypt = RSAUtilEncrypt.encrypt2string(oldPassword);
			String newPwdEncrypt = RSAUtilEncrypt.encrypt2string(newPassword);
			switch (modifiedType) {
			case ModifiedPasswordActivity.LOGIN_PASSWORD:
				relativeUrl = "/v1/authorization/changepwd?oldPwd="
						+ oldPwdEncrypt + "&newPwd=" + newPwdEncrypt;
				break;

			case ModifiedPasswordActivity.WITHDRAW_PASSWORD:
				relativeUrl = "/v1/authorization/changeWithdrawpwd?oldPwd="
						+ oldPwdEncrypt + "&newPwd=" + newPwdEncrypt;
				break;
			}
			passwordTask.execute(WEBURL + relativeUrl);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(this, "数据加密异常");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (passwordTask != null && !passwordTask.isCancelled()) {
			passwordTask.cancel(true);
			passwordTask = null;
		}
	}

	/**
	 * Only the newly checked button acts; the uncheck event from the other tab is ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (buttonView == mTabLogin) {
				setModifiedType(ModifiedPasswordActivity.LOGIN_PASSWORD);
			} else if (buttonView == mTabWithdraw) {
				setModifiedType(ModifiedPasswordActivity.WITHDRAW_PASSWORD);
			}
		}
	}
}
