/*
 * Holds a merchant's profile: shop name and level, business category in two levels, business
 * address, the owner's name, ID number and phone, and the settlement account with its bank and
 * branch location. Every field is a string, numbers included, so leading zeros and formatting are
 * kept exactly as received.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;

public class ViewMerchantInfo implements Serializable {
	private static final long serialVersionUID = -3217065205382734159L;

	private String merchantName;// 商铺名称
	private String rateLevel;// 商户等级
	private String firstClass;// 经营类型
	/**
	 * Second level of the business category, under firstClass.
	 */
	private String secondClass;
	private String province;// 经营地址
	/**
	 * city and street complete the address begun by province.
	 */
	private String city;
	private String street;
	private String bsName;// 商户姓名
	/**
	 * Held as a string, so an ID number ending in a letter is kept intact.
	 */
	private String idCard;// 身份证号
	private String bsTelephone;// 联系电话
	private String bankAccount;// 结算卡号
	/**
	 * bankName through subBankName locate the settlement account's branch and are separate from
	 * the business address fields above.
	 */
	private String bankName;
	private String bankProvince;
	private String bankCity;
	private String subBankName;

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getRateLevel() {
		return rateLevel;
	}

	public void setRateLevel(String rateLevel) {
		this.rateLevel = rateLevel;
	}

	public String getFirstClass() {
		return firstClass;
	}

	public void setFirstClass(String firstClass) {
		this.firstClass = firstClass;
	}

	public String getSecondClass() {
		return secondClass;
	}

	public void setSecondClass(String secondClass) {
		this.secondClass = secondClass;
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

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getBsName() {
		return bsName;
	}

	public void setBsName(String bsName) {
		this.bsName = bsName;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getBsTelephone() {
		return bsTelephone;
	}

	public void setBsTelephone(String bsTelephone) {
		this.bsTelephone = bsTelephone;
	}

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

	public String getBankProvince() {
		return bankProvince;
	}

	public void setBankProvince(String bankProvince) {
		this.bankProvince = bankProvince;
	}

	public String getBankCity() {
		return bankCity;
	}

	public void setBankCity(String bankCity) {
		this.bankCity = bankCity;
	}

	public String getSubBankName() {
		return subBankName;
	}

	public void setSubBankName(String subBankName) {
		this.subBankName = subBankName;
	}
}
