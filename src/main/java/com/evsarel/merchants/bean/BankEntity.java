package com.evsarel.merchants.bean;

import java.io.Serializable;

/**
 * Serializable bank entry with public fields. toString prints every field except bankWebsite.
 */
public class BankEntity implements Serializable {
	private static final long serialVersionUID = 7535406529104415462L;
	public String account;
	public int icon;
	public String bankName;
	public String bankCard;
	public String bankWebsite;

	@Override
	public String toString() {
		return "BankEntity [account=" + account + ", icon=" + icon + ", bankName=" + bankName + ", bankCard="
				+ bankCard + "]";
	}

}
