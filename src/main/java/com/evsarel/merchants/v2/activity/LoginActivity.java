/*
 * Login screen for two modes, manager ("merchant") and clerk, switched by tapping mTypeImg.
 * onCreate reads message extras from the intent, then initUI restores the saved name, termId,
 * keep-password flag and password from "LoginInfo". Edit positions and labels are applied only
 * once the window gains focus. A login tap validates input, encrypts the password and builds the
 * URL. It then runs JsonLogin, which onDestroy cancels if it is still running.
 */
package com.evsarel.merchants.v2.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.evsarel.merchants.DebugTest;
import com.evsarel.merchants.R;
import com.evsarel.merchants.activity.BaseActivity;
import com.evsarel.merchants.activity.ForgetPasswordActivity;
import com.evsarel.merchants.json.JsonLogin;
import com.evsarel.merchants.util.ConnectiveUtils;
import com.evsarel.merchants.util.HttpRequestInfo;
import com.evsarel.merchants.util.PhoneInfo;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.RSAUtilEncrypt;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.ClearEditText;
import com.evsarel.merchants.widget.MyTextView;
import com.nineoldandroids.view.ViewHelper;

/**
 * 新的登录界面
 */
public class LoginActivity extends BaseActivity implements
		DebugTest, View.OnKeyListener {
	private ClearEditText mUserEdit;
	private ClearEditText mPwdEdit;
	private ClearEditText mClerkEdit;
	private MyTextView mMessageText;
	private Button mLoginButton;
	private CheckBox mCheckKeepPwd;
	/**
	 * Kept as a field so onDestroy can cancel the running task.
	 */
	private JsonLogin mJsonLogin;
	private boolean isMessage=false;
	private boolean isOrdered=false;
	/**
	 * Taken from the "meassageId" extra and passed unchanged, with isMessage and isOrdered, to
	 * JsonLogin.
	 */
	private long mMeassageId=0;
	private ImageView mTypeImg;
	private View mClerkLayout;
	private MyTextView mTypeText;
	/**
	 * true means clerk mode; flipped by chengedLoginType.
	 */
	private boolean isClerk=false;

	/**
	 * 登录UI初始化
	 */
	private void initUI() {
		SharedPreferences loginInfo = getSharedPreferences(
				"LoginInfo", MODE_PRIVATE);
		String userName = loginInfo.getString("loginName", "");//用户名
		String termid=loginInfo.getString("termId","");//收银员
		// Any non-empty saved termId opens in clerk mode; an empty one opens in manager mode.
		isClerk="".equals(termid)?false:true;
		mLoginButton = (Button) findViewById(R.id.login);
		mUserEdit = (ClearEditText) findViewById(R.id.edit_user);
		mUserEdit.setText(userName);
		mPwdEdit = (ClearEditText) findViewById(R.id.edit_pwd);
		mPwdEdit.setOnKeyListener(this);
		mCheckKeepPwd = (CheckBox) findViewById(R.id.company_keep_pwd);
		// Only the stored value 1 checks the box; any other value, or none, leaves it unchecked.
		int checkBox = loginInfo.getInt("check_box", 0);
		if (checkBox == 1) {
			mCheckKeepPwd.setChecked(true);
		} else {
			mCheckKeepPwd.setChecked(false);
		}
		String userPwd = loginInfo.getString("password", "");
		// The saved password is filled in only when the box was restored as checked.
		if (mCheckKeepPwd.isChecked()) {
			mPwdEdit.setText(userPwd);
		}
		mLoginButton.setOnClickListener(new loginImpl());
		mClerkEdit=(ClearEditText) findViewById(R.id.edit_clerk);
		mMessageText=(MyTextView) findViewById(R.id.message_text);
		mTypeImg=(ImageView) findViewById(R.id.type_img);
		mTypeImg.setOnClickListener(new TypeImgOnClickListenerImpl());
		mTypeText=(MyTextView) findViewById(R.id.type_text);
		mClerkLayout=findViewById(R.id.clerk_layout);
		mClerkEdit.setText(termid);
		// API 16 and lower get a different left padding dimen than newer versions.
		if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN){
			mCheckKeepPwd.setPadding((int)getResources().getDimension(R.dimen.dimen_margin_24), 0, 0, 0);
		}else{
			mCheckKeepPwd.setPadding((int)getResources().getDimension(R.dimen.cashier_desk_item_padding_right), 0, 0, 0);
		}
	}
	
	/**
	 * 登录类型切换
	 */
	private class TypeImgOnClickListenerImpl implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			chengedLoginType();
		}
		
	}
	
	/**
	 * 设置文本框提示
	 */
	private void setTextHint(){
		// With isClerk true, the clerk field shows and mTypeText offers the manager type, since it
		// names the mode you can switch to.
		mClerkLayout.setVisibility(isClerk?View.VISIBLE:View.GONE);
		mLoginButton.setText(isClerk?getString(R.string.login_btn_type_clerk):getString(R.string.login_btn_type_manager));
		mTypeText.setText(isClerk?getString(R.string.login_type_manager):getString(R.string.login_type_clerk));
		mUserEdit.setHint(getString(R.string.login_manager_name_hit));
		mPwdEdit.setHint(isClerk?getString(R.string.login_clerk_pwd_hit):getString(R.string.login_manager_pwd_hit));
		mClerkEdit.setHint(getString(R.string.login_clerk_hit));
	}
	
	/**
	 * 登录类型切换
	 */
	private void chengedLoginType(){
		// Flips the mode, then refreshes the visibility, button text and hints to match.
		isClerk=isClerk?false:true;
		setTextHint();
	}
	
	/**
	 * 设置界面输入框位置
	 */
	private void setEditLayout(){
		int screenWidth = Screen.getScreenWidth(this);
		// screenWidth/2 is integer division, so 1081 gives 540. With a 200px padding dimen the
		// edits start at x = 340.
		float buttonW=screenWidth/2-getResources().getDimensionPixelSize(R.dimen.logint_edit_padding_left);
		ViewHelper.setX(mPwdEdit, buttonW);
		ViewHelper.setX(mUserEdit, buttonW);
		ViewHelper.setX(mClerkEdit, buttonW);
		ViewHelper.setX(mMessageText, buttonW);
		setTextHint();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, so layout and labels are reapplied each time; this is also the
		// first call to setTextHint.
		if(hasFocus){
			setEditLayout();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_v2);
		Intent intent=getIntent();
		if(intent!=null){
			mMeassageId=intent.getLongExtra("meassageId",0);
			isMessage=intent.getBooleanExtra("message", false);
			isOrdered=intent.getBooleanExtra("isOrdered", false);
		}
		initUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only while the task is RUNNING; a pending or finished task is left alone.
		if (mJsonLogin != null
				&& mJsonLogin.getStatus() == AsyncTask.Status.RUNNING) {
			this.mJsonLogin.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// AppExit runs, and then the key still reaches super.onKeyDown.
			mAppManager.AppExit(this);
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 忘记密码跳转
	 * @param v
	 */
	public void forgetPassword(View v){
		startActivity(new Intent(this, ForgetPasswordActivity.class));
	}

	/**
	 * 登录
	 */
	class loginImpl implements View.OnClickListener {

		public void onClick(View view) { // 新 登录按钮
			String userName = mUserEdit.getText().toString();
			String userPwd = mPwdEdit.getText().toString();
			String clerkStr=mClerkEdit.getText().toString();
			if(userName==null||"".equals(userName)){
				ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.toast_user_empty));
				return;
			}
			if(userPwd==null||"".equals(userPwd)){
				ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.toast_pwd_empty));
				return;
			}
			// Passwords shorter than 6 characters are refused, so "12345" fails and "123456"
			// passes.
			if(userPwd.length()<6){
				ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.toast_pwd_little));
				return;
			}
			if(isClerk){
				// The clerk number is required only in clerk mode.
				if(clerkStr==null||"".equals(clerkStr)){
					ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.toast_clerk_little));
					return;
				}
			}
			boolean isConnected = ConnectiveUtils.isConnected(LoginActivity.this);
			if(!isConnected){
				mLoginButton.setEnabled(true);
				ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.toast_network_error));
				return;
			}
			// The button is disabled before the request and re-enabled on every early return
			// below. JsonLogin receives the button itself.
			mLoginButton.setEnabled(false);
			String httpLoginUrl = getResources().getString(R.string.http_login);
			String password="";
			try {
				// If encryption throws, the button is re-enabled, a toast is shown and no request
				// is sent.
				password = RSAUtilEncrypt.encrypt2string(userPwd);
			} catch (Exception e1) {
				mLoginButton.setEnabled(true);
				ToastUtils.showToast(LoginActivity.this, "密码加密失败");
				return;
			}//密码加密
			String deviceId = new PhoneInfo().getDeviceId(LoginActivity.this);
			String loginType=isClerk?"clerk":"merchant";//登录类型
			// http_login is a format string filled in order with the base URL, user name,
			// encrypted password, device id and login type.
			String loginPostRareUrl = String.format(httpLoginUrl, HttpRequestInfo.WEBURL + "/v2/authorization/login?", userName, password, deviceId,loginType);
			if(isClerk){
				// In clerk mode the trimmed clerk number is appended as termId.
				loginPostRareUrl=loginPostRareUrl+"&termId="+mClerkEdit.getText().toString().trim();
			}
			SharedPreferences mPreferences=PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
			String pushUserId=mPreferences.getString("userId", "");//推送id
			String pushChannlId=mPreferences.getString("channelId", "");
			// Push parameters are added only when a push userId is saved; the channelId goes with
			// them even if it is empty.
			if(!"".equals(pushUserId)){
				loginPostRareUrl=loginPostRareUrl+"&deviceType=3&pushUserId="+pushUserId+"&pushChannelId="+pushChannlId;
			}
			// The plain password goes to JsonLogin only when keep-password is checked, otherwise
			// an empty string. Clerk mode also passes the trimmed termId.
			if (mCheckKeepPwd.isChecked()) {
				mJsonLogin =new JsonLogin(LoginActivity.this,
						mLoginButton,userPwd,isMessage,isOrdered,mMeassageId,isClerk?mClerkEdit.getText().toString().trim():"");
			} else {
				mJsonLogin = new JsonLogin(LoginActivity.this,
						mLoginButton,"",isMessage,isOrdered,mMeassageId,isClerk?mClerkEdit.getText().toString().trim():"");
			}
			// Below Honeycomb the task uses the default execute; otherwise it runs on
			// PoolThread.THREAD_POOL_EXECUTOR.
			if (!Screen.getIsAboveHoneycomb())
				mJsonLogin.execute(loginPostRareUrl);
			else
				mJsonLogin.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR,
						loginPostRareUrl);
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (v.getId()) {
		case R.id.edit_pwd:
			// Enter on the password field triggers the same validation path as a tap. Only
			// ACTION_DOWN is consumed; the key-up falls through and returns false.
			if(KeyEvent.KEYCODE_ENTER==keyCode&&event.getAction()==KeyEvent.ACTION_DOWN){
				mLoginButton.performClick();
				return true;
			}
			break;

		default:
			break;
		}
		return false;
	}

}
