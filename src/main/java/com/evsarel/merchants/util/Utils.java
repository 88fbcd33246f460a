/*
 * Push-related helpers: an in-memory log cache, the saved log text from the default
 * SharedPreferences, and lookup of application meta-data from the manifest.
 */
package com.evsarel.merchants.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * 推送用到的工具
 */
public class Utils {

	/**
	 * 推送日志的缓存
	 */
	public static String logStringCache = "";

	/**
	 * 读出保存的推送日志
	 */
	public static String getLogText(Context context) {
		// Reads the "log_text" key. An empty string means nothing has been saved yet.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("log_text", "");
	}

	/**
	 * 读 manifest 中 application 的 meta-data 值, 没有时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				Object value = metaData.get(metaKey);
				// toString turns non-string meta-data, such as integers, into text. A missing key
				// gives null.
				return value != null ? value.toString() : null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
