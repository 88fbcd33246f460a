/*
 * One system notice: id, title, publish time, HTML body and an urgency flag, serializable for
 * passing in an Intent.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;

public class SystemMessage implements Serializable {
	private static final long serialVersionUID = 1098203543523754683L;

	private Long msgId;
	private String title;// 标题
	/**
	 * Kept as the string received; nothing here parses it as a date.
	 */
	private String regTime;// 发布时间
	/**
	 * The body is markup, so showing it as plain text would display the tags.
	 */
	private String content;// 内容(HTML)
	private String urgent;// "1" 紧急

	public Long getMsgId() {
		return msgId;
	}

	public void setMsgId(Long msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRegTime() {
		return regTime;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrgent() {
		return urgent;
	}

	public void setUrgent(String urgent) {
		this.urgent = urgent;
	}
}
