/*
 * Order row filled from JSON. All values stay strings, so sums and comparisons are left to the
 * caller. Fields absent from a given order list stay null.
 */
package com.google.vfmoney.bean;

/**
 * 订单：淘宝订单用total_pay/total_rebate，商城订单用title/pay/rebate；时间为秒，pay_time为"0"时尚未返利
 */
public class OrderBean {
	private String trade_id;
	private String title;
	private String total_pay;
	private String total_rebate;
	private String pay;
	private String rebate;
	private String create_time;
	private String pay_time;

	public String getTrade_id() {
		return trade_id;
	}

	public String getTitle() {
		return title;
	}

	public String getTotal_pay() {
		return total_pay;
	}

	public String getTotal_rebate() {
		return total_rebate;
	}

	public String getPay() {
		return pay;
	}

	public String getRebate() {
		return rebate;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getPay_time() {
		return pay_time;
	}
}
