/*
 * Lists meetings by title and start time, each with a control button whose clicks go to the
 * hosting activity. The button's tag is the meeting id, so a click identifies the meeting itself
 * rather than its row position. Times arrive as text, and formatTime shortens them before display.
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
import com.privivex.android.umeeting.model.MeetingInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingListAdapter extends BaseAdapter
{
	private ArrayList<MeetingInfo> arrayList;
	private LayoutInflater inflater;
	private SuperActivity activity;
	
	public MeetingListAdapter(SuperActivity activity,ArrayList<MeetingInfo> arrayList)
	{
		this.arrayList=arrayList;
		this.inflater=LayoutInflater.from(activity);
		this.activity=activity;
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
			convertView=inflater.inflate(R.layout.list_meeting_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.textViewName);
			holder.time = (TextView)convertView.findViewById(R.id.textViewTime);
			holder.control = (Button)convertView.findViewById(R.id.btnControl);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder)convertView.getTag();
		}
		
		MeetingInfo data=arrayList.get(position);
		// getTitle must return non-null. An empty title becomes a fixed prefix plus the 1-based
		// row number, so the third row ends in 3.
		if(data.getTitle().length() > 0)
		{
			holder.name.setText(data.getTitle());
		}
		else
		{
			holder.name.setText("会议"+(position+1));
		}
		
		holder.time.setText(formatTime(data.getMeettime()));
		// The tag holds the meeting id rather than the position, so the button stays tied to its
		// meeting even if rows shift.
		holder.control.setTag(data.getId());
		holder.control.setOnClickListener(activity);
		
		return convertView;
	}
	
	/**
	 * Parses text in yyyy-MM-dd HH:mm:ss form and reformats it as MM-dd HH:mm, dropping the year
	 * and seconds. Any exception, including one from a null or malformed time, is caught and
	 * yields an empty string. The row then shows a blank time rather than failing.
	 */
	private String formatTime(String time)
	{
		String result="";
		try
		{
			SimpleDateFormat sdfSrc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfDst = new SimpleDateFormat("MM-dd HH:mm");
			Date date = sdfSrc.parse(time);
			result = sdfDst.format(date);
		}
		catch(Exception e)
		{
			
		}
		
		return result;
	}
	
	private class Holder
	{
		public TextView name;
		public TextView time;
		public Button control;
	}
}
