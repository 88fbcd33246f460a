/*
 * Full order detail: everything in ViewOrderBase plus product name, remark, transaction code,
 * merchant, fee, the payer's masked card, transaction time, payment method, payer name and proof
 * image path. Because it extends ViewOrderBase it can be used wherever that type is expected, and
 * it declares its own serialVersionUID for its serialized form.
 */
package com.evsarel.merchants.bean;

import java.math.BigDecimal;

public class ViewOrderInfo extends ViewOrderBase {
	private static final long serialVersionUID = 1250981601274807607L;

	private String orderName;// 商品名称
	private String remark;// 备注
	private String orderTransCode;// 交易流水号
	private Long merchantId;
	private String merchantName;// 商户名称
	/**
	 * BigDecimal keeps the fee exact; it is stored apart from amount and nothing here deducts it.
	 */
	private BigDecimal fee;// 手续费
	private String fromAccount;// 付款卡号(已隐藏)
	/**
	 * Time of the transaction itself, held separately from regTime in ViewOrderBase.
	 */
	private String transRegTime;// 交易时间
	private String channelName;// 支付方式
	private String trueName;// 付款人
	/**
	 * Only a path string; loading the image is left to the code that shows it.
	 */
	private String uploadImg;// 凭证图片路径

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOrderTransCode() {
		return orderTransCode;
	}

	public void setOrderTransCode(String orderTransCode) {
		this.orderTransCode = orderTransCode;
	}

	public Long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public BigDecimal getFee() {
		return fee;
	}

	public void setFee(BigDecimal fee) {
		this.fee = fee;
	}

	public String getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}

	public String getTransRegTime() {
		return transRegTime;
	}

	public void setTransRegTime(String transRegTime) {
		this.transRegTime = transRegTime;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getUploadImg() {
		return uploadImg;
	}

	public void setUploadImg(String uploadImg) {
		this.uploadImg = uploadImg;
	}
}
