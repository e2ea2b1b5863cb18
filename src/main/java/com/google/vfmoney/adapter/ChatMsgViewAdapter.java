/*
 * Binds feedback messages to item_chat_msg rows. isuseroradmin decides whether a row is labelled
 * as the user's or as support's, and which side its text sits on. Every field is set again on each
 * bind because rows reuse recycled views.
 */
package com.google.vfmoney.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.view.Gravity;
import android.widget.TextView;

import com.google.vfmoney.R;
import com.google.vfmoney.bean.FeedBackBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 反馈对话：用户的提问（isuseroradmin为"1"）靠右，客服的回复靠左，各带时间
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private Context context;
	private List<FeedBackBean> beans;

	public ChatMsgViewAdapter(Context context, List<FeedBackBean> beans) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_chat_msg, null);
		}
		FeedBackBean bean = beans.get(position);
		// Any value other than "1", including null, is treated as a reply from support.
		boolean isUser = "1".equals(bean.getIsuseroradmin());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		TextView tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
		// Seconds are multiplied by 1000 to give the milliseconds Date expects, and the time is
		// shown to the minute.
		tvSendTime.setText(format.format(new Date(Long.parseLong(bean.getCreate_time()) * 1000)));
		TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
		tvContent.setText((isUser ? "我：" : "客服：") + bean.getContent());
		// Gravity is set on every bind because a recycled view may still carry the other side's
		// alignment.
		tvContent.setGravity(isUser ? Gravity.RIGHT : Gravity.LEFT);
		return convertView;
	}

}
