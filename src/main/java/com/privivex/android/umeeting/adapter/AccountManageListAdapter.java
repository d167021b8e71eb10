/*
 * Backs a fixed six-row account menu in which each row pairs an icon from iconIds with the label
 * at the same index in the accountManageLabel string array. Row 4 shows the current user's account
 * from the LogicData singleton and hides the arrow. Every other row shows empty content with a
 * visible navigation arrow.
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
import com.privivex.android.umeeting.model.LogicData;

public class AccountManageListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Its length sets the row count, so the label array must hold at least as many entries.
	 */
	private int[] iconIds=new int[]{
			R.drawable.accountmanageicon0,R.drawable.accountmanageicon1,
			R.drawable.accountmanageicon2,R.drawable.accountmanageicon3,
			R.drawable.accountmanageicon4,R.drawable.accountmanageicon5
			};
	
	public AccountManageListAdapter(Context context)
	{
		this.context=context; 
	}
	
	@Override
	public int getCount()
	{
		return iconIds.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Rows have no backing data object, and every position returns an empty string.
		return "";
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder item;
		if(convertView==null)
		{
			item=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.list_account_manage_item, null);
			item.icon = (ImageView)convertView.findViewById(R.id.imageViewIcon);
			item.label = (TextView)convertView.findViewById(R.id.textViewLabel);
			item.content = (TextView)convertView.findViewById(R.id.textViewContent);
			item.arrow = (ImageView)convertView.findViewById(R.id.imageViewArrow);
			convertView.setTag(item);
		}
		else
		{
			item=(ViewHolder)convertView.getTag();
		}
		
		item.icon.setImageResource(iconIds[position]);
		String[] labelArray=context.getResources().getStringArray(R.array.accountManageLabel);
		item.label.setText(labelArray[position]);
		switch(position)
		{
		case 0:
			// Content is cleared explicitly because a recycled view may come from row 4 and still
			// hold the account text.
			item.content.setText("");
			item.arrow.setVisibility(View.VISIBLE);
			break;
		case 1:
			item.content.setText("");
			item.arrow.setVisibility(View.VISIBLE);
			break;
		case 2:
			item.content.setText("");
			item.arrow.setVisibility(View.VISIBLE);
			break;
		case 3:
			item.content.setText("");
			item.arrow.setVisibility(View.VISIBLE);
			break;
		case 4:
			// The account is read at bind time, so it shows whatever userInfo the singleton holds
			// when the row is drawn. That userInfo must be non-null.
			item.content.setText( LogicData.getInstance().userInfo.getAccount());
			item.arrow.setVisibility(View.GONE);
			break;
		case 5:
			item.content.setText("");
			item.arrow.setVisibility(View.VISIBLE);
			break;
		}
		return convertView;
	}
	
	private class ViewHolder
	{
		private ImageView icon;
		private TextView label;
		private TextView content;
		private ImageView arrow;
	}
}
