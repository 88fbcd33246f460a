/*
 * Plain holder for a transaction token and an SMS code, with string codes "1" and "2" marking a
 * web or app source.
 */
package com.evsarel.merchants.bean;

public class PayConfirmJsonObject {
	
	public static final String FROM_TYPE_WEB = "1";
	public static final String  FROM_TYPE_APP = "2";
	
	private String transToken;
	private String smsCode;
	public String getTransToken() {
		return transToken;
	}
	public void setTransToken(String transToken) {
		this.transToken = transToken;
	}
	public String getSmsCode() {
		return smsCode;
	}
	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
}
