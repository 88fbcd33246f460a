/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the web page a shared message points to.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
