/*
 * Performs blocking HTTP calls with HttpURLConnection and checks JSON replies. HTTPGet and
 * HTTPDelete follow the same flow. Each opens the URL in params[0], sets 10-second connect and
 * read timeouts, and adds an AccessToken header only when a non-empty token is given. On status
 * 200 it reads the whole body into a growing buffer and decodes it as UTF-8. Any other status, or
 * any I/O error, yields null. getMessageSuccss then takes such a body and reports success only
 * from its "result" field, showing a toast or a re-login dialog for every other outcome.
 */
package com.evsarel.merchants.json;

import android.content.Context;
import android.util.Log;

import com.evsarel.merchants.R;
import com.evsarel.merchants.util.HttpResultCode;
import com.evsarel.merchants.util.ToastUtils;
import com.evsarel.merchants.widget.AgainLoginDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPUtils {
	/**
	 * Only params[0] is read, and further entries are ignored. The method is PUT when isPut is
	 * true and otherwise the connection default, GET. It blocks, so it must run off the Android
	 * main thread.
	 */
	public static String HTTPGet(String accessToken, boolean isPost, boolean isPut, String... params) {
		InputStream inStream = null;
		try {
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Both limits are in milliseconds. A slow connect or a stalled read throws a timeout
			// IOException, which the catch below turns into null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);

			if (isPut) {
				conn.setRequestMethod("PUT");
			}

			if (accessToken != null && !"".equals(accessToken)) {
				conn.setRequestProperty("AccessToken", accessToken);
			}

			// This call sends the request. A non-200 status, such as 204 or 401, is only logged
			// and falls through to the final return null.
			if (conn.getResponseCode() == 200) {
				inStream = conn.getInputStream();
				byte[] data = new byte[1024];
				int len = 0;
				// 5000 is only the starting capacity; append grows the buffer as needed. The body
				// is read in chunks of up to 1024 bytes until read returns -1.
				ByteArrayBuffer dataBuffer = new ByteArrayBuffer(5000);
				while (-1 != (len = inStream.read(data))) {
					dataBuffer.append(data, 0, len);
				}
				// Decoding happens once over the full byte buffer. A multi-byte UTF-8 character
				// split across two 1024-byte reads therefore is still decoded correctly.
				return new String(dataBuffer.buffer(), 0, dataBuffer.length(), "utf-8");
			} else {
				Log.e("conn.getResponseCode()", conn.getResponseCode() + "");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();

			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Same flow and result rules as HTTPGet, but the method is always DELETE and there is no PUT
	 * option.
	 */
	public static String HTTPDelete(String accessToken, String... params) {
		InputStream inStream = null;
		try {
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("DELETE");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);

			if (accessToken != null && !"".equals(accessToken)) {
				conn.setRequestProperty("AccessToken", accessToken);
			}

			if (conn.getResponseCode() == 200) {
				inStream = conn.getInputStream();
				byte[] data = new byte[1024];
				int len = 0;
				ByteArrayBuffer dataBuffer = new ByteArrayBuffer(5000);
				while (-1 != (len = inStream.read(data))) {
					dataBuffer.append(data, 0, len);
				}
				return new String(dataBuffer.buffer(), 0, dataBuffer.length(), "utf-8");
			} else {
				Log.e("conn.getResponseCode()", conn.getResponseCode() + "");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();

			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 判断是否从服务器获取数据成功
	 */
	public static boolean getMessageSuccss(Context context, String json) {
		// Returns true only when the body parses and "result" equals RESULT_OK. A null or empty
		// body shows the network-error toast. RESULT_TIMEOUT opens the re-login dialog. Any other
		// code shows the server's "message". A missing "result" or "message" key, or malformed
		// JSON, throws JSONException and shows the generic exception toast. It touches the UI, so
		// it belongs on the main thread.
		boolean isSuccess = false;
		if (json != null && !"".equals(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				String result = jsonObject.getString("result");
				if (HttpResultCode.RESULT_OK.equals(result)) {
					isSuccess = true;
				} else if (HttpResultCode.RESULT_TIMEOUT.equals(result)) {
					new AgainLoginDialog(context);
				} else {
					String message = jsonObject.getString("message");
					ToastUtils.showToast(context, message);
					Log.e("getMessageSuccss", "json result:" + message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtils.showToast(context, context.getResources().getString(R.string.exception_info));
				Log.e("getMessageSuccss", "json result:" + e.toString());
			}
		} else {
			ToastUtils.showToast(context, context.getResources().getString(R.string.toast_network_error));
			Log.e("getMessageSuccss", "json is null");
		}
		return isSuccess;
	}
}
