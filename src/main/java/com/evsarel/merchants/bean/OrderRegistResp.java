/*
 * Response for a newly registered order, holding the Order, a web payment address and a
 * wechatShare object on top of the BaseResp fields. Each of them stays null until its setter runs.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;

public class OrderRegistResp extends BaseResp implements Serializable {
	private static final long serialVersionUID = -3741081289441988334L;
	
	private wechatShare wechatShare;
	private Order order;
	public wechatShare getWechatShare() {
		return wechatShare;
	}
	public void setWechatshare(wechatShare wechatShare) {
		this.wechatShare = wechatShare;
	}
	private String wapUrl;
	public Order getOrder() {
		return order;
	}
	public void setOrder(Order order) {
		this.order = order;
	}
	
	public String getWapUrl() {
		return wapUrl;
	}
	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

}
