/*
 * Category filled from JSON with read-only id, title and logo. ShopBean extends it with a url.
 */
package com.google.vfmoney.bean;

/**
 * 超级返分类
 */
public class SuperTypeBean {
	private String id;
	private String title;
	private String logo;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}
}
