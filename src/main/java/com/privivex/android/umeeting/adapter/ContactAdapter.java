/*
 * Lists contacts under alphabetic section headers, with an optional checkbox on each row. A row
 * shows a header letter only when getAlpha of its sortKey differs from that of the previous row.
 * Headers therefore group correctly only when the list is ordered by sortKey. The checkbox image
 * follows each item's isCheck flag, and setIsShowCheckBox toggles the checkbox's visibility and
 * redraws the list.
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
import com.privivex.android.umeeting.model.ConcatsItem;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ContactAdapter extends BaseAdapter
{
	private ArrayList<ConcatsItem> list;
	private LayoutInflater inflater;
	private boolean isShowCheckBox;
	
	public ContactAdapter(SuperActivity activity,ArrayList<ConcatsItem> list, boolean show)
	{
		this.inflater=LayoutInflater.from(activity);
		this.list=list;
		this.isShowCheckBox=show; 
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ContactsItem item;
		if(convertView==null)
		{
			item=new ContactsItem();
			convertView=inflater.inflate(R.layout.list_contacts_item, null);
			item.character = (TextView)convertView.findViewById(R.id.textViewCharacter);
			item.name = (TextView)convertView.findViewById(R.id.textViewName);
			item.phone = (TextView)convertView.findViewById(R.id.textViewPhone);
			item.checkBox = (ImageView)convertView.findViewById(R.id.imageViewCheckBox);
			convertView.setTag(item);
		}
		else
		{
			item=(ContactsItem)convertView.getTag();
		}
		
		ConcatsItem data=list.get(position);
		String currentStr=getAlpha(data.sortKey);
		// A single space never equals a getAlpha result, so the first row always shows its header.
		String previousStr=" ";
		if(position-1>=0)
		{
			ConcatsItem previousData=list.get(position-1);
			previousStr=getAlpha(previousData.sortKey);
		}
		
		// For example, sortKeys alice, Adam, bob produce headers A, none, B.
		if(!previousStr.equals(currentStr))
		{
			item.character.setVisibility(View.VISIBLE);
			item.character.setText(currentStr);
		}
		else
		{
			item.character.setVisibility(View.GONE);
		}
		
		if(isShowCheckBox)
		{
			item.checkBox.setVisibility(View.VISIBLE);
		}
		else
		{
			item.checkBox.setVisibility(View.GONE);
		}
		
		item.name.setText(data.name);
		item.phone.setText(data.phone);
		
		// Both images are set on each bind because the view may be recycled from a row in the
		// other state.
		if(data.isCheck){
			item.checkBox.setImageResource(R.drawable.checkboxs);
		}else{
			item.checkBox.setImageResource(R.drawable.checkbox);
		}
		return convertView;
	}
	
	/**
	 * Reduces a sort key to a one-character section: the uppercased first non-blank character if
	 * it is a letter from A to Z in either case, and # otherwise. Null and blank keys also give #.
	 * For example, "  zoe" gives Z and "9lives" gives #.
	 */
	private String getAlpha(String str)
	{
		String result;
		if(str==null)
		{
			result="#";
		}
		else if(str.trim().length()==0)
		{
			result="#";
		}
		else
		{
			char c=str.trim().substring(0,1).charAt(0);
			Pattern pattern=Pattern.compile("^[A-Za-z]+$");
			if(pattern.matcher(c+"").matches())
			{
				result=(c+"").toUpperCase();
			}
			else
			{
				result="#";
			}
		}
		return result;
	}
	
	public void setIsShowCheckBox(boolean show)
	{
		this.isShowCheckBox=show;
		notifyDataSetChanged();
	}
}
