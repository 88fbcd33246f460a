/*
 * Handles the server's reply to a login request. On success it parses the reply twice: Gson reads
 * the pay channel list, which ObjectWrite saves, and JSONObject reads the session fields into the
 * static LoginMerchantsInfo. It then writes those fields to the package-named preferences and the
 * login name, password choice and terminal id to "LoginInfo". Last, it opens the screen chosen by
 * the constructor flags and closes LoginActivity. The constructors only decide which of the view,
 * password, message or order flags and terminal id are set; anything not passed keeps its default.
 */
package com.evsarel.merchants.json;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.evsarel.merchants.DebugTest;
import com.evsarel.merchants.R;
import com.evsarel.merchants.activity.MerchantMenuActivity;
import com.evsarel.merchants.activity.MessageShowInfoActivity;
import com.evsarel.merchants.activity.OrderDetailActivity;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.bean.PaychannelRespV2;
import com.evsarel.merchants.util.AppManager;
import com.evsarel.merchants.util.HttpResultCode;
import com.evsarel.merchants.util.ObjectWrite;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.v2.activity.LoginActivity;
import com.google.gson.Gson;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLogin extends JsonAsyncTask implements HttpResultCode, DebugTest {

	private Context mContext;

	private String mPwd;
	private View mView;
	
	/**
	 * isMessage is checked before isOrdered, so if both are true the message screen wins;
	 * mMeassageId is sent either as a message id or as an order id, depending on which flag is
	 * set.
	 */
	private boolean isMessage=false;
	private long mMeassageId;
	private boolean isOrdered=false;
	
	/**
	 * Stays empty for constructors without termId, and is written to "LoginInfo" on every
	 * successful login, so a later login without a terminal id overwrites a stored one with the
	 * empty string.
	 */
	private String mTermId ="";
	
	public JsonLogin(Context context) {
		this.mContext = context;
	}
	public JsonLogin(Context context,View view,String pwd,boolean isMessage,boolean isOrdered,long meassageId) {
		super(context);
		this.mContext = context;
		this.mPwd = pwd;
		this.mView = view; 
		this.isMessage = isMessage;
		this.isOrdered = isOrdered;
		this.mMeassageId = meassageId;
	}
	
	public JsonLogin(Context context,View view,String pwd,boolean isMessage,boolean isOrdered,long meassageId,String termId) {
		super(context);
		this.mContext = context;
		this.mPwd = pwd;
		this.mView = view; 
		this.isMessage = isMessage;
		this.isOrdered = isOrdered;
		this.mMeassageId = meassageId;
		this.mTermId = termId;
	}

	public JsonLogin(Context mContext, boolean isPost, String accessToken) {
		super(isPost, accessToken);
		this.mContext = mContext;
	}

	public JsonLogin(Context mContext, String mPwd) {
		super(mContext);
		this.mContext = mContext;
		this.mPwd = mPwd;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Re-enabled before any branch, so the trigger view becomes usable again whether the login
		// succeeded, was refused, failed to parse or got no reply.
		setEnable(true);

		if (result != null && !"".equals(result)) {
			try {
				JSONObject json = new JSONObject(result);
				// A reply without a "result" key throws here and ends in the generic exception
				// toast.
				if (RESULT_OK.equals(json.getString("result"))) {
					
					Gson gson = new Gson();
					// The channel list is saved before the user fields are read, so if a later key
					// is missing the list is already written but nothing else is.
					PaychannelRespV2 paychannelRespV2 = gson.fromJson(result, PaychannelRespV2.class);
					ObjectWrite.write(mContext,paychannelRespV2.getChannelList());
					
					// getLong and getString throw when a key is absent, so every one of these
					// fields is required; one missing field stops the method before any preference
					// write or navigation.
					LoginMerchantsInfo.setUserId(json.getLong("userId"));
					LoginMerchantsInfo.setAuthToken(json.getString("authToken"));
					LoginMerchantsInfo.setLoginName(json.getString("loginName"));
					LoginMerchantsInfo.setUserType(json.getString("userType"));
					LoginMerchantsInfo.setTrueName(json.getString("trueName"));
					LoginMerchantsInfo.setLoginTime(json.getString("loginTime"));
					LoginMerchantsInfo.setMerchantName(json.getString("merchantName"));
					LoginMerchantsInfo.setClerkName(json.getString("clerkName"));
					LoginMerchantsInfo.setSupportWechat(json.getString("supportWechat"));
					LoginMerchantsInfo.setRateLevel(json.getString("rateLevel"));
					// commit() below writes synchronously, so the saved session is on disk before
					// the next screen starts.
					SharedPreferences share = mContext.getSharedPreferences(mContext.getPackageName(), Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = share.edit();
					editor.putLong("userId", LoginMerchantsInfo.getUserId());
					editor.putString("authToken", LoginMerchantsInfo.getAuthToken());
					editor.putString("loginName", LoginMerchantsInfo.getLoginName());
					editor.putString("userType", LoginMerchantsInfo.getUserType());
					editor.putString("trueName", LoginMerchantsInfo.getTrueName());
					editor.putString("loginTime", LoginMerchantsInfo.getLoginTime());
					editor.putString("merchantName", LoginMerchantsInfo.getMerchantName());
					editor.putString("clerkName", LoginMerchantsInfo.getClerkName());
					editor.putString("supportWechat", LoginMerchantsInfo.getSupportWechat());
					editor.putString("rateLevel", LoginMerchantsInfo.getRateLevel());
					editor.commit();
					
					//保存账号密码信息
					SharedPreferences sp = mContext.getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("loginName", LoginMerchantsInfo.getLoginName());
					// A null or empty password only sets check_box to 0; any password and day
					// saved by an earlier login stay in the file because nothing removes them.
					if(mPwd != null && !"".equals(mPwd)){
						ed.putString("password", mPwd);
						ed.putInt("day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
						ed.putInt("check_box", 1);
					}else{
						ed.putInt("check_box", 0);
					}
					ed.putString("termId", mTermId);
					ed.commit();
					
					Intent intent = new Intent();
					if(isMessage) {
						intent.setClass(mContext, MessageShowInfoActivity.class);
						intent.putExtra("isNotify", true);
						intent.putExtra("meassageId", mMeassageId);
					}else if(isOrdered) {
						intent.setClass(mContext, OrderDetailActivity.class);
						intent.putExtra("isOrdered",true);
						intent.putExtra("ordered", mMeassageId);
					}else {
						intent.setClass(mContext, MerchantMenuActivity.class);
					}
					mContext.startActivity(intent);
					// Runs after startActivity, so the login screen leaves the stack and Back does
					// not return to it.
					AppManager.getAppManager().finishActivity(LoginActivity.class);
							
				} else {
					// A failure reply without "message" throws and shows the generic exception
					// toast instead.
					String message = json.getString("message");
					ToastUtils.showToast(mContext, message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.exception_info));
			}
		} else {
			// A null or empty result is treated as a network failure.
			ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.toast_network_error));
		}
	}

	/**
	 * Does nothing for the constructors that pass no view.
	 */
	public void setEnable(boolean isEnable) {
		if (mView != null) {
			mView.setEnabled(isEnable);
		}
	}
}
