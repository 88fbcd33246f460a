/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the request that shares a message; scene 0 is a
 * chat session.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
