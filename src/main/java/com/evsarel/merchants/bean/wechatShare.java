/*
 * Holds the link, title and description of a share, serializable so it can be put into an Intent
 * or Bundle; all three start null.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;

public class wechatShare implements Serializable {
	private static final long serialVersionUID = 4163791789629945269L;

	private String url;// 分享链接
	private String title;// 分享标题
	private String description;// 分享描述

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
