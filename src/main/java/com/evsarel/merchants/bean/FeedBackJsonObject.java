/*
 * Holds one feedback submission: the user's message text and how to reach them.
 */
package com.evsarel.merchants.bean;

public class FeedBackJsonObject {
	private String message;// 意见和建议
	private String contact;// 联系方式

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
}
