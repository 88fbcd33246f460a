/*
 * Summary for one order status: the total amount and the number of orders, both null until set.
 */
package com.evsarel.merchants.bean;

import java.math.BigDecimal;

public class OrderHistoryHead {
	private BigDecimal totalAmount;// 该状态订单总金额
	private Long totalNum;// 该状态订单总笔数

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public Long getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(Long totalNum) {
		this.totalNum = totalNum;
	}

	/**
	 * Prints both fields, showing null for any that was never set.
	 */
	@Override
	public String toString() {
		return "OrderHistoryHead [totalAmount=" + totalAmount + ", totalNum=" + totalNum + "]";
	}
}
