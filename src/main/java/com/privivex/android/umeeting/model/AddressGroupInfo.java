/*
 * Plain holder for a group's id, name and join flag; the id and name default to empty strings.
 */
package com.privivex.android.umeeting.model;

public class AddressGroupInfo
{
	public String groupId = "";
	public String groupName = "";
	public int joinflag;
	
	public AddressGroupInfo() 
	{	}
}
