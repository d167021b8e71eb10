/*
 * Shows a list of control labels whose text views all report clicks to the hosting activity. Each
 * row view is reused through a holder stored in its tag.
 */
package com.privivex.android.umeeting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privivex.android.umeeting.activity.R;
import com.privivex.android.umeeting.activity.SuperActivity;

public class PopupControlListAdapter extends BaseAdapter {
	private String[] array;
	private LayoutInflater inflater;
	private SuperActivity activity;
	
	public PopupControlListAdapter(SuperActivity act, String[] array) {
		this.array = array;
		this.inflater = LayoutInflater.from(act);
		this.activity = act;
	}
	
	@Override
	public int getCount() {
		return array.length;
	}

	@Override
	public Object getItem(int position) {
		return array[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder item;
		if (null == convertView) {
			item = new Holder();
			convertView = inflater.inflate(R.layout.list_popup_control_iten, null);
			item.name = (TextView)convertView.findViewById(R.id.textViewName);
			convertView.setTag(item);
		} else {
			item = (Holder)convertView.getTag();
		}
		item.name.setText(array[position]);
		// The tag is "control" plus the index, for example "control2" for the third label, so the
		// single listener can tell which entry was tapped. The tag is reset on every bind because
		// views are recycled.
		item.name.setTag("control" + position);
		item.name.setOnClickListener(activity);
		return convertView;
	}
	
	private class Holder {
		public TextView name;
	}
}
