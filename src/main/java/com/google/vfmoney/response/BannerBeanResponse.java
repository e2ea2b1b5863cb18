/*
 * Banner list reply. When the server sends only the version, getList returns null rather than an
 * empty list.
 */
package com.google.vfmoney.response;

import com.google.vfmoney.bean.BannerBean;

import java.util.List;

/**
 * 广告列表，version为服务器当前版本，已是最新时不带list
 */
public class BannerBeanResponse extends BaseResponse {
	private String version;
	private List<BannerBean> list;

	public String getVersion() {
		return version;
	}

	public List<BannerBean> getList() {
		return list;
	}
}
