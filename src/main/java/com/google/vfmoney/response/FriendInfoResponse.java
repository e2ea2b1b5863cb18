/*
 * Friend list reply for FriendListAdapter. The list is null when the reply carries none.
 */
package com.google.vfmoney.response;

import com.google.vfmoney.bean.FriendInfoBean;

import java.util.List;

/**
 * 好友列表
 */
public class FriendInfoResponse extends BaseResponse {
	private List<FriendInfoBean> list;

	public List<FriendInfoBean> getList() {
		return list;
	}
}
