/*
 * Account record. The two-argument constructor sets only the login phone and password and leaves
 * every other field as "", so a newly built user reads as empty strings. The six private fields go
 * through getters and setters. meetcaller, intmeetcaller, balance and expiretime are public and
 * are assigned directly.
 */
package com.privivex.android.umeeting.model;

/**
 * 用户信息: phone is the login name, pwd its password; the rest is filled from the account
 * replies (balance, call-in passwords).
 */
public class UserInfo
{
	private String phone = "";
	private String pwd = "";
	private String account = "";
	private String chairpersonpwd = "";
	private String participantpwd = "";
	private String listenpwd = "";
	
	public String meetcaller = "";
	public String intmeetcaller = "";
	public String balance = "";
	public String expiretime = "";
	
	public UserInfo()
	{
	}
	
	/**
	 * This constructor is used wherever only the login pair is needed to build a request.
	 */
	public UserInfo(String phone, String pwd)
	{
		this.phone = phone;
		this.pwd = pwd;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getChairpersonpwd() {
		return chairpersonpwd;
	}

	public void setChairpersonpwd(String chairpersonpwd) {
		this.chairpersonpwd = chairpersonpwd;
	}

	public String getParticipantpwd() {
		return participantpwd;
	}

	public void setParticipantpwd(String participantpwd) {
		this.participantpwd = participantpwd;
	}

	public String getListenpwd() {
		return listenpwd;
	}

	public void setListenpwd(String listenpwd) {
		this.listenpwd = listenpwd;
	}
}
