/*
 * Binds a list of participants, with each row showing a name and a phone number. It sets no click
 * listeners, so its rows carry no tags, and views are recycled through a holder kept in the view
 * tag.
 */
package com.privivex.android.umeeting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privivex.android.umeeting.activity.R;
import com.privivex.android.umeeting.activity.SuperActivity;
import com.privivex.android.umeeting.model.PhoneInfo;

import java.util.ArrayList;

public class ReserveContentListAdapter extends BaseAdapter {
	private SuperActivity activity;
	private ArrayList<PhoneInfo> arrayList;
	private LayoutInflater inflater;

	public ReserveContentListAdapter(SuperActivity activity,
			ArrayList<PhoneInfo> list) {
		this.activity = activity;
		this.arrayList = list;
		inflater = LayoutInflater.from(activity);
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
		PhoneItem item;
		if (convertView == null) {
			item = new PhoneItem();
			convertView = inflater.inflate(R.layout.list_reserve_content_item,
					null);
			item.name = (TextView) convertView.findViewById(R.id.textViewName);
			item.phone = (TextView) convertView
					.findViewById(R.id.textViewPhone);
			convertView.setTag(item);
		} else {
			item = (PhoneItem) convertView.getTag();
		}
		PhoneInfo content = arrayList.get(position);
		// A non-empty name that equals the number is swapped for a fixed label. An empty name with
		// an empty number fails the length check, so the empty name is shown as is.
		if (content.getName().length() > 0 && content.getName().equals(content.getPhone())) {
			item.name.setText("参会人");
		} else {
			item.name.setText(content.getName());
		}
		// The number is shown in every case, so a row showing the label still displays which line
		// it is.
		item.phone.setText(content.getPhone());
		return convertView;
	}

	private class PhoneItem {
		public TextView name;
		public TextView phone;
	}

}
