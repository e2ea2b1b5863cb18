/*
 * Adds only the page url; id, title and logo come from SuperTypeBean.
 */
package com.google.vfmoney.bean;

/**
 * 商城：名称和图标同超级返分类，另有商城页面地址
 */
public class ShopBean extends SuperTypeBean {
	private String url;

	public String getUrl() {
		return url;
	}
}
