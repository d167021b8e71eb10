/*
 * Shows address book groups and their members in an expandable list, where each AddressBookGroup's
 * member list supplies that group's children. Two flags control the check image on every row:
 * isShowSelect shows or hides it, and isDelete swaps it for a clear icon and gives it a delete
 * tag. Clicks on these images go to the AddressBookActivity, which tells rows apart by the string
 * tag. setIsShowSelect redraws the list, while setting the public fields directly takes effect
 * only at the next notifyDataSetChanged.
 */
package com.privivex.android.umeeting.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privivex.android.umeeting.activity.AddressBookActivity;
import com.privivex.android.umeeting.activity.R;
import com.privivex.android.umeeting.model.AddressBookGroup;
import com.privivex.android.umeeting.model.PersonInfo;

import java.util.ArrayList;

public class AddressBookExpandableListAdapter extends BaseExpandableListAdapter
{
	public boolean isShowSelect;
	public boolean isDelete;
	public boolean isSelectAll=true;
	private ArrayList<AddressBookGroup> list;
	private LayoutInflater inflater;
	private AddressBookActivity activity;
	
	public AddressBookExpandableListAdapter(AddressBookActivity activity, ArrayList<AddressBookGroup> list,boolean showOrHide)
	{
		// Delegates with delete mode off.
		this(activity, list, showOrHide, false);
	}
	
	public AddressBookExpandableListAdapter(AddressBookActivity activity, ArrayList<AddressBookGroup> list, boolean showOrHide,boolean isdelete)
	{
		
		this.activity = activity;
		this.list = list;
		inflater = LayoutInflater.from(activity);
		this.isShowSelect = showOrHide;
		this.isDelete = isdelete;
		
	}
	
	public Object getChild(int groupPosition, int childPosition)
	{
		return list.get(groupPosition).getMemberList().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition)
	{
		// The child position serves as the child's id within its group.
		return childPosition;
	}

	public int getChildrenCount(int groupPosition)
	{
		return list.get(groupPosition).getMemberList().size();
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildHolder item;
		if(convertView==null)
		{
			item=new ChildHolder();
			convertView = inflater.inflate(R.layout.list_addressbook_child_item,null);
			item.name = (TextView)convertView.findViewById(R.id.textViewName);
			item.phone = (TextView)convertView.findViewById(R.id.textViewPhone);
			item.select = (ImageView)convertView.findViewById(R.id.imageViewCheckBox);
			convertView.setTag(item);
		}
		else
		{
			item=(ChildHolder)convertView.getTag();
		}
		PersonInfo content = list.get(groupPosition).getMemberList().get(childPosition);
		item.name.setText(content.getName());
		item.phone.setText(content.getPhone());
		
		// The checked or unchecked image is applied first, and delete mode below overrides it with
		// the clear icon.
		if(content.isChecked()){
			item.select.setImageResource(R.drawable.checkboxs);
		}else{
			item.select.setImageResource(R.drawable.checkbox);
		}
		
		if(isShowSelect)
		{
			item.select.setVisibility(View.VISIBLE);
			if(isDelete)
			{
			  // The tag delete:group,child carries both indices; for example, delete:2,0 is the
			  // first member of the third group. Outside delete mode, no tag or listener is set
			  // here on the child image.
			  item.select.setTag("delete:"+groupPosition+","+childPosition);
			  item.select.setOnClickListener(activity);
				item.select.setImageResource(R.drawable.clearicon);
			}
		}
		else
		{
			item.select.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public Object getGroup(int groupPosition)
	{
		return this.list.get(groupPosition);
	}

	public int getGroupCount()
	{
		return this.list.size();
	}

	public long getGroupId(int groupPosition)
	{
		// Group ids come from each group's own groupId rather than its position, which is what
		// hasStableIds reports.
		return this.list.get(groupPosition).groupId;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupHolder item;
		if(convertView==null)
		{
			item=new GroupHolder();
			convertView = inflater.inflate(R.layout.list_addressbook_group_item,null);
			item.icon = (ImageView)convertView.findViewById(R.id.imageViewIcon);
			item.name = (TextView)convertView.findViewById(R.id.textViewName);
			item.select = (ImageView)convertView.findViewById(R.id.imageButtonCheckBox);
			convertView.setTag(item);
		}
		else
		{
			item=(GroupHolder)convertView.getTag();
		}
		// The expanded state changes only the icon and the name color, and the colors come from
		// the activity's res field.
		if(isExpanded)
		{
			item.icon.setImageResource(R.drawable.groupicon1);
			item.name.setTextColor(activity.res.getColor(R.color.addressBookGroupExpandTextColor));
		}
		else
		{
			item.icon.setImageResource(R.drawable.groupicon0);
			item.name.setTextColor(activity.res.getColor(R.color.groupNameNotExpandColor));
		}

		AddressBookGroup content = list.get(groupPosition);
		
		if(content.isSelectAll()){
			item.select.setImageResource(R.drawable.checkboxs);
		}else{
			item.select.setImageResource(R.drawable.checkbox);
		}
	
		// Outside delete mode, the tag is the bare group index, such as "3". In delete mode it is
		// overwritten below with "delete:3", so the prefix separates a delete click from a
		// select-all click.
		item.select.setTag(""+groupPosition);
		item.select.setOnClickListener(activity);
		
		item.name.setText(content.getGroupName());

		if(isShowSelect)
		{
			item.select.setVisibility(View.VISIBLE);
			if(isDelete)
			{
			  item.select.setTag("delete:"+groupPosition);
			  item.select.setOnClickListener(activity);
				item.select.setImageResource(R.drawable.clearicon);
			}
		}
		else
		{
			item.select.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	public boolean hasStableIds()
	{
		return true;
	}
	
	/**
	 * Prefer this over setting isShowSelect directly, because it also rebinds every visible row.
	 */
	public void setIsShowSelect(boolean showOrHide)
	{
		this.isShowSelect = showOrHide;
		notifyDataSetChanged();
	}
	
	private class GroupHolder
	{
		private ImageView icon;
		private TextView name;
		private ImageView select;
	}
	
	private class ChildHolder
	{
		private TextView name;
		private TextView phone;
		private ImageView select;
	}
}
