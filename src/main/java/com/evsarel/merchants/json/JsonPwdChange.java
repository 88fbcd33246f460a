/*
 * Handles the reply to a password change once HTTPUtils.getMessageSuccss accepts it. What follows
 * depends on modifiedType: a login password change opens AgainLoginDialog telling the user to log
 * in again, while a withdraw password change shows a toast and finishes an activity through
 * AppManager.
 */
package com.evsarel.merchants.json;

import android.content.Context;

import com.evsarel.merchants.R;
import com.evsarel.merchants.activity.ModifiedPasswordActivity;
import com.evsarel.merchants.util.AppManager;
import com.evsarel.merchants.util.HttpResultCode;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.AgainLoginDialog;

public class JsonPwdChange extends JsonAsyncTask implements HttpResultCode{
	/**
	 * Stays 0 with the first two constructors; any value that matches neither constant goes to the
	 * empty default branch.
	 */
	private int modifiedType;
	public JsonPwdChange(Context mContext) {
		this.mContext = mContext;
	}

	public JsonPwdChange(Context mContext, boolean isPut, String accessToken) {
		super(false, isPut, accessToken);
		this.mContext = mContext;
	}
	
	public JsonPwdChange(Context mContext, boolean isPut, String accessToken, int modifiedType) {
		this(mContext, isPut, accessToken);
		this.modifiedType = modifiedType;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(HTTPUtils.getMessageSuccss(mContext,result) ){
			switch (modifiedType) {
			case ModifiedPasswordActivity.LOGIN_PASSWORD:
				new AgainLoginDialog(mContext, false, "修改成功", "密码修改成功，请重新登录");
				break;
			case ModifiedPasswordActivity.WITHDRAW_PASSWORD:
				ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.toast_withdraw_change_ok));
				AppManager.getAppManager().finishActivity();
				break;

			default:
				break;
			}
		}
	}
}
