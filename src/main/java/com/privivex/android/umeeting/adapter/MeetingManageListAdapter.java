/*
 * Backs a two-row menu that pairs each icon in iconIds with the fixed name at the same index in
 * nameArray, binding both on every call to getView.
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

public class MeetingManageListAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Its length sets the row count, so nameArray must hold at least as many entries.
	 */
	private int[] iconIds=new int[]{R.drawable.meetingmanageicon0,R.drawable.meetingmanageicon1};
	private  String[] nameArray = {"当前会议管理", "预约会议管理"};
	
	public MeetingManageListAdapter(Context context)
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
			convertView=LayoutInflater.from(context).inflate(R.layout.list_meeting_manage_item, null);
			item.icon = (ImageView)convertView.findViewById(R.id.imageViewIcon);
			item.name = (TextView)convertView.findViewById(R.id.textViewName);
			convertView.setTag(item);
		}
		else
		{
			item=(ViewHolder)convertView.getTag();
		}
		
		item.icon.setImageResource(iconIds[position]);
		item.name.setText(nameArray[position]);
		
		return convertView;
	}
	
	private class ViewHolder
	{
		private ImageView icon;
		private TextView name;
	}
}
