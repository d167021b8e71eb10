/*
 * Shows each string of the given array as one recycled row. getItem returns the string and the id
 * is the position, so the list's click handler works from the tapped index. Each bind sets only
 * the text on the TextView cached in the row's Holder.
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
 * Rows of the import popup. The rows take no clicks themselves: the list's onItemClick handles them.
 */
public class ImportListAdapter extends BaseAdapter {
	private String[] array;
	private LayoutInflater inflater;
	
	public ImportListAdapter(Context context, String[] array) {
		this.array = array;
		this.inflater = LayoutInflater.from(context);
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
		// A new row is inflated only when none is offered for reuse. Otherwise the cached holder
		// is read back from the tag.
		if (convertView == null) {
			item = new Holder();
			convertView = inflater.inflate(R.layout.list_import_item, null);
			item.name = (TextView)convertView.findViewById(R.id.textViewName);
			convertView.setTag(item);
		} else {
			item = (Holder)convertView.getTag();
		}
		item.name.setText(array[position]);
		return convertView;
	}
	
	private class Holder {
		public TextView name;
	}
}
