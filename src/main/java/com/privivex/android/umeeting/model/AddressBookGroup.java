/*
 * Holds one address-book group, made of an id, a name, a member list and a select-all flag, and
 * converts it to JSON. getJSONObject builds the group's JSON by nesting the JSON of each
 * PersonInfo member, in list order, under "memberlist".
 */
package com.privivex.android.umeeting.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressBookGroup 
{
	public int groupId;
	private String groupName;
	/**
	 * Starts as an empty list, so a new group serializes with an empty "memberlist". setMemberList
	 * swaps in the caller's list reference.
	 */
	private ArrayList<PersonInfo> memberList = new ArrayList<PersonInfo>();
	private boolean isSelectAll;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public ArrayList<PersonInfo> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<PersonInfo> memberList) {
		this.memberList = memberList;
	}

	public boolean isSelectAll() {
		return isSelectAll;
	}

	public void setSelectAll(boolean isSelectAll) {
		this.isSelectAll = isSelectAll;
	}
	
	/**
	 * Produces {"groupid", "groupname", "memberlist"}. If any step throws, the exception is
	 * swallowed and the object built so far is returned, so later keys may be missing.
	 */
	public JSONObject getJSONObject()
	{
		JSONObject object = new JSONObject();
		try {
			object.put("groupid",groupId);
			object.put("groupname",groupName);
			JSONArray memberArray = new JSONArray();
			for(int i = 0;i < memberList.size();i++)
			{
				memberArray.put(memberList.get(i).getJSONObject());
			}
			object.put("memberlist", memberArray);
			return object;
		} catch (Exception e) {
		}
		return object;
	}
	
}
