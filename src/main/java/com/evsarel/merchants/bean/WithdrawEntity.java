/*
 * Public-field holder for one withdrawal row; withdrawType_T0 is 0 and withdrawType_T1 is 1, the
 * int codes for the two types.
 */
package com.evsarel.merchants.bean;

public class WithdrawEntity {
	public static final int withdrawType_T0 = 0;
	public static final int withdrawType_T1 = 1;
	
	public String time;
	public String statusNmae;
	public String amount;
	public String date;
	public int statusNmaeColor;
	public String relativeUrl;
	public BankEntity entity;
	public int type;
}
