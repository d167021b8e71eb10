/*
 * Lists phone entries and routes each row's delete button to the hosting activity, which serves as
 * the click listener. The first row is set apart: it gets its own icon and its delete button is
 * hidden, while every other row gets the other icon and a visible delete button. Rows reuse their
 * views through a tagged holder.
 */
package com.privivex.android.umeeting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privivex.android.umeeting.activity.R;
import com.privivex.android.umeeting.activity.SuperActivity;
import com.privivex.android.umeeting.model.PhoneInfo;

import java.util.ArrayList;

public class PhoneAdapter extends BaseAdapter {
	private ArrayList<PhoneInfo> arrayList;
	private SuperActivity activity;
	private LayoutInflater inflater;
	
	public PhoneAdapter(SuperActivity activity, ArrayList<PhoneInfo> list) {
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
			convertView = inflater.inflate(R.layout.list_phone_item, null);
			item.icon = (ImageView)convertView.findViewById(R.id.imageViewIcon);
			item.name = (TextView)convertView.findViewById(R.id.textViewName);
			item.phone = (TextView)convertView.findViewById(R.id.textViewPhone);
			item.del = (Button)convertView.findViewById(R.id.buttonDel);
			convertView.setTag(item);
		} else {
			item = (PhoneItem)convertView.getTag();
		}
		// Both branches set the icon and the visibility, because a recycled view may come from the
		// other kind of row.
		if (position == 0) {
			item.icon.setImageResource(R.drawable.ico06);
			item.del.setVisibility(View.INVISIBLE);
		} else {
			item.icon.setImageResource(R.drawable.ico07);
			item.del.setVisibility(View.VISIBLE);
		}
		PhoneInfo content = arrayList.get(position);
		// When the stored name equals the number, a fixed label replaces the name, and the number
		// still shows below it.
		if (content.getName().equals(content.getPhone())) {
			item.name.setText("参会人");
		} else {
			item.name.setText(content.getName());
		}
		item.phone.setText(content.getPhone());
		// The tag carries the row index as a string, for example "3" for the fourth row, so the
		// shared listener can tell which entry to delete.
		item.del.setTag("" + position);
		item.del.setOnClickListener(activity);
		return convertView;
	}
	
	private class PhoneItem {
		public ImageView icon;
		public TextView name;
		public TextView phone;
		public Button del;
	}
}
