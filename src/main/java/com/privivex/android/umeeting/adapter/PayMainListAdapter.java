/*
 * Feeds a list view from three parallel arrays, so each row shows the icon, name and intro found
 * at the same index. Row views are inflated once and then reused, with a holder kept in the view's
 * tag so that rebinding skips the view lookups.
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

public class PayMainListAdapter extends BaseAdapter {
	private String[] nameArray;
	private String[] introArray;
	private int[] imageIds;
	private LayoutInflater inflater;

	public PayMainListAdapter(Context context, int[] imageIds, String[] nameArray, String[] introArray) {
		this.imageIds = imageIds;
		this.nameArray = nameArray;
		this.introArray = introArray;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The name array alone sets the row count, so the icon and intro arrays must be at least
		// as long or binding throws an index error.
		return nameArray.length;
	}

	@Override
	public Object getItem(int position) {
		return nameArray[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayMainItem item;
		if (convertView == null) {
			item = new PayMainItem();
			convertView = inflater.inflate(R.layout.list_pay_main_item, null);
			item.image = (ImageView)convertView.findViewById(R.id.imageViewIcon);
			item.name = (TextView)convertView.findViewById(R.id.textViewName);
			item.intro = (TextView)convertView.findViewById(R.id.textViewIntro);
			convertView.setTag(item);
		} else {
			// A recycled row already carries its holder from the inflate branch, and every field
			// below is overwritten, so no earlier row data survives.
			item = (PayMainItem)convertView.getTag();
		}
		item.image.setImageResource(imageIds[position]);
		item.name.setText(nameArray[position]);
		item.intro.setText(introArray[position]);
		return convertView;
	}
	
	
	private class PayMainItem {
		public ImageView image;
		public TextView name;
		public TextView intro;
	}
	
}
