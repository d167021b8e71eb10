/*
 * Lists the participants of a running meeting with two action buttons per row, driven by each
 * PersonInfo's phone type, call state and speak state. The left button's text and background
 * follow the call state. The right button removes a participant in call state 3, and otherwise
 * toggles muting according to the speak state. Both buttons send clicks to MeetingControlActivity,
 * tagged with the row position and a button index.
 */
package com.privivex.android.umeeting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privivex.android.umeeting.activity.MeetingControlActivity;
import com.privivex.android.umeeting.activity.R;
import com.privivex.android.umeeting.model.PersonInfo;

import java.util.ArrayList;

public class MeetingControlListAdapter extends BaseAdapter
{
	private ArrayList<PersonInfo> arrayList;
	private LayoutInflater inflater;
	private MeetingControlActivity activity;
	
	public MeetingControlListAdapter(MeetingControlActivity activity,ArrayList<PersonInfo> arrayList)
	{
		this.activity=activity;
		this.arrayList=arrayList;
		this.inflater=LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount()
	{
		return arrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		if(convertView==null)
		{
			holder=new Holder();
			convertView=inflater.inflate(R.layout.list_meeting_control_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.imageViewIcon);
			holder.name = (TextView)convertView.findViewById(R.id.textViewName);
			holder.phone = (TextView)convertView.findViewById(R.id.textViewPhone);
			holder.gagInfo = (TextView)convertView.findViewById(R.id.textViewGagInfo);
			holder.control0 = (Button)convertView.findViewById(R.id.buttonControl0);
			holder.control1 = (Button)convertView.findViewById(R.id.buttonControl1);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder)convertView.getTag();
		}
		
		PersonInfo data=arrayList.get(position);
		
		// Phone type 1 picks one icon, and every other value picks the other.
		if(data.getPhonetype()  == 1)
		{
			holder.icon.setImageResource(R.drawable.ico06);
		}
		else
		{
			holder.icon.setImageResource(R.drawable.ico07);
		}
		
		// getName must return non-null, and an empty name falls back to a fixed label.
		if(data.getName().length() > 0)
		{
			holder.name.setText(data.getName());
		}
		else
		{
			holder.name.setText("参会人");
		}
		
		holder.phone.setText(data.getPhone());
		// Tags take the form position,button; for example, 4,0 is the left button of the fifth
		// row. They are rewritten on each bind because views are recycled.
		holder.control0.setTag(position+",0");
		holder.control1.setTag(position+",1");
		holder.control0.setOnClickListener(activity);
		holder.control1.setOnClickListener(activity);
		
		// Call states 2 and 3 give the left button the same text and background.
		switch(data.getCallstate())
		{
		case 0:
			holder.control0.setText("呼叫中");
			holder.control0.setBackgroundResource(R.drawable.selector_buttonbg0);
			break;
		case 1:
			holder.control0.setText("挂断");
			holder.control0.setBackgroundResource(R.drawable.selector_buttonbg0);
			break;
		case 2:
			holder.control0.setText("重呼");
			holder.control0.setBackgroundResource(R.drawable.selector_buttonbg3);
			break;
		case 3:
			holder.control0.setText("重呼");
			holder.control0.setBackgroundResource(R.drawable.selector_buttonbg3);
			break;
		}
		
		// Call state 3 takes precedence over the speak state: the mute info is hidden and the
		// right button becomes a removal action.
		if(data.getCallstate()==3)
		{
			holder.gagInfo.setVisibility(View.GONE);
			holder.control1.setText("删除");
			holder.control1.setBackgroundResource(R.drawable.selector_buttonbg0);
		}
		else
		{
			// Only speak state 2 counts as muted, which shows the mute info and the unmute action.
			// Any other value shows the mute action.
			switch(data.getSpeakstate())
			{
			case 2:
				holder.gagInfo.setVisibility(View.VISIBLE);
				holder.control1.setText("解禁");
				holder.control1.setBackgroundResource(R.drawable.selector_buttonbg1);
				break;
			default:
				holder.gagInfo.setVisibility(View.GONE);
				holder.control1.setText("禁言");
				holder.control1.setBackgroundResource(R.drawable.selector_buttonbg03);
				break;
			}
		}
		
		return convertView;
	}
	
	private class Holder
	{
		public ImageView icon;
		public TextView name;
		public TextView phone;
		public TextView gagInfo;
		public Button control0;
		public Button control1;
	}
}
