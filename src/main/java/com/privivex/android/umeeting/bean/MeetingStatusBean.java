/*
 * Result of a meeting status query: a polling interval, the conference state, a list count and the
 * participant list. All four are plain private fields behind getters and setters; the ints default
 * to zero and the list stays null until setList runs.
 */
package com.privivex.android.umeeting.bean;

import com.privivex.android.umeeting.model.PersonInfo;

import java.util.ArrayList;

public class MeetingStatusBean extends ResultBean {
	
	private int interval;
	
	private int confstate;
	private int listnums;
	
	private ArrayList<PersonInfo> list;

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getConfstate() {
		return confstate;
	}

	public void setConfstate(int confstate) {
		this.confstate = confstate;
	}

	
	public int getListnums() {
		return listnums;
	}

	public void setListnums(int listnums) {
		this.listnums = listnums;
	}
	
	public ArrayList<PersonInfo> getList() {
		return list;
	}
	
	public void setList(ArrayList<PersonInfo> list) {
		this.list = list;
	}
	
	

	
	
	
	
	
	
	
	
}
