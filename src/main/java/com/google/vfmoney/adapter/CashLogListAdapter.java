/*
 * Turns a list of withdrawal records into list rows, one item_cash_log view per record, and reuses
 * the recycled view when the list passes one. The adapter keeps the caller's list itself, so
 * changes to it appear once the list is redrawn.
 */
package com.google.vfmoney.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.vfmoney.R;
import com.google.vfmoney.bean.CashLogBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 提现记录：每行一笔提现的金额、时间和状态
 */
public class CashLogListAdapter extends BaseAdapter {

	private Context context;
	private List<CashLogBean> beans;

	public CashLogListAdapter(Context context, List<CashLogBean> beans) {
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
		// The position doubles as the id, so an id follows the row's place and not the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_cash_log, null);
		}
		CashLogBean bean = beans.get(position);
		TextView tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
		tvMoney.setText("¥" + bean.getMoney());
		// create_time is in seconds and Date takes milliseconds, so a value of 1500000000 becomes
		// 1500000000000 before it is formatted as a day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		TextView tvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);
		tvCreateTime.setText(format.format(new Date(Long.parseLong(bean.getCreate_time()) * 1000)));
		TextView tvState = (TextView) convertView.findViewById(R.id.tv_state);
		// Only the exact string "1" shows as received. Null or any other value shows as
		// processing.
		tvState.setText("1".equals(bean.getStatus()) ? "已到账" : "处理中");
		// The background is set on every bind, so a recycled view never keeps the colour of its
		// previous position.
		convertView.setBackgroundResource(position % 2 == 0 ? R.color.list_bg_one : R.color.list_bg_two);
		return convertView;
	}

}
