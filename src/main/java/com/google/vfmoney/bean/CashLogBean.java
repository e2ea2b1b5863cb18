/*
 * Withdrawal record filled from JSON by field name. CashLogListAdapter multiplies create_time by
 * 1000 and compares status with "1".
 */
package com.google.vfmoney.bean;

/**
 * 提现记录：金额、时间（秒）和状态（"1"已到账，其余处理中）
 */
public class CashLogBean {
	private String money;
	private String create_time;
	private String status;

	public String getMoney() {
		return money;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getStatus() {
		return status;
	}
}
