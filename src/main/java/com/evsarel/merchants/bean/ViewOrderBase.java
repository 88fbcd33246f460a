/*
 * Summary of one order as listed: id, code, amount, order time, status, channel and proof-upload
 * flag, with the allowed status and flag values kept as string constants. Status and flag are
 * compared with these constants as strings, for example status.equals(order_status_success).
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ViewOrderBase implements Serializable {
	private static final long serialVersionUID = -219623767492461796L;

	// 订单状态
	public static final String order_wait_payment = "0";// 待支付
	/**
	 * These codes are strings; SearchActivity puts order_status_success straight into its query
	 * URL.
	 */
	public static final String order_status_success = "1";// 已支付
	public static final String order_status_doing = "2";// 支付中
	public static final String order_status_fail = "3";// 支付失败
	public static final String order_status_cancel = "4";// 已取消
	public static final String order_status_delete = "5";// 已删除

	// 凭证标志
	public static final String upload_flag_unnecessary = "0";// 不需要上传凭证
	/**
	 * upload_flag_necessary and upload_flag_exist tell proof still owed apart from proof already
	 * sent.
	 */
	public static final String upload_flag_necessary = "1";// 需要上传凭证
	public static final String upload_flag_exist = "2";// 已上传凭证

	private Long orderId;
	private String orderCode;// 订单号
	/**
	 * Exact decimal amount; null until set.
	 */
	private BigDecimal amount;// 金额
	/**
	 * Kept as the string received; no date parsing happens here.
	 */
	private String regTime;// 下单时间
	private String status;// 订单状态
	private String channelCode;// YB / WX
	private String uploadFlag;// 凭证标志

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getUploadFlag() {
		return uploadFlag;
	}

	public void setUploadFlag(String uploadFlag) {
		this.uploadFlag = uploadFlag;
	}
}
