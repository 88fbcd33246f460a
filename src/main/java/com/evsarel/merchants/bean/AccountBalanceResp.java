/*
 * Response that adds a list of ViewAccountBalance entries to the BaseResp fields; the list stays
 * null until it is set.
 */
package com.evsarel.merchants.bean;

import java.util.List;

//账户余额
public class AccountBalanceResp extends BaseResp{

	private static final long serialVersionUID = 6520735351455263677L;
	
	private	List<ViewAccountBalance> accountBalance;

	public List<ViewAccountBalance> getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(List<ViewAccountBalance> accountBalance) {
		this.accountBalance = accountBalance;
	}

}
