/*
 * Order list reply. getList is null when the reply has no list.
 */
package com.google.vfmoney.response;

import com.google.vfmoney.bean.OrderBean;

import java.util.List;

/**
 * 订单列表
 */
public class OrderResponse extends BaseResponse {
	private List<OrderBean> list;

	public List<OrderBean> getList() {
		return list;
	}
}
