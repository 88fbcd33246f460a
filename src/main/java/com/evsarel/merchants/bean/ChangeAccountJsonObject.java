/*
 * Collects new settlement account details: card number, bank, province and city of the branch, the
 * branch itself and the withdrawal password, all plain strings set one by one.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;

public class ChangeAccountJsonObject implements Serializable {
	/**
	 * Objects serialized under one value of this serialVersionUID fail to deserialize if it is
	 * changed.
	 */
	private static final long serialVersionUID = 3578977294615488L;

	private String bankAccount;// 银行卡号
	private String bankName;// 银行名称
	private String province;// 开户省份
	private String city;// 开户城市
	private String subBankName;// 开户网点
	private String withdrawPwd;// 提现密码(已加密)

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSubBankName() {
		return subBankName;
	}

	public void setSubBankName(String subBankName) {
		this.subBankName = subBankName;
	}

	public String getWithdrawPwd() {
		return withdrawPwd;
	}

	public void setWithdrawPwd(String withdrawPwd) {
		this.withdrawPwd = withdrawPwd;
	}
}
