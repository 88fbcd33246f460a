/*
 * Response for one order, holding the ViewOrderInfo, a payment web address and a wechatShare
 * object on top of the BaseResp fields. Each of them is null unless it is set.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;

public class OrderInfoResp extends BaseResp implements Serializable {
	private static final long serialVersionUID = -202340248535975980L;
	
	private wechatShare wechatShare;
	public wechatShare getWechatShare() {
		return wechatShare;
	}
	public void setWechatShare(wechatShare wechatShare) {
		this.wechatShare = wechatShare;
	}
	private ViewOrderInfo orderInfo;
	
	private String wapUrl;//支付网址

	public ViewOrderInfo getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(ViewOrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}
	
	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}
}
