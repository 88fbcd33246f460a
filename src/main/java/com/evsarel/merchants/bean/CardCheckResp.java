/*
 * Response to a card check. It adds to BaseResp a transaction token, the registered phone and two
 * string flags: one for a first payment and one for whether an SMS verification code is sent. The
 * flags are plain strings and their values are not interpreted here.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;

public class CardCheckResp extends BaseResp implements Serializable {
	private static final long serialVersionUID = -5816559866813182936L;
	private String transToken;
	private String isFirstPay;// 是否首次支付
	private String isSendMsg;// 是否发送短信验证码
	private String telephone;// 注册电话

	public String getTransToken() {
		return transToken;
	}

	public void setTransToken(String transToken) {
		this.transToken = transToken;
	}

	public String getIsFirstPay() {
		return isFirstPay;
	}

	public void setIsFirstPay(String isFirstPay) {
		this.isFirstPay = isFirstPay;
	}

	public String getIsSendMsg() {
		return isSendMsg;
	}

	public void setIsSendMsg(String isSendMsg) {
		this.isSendMsg = isSendMsg;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

}
