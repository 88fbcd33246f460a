/*
 * Runs blocking HTTP GET and DELETE requests, each with a fresh DefaultHttpClient, and returns the
 * response body as a string. A non-200 status or an I/O exception does not throw; it comes back as
 * error text instead. getMessageSuccss then parses a body as JSON and turns its result code into a
 * boolean, plus a toast or a re-login dialog. Android refuses network calls on the main thread, so
 * callers run these calls elsewhere. Net gives the class the URL constants.
 */
package com.evsarel.merchants.util;

import android.content.Context;
import android.util.Log;

import com.evsarel.merchants.R;
import com.evsarel.merchants.widget.AgainLoginDialog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils implements Net{

	public static final String TAG = "HttpUtils";
	/**
	 * When true, every successful response body is written to the error log under TAG.
	 */
	private static final boolean DEBUG = true;

	public static String getSupportBank(Context context) {
		String strResult;
		HttpGet httpGet = new HttpGet(BANKURL);

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpGet);
			//GET成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(response.getEntity());
				Log(strResult);
			} else {
				// A non-200 status returns the prefix followed by the code, so a 404 gives the
				// prefix plus 404; that text is not JSON, so getMessageSuccss goes to its
				// exception toast.
				strResult = "网络连接异常，错误码为" + response.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			// Exceptions come back as "Exception:" plus their text instead of being rethrown.
			strResult = "Exception:" + e.toString();
		} catch (IOException e) {
			strResult = "Exception:" + e.toString();
		}
		return strResult;
	}
	
	/**
	 * 获取测试码
	 * @param context
	 * @param mobilephone
	 * @param mode  1-注册获取  2-收银台获取
	 * @return
	 */
	public static String getTestCode(Context context,String mobilephone,int mode) {
		String strResult;
		// The phone number and mode (1 or 2) are appended to the query string as given.
		String url = WEBURL+"/v1/base/v1/base/phoneCode?telephone="+mobilephone+"&type="+mode;
		
		HttpGet httpGet = new HttpGet(url);

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpGet);
			//GET成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(response.getEntity());
				Log(strResult);
			} else {
				strResult = "网络连接异常，错误码为" + response.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			strResult = "Exception:" + e.toString();
		} catch (IOException e) {
			strResult = "Exception:" + e.toString();
		}
		return strResult;
	}

	private static void Log(String strResult) {
		if (DEBUG)
			Log.e(TAG, strResult);
	}

	/**
	 * Shows the generic network-error toast and logs the raw text.
	 */
	private static void net_error(Context context, String strResult) {
		ToastUtils.showToast(context, context.getString(R.string.toast_network_error));
		Log(strResult);
	}

	/**
	 * 获取net的数据源
	 * @param context
	 * @param url
	 * @return
	 */
	public static String getJsonObject(Context context, String url) {
		String strResult;
		HttpGet httpGet = new HttpGet(url);

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpGet);
			//GET成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(response.getEntity());
				Log(strResult);
			} else {
				strResult = "网络连接异常，错误码为" + response.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			strResult = "Exception:" + e.toString();
		} catch (IOException e) {
			strResult = "Exception:" + e.toString();
		}
		return strResult;
	}
	
	/**
	 * Same flow as getJsonObject, but sends a DELETE.
	 */
	public static String deleteJsonObject(Context context, String url) {
		String strResult;
		HttpDelete httpDelete = new HttpDelete(url);

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpDelete);
			// 删除成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(response.getEntity());
				Log(strResult);
			} else {
				strResult = "网络连接异常，错误码为" + response.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			strResult = "Exception:" + e.toString();
		} catch (IOException e) {
			strResult = "Exception:" + e.toString();
		}
		return strResult;
	}
	
	/**
	 * 获取提示信息是否成功
	 * @param context
	 * @param jsonStr
	 * @return
	 */
	public static boolean getMessageSuccss(Context context,String jsonStr){
		boolean result=false;
		// A null or empty input counts as a network failure: it shows the network toast and
		// returns false.
		if(jsonStr!=null&&!"".equals(jsonStr)){
			try {
				JSONObject json = new JSONObject(jsonStr);
				// A body without a result field throws JSONException and ends in the exception
				// toast with false.
				String resultCode = json.getString("result");
				if (HttpResultCode.RESULT_OK.equals(resultCode)) {
					result=true;
				} else if (HttpResultCode.RESULT_TIMEOUT.equals(resultCode)) {
					new AgainLoginDialog(context);
				} else if (HttpResultCode.RESULT_ERR.equals(resultCode)) {
					ToastUtils.showToast(context,"系统未知错误");
				}else{
					result=false;
					// For any other code, the server's message field is shown; if that field is
					// missing, the exception toast shows instead.
					String message = json.getString("message");
					ToastUtils.showToast(context,message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showToast(context,context.getResources().getString(R.string.exception_info));
			}
		}else{
			ToastUtils.showToast(context,context.getResources().getString(R.string.toast_network_error));
		}
		return result;
	}
}
