/*
 * Shows the merchant sign-in form, prefilling the user name and, when the keep-password box was
 * left checked, the password from the "LoginInfo" preferences. A click on the login button goes to
 * loginImpl. It saves the checkbox state, checks the input, and RSA-encrypts the password. It then
 * builds the request string and hands it to a JsonLogin task. That task also receives the button,
 * the message flags taken from the launching intent, and the password to keep. onDestroy cancels
 * the task if it is still running.
 */
package com.evsarel.merchants.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.evsarel.merchants.DebugTest;
import com.evsarel.merchants.R;
import com.evsarel.merchants.json.JsonLogin;
import com.evsarel.merchants.util.ConnectiveUtils;
import com.evsarel.merchants.util.HttpRequestInfo;
import com.evsarel.merchants.util.PhoneInfo;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.RSAUtilEncrypt;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.ClearEditText;

import java.util.Calendar;

public class LoginActivity extends BaseActivity implements DebugTest {

	private ClearEditText mUserEdit;
	private ClearEditText mPwdEdit;
	private CheckBox mCheckKeepPwd;
	private Button mLoginButton;
	/**
	 * The login task for the latest accepted click; a new one replaces it on each click, and
	 * onDestroy cancels it if it is still running.
	 */
	private JsonLogin mJsonLogin;

	/**
	 * Copied from the launching intent in onCreate and passed unchanged to every JsonLogin; they
	 * stay false and 0 when the extras are missing.
	 */
	private boolean isMessage = false;
	private boolean isOrdered = false;
	
	private long mMeassageId = 0;

	/*
	 * 布局
	 */
	private void initUI() {
		// 记住密码
		SharedPreferences sharedPreferences = getSharedPreferences("LoginInfo",
				MODE_PRIVATE);
		// The user name is always prefilled, but the stored password is shown only when the stored
		// check_box flag is 1.
		String username = sharedPreferences.getString("loginName", "");
		mLoginButton = (Button) findViewById(R.id.login);
		mUserEdit = (ClearEditText) findViewById(R.id.edit_user);
		mUserEdit.setText(username);
		mPwdEdit = (ClearEditText) findViewById(R.id.edit_pwd);
		mCheckKeepPwd = (CheckBox) findViewById(R.id.company_keep_pwd);
		// 从SharedPreferences中取出状态码
		int checkState = sharedPreferences.getInt("check_box", 0);
		// 判断是否被选中
		mCheckKeepPwd.setChecked(checkState == 1);
		// 用户名, 密码
		String password = sharedPreferences.getString("password", "");
		if (mCheckKeepPwd.isChecked()) {
			mPwdEdit.setText(password);
		}
		// 注册登录监听器
		mLoginButton.setOnClickListener(new loginImpl());
	}

	/*
	 * 生命周期
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Intent intent = getIntent();
		if(intent!=null){
			// The extra key must match the sender exactly as spelled here.
			mMeassageId = intent.getLongExtra("meassageId", 0);
			isMessage = intent.getBooleanExtra("message", false);
			isOrdered = intent.getBooleanExtra("isOrdered", false);
		}
		// Must run after setContentView, because initUI looks its views up by id.
		initUI();
	}

	/*
	 * 生命周期
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items to the menu.
		return true;
	}

	/*
	 * 生命周期
	 */
	protected void onDestroy() {
		super.onDestroy();
		// The task gets cancel(true), so its worker may be interrupted and AsyncTask calls
		// onCancelled instead of onPostExecute once the activity is gone.
		if (mJsonLogin != null
				&& mJsonLogin.getStatus() == AsyncTask.Status.RUNNING) {
			mJsonLogin.cancel(true); // 如果Task还在运行，则先取消它
		}
	}

	/*
	 * 返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the login screen exits the whole app through mAppManager; the event is still
			// passed to the superclass afterwards.
			mAppManager.AppExit(LoginActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 生命周期
	 */
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Click handler for the login button: it stores preferences, checks the input, then starts the
	 * request.
	 */
	class loginImpl implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			String userName = mUserEdit.getText().toString();
			String password = mPwdEdit.getText().toString();

			// 获取状态码
			boolean checked = mCheckKeepPwd.isChecked();

			// Preferences are written before any check, so the checkbox state, and the typed
			// password when checked, are saved even if the input is then rejected. Unchecking only
			// sets check_box to 0 and leaves an earlier password in place; initUI then simply does
			// not show it.
			SharedPreferences sharedPreferences = getSharedPreferences(
					"LoginInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (checked) {
				editor.putString("password", password);
				Calendar c = Calendar.getInstance();
				int date = c.get(Calendar.DATE);
				// Stores the day of the month (1–31) next to the kept password.
				editor.putInt("day", date);
			}

			editor.putInt("check_box", checked ? 1 : 0);
			editor.commit();

			if (userName == null || "".equals(userName)) {
				ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.toast_user_empty));
				mUserEdit.setShakeAnimation();
			}  else if (password == null || "".equals(password)) {
				ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.toast_pwd_empty));
				mPwdEdit.setShakeAnimation();
			} else if (password.length() < 6) {
				ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.toast_pwd_little));
			} else {
				if (ConnectiveUtils.isConnected(LoginActivity.this)) {
					// Disabled to stop repeat taps; the encryption failure path re-enables it, and
					// otherwise the button goes to JsonLogin.
					mLoginButton.setEnabled(false);

					String url = getResources().getString(R.string.http_login);

					String encryptedPwd;
					try {
						encryptedPwd = RSAUtilEncrypt.encrypt2string(password);
					} catch (Exception e) {
						mLoginButton.setEnabled(true);
						ToastUtils.showToast(LoginActivity.this, "密码加密失败");
						return;
					}
					// R.string.http_login is a format string with five slots: endpoint base, user
					// name, encrypted password, device id and the literal "merchant".
					String post_param = String.format(url, HttpRequestInfo.WEBURL + "/v1/authorization/login?", userName, encryptedPwd,
							new PhoneInfo().getDeviceId(LoginActivity.this), "merchant");

					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
					String userId = sp.getString("userId", "");
					String channelId = sp.getString("channelId", "");
					// Push ids are appended only when a userId is stored in the default
					// preferences; channelId is sent even if it is empty.
					if(!"".equals(userId)){
						post_param += "&deviceType=3&pushUserId="+userId+"&pushChannelId="+channelId;
					}

					// JsonLogin receives the plain password only when the keep box is checked, and
					// an empty string otherwise.
					if(mCheckKeepPwd.isChecked()){
						mJsonLogin = new JsonLogin(LoginActivity.this, mLoginButton, password, isMessage, isOrdered,mMeassageId);
					}else{
						mJsonLogin = new JsonLogin(LoginActivity.this, mLoginButton, "", isMessage, isOrdered,mMeassageId);
					}
					// Before Honeycomb, execute is used; later versions run the task on the shared
					// PoolThread executor.
					if (!Screen.getIsAboveHoneycomb()) {
						mJsonLogin.execute(post_param);
					} else {
						mJsonLogin.executeOnExecutor(
								PoolThread.THREAD_POOL_EXECUTOR, post_param);
					}

				} else {
					// Offline, no request is made and only a network error toast is shown.
					mLoginButton.setEnabled(true);
					ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.toast_network_error));
				}
			}
		}
	}

	/**
	 * 点击忘记密码
	 * @param v
	 */
	public void forgetPassword(View v){
		// Opens ForgetPasswordActivity without finishing this screen, so back returns to the login
		// form.
		startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
	}

}
