/*
 * Fills a list of account detail rows for one user: phone, two caller numbers, the chairperson
 * password with a refresh icon, the participant password, an optional listen password, and the
 * account. The constructor fixes the row count once: 7 when the user has a non-empty listen
 * password and 6 otherwise. getView then uses that count both to pick the label array and to
 * decide what row 5 shows. Clicks on the refresh icon go to the hosting activity, which serves as
 * the click listener.
 */
package com.privivex.android.umeeting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privivex.android.umeeting.activity.R;
import com.privivex.android.umeeting.activity.SuperActivity;
import com.privivex.android.umeeting.model.UserInfo;

public class AccountInfoListAdapter extends BaseAdapter
{
	private SuperActivity activity;
	private UserInfo user;
	/**
	 * Row count, set only in the constructor, so a later change to the user's listen password does
	 * not add or remove a row until a new adapter is built.
	 */
	private int num=0;
	
	/**
	 * user must be non-null, because its listen password is read here.
	 */
	public AccountInfoListAdapter(SuperActivity activity,UserInfo user)
	{
		this.activity=activity;
		this.user=user;
	  if(user.getListenpwd() != null && user.getListenpwd().length() > 0)
		{
			num = 7;
		}
		else
		{
			num = 6;
		}
	}
	
	@Override
	public int getCount()
	{
		return num;
	}

	@Override
	public Object getItem(int position)
	{
		// Every position returns the same user object, because all rows describe that one user.
		return user;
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
			convertView=LayoutInflater.from(activity).inflate(R.layout.list_account_info_item, null);
			item.label = (TextView)convertView.findViewById(R.id.textViewLabel);
			item.content = (TextView)convertView.findViewById(R.id.textViewContent);
			item.refresh = (ImageView)convertView.findViewById(R.id.imageViewRefresh);
			convertView.setTag(item);
		}
		else
		{
			item=(ViewHolder)convertView.getTag();
		}
		
		// Labels are indexed by position, so the chosen array needs at least num entries or the
		// lookup throws.
		String[] labelArray;
		if(num == 7)
		{
			labelArray = activity.getResources().getStringArray(R.array.accountInfoLabel);
		}
		else
		{
			labelArray = activity.getResources().getStringArray(R.array.accountInfo1Label);
		}
		item.label.setText(labelArray[position]);
		switch(position)
		{
		case 0:
			item.content.setText(user.getPhone());
			item.content.setTextColor(activity.getResources().getColor(R.color.accountInfoLabel));
			// Every case sets the refresh icon's visibility because a recycled row may come from
			// row 3, where the icon was made visible.
			item.refresh.setVisibility(View.GONE);
			break;
		case 1:
			item.content.setText(user.meetcaller);
			item.content.setTextColor(activity.getResources().getColor(R.color.accountInfoLabel));
			item.refresh.setVisibility(View.GONE);
			break;
		case 2:
			item.content.setText(user.intmeetcaller);
			item.content.setTextColor(activity.getResources().getColor(R.color.accountInfoLabel));
			item.refresh.setVisibility(View.GONE);
			break;
		case 3:
			item.content.setText(user.getChairpersonpwd());
			item.content.setTextColor(activity.getResources().getColor(R.color.accountInfoLabel));
			item.refresh.setVisibility(View.VISIBLE);
			// The click handler receives this view, and the string tag is what marks it as the
			// refresh icon.
			item.refresh.setTag("refresh");
			item.refresh.setOnClickListener(activity);
			break;
		case 4:
			item.content.setText(user.getParticipantpwd());
			item.content.setTextColor(activity.getResources().getColor(R.color.accountInfoLabel));
			item.refresh.setVisibility(View.GONE);
			break;
		case 5:
			// With 7 rows, the listen password is at 5 and the account moves to 6. With 6 rows,
			// the account is at 5 and case 6 is never reached.
			if(num==7){
				item.content.setText(user.getListenpwd());
				item.content.setTextColor(activity.getResources().getColor(R.color.accountInfoLabel));
				item.refresh.setVisibility(View.GONE);
			}else{
			  item.content.setText(user.getAccount());
				item.content.setTextColor(activity.getResources().getColor(R.color.accountInfoAccount));
				item.refresh.setVisibility(View.GONE);
			}
			break;
		case 6:
			item.content.setText(user.getAccount());
			item.content.setTextColor(activity.getResources().getColor(R.color.accountInfoAccount));
			item.refresh.setVisibility(View.GONE);
			break;
		}
		
		return convertView;
	}
	
	private class ViewHolder
	{
		private TextView label;
		private TextView content;
		private ImageView refresh;
	}
}
