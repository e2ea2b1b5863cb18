/*
 * Shows one item_friend row per friend, with the phone and three amounts. Each amount is prefixed
 * with the yuan sign and shown exactly as the server sent it, so "1.5" shows as ¥1.5.
 */
package com.google.vfmoney.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.vfmoney.R;
import com.google.vfmoney.bean.FriendInfoBean;

import java.util.List;

/**
 * 好友列表：手机号、我从其获得的返利、邀请奖励和总返利
 */
public class FriendListAdapter extends BaseAdapter {

	private Context context;
	private List<FriendInfoBean> beans;

	public FriendListAdapter(Context context, List<FriendInfoBean> beans) {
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
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_friend, null);
		}
		// All four text views are set on every bind, so a reused row never shows the previous
		// friend's values.
		FriendInfoBean bean = beans.get(position);
		((TextView) convertView.findViewById(R.id.tv_phone)).setText(bean.getPhone());
		((TextView) convertView.findViewById(R.id.tv_my_rebate)).setText("¥" + bean.getMy_rebate());
		((TextView) convertView.findViewById(R.id.tv_invitation_bonus)).setText("¥"
				+ bean.getInvitation_bonus());
		((TextView) convertView.findViewById(R.id.tv_total_rebate)).setText("¥"
				+ bean.getTotal_rebate());
		return convertView;
	}

}
