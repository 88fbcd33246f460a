/*
 * Describes one payment channel: code, display name, open status and three free remark strings,
 * serializable so it can be put into an Intent or Bundle.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;

public class PaychannelV2 implements Serializable {
	private static final long serialVersionUID = 1947996788391001863L;

	private String channelCode;// 通道标识 YB / WX
	private String channelName;// 通道名称
	/**
	 * status is a string, so test it with equals against "1", not as a number; null means it was
	 * never set.
	 */
	private String status;// "1" 开通
	private String remark1;
	private String remark2;
	private String remark3;

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark1() {
		return remark1;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public String getRemark2() {
		return remark2;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	public String getRemark3() {
		return remark3;
	}

	public void setRemark3(String remark3) {
		this.remark3 = remark3;
	}
}
