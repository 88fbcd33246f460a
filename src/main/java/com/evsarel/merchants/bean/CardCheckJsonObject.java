/*
 * Carries the fields of a card check request: card number, channel, source type, and the merchant
 * and order it concerns.
 */
package com.evsarel.merchants.bean;

public class CardCheckJsonObject {
	private String cardNo;
	private String channelCode;
	private String fromType;
	/**
	 * merchantId and orderId are boxed Long, so they stay null until set instead of defaulting to
	 * zero.
	 */
	private Long merchantId;
	private String orderTransCode;
	private Long orderId;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getFromType() {
		return fromType;
	}

	public void setFromType(String fromType) {
		this.fromType = fromType;
	}

	public Long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

	public String getOrderTransCode() {
		return orderTransCode;
	}

	public void setOrderTransCode(String orderTransCode) {
		this.orderTransCode = orderTransCode;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}
}
