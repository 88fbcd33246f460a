/*
 * One menu entry: an icon drawable id, a destination class, a background resource id and a label.
 * All fields are public and set through the full constructor or directly.
 */
package com.evsarel.merchants.bean;

public class MerchantMenu {
	public int drawable;
	public Class<?> destinationClass;
	public int menuBg;
	public String menuName;
	
	public MerchantMenu(){}
	
	public MerchantMenu(int drawable, Class<?> destinationClass, int menuBg,
			String menuName) {
		this.drawable = drawable;
		this.destinationClass = destinationClass;
		this.menuBg = menuBg;
		this.menuName = menuName;
	}
	
	

}
