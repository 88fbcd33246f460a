/*
 * Holds the result code and message common to server replies; subclasses such as PaychannelResp
 * add their own payload fields on top.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;

/**
 * 服务器应答的公共部分: result 与 message.
 */
public class BaseResp implements Serializable {
	private static final long serialVersionUID = 3789922238199039134L;

	private String result;// "00" 成功, "98" 登录过期, "99" 未知错误
	private String message;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
