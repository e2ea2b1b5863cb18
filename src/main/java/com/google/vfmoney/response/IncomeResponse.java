/*
 * Income reply with one IncomeBean for each period: day, month and total. Each is null when
 * missing from the reply.
 */
package com.google.vfmoney.response;

import com.google.vfmoney.bean.IncomeBean;

/**
 * 今日、本月、总收入
 */
public class IncomeResponse extends BaseResponse {
	private IncomeBean day;
	private IncomeBean month;
	private IncomeBean total;

	public IncomeBean getDay() {
		return day;
	}

	public IncomeBean getMonth() {
		return month;
	}

	public IncomeBean getTotal() {
		return total;
	}
}
