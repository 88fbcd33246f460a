package com.evsarel.merchants.json;

import android.content.Context;
import android.widget.Button;

import com.evsarel.merchants.R;
import com.evsarel.merchants.util.HttpResultCode;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.AgainLoginDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetScecode extends JsonAsyncTask implements HttpResultCode{

	/**
	 * This class keeps its own context field. super(isPost, authToken) does not set the
	 * superclass's mContext, so no progress dialog appears for this task.
	 */
	private Context mContext;
	private Button mButton;

	public JsonGetScecode(Context context, boolean isPost, String authToken, Button mGetSeccodeBtn) {
		this(context, isPost, authToken);
		mButton = mGetSeccodeBtn;
	}

	public JsonGetScecode(Context context, boolean isPost, String authToken) {
		super(isPost, authToken);
		mContext = context;
	}

	@Override
	protected void onPostExecute(String json) {
		super.onPostExecute(json);
		// Uses the same result codes as HTTPUtils.getMessageSuccss: "00" is success, "98" means
		// the token expired and a new login is needed, and anything else shows the server's
		// message.
		if (json != null && !"".equals(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String result = jsonObject.getString("result");
				if (RESULT_OK.equals(result)) {
					// Success
					ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.toast_seccode_ok));
				} else if (RESULT_TIMEOUT.equals(result)) {
					// Token过期,重新登陆
					new AgainLoginDialog(mContext);
				} else {
					// Error
					String message = jsonObject.getString("message");
					ToastUtils.showToast(mContext, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.exception_info));
				// The button is re-enabled only after a parse error or a network failure, so the
				// user can ask for a code again. For any server result code it stays as the caller
				// left it. A task built without a button leaves that to its caller.
				if (mButton != null) {
					mButton.setEnabled(true);
				}
			}
		} else {
			ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.toast_network_error));
			if (mButton != null) {
				mButton.setEnabled(true);
			}
		}
	}

}
