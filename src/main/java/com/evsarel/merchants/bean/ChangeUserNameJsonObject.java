/*
 * Request body for moving an account to a new phone: the old phone with its code, the password,
 * and the new phone with its code. It has only plain getters and setters with no checks, so any
 * field left unset stays null.
 */
package com.evsarel.merchants.bean;

public class ChangeUserNameJsonObject {
	
	private String oldPhone;
	private String oldPhoneCode;
	private String pwd;
	private String newPhone;
	private String newPhoneCode;
	
	public ChangeUserNameJsonObject() {
	}
	
	public String getOldPhone() {
		return oldPhone;
	}
	public void setOldPhone(String oldPhone) {
		this.oldPhone = oldPhone;
	}
	public String getOldPhoneCode() {
		return oldPhoneCode;
	}
	public void setOldPhoneCode(String oldPhoneCode) {
		this.oldPhoneCode = oldPhoneCode;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getNewPhone() {
		return newPhone;
	}
	public void setNewPhone(String newPhone) {
		this.newPhone = newPhone;
	}
	public String getNewPhoneCode() {
		return newPhoneCode;
	}
	public void setNewPhoneCode(String newPhoneCode) {
		this.newPhoneCode = newPhoneCode;
	}
}
