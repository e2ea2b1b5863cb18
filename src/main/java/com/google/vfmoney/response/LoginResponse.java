/*
 * Adds the token and member id that LoginActivity stores after a status of 0.
 */
package com.google.vfmoney.response;

/**
 * 登录、注册、设置密码的返回
 */
public class LoginResponse extends BaseResponse {
	private String token;
	private String member_id;

	public String getToken() {
		return token;
	}

	public String getMember_id() {
		return member_id;
	}
}
