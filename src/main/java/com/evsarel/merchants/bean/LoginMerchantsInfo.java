/*
 * Static session store for the logged-in user: id, login name, real name, login time, auth token,
 * user type, shop and clerk names, push ids, rate level and a WeChat support flag. Setters write
 * process-wide statics that any code can read. OrderAdapter's delete task reads getAuthToken for
 * its DELETE request, so login has to set the token before such calls. Nothing here resets the
 * fields, so they keep their last values until set again.
 */
package com.evsarel.merchants.bean;

public class LoginMerchantsInfo {
	// 取得验证信息
	private static Long userId;
	private static String loginName;
	private static String trueName;
	private static String loginTime;
	private static String authToken;
	private static String userType;
	private static String merchantName;// 商铺名称
	private static String pushUserId; // 推送用户id
	private static String pushChannelId;// 推送设备id
	private static String rateLevel;// 优惠等级
	/**
	 * Stored as a string flag; its values are not checked or interpreted in this class.
	 */
	private static String supportWechat;// 是否支持微信

	private static String clerkName;// 店员名称

	public static String getClerkName() {
		return clerkName;
	}

	public static void setClerkName(String clerkName) {
		LoginMerchantsInfo.clerkName = clerkName;
	}

	public static String getSupportWechat() {
		return supportWechat;
	}

	public static void setSupportWechat(String supportWechat) {
		LoginMerchantsInfo.supportWechat = supportWechat;
	}

	public static String getRateLevel() {
		return rateLevel;
	}

	public static void setRateLevel(String rateLevel) {
		LoginMerchantsInfo.rateLevel = rateLevel;
	}

	public static String getPushUserId() {
		return pushUserId;
	}

	public static void setPushUserId(String pushUserId) {
		LoginMerchantsInfo.pushUserId = pushUserId;
	}

	public static String getPushChannelId() {
		return pushChannelId;
	}

	public static void setPushChannelId(String pushChannelId) {
		LoginMerchantsInfo.pushChannelId = pushChannelId;
	}

	public static String getMerchantName() {
		return merchantName;
	}

	public static void setMerchantName(String merchantName) {
		LoginMerchantsInfo.merchantName = merchantName;
	}

	/**
	 * Returns null until setAuthToken has run, and callers pass whatever is returned straight into
	 * their HTTP calls.
	 */
	public static String getAuthToken() {
		return authToken;
	}

	public static String getLoginName() {
		return loginName;
	}

	public static String getLoginTime() {
		return loginTime;
	}

	public static String getTrueName() {
		return trueName;
	}

	public static Long getUserId() {
		return userId;
	}

	public static String getUserType() {
		return userType;
	}

	public static void setAuthToken(String authToken) {
		LoginMerchantsInfo.authToken = authToken;
	}

	public static void setLoginName(String loginName) {
		LoginMerchantsInfo.loginName = loginName;
	}

	public static void setLoginTime(String loginTime) {
		LoginMerchantsInfo.loginTime = loginTime;
	}

	public static void setTrueName(String trueName) {
		LoginMerchantsInfo.trueName = trueName;
	}

	public static void setUserId(Long userId) {
		LoginMerchantsInfo.userId = userId;
	}

	public static void setUserType(String userType) {
		LoginMerchantsInfo.userType = userType;
	}

}
