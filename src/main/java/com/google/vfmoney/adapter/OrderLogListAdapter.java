/*
 * Binds order beans to rows that show a source label with the trade id, the price, the rebate, the
 * order date and the rebate date. One flag, fixed at construction, picks the source label and
 * which price fields are read. Rows alternate between two background colors by position.
 */
package com.google.vfmoney.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.vfmoney.R;
import com.google.vfmoney.bean.OrderBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderLogListAdapter extends BaseAdapter {

	private Context context;
	private List<OrderBean> beans;
	/**
	 * When true, every row shows a fixed store label with total_pay and total_rebate; when false,
	 * it shows the bean's own title with pay and rebate.
	 */
	private boolean isTB = true;

	public OrderLogListAdapter() {
		super();
	}

	public OrderLogListAdapter(Context context, List<OrderBean> beans,
			boolean isTB) {
		super();
		this.context = context;
		this.beans = beans;
		this.isTB = isTB;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_orderlog, null);
		}
		OrderBean bean = beans.get(position);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		// The label is drawn gray in brackets and the trade id black, through two font spans
		// parsed by Html.fromHtml.
		if (isTB) {
			tvTitle.setText(Html.fromHtml("<font color = #808080>"
					+ "【淘宝网】"
					+ "</font><font color=#000000>"
					+ bean.getTrade_id()
					+ "</font>"));
		} else {
			tvTitle.setText(Html.fromHtml("<font color = #808080>"
					+ "【" + bean.getTitle() + "】"
					+ "</font><font color=#000000>"
					+ bean.getTrade_id()
					+ "</font>"));
		}
		
		if (isTB) {
			TextView tvTotalPay = (TextView) convertView.findViewById(R.id.tv_total_pay);
			tvTotalPay.setText("订单总价：¥"+bean.getTotal_pay());
			TextView tvTotalRebate = (TextView) convertView.findViewById(R.id.tv_total_rebate);
			tvTotalRebate.setText("返现金额：¥"+bean.getTotal_rebate());
		} else {
			TextView tvTotalPay = (TextView) convertView.findViewById(R.id.tv_total_pay);
			tvTotalPay.setText("订单总价：¥"+bean.getPay());
			TextView tvTotalRebate = (TextView) convertView.findViewById(R.id.tv_total_rebate);
			tvTotalRebate.setText("返现金额：¥"+bean.getRebate());
		}
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Times are strings of seconds since the epoch, so each is parsed and scaled by 1000 to
		// milliseconds.
		String cTime = format.format(new Date(Long.parseLong(bean.getCreate_time()) * 1000));
		TextView tvCreateTime = (TextView) convertView.findViewById(R.id.tv_create_time);
		tvCreateTime.setText("下单时间："+cTime);
		String pTime;
		// A pay_time of "0" means there is no pay time yet, so the rebate date shown is the order
		// date plus two calendar months. Calendar.add clamps the day, so an order placed on the
		// 31st lands on the last day of a target month that has fewer days.
		if (bean.getPay_time().equals("0")) {
	        Date d = new Date(Long.parseLong(bean.getCreate_time()) * 1000);   
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTime(d);
	        calendar.add(Calendar.MONTH, 2);
	        d = calendar.getTime();
			pTime = format.format(d);
		} else {
			pTime = format.format(new Date(Long.parseLong(bean.getPay_time()) * 1000));
		}
		
		TextView tvPayTime = (TextView) convertView.findViewById(R.id.tv_pay_time);
		tvPayTime.setText("返利时间："+pTime);
		
		LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
		// Even positions get list_bg_one and odd ones list_bg_two; the resource is set on every
		// bind so that recycled rows don't keep the wrong color.
		if (position % 2 == 0) {
			itemLayout.setBackgroundResource(R.color.list_bg_one);
		} else {
			itemLayout.setBackgroundResource(R.color.list_bg_two);
		}
		return convertView;
	}

}
