/*
 * Carries a page title and address as a Serializable value; the fixed serialVersionUID keeps its
 * stream identity from being derived from its members.
 */
package com.velrerel.suns.doctor.bean;

import java.io.Serializable;

/**
 * 网页的标题和地址, 交给 WebViewActivity ("advertInfo")
 */
public class BannerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
