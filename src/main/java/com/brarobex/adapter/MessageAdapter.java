/*
 * Lists MessageInfo rows showing time, title and content, taken from an internal list that
 * setMessages refills by copying the given items.
 */
package com.brarobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarobex.R;
import com.brarobex.data.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter and never replaced; only cleared and refilled, so outside code cannot
	 * change it behind the adapter's back.
	 */
	private List<MessageInfo> messages = new ArrayList<MessageInfo>();
	private Context context;

	public MessageAdapter(Context context) {
		this.context = context;
	}

	public void setMessages(ArrayList<MessageInfo> messages) {
		// Clearing before copying means a null argument leaves no rows, and the caller's list can
		// change afterward without touching the adapter.
		this.messages.clear();
		if (messages != null)
			this.messages.addAll(messages);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list throw from the list itself; the widget only asks for
		// positions below getCount.
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row's views are looked up once and kept in a ViewHolder in its tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			// Inflated with a null parent, so the parent's layout params are not applied to the
			// row.
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
			viewHolder = new ViewHolder();
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MessageInfo messageInfo = messages.get(position);
		// A null entry is skipped, and its row keeps whatever text its recycled view last held.
		if (messageInfo != null) {
			viewHolder.timeText.setText(messageInfo.getTime());
			viewHolder.titleText.setText(messageInfo.getTitle());
			viewHolder.contentText.setText(messageInfo.getContent());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView timeText;
		TextView titleText;
		TextView contentText;
	}
}
