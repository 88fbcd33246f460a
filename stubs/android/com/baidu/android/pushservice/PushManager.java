/*
 * Stand-in for the push service client (com.baidu.android.pushservice): nothing goes on the network; it records
 * what the app asks for in static fields that tests can read.
 */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

	/** true once startWork has been called */
	public static boolean started;
	public static int loginType;
	public static String apiKey;
	public static boolean lbsEnabled;
	/** the notification styles set, by their id */
	public static final Map<Integer, CustomPushNotificationBuilder> builders = new HashMap<Integer, CustomPushNotificationBuilder>();

	public static void startWork(Context context, int type, String key) {
		loginType = type;
		apiKey = key;
		started = true;
	}

	public static void enableLbs(Context context) {
		lbsEnabled = true;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		builders.put(id, builder);
	}
}
