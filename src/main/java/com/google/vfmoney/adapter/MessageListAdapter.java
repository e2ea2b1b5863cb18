/*
 * Binds message beans to rows that show a title, a body, a date and an unread marker. Each call to
 * getView reads the bean at that position, sets the text fields and hides or shows the marker from
 * its read status.
 */
package com.google.vfmoney.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.vfmoney.R;
import com.google.vfmoney.bean.MessageBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

	private Context context;
	private List<MessageBean> messages;
	
	public MessageListAdapter() {
		super();
	}

	public MessageListAdapter(Context context, List<MessageBean> messages) {
		super();
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_message, null);
		}
		TextView messageTitle = (TextView) convertView.findViewById(R.id.message_title);
		messageTitle.setText(messages.get(position).getTitle());
		// Only the exact string "1" counts as read and hides the red dot; any other status shows
		// it.
		if (messages.get(position).getRead_status().equals("1")) {
			convertView.findViewById(R.id.img_is_red).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.img_is_red).setVisibility(View.VISIBLE);
		}
		TextView messageContent = (TextView) convertView.findViewById(R.id.message_content);
		messageContent.setText(messages.get(position).getContent());
		TextView messageTime = (TextView) convertView.findViewById(R.id.message_time);
		// create_time is taken as seconds since the epoch, so it is multiplied by 1000 for Date's
		// milliseconds. For example, "86400" becomes 86400000 ms, one day after the epoch,
		// formatted in the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String startTime = format.format(new Date(Long.valueOf(messages.get(position).getCreate_time()) * 1000));  
		messageTime.setText(startTime);
		return convertView;
	}

}
