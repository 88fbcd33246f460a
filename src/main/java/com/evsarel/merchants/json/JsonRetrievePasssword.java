/*
 * Shows a success toast once HTTPUtils.getMessageSuccss accepts the reply to a password retrieval
 * request.
 */
package com.evsarel.merchants.json;

import android.content.Context;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.util.ToastUtils;

public class JsonRetrievePasssword extends JsonAsyncTask {
	
	public JsonRetrievePasssword(Context mContext, boolean isPut, String accessToken) {
		super(false, isPut, accessToken);
		this.mContext = mContext;
	}

	
	public JsonRetrievePasssword(Context mContext, boolean isPut) {
		// Takes the auth token that LoginMerchantsInfo holds when the object is built, not when
		// the request runs.
		this(mContext, isPut, LoginMerchantsInfo.getAuthToken());
		this.mContext = mContext;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (HTTPUtils.getMessageSuccss(mContext,result) ) {
			ToastUtils.showToast(mContext, mContext.getString(R.string.toast_retrieve_password_ok));
		}
	}

}
