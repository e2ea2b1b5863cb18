/*
 * Holds the result of a money request: an int status and a message, plus an e-mail field and a set
 * of income and rebate figures, all kept as Strings. Each field has its own getter and setter, and
 * nothing here checks, converts or links the values.
 */
package com.google.vfmoney.response;

public class MoneyResponse {

	private int status = -1;// 当status的值为-1时，说明请求的接口有问题
	private String msg;

	/**
	 * Fields left unset stay null, so callers reading several figures must handle null for each
	 * one separately.
	 */
	private String alipay_email;

	/**
	 * The amounts are text, so any sum or comparison means parsing them first, and a malformed
	 * value only fails at that point.
	 */
	private String income;
	private String mall_rebate;
	private String mall_waitrebate;
	private String taobao_waitrebate;

	private String taobao_rebate;

	/**
	 * Mall, taobao and integral each pair a settled field with a matching *_waitrebate field; the
	 * two are set separately and never compared or added here.
	 */
	private String integral_waitrebate;
	private String rebatemoney;

	private String integral;

	public String getRebatemoney() {
		return rebatemoney;
	}

	public void setRebatemoney(String rebatemoney) {
		this.rebatemoney = rebatemoney;
	}

	public String getMall_waitrebate() {
		return mall_waitrebate;
	}

	public void setMall_waitrebate(String mall_waitrebate) {
		this.mall_waitrebate = mall_waitrebate;
	}

	public String getTaobao_waitrebate() {
		return taobao_waitrebate;
	}

	public void setTaobao_waitrebate(String taobao_waitrebate) {
		this.taobao_waitrebate = taobao_waitrebate;
	}

	public String getIntegral_waitrebate() {
		return integral_waitrebate;
	}

	public void setIntegral_waitrebate(String integral_waitrebate) {
		this.integral_waitrebate = integral_waitrebate;
	}

	public String getAlipay_email() {
		return alipay_email;
	}

	public void setAlipay_email(String alipay_email) {
		this.alipay_email = alipay_email;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getMall_rebate() {
		return mall_rebate;
	}

	public void setMall_rebate(String mall_rebate) {
		this.mall_rebate = mall_rebate;
	}

	public String getTaobao_rebate() {
		return taobao_rebate;
	}

	public void setTaobao_rebate(String taobao_rebate) {
		this.taobao_rebate = taobao_rebate;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	/**
	 * A caller reading this before any setStatus call gets the initial -1.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
