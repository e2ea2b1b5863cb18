/*
 * Turns a list of income beans into list rows of a title and three amounts. Row position picks the
 * title: 0 is today's income, 1 is this month's income and 2 is total income. Every row shows the
 * bean's Y, E and S values with a yuan suffix. A missing amount shows as zero, so the list always
 * expects beans in that fixed order.
 */
package com.google.vfmoney.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.vfmoney.R;
import com.google.vfmoney.bean.IncomeBean;

import java.util.List;

public class IncomeListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list itself is stored, so getCount and getView read whatever it holds at the
	 * time they are called.
	 */
	private List<IncomeBean> beans;
	
	/**
	 * Leaves context and beans unset; only the two-argument constructor gives getCount and getView
	 * the state they read.
	 */
	public IncomeListAdapter() {
		super();
	}

	public IncomeListAdapter(Context context, List<IncomeBean> beans) {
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
		// The row's position doubles as its id, so ids are stable only while the list order is.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; the layout is inflated only when the list has no row to
		// hand back.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_income, null);
		}
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvOne = (TextView) convertView.findViewById(R.id.tv_one);
		TextView tvTwo = (TextView) convertView.findViewById(R.id.tv_two);
		TextView tvThree = (TextView) convertView.findViewById(R.id.tv_three);
		// Positions past 2 hit the default branch and set nothing, so such a row keeps the
		// recycled row's text or the layout's defaults.
		switch (position) {
		case 0:
			tvTitle.setText("今日收入");
			// Null or empty shows "0元"; a Y of "12.5" shows "12.5元". The same rule holds for E and
			// S and for each of the three cases.
			if (beans.get(position).getY() != null && !"".equals(beans.get(position).getY())) {
				tvOne.setText(beans.get(position).getY()+"元");
			} else {
				tvOne.setText("0元");
			}
			if (beans.get(position).getE() != null && !"".equals(beans.get(position).getE())) {
				tvTwo.setText(beans.get(position).getE()+"元");
			} else {
				tvTwo.setText("0元");
			}
			if (beans.get(position).getS() != null && !"".equals(beans.get(position).getS())) {
				tvThree.setText(beans.get(position).getS()+"元");
			} else {
				tvThree.setText("0元");
			}
			break;
		case 1:
			tvTitle.setText("本月收入");
			if (beans.get(position).getY() != null && !"".equals(beans.get(position).getY())) {
				tvOne.setText(beans.get(position).getY()+"元");
			} else {
				tvOne.setText("0元");
			}
			if (beans.get(position).getE() != null && !"".equals(beans.get(position).getE())) {
				tvTwo.setText(beans.get(position).getE()+"元");
			} else {
				tvTwo.setText("0元");
			}
			if (beans.get(position).getS() != null && !"".equals(beans.get(position).getS())) {
				tvThree.setText(beans.get(position).getS()+"元");
			} else {
				tvThree.setText("0元");
			}
			break;
		case 2:
			tvTitle.setText("总收入");
			if (beans.get(position).getY() != null && !"".equals(beans.get(position).getY())) {
				tvOne.setText(beans.get(position).getY()+"元");
			} else {
				tvOne.setText("0元");
			}
			if (beans.get(position).getE() != null && !"".equals(beans.get(position).getE())) {
				tvTwo.setText(beans.get(position).getE()+"元");
			} else {
				tvTwo.setText("0元");
			}
			if (beans.get(position).getS() != null && !"".equals(beans.get(position).getS())) {
				tvThree.setText(beans.get(position).getS()+"元");
			} else {
				tvThree.setText("0元");
			}
			break;

		default:
			break;
		}
		return convertView;
	}

}
