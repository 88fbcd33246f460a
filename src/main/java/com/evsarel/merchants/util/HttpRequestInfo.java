package com.evsarel.merchants.util;

public interface HttpRequestInfo {
	public static final String WEBURL = "http://203.0.113.10/ws/service";

	public static final String BANKURL = WEBURL + "/v1/base/bank/withDraw/1";// 银行卡

	public static final String UPGRADE_URL = "http://203.0.113.10/ws/apk/merchant_upgrade.txt";

	public static final String IP_ADDRESS = "http://203.0.113.10";

	public static final String MESSAGE_URL = IP_ADDRESS
			+ "/ws/service/v1/authorization/systemMessage?pageNo=";

	public static final int BUSINESS_REGISTRATION = 1;// 商家注册
	public static final int FORGET_PASSWORD = 4;
	public static final int MERCHANTS_AUDIT_INFORMATION_CHANGES = 5;// 商家审核信息变更
}
