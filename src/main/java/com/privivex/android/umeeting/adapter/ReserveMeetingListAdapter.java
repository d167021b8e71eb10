/*
 * Lists booked meetings with a type label, a title and a short start time, plus edit and cancel
 * buttons that report to the hosting activity. When a title is empty, getView writes a generated
 * one back into the shared MeetingInfo object, so later readers of the list see it.
 */
package com.privivex.android.umeeting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.privivex.android.umeeting.activity.R;
import com.privivex.android.umeeting.activity.SuperActivity;
import com.privivex.android.umeeting.model.MeetingInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ReserveMeetingListAdapter extends BaseAdapter {
	private SuperActivity activity;
	private ArrayList<MeetingInfo> arrayList;
	private LayoutInflater inflater;

	public ReserveMeetingListAdapter(SuperActivity activity,
			ArrayList<MeetingInfo> list) {
		this.arrayList = list;
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.list_reserve_meeting_item,
					null);
			holder.type = (TextView) convertView
					.findViewById(R.id.textViewType);
			holder.name = (TextView) convertView
					.findViewById(R.id.textViewName);
			holder.time = (TextView) convertView
					.findViewById(R.id.textViewTime);
			holder.edit = (Button) convertView.findViewById(R.id.btnEdit);
			holder.cancel = (Button) convertView.findViewById(R.id.btnCancel);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MeetingInfo content = arrayList.get(position);
		// A callout of 0 gets one label, and any other value gets the other.
		if (content.callout == 0) {
			holder.type.setText("呼入会议");
		} else {
			holder.type.setText("呼出会议");
		}
		if (content.getTitle().length() > 0) {
			holder.name.setText(content.getTitle());
		} else {
			// The generated title is the fixed prefix plus the one-based row number, so position 0
			// gets prefix + "1". Once it is set, the title is non-empty and this branch never runs
			// again for that object.
			content.setTitle("会议" + (position + 1));
			holder.name.setText(content.getTitle());
		}
		
		holder.time.setText(formatTime(content.getMeettime()));
		
		// Tags such as "edit0" or "cancel4" let the activity's single listener tell both the
		// action and the row apart.
		holder.edit.setTag("edit" + position);
		holder.edit.setOnClickListener(activity);
		
		holder.cancel.setTag("cancel" + position);
		holder.cancel.setOnClickListener(activity);
		return convertView;
	}

	private class Holder {
		public TextView type;
		public TextView name;
		public TextView time;
		public Button edit;
		public Button cancel;
	}

	/**
	 * Parses text in year-month-day hours:minutes:seconds form and returns month-day
	 * hours:minutes. A null or unparseable value yields an empty string, which leaves the time
	 * cell blank.
	 */
	private String formatTime(String time) {
		String res = "";
		try {
			SimpleDateFormat sdfSrc = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfDst = new SimpleDateFormat("MM-dd HH:mm");
			res = sdfDst.format(sdfSrc.parse(time));
		} catch (Exception e) {

		}
		return res;
	}
}
