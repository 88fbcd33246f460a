/*
 * Serializable pair of a card number and its bank name, so it can be put into an Intent or Bundle.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;

public class CardInfo implements Serializable {
	private static final long serialVersionUID = -3678992344911870181L;

	private String cardNo;// 卡号
	private String bankName;// 银行名称

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
