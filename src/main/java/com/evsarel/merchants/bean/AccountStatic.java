/*
 * Process-wide store for the current merchant's withdrawal account, kept entirely in static
 * fields. Any screen can read what another screen wrote without passing objects around. Every
 * field starts as null and stays null until its setter runs. Nothing here clears the fields, so
 * values remain until they are overwritten or the process ends. Access is not synchronized, so
 * threads get no ordering guarantee between writes and reads.
 */
package com.evsarel.merchants.bean;

public class AccountStatic {
	// 取得账户信息
	private static String accountName;
	private static String accountType;
	private static String bankAccount;
	private static Long accountId;
	private static String city;
	private static String cityCode;
	private static String status;
	private static String bankCode;
	private static String bankName;
	private static String subBankName;
	private static String province;
	private static String provinceCode;
	private static String telephone;
	private static Long merchantId;
	private static String withdrawPwd;

	// 账户类型
	public static final String ACCOUNT_TYPE_PRIVATE = "1";// '对私'1
	public static final String ACCOUNT_TYPE_PUBLIC = "2";// 对公 '2'

	/**
	 * The Long ids are boxed and may be null, so unboxing them before a setter has run throws.
	 */
	public static Long getAccountId() {
		return accountId;
	}
	public static void setAccountId(Long accountId) {
		AccountStatic.accountId = accountId;
	}
	public static String getAccountName() {
		return accountName;
	}
	public static void setAccountName(String accountName) {
		AccountStatic.accountName = accountName;
	}
	public static String getAccountType() {
		return accountType;
	}
	public static void setAccountType(String accountType) {
		AccountStatic.accountType = accountType;
	}
	public static String getBankAccount() {
		return bankAccount;
	}
	public static void setBankAccount(String bankAccount) {
		AccountStatic.bankAccount = bankAccount;
	}
	public static String getCity() {
		return city;
	}
	public static void setCity(String city) {
		AccountStatic.city = city;
	}
	public static String getCityCode() {
		return cityCode;
	}
	public static void setCityCode(String cityCode) {
		AccountStatic.cityCode = cityCode;
	}
	public static String getStatus() {
		return status;
	}
	public static void setStatus(String status) {
		AccountStatic.status = status;
	}
	public static String getBankCode() {
		return bankCode;
	}
	public static void setBankCode(String bankCode) {
		AccountStatic.bankCode = bankCode;
	}
	public static String getBankName() {
		return bankName;
	}
	public static void setBankName(String bankName) {
		AccountStatic.bankName = bankName;
	}
	public static String getSubBankName() {
		return subBankName;
	}
	public static void setSubBankName(String subBankName) {
		AccountStatic.subBankName = subBankName;
	}
	public static String getProvince() {
		return province;
	}
	public static void setProvince(String province) {
		AccountStatic.province = province;
	}
	public static String getProvinceCode() {
		return provinceCode;
	}
	public static void setProvinceCode(String provinceCode) {
		AccountStatic.provinceCode = provinceCode;
	}
	public static String getTelephone() {
		return telephone;
	}
	public static void setTelephone(String telephone) {
		AccountStatic.telephone = telephone;
	}
	public static Long getMerchantId() {
		return merchantId;
	}
	public static void setMerchantId(Long merchantId) {
		AccountStatic.merchantId = merchantId;
	}
	public static String getWithdrawPwd() {
		return withdrawPwd;
	}
	/**
	 * The withdrawal password is kept as a plain string in a static field for as long as the
	 * process lives.
	 */
	public static void setWithdrawPwd(String withdrawPwd) {
		AccountStatic.withdrawPwd = withdrawPwd;
	}

}
