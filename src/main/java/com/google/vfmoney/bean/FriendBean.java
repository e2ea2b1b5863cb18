/*
 * Plain data holder for one friend entry: six private String fields, each read and written only
 * through its own getter and setter, with no checks or conversion.
 */
package com.google.vfmoney.bean;

/**
 * 朋友
 *
 */
public class FriendBean {
	private String id;
	private String weixinname;
	/**
	 * price, ad_num, commission and bonus are kept as text, so any arithmetic on them needs
	 * parsing first; fields never set stay null.
	 */
	private String price;
	private String ad_num;
	private String commission;
	private String bonus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWeixinname() {
		return weixinname;
	}

	public void setWeixinname(String weixinname) {
		this.weixinname = weixinname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAd_num() {
		return ad_num;
	}

	public void setAd_num(String ad_num) {
		this.ad_num = ad_num;
	}

	public String getCommission() {
		return commission;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public String getBonus() {
		return bonus;
	}

	public void setBonus(String bonus) {
		this.bonus = bonus;
	}
}
