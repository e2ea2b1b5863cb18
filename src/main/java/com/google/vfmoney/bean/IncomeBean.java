/*
 * Amounts are kept as the strings the server sends. IncomeResponse holds one of these per period.
 */
package com.google.vfmoney.bean;

/**
 * 好友收入：y一度、e二度、s三度好友带来的金额
 */
public class IncomeBean {
	private String y;
	private String e;
	private String s;

	public String getY() {
		return y;
	}

	public String getE() {
		return e;
	}

	public String getS() {
		return s;
	}
}
