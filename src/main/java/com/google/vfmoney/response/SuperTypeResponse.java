/*
 * Category list reply. When only the version is in the reply, getList returns null rather than an
 * empty list.
 */
package com.google.vfmoney.response;

import com.google.vfmoney.bean.SuperTypeBean;

import java.util.List;

/**
 * 超级返分类列表，version为服务器当前版本，已是最新时不带list
 */
public class SuperTypeResponse extends BaseResponse {
	private String version;
	private List<SuperTypeBean> list;

	public String getVersion() {
		return version;
	}

	public List<SuperTypeBean> getList() {
		return list;
	}
}
