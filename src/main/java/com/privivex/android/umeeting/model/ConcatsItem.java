/*
 * One contact row: name, phone, a sort key, and whether the row is currently ticked in the list.
 */
package com.privivex.android.umeeting.model;

/**
 * 联系人列表
 */
public class ConcatsItem 
{
	public String name;
	public String phone;
	public String sortKey;
	public boolean isCheck; //联系人当前选中状态

	public ConcatsItem(String name, String phone, String sortKey) 
	{
		this.name = name;
		this.phone = phone;
		this.sortKey = sortKey;
	}

}
