/*
 * Holds the server base addresses, read from the merchants.server and merchants.payServer system
 * properties with built-in defaults, plus the request URLs and type codes built on them.
 */
package com.evsarel.merchants.util;

public interface HttpRequestInfo {
	// 服务器地址: 系统属性 merchants.server / merchants.payServer 可指向别处
	public static final String IP_ADDRESS = System.getProperty("merchants.server", "http://203.0.113.10");

	public static final String PAY_ADDRESS = System.getProperty("merchants.payServer", "http://203.0.113.1");

	/**
	 * This URL and those below are built from IP_ADDRESS when the interface is initialized, so
	 * setting the property after that has no effect on them.
	 */
	public static final String WEBURL = IP_ADDRESS + "/ws/service";

	public static final String BANKURL = WEBURL + "/v1/base/bank/withDraw/1";// 银行卡

	public static final String UPGRADE_URL = IP_ADDRESS + "/ws/apk/merchant_upgrade.txt";

	public static final String MESSAGE_URL = IP_ADDRESS
			+ "/ws/service/v1/authorization/systemMessage?pageNo=";

	public static final int BUSINESS_REGISTRATION = 1;// 商家注册
	public static final int FORGET_PASSWORD = 4;
	public static final int MERCHANTS_AUDIT_INFORMATION_CHANGES = 5;// 商家审核信息变更
}
