/*
 * Lets a logged-in merchant move the account to a new mobile number: the user enters the number,
 * requests a verification code for it, then submits the code with the settlement password. The
 * base class's setContentView calls initView, which wires the code button and the confirm button
 * to onClick, which in turn calls getNewTestCode or confirmModified. Requesting a code starts a
 * 60-second countdown that passes back and forth between a background HandlerThread, which sleeps
 * one second per tick, and a main-thread Handler, which updates the button label. Submitting sends
 * an RSA-encrypted password in a JSON PUT, and on success a dialog asks the user to log in again.
 */
package com.evsarel.merchants.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.ChangeUserNameJsonObject;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.json.JsonGetScecode;
import com.evsarel.merchants.util.ConnectiveUtils;
import com.evsarel.merchants.util.HttpRequestInfo;
import com.evsarel.merchants.util.HttpUtils;
import com.evsarel.merchants.util.MessageHelper;
import com.evsarel.merchants.util.Net;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.RSAUtilEncrypt;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.AgainLoginDialog;
import com.google.gson.Gson;

public class ModifyPhoneNumberActivity extends MyActionBarActivity implements
		Net, HttpRequestInfo {

	public static final String TAG = ModifyPhoneNumberActivity.class
			.getSimpleName();

	private EditText mNewPhone;

	private Button mGetSeccodeBtnForOld;
	private Button mGetSeccodeBtnForNew;
	private EditText mNewTestCode;
	private EditText mPayPassword;
	private ModifiedPhoneTask modifiedPhoneTask;
	/**
	 * Seconds left on each countdown; the background tick decrements them and the main-thread
	 * handler reads them, and getNewTestCode resets mTimefornew to 60 before each new countdown.
	 */
	private int mTime = 60;
	private int mTimefornew = 60;
	private Handler mHandler;
	private Handler mHandlerfornew;
	private boolean mIsTerminateCount = false;
	private boolean mIsTerminateCountfornew = false;
	private JsonGetScecode mGetScecodeForNew;
	private JsonGetScecode mGetScecodeForOld;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone_number);
		setActionBarTitle(R.string.modified_phone);
		setLeftButtonVisible(true);
		setRightButtonVisible(false);
	}

	@Override
	protected void initView() {
		super.initView();
		mNewPhone = (EditText) findViewById(R.id.new_tephone);
		mGetSeccodeBtnForNew = (Button) findViewById(R.id.new_phone_test_code);
		mGetSeccodeBtnForNew.setOnClickListener(this);
		mNewTestCode = (EditText) findViewById(R.id.new_test_code);
		mPayPassword = (EditText) findViewById(R.id.pay_password);
		findViewById(R.id.confirm_modified).setOnClickListener(this);
	}

	/**
	 * Posted to mHandler as a Runnable and never started as a thread here; each run is one tick
	 * that decrements mTime, sleeps a second off the main thread and hands the new value to
	 * uiHandler.
	 */
	Thread oneSecondThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {

				if (mTime > 0 && !mIsTerminateCount) {
					mTime--;
					Thread.sleep(1000);
					Message msg = new Message();
					msg.arg1 = mTime;
					uiHandler.sendMessage(msg);
				}
			} catch (Exception e) {
			}
		}
	});
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * the main looper, where the button label can be changed.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mTime > 0 && !mIsTerminateCount) {
				// 将控件显示时间指向全局变量
				mGetSeccodeBtnForOld.setText(msg.arg1 + "s");
				mHandler.post(oneSecondThread);
			} else {
				mGetSeccodeBtnForOld.setText(getString(R.string.test_get_code));
				mGetSeccodeBtnForOld.setEnabled(true);
			}
		}
	};

	/**
	 * One tick of the new-phone countdown. Starting from 60, the first tick shows 59s; the tick
	 * that takes 1 to 0 sends arg1 0, which handleMessage treats as finished, so the label never
	 * reads 0s.
	 */
	Thread oneSecondThreadForNew = new Thread(new Runnable() {
		@Override
		public void run() {
			try {

				if (mTimefornew > 0 && !mIsTerminateCountfornew) {
					mTimefornew--;
					Thread.sleep(1000);
					Message msg = new Message();
					msg.arg1 = mTimefornew;
					uiHandlerForNew.sendMessage(msg);
				}
			} catch (Exception e) {
			}
		}
	});
	@SuppressLint("HandlerLeak")
	Handler uiHandlerForNew = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Tests the shared field rather than msg.arg1. Continuing reposts the tick to the
			// background handler, so only one tick is pending at a time; finishing restores the
			// label and re-enables the button that getNewTestCode disabled.
			if (mTimefornew > 0 && !mIsTerminateCountfornew) {
				// 将控件显示时间指向全局变量
				
					mGetSeccodeBtnForNew.setText(msg.arg1 + "s");
					mHandlerfornew.post(oneSecondThreadForNew);
			} else {
				mGetSeccodeBtnForNew.setText(getString(R.string.test_get_code));
				mGetSeccodeBtnForNew.setEnabled(true);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.new_phone_test_code:
			getNewTestCode();
			break;
		case R.id.confirm_modified:
			confirmModified();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the phone for emptiness, then its format, then the code, then the password, and shows
	 * only the first failing toast; the request is built only when every check passes.
	 */
	private void confirmModified() {
		String newTestCode = mNewTestCode.getText().toString().trim();
		String payPassword = mPayPassword.getText().toString().trim();
		String newPhone = mNewPhone.getText().toString().trim();

		if ("".equals(newPhone)) {
			ToastUtils.showToast(this, getString(R.string.toast_phone_empty));
		} else if (!Screen.isMobileNO(newPhone)) {
			ToastUtils.showToast(this,
					getString(R.string.toast_phone_parse_wrong));
		} else if (newTestCode.equals("")) {
			ToastUtils.showToast(this, "请输入验证码");
		} else if (payPassword.equals("")) {
			ToastUtils.showToast(this, "请输入结算密码");
		} else {
			Gson gson = new Gson();
			ChangeUserNameJsonObject jsonObject = new ChangeUserNameJsonObject();
			jsonObject.setNewPhone(newPhone);
			try {
				// If RSA encryption throws, a toast is shown and nothing is sent.
				String password = RSAUtilEncrypt.encrypt2string(payPassword);
				jsonObject.setPwd(password);
			} catch (Exception e) {
				ToastUtils.showToast(this, "密码异常");
				return;
			}
			jsonObject.setNewPhoneCode(newTestCode);
			String json = gson.toJson(jsonObject);

			modifiedPhoneTask = new ModifiedPhoneTask(json);
			// Before Honeycomb plain execute is used; on later versions the shared pool executor
			// runs the task, so it does not wait behind other tasks on the default serial
			// executor.
			if (!Screen.getIsAboveHoneycomb()) {
				modifiedPhoneTask.execute(WEBURL + "/v2/authorization/changeUserName");
			} else {
				modifiedPhoneTask.executeOnExecutor(
						PoolThread.THREAD_POOL_EXECUTOR,
						WEBURL + "/v2/authorization/changeUserName");
			}
		}
	}

	private class ModifiedPhoneTask extends JsonAsyncTask {

		String json;

		public ModifiedPhoneTask(String json) {
			super(ModifyPhoneNumberActivity.this);
			this.json = json;
		}

		@Override
		protected String doInBackground(String... params) {
			String serviceUrl = params[0];
			// The URL comes from the execute call, and the body is the JSON captured when the task
			// was constructed.
			return MessageHelper.sendPUT(json, serviceUrl);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog opens only when HttpUtils.getMessageSuccss accepts the result; the false
			// flag and both strings are passed to AgainLoginDialog as they stand.
			if (HttpUtils.getMessageSuccss(ModifyPhoneNumberActivity.this,
					result)) {
				new AgainLoginDialog(ModifyPhoneNumberActivity.this, false,
						"重新登录", "手机号已修改成功，请重新登录");
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels each request task that is still outstanding and drops the reference to it.
		if (modifiedPhoneTask != null && !modifiedPhoneTask.isCancelled()) {
			modifiedPhoneTask.cancel(true);
			modifiedPhoneTask = null;
		}
		if (mGetScecodeForNew != null && !mGetScecodeForNew.isCancelled()) {
			mGetScecodeForNew.cancel(true);
			mGetScecodeForNew = null;
		}
		if (mGetScecodeForOld != null && !mGetScecodeForOld.isCancelled()) {
			mGetScecodeForOld.cancel(true);
			mGetScecodeForOld = null;
		}
		// Quitting the count looper ends the background thread that runs the new-phone ticks.
		if (mHandlerfornew != null) {
			mHandlerfornew.getLooper().quit();
		}
	}

	private void getNewTestCode() {

		if (!ConnectiveUtils.isConnected(this)) {
			ToastUtils.showToast(this, getString(R.string.toast_network_error));
		} else {
			String phone = mNewPhone.getText().toString().trim();
			if (phone.equals("")) {

				ToastUtils.showToast(this, "输入的手机号码有误");
			} else if (!Screen.isMobileNO(phone)) {

				ToastUtils.showToast(this, "输入的手机号码有误");
			} else {

				// A new request replaces any running countdown: the old looper is quit so its tick
				// chain stops, and a fresh HandlerThread is started with 5 passed as its priority.
				if (mHandlerfornew != null) {
					mHandlerfornew.getLooper().quit();
				}
				HandlerThread countThread = new HandlerThread("count",
						5);
				countThread.start();
				// getLooper waits for the started thread to create its looper, so start must be
				// called first.
				mHandlerfornew = new Handler(countThread.getLooper());
				mTimefornew = 60;
				mIsTerminateCountfornew = false;

				// The button stays disabled until the countdown ends, which blocks repeat requests
				// for about 60 seconds.
				mGetSeccodeBtnForNew.setEnabled(false);
				mHandlerfornew.post(oneSecondThreadForNew);
				// The countdown is already running before the code request is sent; the type=5
				// query value is used as it stands.
				mGetScecodeForNew = new JsonGetScecode(this, false,
						LoginMerchantsInfo.getAuthToken());
				String reltiveUrl = "/v1/base/phoneCode?telephone=" + phone
						+ "&type=5";
				if (!Screen.getIsAboveHoneycomb()) {
					mGetScecodeForNew.execute(WEBURL + reltiveUrl);
				} else {
					mGetScecodeForNew.executeOnExecutor(
							PoolThread.THREAD_POOL_EXECUTOR, WEBURL
									+ reltiveUrl);
				}
			}
		}
	}

}
