/*
 * One withdrawal record: ids, amount and fee, status, request time, settlement type, failure note,
 * and the channel, bank and account it pays into. Status and type are coded strings explained on
 * their fields, amounts are exact BigDecimal values, and every field stays null until set.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ViewWithDraw implements Serializable {
	private static final long serialVersionUID = 181398258866637735L;

	/**
	 * id is a numeric Long while orderId is a String, so the two are not interchangeable.
	 */
	private Long id;
	private String orderId;// 提现单号
	private BigDecimal withdrawAmount;// 提现金额
	/**
	 * Fee is kept apart from withdrawAmount; nothing here subtracts one from the other.
	 */
	private BigDecimal withdrawFee;// 手续费
	private String status;// "0" 处理中, "1" 成功, "2" 失败, "3" 结算中
	private String creTime;// 申请时间
	/**
	 * Test withdrawType with equals against "0" or "1"; it is not a number.
	 */
	private String withdrawType;// "0" T+0, "1" T+1
	private String memo;// 失败原因
	private String channelName;
	private String bankName;
	/**
	 * bankName, branchBankName, accountName and accountNumber together describe the receiving
	 * account.
	 */
	private String branchBankName;
	private String accountName;
	private String accountNumber;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public BigDecimal getWithdrawAmount() {
		return withdrawAmount;
	}

	public void setWithdrawAmount(BigDecimal withdrawAmount) {
		this.withdrawAmount = withdrawAmount;
	}

	public BigDecimal getWithdrawFee() {
		return withdrawFee;
	}

	public void setWithdrawFee(BigDecimal withdrawFee) {
		this.withdrawFee = withdrawFee;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreTime() {
		return creTime;
	}

	public void setCreTime(String creTime) {
		this.creTime = creTime;
	}

	public String getWithdrawType() {
		return withdrawType;
	}

	public void setWithdrawType(String withdrawType) {
		this.withdrawType = withdrawType;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBranchBankName() {
		return branchBankName;
	}

	public void setBranchBankName(String branchBankName) {
		this.branchBankName = branchBankName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}
}
