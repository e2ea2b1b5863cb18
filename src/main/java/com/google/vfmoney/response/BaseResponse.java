/*
 * Common status and message. status keeps its -1 default when a reply has no status field or
 * cannot be parsed.
 */
package com.google.vfmoney.response;

/**
 * 接口返回的公共部分。Status follows the same -1 rule as MoneyResponse.
 */
public class BaseResponse {

	private int status = -1;// 当status的值为-1时，说明请求的接口有问题
	private String msg;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
