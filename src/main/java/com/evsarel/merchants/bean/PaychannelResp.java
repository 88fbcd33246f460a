/*
 * Server reply listing payment channels: inherits result and message from BaseResp and adds two
 * remark strings and the channel list.
 */
package com.evsarel.merchants.bean;

import java.util.List;

public class PaychannelResp extends BaseResp {
	private static final long serialVersionUID = 759223464397574841L;

	private String remark1;
	private String remark2;
	/**
	 * Stays null unless set, so check it before iterating.
	 */
	private List<Paychannel> paychannelList;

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

	public List<Paychannel> getPaychannelList() {
		return paychannelList;
	}

	public void setPaychannelList(List<Paychannel> paychannelList) {
		this.paychannelList = paychannelList;
	}
}
