/*
 * Extends PaychannelV2 with a logo path, keeping every other channel field and the serializable
 * contract.
 */
package com.evsarel.merchants.bean;

public class Paychannel extends PaychannelV2 {
	private static final long serialVersionUID = 3052709419262632846L;

	private String logo;// 图标路径 (/ws/images/...)

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
