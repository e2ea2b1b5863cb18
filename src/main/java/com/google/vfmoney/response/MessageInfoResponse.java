/*
 * Single-message reply. getMessage is null when the reply carries no message.
 */
package com.google.vfmoney.response;

import com.google.vfmoney.bean.MessageBean;

/**
 * 消息详情
 */
public class MessageInfoResponse extends BaseResponse {
	private MessageBean message;

	public MessageBean getMessage() {
		return message;
	}
}
