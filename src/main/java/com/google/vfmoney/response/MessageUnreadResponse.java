/*
 * Unread count, kept as the string the server sends.
 */
package com.google.vfmoney.response;

/**
 * 未读消息数量
 */
public class MessageUnreadResponse extends BaseResponse {
	private String count;

	public String getCount() {
		return count;
	}
}
