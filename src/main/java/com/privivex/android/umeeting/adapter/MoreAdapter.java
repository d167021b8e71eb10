/*
 * Pairs icons and names by index. The row count comes from names alone, so icons needs at least as
 * many entries as names, or getView fails at the first missing icon. Rows are recycled through a
 * MoreItem holder kept in the row tag.
 */
package com.privivex.android.umeeting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privivex.android.umeeting.activity.R;

/**
 * Rows of the More screen: icons[i] with names[i]. Clicks come through the list's onItemClick.
 */
public class MoreAdapter extends BaseAdapter {
	private int[] icons;
	private String[] names;
	private LayoutInflater inflater;
	
	public MoreAdapter(Context context, int[] icons, String[] names) {
		this.icons = icons;
		this.names = names;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreItem item;
		if (convertView == null) {
			item = new MoreItem();
			convertView = inflater.inflate(R.layout.list_more_item, null);
			item.image = (ImageView)convertView.findViewById(R.id.imageViewIcon);
			item.title = (TextView)convertView.findViewById(R.id.textViewName);
			convertView.setTag(item);
		} else {
			item = (MoreItem)convertView.getTag();
		}
		// Icons are drawable resource ids, set on every bind because a recycled row still shows
		// its previous icon.
		item.image.setImageResource(icons[position]);
		item.title.setText(names[position]);
		return convertView;
	}
}
