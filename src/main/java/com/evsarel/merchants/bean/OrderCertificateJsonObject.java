/*
 * Request body pairing an order id with an uploaded image string; both stay null until they are
 * set.
 */
package com.evsarel.merchants.bean;

public class OrderCertificateJsonObject {

	private Long orderId;
	private String uploadImg;

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public String getUploadImg() {
		return uploadImg;
	}

	public void setUploadImg(String uploadImg) {
		this.uploadImg = uploadImg;
	}
	
}
