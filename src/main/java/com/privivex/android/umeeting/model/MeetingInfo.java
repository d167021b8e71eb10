/*
 * Describes one conference: title, caller details, meeting time, chair and listener passwords,
 * feature switches stored as ints, a state code, and the participant list of PhoneInfo entries.
 * getStatusString turns the state code into a Chinese label for display. Most fields are private
 * with plain getters and setters, while callout, the two passwords and listnums are public.
 */
package com.privivex.android.umeeting.model;

import java.util.ArrayList;

public class MeetingInfo 
{
	/**
	 * title and meettime default to empty strings. call, name, phone, address, id and meetpwd
	 * default to null, so callers must check them before use.
	 */
	private String title = "";
	private String call;
	private String name;
	private String phone;
	private String address;
	public int callout;
	private String meettime = "";
	public String chairpersonpwd = "";
	public String listenpwd = "";
	
	/**
	 * These flags are plain ints defaulting to 0. Nothing here limits them to 0 or 1.
	 */
	private int smsflag;
	private int recflag;
	private int autocallflag;
	private int shutupflag;
	private String id;
	private int confstate;
	private String meetpwd;
	public int listnums;
	
	/**
	 * Starts empty. setList replaces the reference rather than copying the entries.
	 */
	private ArrayList<PhoneInfo> list = new ArrayList<PhoneInfo>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCall() {
		return call;
	}

	public void setCall(String call) {
		this.call = call;
	}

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMeettime() {
		return meettime;
	}

	public void setMeettime(String meettime) {
		this.meettime = meettime;
	}

	public int getSmsflag() {
		return smsflag;
	}

	public void setSmsflag(int smsflag) {
		this.smsflag = smsflag;
	}

	public int getRecflag() {
		return recflag;
	}

	public void setRecflag(int recflag) {
		this.recflag = recflag;
	}
	
	public int getAutocallflag() {
		return autocallflag;
	}

	public void setAutocallflag(int autocallflag) {
		this.autocallflag = autocallflag;
	}
	
	public int getShutupflag() {
		return shutupflag;
	}

	public void setShutupflag(int shutupflag) {
		this.shutupflag = shutupflag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getConfstate() {
		return confstate;
	}

	public void setConfstate(int confstate) {
		this.confstate = confstate;
	}

	public String getMeetpwd() {
		return meetpwd;
	}

	public void setMeetpwd(String meetpwd) {
		this.meetpwd = meetpwd;
	}

	public ArrayList<PhoneInfo> getList() {
		return list;
	}

	public void setList(ArrayList<PhoneInfo> list) {
		this.list = list;
	}
	
	/**
	 * Maps confstate values 0, 1, 2, 3 and 9 to labels meaning calling out, in progress, closed
	 * successfully, closed on failure and does not exist. Any other value, such as 4, yields "".
	 * Because confstate defaults to 0, a new MeetingInfo reports the calling-out label.
	 */
	public String getStatusString()
	{
		String status = "";
		switch (confstate) 
		{
		case 0:
			status = "会议正外呼";
			break;
		case 1:
			status = "会议正进行";
			break;
		case 2:
			status = "会议成功关闭";
			break;
		case 3:
			status = "会议失败关闭";
			break;
		case 9:
			status = "会议不存在";
			break;

		default:
			break;
		}
		return status;
	}
	
}
