/*
 * Shows History records in array order, recycling rows through a Holder kept in the row tag. Each
 * bind formats historyName with TimeUtil.formatHistoryName for the date column and shows
 * meetingTitle. The member count comes from the number of stored numbers, not from a separate
 * field.
 */
package com.privivex.android.umeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privivex.android.umeeting.activity.R;
import com.privivex.android.umeeting.model.History;
import com.privivex.android.util.TimeUtil;

/**
 * History rows in the order given (newest first): date (MM-dd), meeting title and member count.
 */
public class HistoryListAdapter extends BaseAdapter {
	private History[] histories;
	private LayoutInflater inflater;
	
	public HistoryListAdapter(Context context, History[] histories) {
		this.histories = histories;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return histories.length;
	}

	@Override
	public Object getItem(int position) {
		return histories[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder item;
		// A row is inflated only when none is offered for reuse, and its three TextViews are
		// cached in the holder.
		if (convertView == null) {
			item = new Holder();
			convertView = inflater.inflate(R.layout.list_history_item, null);
			item.date = (TextView)convertView.findViewById(R.id.textViewDate);
			item.title = (TextView)convertView.findViewById(R.id.textViewMeetingTitle);
			item.num = (TextView)convertView.findViewById(R.id.textViewNum);
			convertView.setTag(item);
		} else {
			item = (Holder)convertView.getTag();
		}
		History history = histories[position];
		item.date.setText(TimeUtil.formatHistoryName(history.historyName));
		item.title.setText(history.meetingTitle);
		// phoneStr must not be null here. A history with three numbers shows "3人".
		item.num.setText(history.phoneStr.length + "人");
		return convertView;
	}
	
	private class Holder {
		public TextView date;
		public TextView title;
		public TextView num;
	}
}
