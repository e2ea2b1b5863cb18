/*
 * Reuses the category adapter's row for shops, which works because ShopBean extends SuperTypeBean.
 * It adds a click on the logo that opens the shop's page in HtmlActivity with its title and url.
 */
package com.google.vfmoney.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.vfmoney.R;
import com.google.vfmoney.activity.HtmlActivity;
import com.google.vfmoney.bean.ShopBean;
import com.google.vfmoney.bean.SuperTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城格子：与超级返分类一样显示图标和名称，点击图标打开该商城的页面
 */
public class GridViewAdapter extends SuperTypeAdapter {

	private Context context;
	private List<ShopBean> beans;

	public GridViewAdapter(Context context, List<ShopBean> beans) {
		// The superclass receives a new list typed as SuperTypeBean, while the original list is
		// kept for the click handler. From here on they are two separate lists.
		super(context, new ArrayList<SuperTypeBean>(beans));
		this.context = context;
		this.beans = beans;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// A new listener is attached on every bind and captures the final position, so a recycled
		// view opens the shop it currently shows.
		view.findViewById(R.id.image_shop_logo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HtmlActivity.class);
				intent.putExtra("WEB_TITLE", beans.get(position).getTitle());
				intent.putExtra("WEB_URL", beans.get(position).getUrl());
				context.startActivity(intent);
			}
		});
		return view;
	}
}
