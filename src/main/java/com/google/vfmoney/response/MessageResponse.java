/*
 * Message list reply. getList is null when the reply has no list.
 */
package com.google.vfmoney.response;

import com.google.vfmoney.bean.MessageBean;

import java.util.List;

/**
 * 消息列表
 */
public class MessageResponse extends BaseResponse {
	private List<MessageBean> list;

	public List<MessageBean> getList() {
		return list;
	}
}
