/*
 * Serializable order record with its ids, order and transaction codes, product name, amount,
 * remark and owning merchant; every field starts null and is filled through the setters.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class Order implements Serializable {
	private static final long serialVersionUID = 162880397484763556L;

	/**
	 * Boxed Long ids stay null until set, where a primitive would read as zero.
	 */
	private Long orderId;
	private String orderCode;// 订单号
	private String orderTransCode;// 交易流水号
	private String orderName;// 商品名称
	/**
	 * BigDecimal keeps the amount exact, so a value such as 0.10 carries no binary rounding error.
	 */
	private BigDecimal amount;// 金额
	private String remark;// 备注
	private Long merchantId;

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

	public String getOrderTransCode() {
		return orderTransCode;
	}

	public void setOrderTransCode(String orderTransCode) {
		this.orderTransCode = orderTransCode;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Long getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(Long merchantId) {
		this.merchantId = merchantId;
	}
}
