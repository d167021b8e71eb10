/*
 * Result of joining a meeting, carrying the meeting service number.
 */
package com.privivex.android.umeeting.bean;

public class AttendMeetingBean extends ResultBean{
	public String meetcaller = "";// 会议服务号
}
