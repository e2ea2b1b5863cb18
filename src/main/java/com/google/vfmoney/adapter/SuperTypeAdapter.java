/*
 * Shows category beans as rows of a logo and a title, and opens a goods list page when a logo is
 * tapped. A view holder set as the row's tag keeps the two child views, so lookups happen only
 * when a row is first inflated. A click starts GoodsListActivity with a page title and a URL built
 * from the bean's id.
 */
package com.google.vfmoney.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.vfmoney.R;
import com.google.vfmoney.activity.GoodsListActivity;
import com.google.vfmoney.bean.SuperTypeBean;
import com.google.vfmoney.tools.VFMoneyTools;

import java.util.List;

public class SuperTypeAdapter extends BaseAdapter {

	private Context context;
	private List<SuperTypeBean> beans;

	public SuperTypeAdapter() {
		super();
	}

	public SuperTypeAdapter(Context context, List<SuperTypeBean> beans) {
		super();
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder v;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_super, null);
			v = new ViewHolder();
			v.image = (ImageView) convertView.findViewById(R.id.image_shop_logo);
			v.textView = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(v);
		} else {
			// A recycled row always carries the holder set when it was inflated, so the cast is
			// sound for rows made by this method.
			v = (ViewHolder) convertView.getTag();
		}
		v.textView.setText(beans.get(position).getTitle());
		ImageView image = v.image;
		VFMoneyTools.setImageView(beans.get(position).getLogo(), image, 0, 0);
		
		// The listener is replaced on every bind, so a recycled row opens the item now at this
		// position. position is final so that the anonymous class can capture it.
		v.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsListActivity.class);
				
				intent.putExtra("WEB_TITLE", "超级返");
				// The category id is appended as the type query parameter; an id of "7" yields
				// "...commodity_back.html?type=7".
				intent.putExtra("WEB_URL", "http://app.backend.example/Wap/AppHtml/commodity_back.html" + "?" + "type" + "=" + beans.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * The holder is static so that it keeps no reference to the adapter, only to the row's two
	 * views.
	 */
	static class ViewHolder {
		public ImageView image;
		public TextView textView;
	}

}
