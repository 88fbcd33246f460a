/*
 * Counts system messages in the returned page that are newer than the last one seen, and shows
 * that count on an optional badge TextView. "Newer" means a msgId greater than the id stored under
 * "message_count" in the "messageCount" preferences; this class only reads that value. A timeout
 * opens AgainLoginDialog and other failures show a toast.
 */
package com.evsarel.merchants.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.bean.SystemMessage;
import com.evsarel.merchants.util.HttpResultCode;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.AgainLoginDialog;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMessageCountInfo extends JsonAsyncTask implements HttpResultCode {

	private Context mContext;
	private TextView mMessage;

	public JsonMessageCountInfo(Context context) {
		super(LoginMerchantsInfo.getAuthToken());
		mContext = context;
	}
	
	public JsonMessageCountInfo(Context context,TextView view) {
		super(false, LoginMerchantsInfo.getAuthToken());
		mContext = context;
		mMessage = view;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// A null or empty result is ignored without any toast.
		if (result != null && !"".equals(result)) {
			try {
				JSONObject json = new JSONObject(result);
				String resultCode = json.getString("result");
				if (RESULT_OK.equals(resultCode)) {

					JSONObject object = json.getJSONObject("pageEntity");

					SharedPreferences sp = mContext.getSharedPreferences("messageCount", Context.MODE_PRIVATE);

					JSONArray arr = object.getJSONArray("list");
					int count = 0;
					// The default is 0, so before any id is stored every message with a msgId
					// counts. Example: stored 40 and ids 38, 41, 42 give a count of 2.
					long meassageId = sp.getLong("message_count", 0l);
					// count messages newer than the last one seen
					for (int i = 0; i < arr.length(); i++) {
						String str = arr.getString(i);
						Gson gson = new Gson();
						SystemMessage message = gson.fromJson(str, SystemMessage.class);
						// Messages with a null msgId are never counted.
						if (message.getMsgId() != null && message.getMsgId() > meassageId) {
							count++;
						}
					}
					// Counting still runs when there is no badge; the result is then dropped.
					if (mMessage == null) {// 没有角标可显示
						return;
					}
					if (count > 0) {
						// Appending "" makes a String, because setText(int) would read the count
						// as a resource id.
						mMessage.setText(count + "");
						mMessage.setVisibility(View.VISIBLE);
					} else {
						mMessage.setVisibility(View.GONE);
					}
					
				} else if(RESULT_TIMEOUT.equals(resultCode)) {
					new AgainLoginDialog(mContext);
				}else {
					String message = json.getString("message");
					ToastUtils.showToast(mContext, message);
				}

			} catch (JSONException e) {
				ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.exception_info));
			}
		}
	}
}
