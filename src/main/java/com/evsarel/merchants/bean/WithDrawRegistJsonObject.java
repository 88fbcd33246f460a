/*
 * Request bean for a withdrawal: the balance record to draw from, the amount as BigDecimal, a type
 * code and the account password. The explicit no-argument constructor leaves every field null, so
 * reflection-based mappers can create the object and fill it through the setters.
 */
package com.evsarel.merchants.bean;

import java.math.BigDecimal;

public class WithDrawRegistJsonObject {
	private Long accountBalanceId;
	private BigDecimal withDrawAmount;
	private String withDrawType;
	private String accountPwd;
	
	public WithDrawRegistJsonObject() {
	}

	public Long getAccountBalanceId() {
		return accountBalanceId;
	}
	public void setAccountBalanceId(Long accountBalanceId) {
		this.accountBalanceId = accountBalanceId;
	}
	public BigDecimal getWithDrawAmount() {
		return withDrawAmount;
	}
	public void setWithDrawAmount(BigDecimal withDrawAmount) {
		this.withDrawAmount = withDrawAmount;
	}
	public String getWithDrawType() {
		return withDrawType;
	}
	public void setWithDrawType(String withDrawType) {
		this.withDrawType = withDrawType;
	}

	public String getAccountPwd() {
		return accountPwd;
	}

	public void setAccountPwd(String accountPwd) {
		this.accountPwd = accountPwd;
	}
}
