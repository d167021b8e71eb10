/*
 * Holds a parsed meeting-list reply. listnums only has a setter here, and getList returns the same
 * ArrayList instance that was set.
 */
package com.privivex.android.umeeting.bean;

import com.privivex.android.umeeting.model.MeetingInfo;

import java.util.ArrayList;

/**
 * Meeting list reply (105, 107). list stays null until setList runs.
 */
public class MeetingListBean extends ResultBean {
	private int listnums;
	private ArrayList<MeetingInfo> list;

	public void setListnums(int listnums) {
		this.listnums = listnums;
	}

	public ArrayList<MeetingInfo> getList() {
		return list;
	}

	public void setList(ArrayList<MeetingInfo> list) {
		this.list = list;
	}
}
