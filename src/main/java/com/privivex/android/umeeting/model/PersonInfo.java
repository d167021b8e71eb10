/*
 * One contact or meeting participant: name, phone, phone type, call and speak state codes, an
 * address-book number, two group ids and a check flag. getJSONObject exports only part of this for
 * transfer, as used by AddressBookGroup.
 */
package com.privivex.android.umeeting.model;

import org.json.JSONObject;

public class PersonInfo
{
	private String name;
	private String phone;
	private int phonetype;
	private int callstate;
	private int speakstate;
	
	public int addressNo;
	public String groupId = "";
	public String confgroupId = "";
	private boolean isChecked;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getPhonetype() {
		return phonetype;
	}

	public void setPhonetype(int phonetype) {
		this.phonetype = phonetype;
	}

	public int getCallstate() {
		return callstate;
	}

	public void setCallstate(int callstate) {
		this.callstate = callstate;
	}
	
	public int getSpeakstate() {
		return speakstate;
	}

	public void setSpeakstate(int speakstate) {
		this.speakstate = speakstate;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Writes only addressno, name, phone and groupId; phonetype, callstate, speakstate,
	 * confgroupId and isChecked are left out. With org.json, putting a null name or phone removes
	 * that key instead of storing null. Exceptions are swallowed, and whatever was built so far is
	 * returned.
	 */
	public JSONObject getJSONObject()
	{
		JSONObject object = new JSONObject();
		try {
			object.put("addressno", addressNo);
			object.put("name", name);
			object.put("phone", phone);
			object.put("groupId", groupId);
		} catch (Exception e) 
		{
		}
		return object;
	}
}
