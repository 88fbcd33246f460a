/*
 * Serializable notification record of title, date and content, all strings; the date is kept as
 * text and never parsed. The no-argument constructor leaves every field null.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;

public class NotificationMessageEntity implements Serializable {
	private static final long serialVersionUID = -7701940142856000879L;
	
	public String title;
	public String date;
	public String content;

	public NotificationMessageEntity(String title, String date, String content) {
		this.title = title;
		this.date = date;
		this.content = content;
	}

	public NotificationMessageEntity() {
	}

	@Override
	public String toString() {
		return "NotificationMessageEntity [title=" + title + ", date=" + date + ", content=" + content + "]";
	}

}
