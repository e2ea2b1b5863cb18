/*
 * Feedback list reply. getList returns null when the reply has no list field.
 */
package com.google.vfmoney.response;

import com.google.vfmoney.bean.FeedBackBean;

import java.util.List;

/**
 * 反馈记录列表
 */
public class FeedBackResponse extends BaseResponse {
	private List<FeedBackBean> list;

	public List<FeedBackBean> getList() {
		return list;
	}
}
