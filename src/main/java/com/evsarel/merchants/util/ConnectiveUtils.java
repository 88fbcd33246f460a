/*
 * Reports network state from ConnectivityManager's active network; isMobile and isWIFI first call
 * isConnected, then read that network's type.
 */
package com.evsarel.merchants.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检测网络连接的工具类
 * 
 */
public final class ConnectiveUtils {
	/**
	 * 判是否为移动网络
	 */
	public static boolean isMobile(Context context) {
		boolean result = false;
		// The type is read only after isConnected has found an active network; with none, the
		// method returns false without reading a type.
		if (isConnected(context)) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			int type = info.getType();
			result = (ConnectivityManager.TYPE_MOBILE == type);
		}
		return result;
	}

	/**
	 * 判是否为WiFi
	 */
	public static boolean isWIFI(Context context) {
		boolean result = false;
		if (isConnected(context)) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			int type = info.getType();
			result = (ConnectivityManager.TYPE_WIFI == type);
		}
		return result;
	}

	/**
	 * 判断网络是否连接状态
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// No active network gives false; otherwise the answer is that network's isAvailable, not
		// its isConnected.
		return networkInfo == null ? false : networkInfo.isAvailable();
	}
}
