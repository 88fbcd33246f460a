/*
 * Sends JSON bodies to the server over HttpURLConnection and returns the response text. sendPost
 * checks connectivity first and targets the upload path under WEBURL. sendPOST and sendPUT pass
 * any URL to the shared send, which adds the login token when one is held. send maps every non-200
 * status and every exception to null.
 */
package com.evsarel.merchants.util;

import android.content.Context;
import android.util.Log;

import com.evsarel.merchants.bean.LoginMerchantsInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 JSON 为正文的 POST / PUT 请求, 请求头 AccessToken 带上登录的令牌
 */
public class MessageHelper implements Net {

	private Context mContext;

	public MessageHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * 上传文件 (FileBean 的 JSON)
	 */
	public String sendPost(String json) {
		// Without a connection no request is tried, and the caller gets null, the same value a
		// failed request returns.
		if (!ConnectiveUtils.isConnected(mContext)) {
			return null;
		}
		return sendPOST(json, WEBURL + "/v1/base/upload");
	}

	public static String sendPOST(String json, String url) {
		return send("POST", json, url);
	}

	public static String sendPUT(String json, String url) {
		return send("PUT", json, url);
	}

	/**
	 * 返回服务器应答的正文; 状态码不是200或网络出错时返回 null. json 为 null 时不带正文
	 */
	private static String send(String method, String json, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			String accessToken = LoginMerchantsInfo.getAuthToken();
			// A null or empty token leaves the header out, so calls made before login go without
			// it.
			if (accessToken != null && !"".equals(accessToken)) {
				conn.setRequestProperty("AccessToken", accessToken);
			}
			byte[] body = json == null ? new byte[0] : json.getBytes("utf-8");
			conn.setDoOutput(true);
			// A fixed length sends Content-Length up front instead of chunking the body. A null
			// json gives length 0 and an empty body.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			// Any status other than 200, including other 2xx codes, is logged and reported as null
			// without reading the body.
			if (conn.getResponseCode() != 200) {
				Log.e("MessageHelper", method + " " + url + ": " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				data.write(buffer, 0, len);
			}
			in.close();
			return new String(data.toByteArray(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Disconnecting in finally releases the connection on success, on a non-200 status and
			// after an exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
