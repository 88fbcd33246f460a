/*
 * Fields for registering a new order: amount, remark, product name and order type, each set
 * separately.
 */
package com.evsarel.merchants.bean;

import java.math.BigDecimal;

public class OrderRegistJsonObject {
	/**
	 * BigDecimal keeps the entered amount exact; null means no amount was set.
	 */
	private BigDecimal amount;
	private String remark;
	private String orderName;
	private String orderType;// v2: "WX" 微信, "QT" 其他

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

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
