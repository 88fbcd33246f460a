/*
 * Fetches merchant details. When HTTPUtils.getMessageSuccss accepts the reply, Gson maps its
 * "viewMerchantInfo" object to ViewMerchantInfo, and MerchantsInfoActivity is opened with it as
 * the "merchant_info" extra.
 */
package com.evsarel.merchants.json;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evsarel.merchants.R;
import com.evsarel.merchants.activity.MerchantsInfoActivity;
import com.evsarel.merchants.bean.ViewMerchantInfo;
import com.evsarel.merchants.util.ToastUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMerchantInfo extends JsonAsyncTask{
	Context context;

	public JsonMerchantInfo(Context context) {
		this.context = context;
	}
	
	public JsonMerchantInfo(Context context, boolean isPost, String accessToken) {
		super(false, accessToken);
		this.context = context;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (HTTPUtils.getMessageSuccss(context,result)) {
			try {
				JSONObject object = new JSONObject(result);
				// A missing "viewMerchantInfo" key throws JSONException, so the generic error
				// toast appears and the screen does not open.
				JSONObject jsonMerchantInfo=(JSONObject) object.get("viewMerchantInfo");
				Gson gson=new Gson();
				ViewMerchantInfo merchantInfo=gson.fromJson(jsonMerchantInfo.toString(), ViewMerchantInfo.class);
				Log.i("jsonmerchantinfo", merchantInfo.toString());
				Intent intent=new Intent(context,MerchantsInfoActivity.class);
				// putExtra with an object needs ViewMerchantInfo to be Serializable or Parcelable.
				intent.putExtra("merchant_info", merchantInfo);
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showToast(context, context.getResources().getString(R.string.exception_info));
			}
			
		}
	}
}
