/*
 * Request body for paying an order with a transaction token, a card info string and a bind flag.
 * All three are unchecked strings and stay null until they are set.
 */
package com.evsarel.merchants.bean;

public class OrderPayJsonObject {
	
	private String transToken;
	private String cardInfo;
	private String isBind;
	
	public OrderPayJsonObject() {
		
	}
	
	public String getTransToken() {
		return transToken;
	}
	public void setTransToken(String transToken) {
		this.transToken = transToken;
	}
	public String getCardInfo() {
		return cardInfo;
	}
	public void setCardInfo(String cardInfo) {
		this.cardInfo = cardInfo;
	}
	public String getIsBind() {
		return isBind;
	}
	public void setIsBind(String isBind) {
		this.isBind = isBind;
	}

}
