/*
 * Result of a password reset, holding the three new meeting passwords.
 */
package com.privivex.android.umeeting.bean;

public class ResetMeetPwdBean extends ResultBean {
	public String chairpersonpwd = "";
	public String participantpwd = "";
	public String listenpwd = "";
}
