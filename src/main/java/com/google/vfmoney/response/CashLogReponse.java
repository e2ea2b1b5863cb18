/*
 * Withdrawal record list. getList returns null when the reply has no list field.
 */
package com.google.vfmoney.response;

import com.google.vfmoney.bean.CashLogBean;

import java.util.List;

/**
 * 提现记录列表
 */
public class CashLogReponse extends BaseResponse {
	private List<CashLogBean> list;

	public List<CashLogBean> getList() {
		return list;
	}
}
