/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): makes IWXAPI handles that talk to no WeChat app;
 * the app id last registered and the last request sent are kept in static fields that tests can read.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static String registeredAppId;
	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Returns true even before registerApp; the real SDK returns false without WeChat
				// installed.
				lastReq = req;
				return true;
			}
		};
	}
}
