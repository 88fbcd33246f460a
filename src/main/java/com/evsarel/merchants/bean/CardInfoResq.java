/*
 * Response carrying a list of CardInfo entries; the list stays null until it is set.
 */
package com.evsarel.merchants.bean;

import java.util.ArrayList;

public class CardInfoResq extends BaseResp {

	private static final long serialVersionUID = -420881764189443564L;

	private ArrayList<CardInfo> cardList;

	public ArrayList<CardInfo> getCardList() {
		return cardList;
	}

	public void setCardList(ArrayList<CardInfo> cardList) {
		this.cardList = cardList;
	}

}
