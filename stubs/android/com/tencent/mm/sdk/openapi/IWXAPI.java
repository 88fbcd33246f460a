/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the handle the app registers with and sends its
 * share requests through. Made by WXAPIFactory, which keeps what it is sent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
