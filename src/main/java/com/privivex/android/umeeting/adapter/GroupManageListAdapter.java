/*
 * Binds a list of groups to recycled rows. Each row keeps its views in a Holder stored in the
 * row's tag. The list is held by reference and not copied, so changes the activity makes to it
 * show after notifyDataSetChanged.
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
import com.privivex.android.umeeting.model.AddressBookGroup;

import java.util.ArrayList;

/**
 * Group rows: a tap on the row renames it (onItemClick), the delete button carries its position
 * as the tag and is handled by the activity's onClick.
 */
public class GroupManageListAdapter extends BaseAdapter {
	private ArrayList<AddressBookGroup> list;
	private LayoutInflater inflater;
	private SuperActivity activity;
	
	public GroupManageListAdapter(SuperActivity act, ArrayList<AddressBookGroup> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(act);
		this.activity = act;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to reuse. The row is inflated and its views are
		// looked up once, and later binds only read the tag.
		Holder item;
		if (convertView == null) {
			item = new Holder();
			convertView = inflater.inflate(R.layout.list_group_manage_item, null);
			item.name = (TextView)convertView.findViewById(R.id.textViewName);
			item.delete = (Button)convertView.findViewById(R.id.buttonDel);
			convertView.setTag(item);
		} else {
			item = (Holder)convertView.getTag();
		}
		item.name.setText(list.get(position).getGroupName());
		// The tag is set again on every bind because a recycled row still carries the position of
		// the group it showed before. Row 2 gets the tag "2".
		item.delete.setTag(String.valueOf(position));
		// The activity is the listener for every delete button. The string tag is its only way to
		// tell which row was pressed.
		item.delete.setOnClickListener(activity);
		return convertView;
	}
	
	private class Holder {
		public TextView name;
		public Button delete;
	}
}
