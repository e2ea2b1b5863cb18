/*
 * Shop list reply. When only the version comes back, getList is null, not empty.
 */
package com.google.vfmoney.response;

import com.google.vfmoney.bean.ShopBean;

import java.util.List;

/**
 * 商城列表，version为服务器当前版本，已是最新时不带list
 */
public class ShopResponse extends BaseResponse {
	private String version;
	private List<ShopBean> list;

	public String getVersion() {
		return version;
	}

	public List<ShopBean> getList() {
		return list;
	}
}
