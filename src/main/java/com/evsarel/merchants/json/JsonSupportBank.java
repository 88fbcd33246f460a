/*
 * Loads the list of banks for the settlement card. On success it adds each "bankName" to mArrList
 * and opens MerchantInfoDialog bound to mView. A timeout opens AgainLoginDialog, other failures
 * show the server message, and an empty reply shows the network error toast.
 */
package com.evsarel.merchants.json;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.util.HttpResultCode;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.AgainLoginDialog;
import com.evsarel.merchants.widget.MerchantInfoDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算卡银行列表
 *
 */
public class JsonSupportBank extends JsonAsyncTask implements HttpResultCode {
	private TextView mView;
	private View mOnView;
	
	public JsonSupportBank(Context context) {
		this.mContext = context;
	}
	/**
	 * The caller's list is stored, not copied, so bank names are added to whatever it already
	 * holds.
	 */
	public JsonSupportBank(Context context, View view,TextView textView, ArrayList<String> mArrList) {
		this.mContext = context;
		this.mView = textView;
		this.mArrList = mArrList;
		this.mOnView = view;
	}

	public JsonSupportBank(Context mContext, boolean isPut, String accessToken) {
		super(isPut, accessToken);
		this.mContext = mContext;
	}
	
	/**
	 * Java runs this initializer before the constructor bodies, so the four-argument constructor's
	 * assignment replaces it; the other constructors keep this fresh empty list.
	 */
	private ArrayList<String> mArrList = new ArrayList<String>();

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		setEnable(true);
		if(result != null && !"".equals(result)){
			try {
				JSONObject json = new JSONObject(result);
				String resultCode = json.getString("result");
				if(RESULT_OK.equals(resultCode)) {
					JSONArray bankArray = json.getJSONArray("bankList");
					for (int i = 0; i < bankArray.length(); i++) {
						JSONObject bank = bankArray.getJSONObject(i);
						mArrList.add(bank.getString("bankName"));
					}
					// An empty bankList shows no dialog and no message.
					if(mArrList.size() > 0){
						MerchantInfoDialog.showMerchantInfoDialog(mContext,mView,mArrList,true);
					}
					
				}else if(RESULT_TIMEOUT.equals(resultCode)) {
					new AgainLoginDialog(mContext);
				}
				else{
					String message = json.getString("message");
					ToastUtils.showToast(mContext, message);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.exception_info));
			}
		}else{
			ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.toast_network_error));
		}
	}
	/**
	 * Both views change together, and only when a TextView was given.
	 */
	public void setEnable(boolean isEnable) {
		if(mView != null) {
			mOnView.setEnabled(isEnable);
			mView.setEnabled(isEnable);
		}
	}
}
