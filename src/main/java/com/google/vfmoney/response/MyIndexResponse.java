/*
 * Holds the result of a "my index" request: an int status and a message, a FourthBean under money,
 * a list of FriendIndexBean under lower, and an invitation URL. Each field has a plain getter and
 * setter.
 */
package com.google.vfmoney.response;

import com.google.vfmoney.bean.FourthBean;
import com.google.vfmoney.bean.FriendIndexBean;

import java.util.List;

public class MyIndexResponse {

	private int status = -1;// 当status的值为-1时，说明请求的接口有问题
	private String msg;

	/**
	 * Returns the list that was stored, or null if setLower was never called, so callers must
	 * check for null before iterating.
	 */
	public List<FriendIndexBean> getLower() {
		return lower;
	}

	public void setLower(List<FriendIndexBean> lower) {
		this.lower = lower;
	}

	private FourthBean money;

	private List<FriendIndexBean> lower;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public FourthBean getMoney() {
		return money;
	}

	public void setMoney(FourthBean money) {
		this.money = money;
	}

	private String invitation_url;

	public String getInvitation_url() {
		return invitation_url;
	}

	public void setInvitation_url(String invitation_url) {
		this.invitation_url = invitation_url;
	}

}
