/*
 * Shows a fixed array of phone numbers, one per recycled row. getCount is the array length,
 * getItem returns the number itself and the id is the position. The row's TextView is looked up
 * once, kept in a Holder in the row tag, and only its text changes on each bind.
 */
package com.privivex.android.umeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privivex.android.umeeting.activity.R;

/**
 * One row per member number of a history meeting.
 */
public class HistoryContentPopupListAdapter extends BaseAdapter {
	private String[] phoneStr;
	private LayoutInflater inflater;
	
	public HistoryContentPopupListAdapter(Context context, String[] phoneStr) {
		this.phoneStr = phoneStr;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return phoneStr.length;
	}

	@Override
	public Object getItem(int position) {
		return phoneStr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder item;
		if (convertView == null) {
			item = new Holder();
			convertView = inflater.inflate(R.layout.list_history_content_popup_item, null);
			item.phone = (TextView)convertView.findViewById(R.id.textViewPhone);
			convertView.setTag(item);
		} else {
			item = (Holder)convertView.getTag();
		}
		item.phone.setText(phoneStr[position]);
		return convertView;
	}
	
	private class Holder {
		public TextView phone;
	}
}
