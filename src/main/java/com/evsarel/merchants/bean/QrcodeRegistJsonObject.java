/*
 * Plain holder for an order id and an order transaction code; both fields stay null until their
 * setters are called.
 */
package com.evsarel.merchants.bean;

public class QrcodeRegistJsonObject {
	private Long orderId;
	private String orderTransCode;
	
	public Long getOrderId() {
		return orderId;
	}
	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}
	public String getOrderTransCode() {
		return orderTransCode;
	}
	public void setOrderTransCode(String orderTransCode) {
		this.orderTransCode = orderTransCode;
	}
}
