/*
 * Hands the withdrawal detail reply to HTTPUtils.getMessageSuccss and ignores the value it
 * returns.
 */
package com.evsarel.merchants.json;

import android.content.Context;

public class JsonWithDrawDetail extends JsonAsyncTask {

	public JsonWithDrawDetail(Context mContext){
		super(mContext);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		HTTPUtils.getMessageSuccss(mContext,result);
	}
}
