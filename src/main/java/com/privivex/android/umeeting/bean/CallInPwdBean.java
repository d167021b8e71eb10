/*
 * Result of a call-in password query: the chairperson, participant and listen passwords behind
 * getters and setters, plus public service numbers, balance and expiry date. Every field starts as
 * an empty string, so unset fields read as empty rather than null.
 */
package com.privivex.android.umeeting.bean;

public class CallInPwdBean extends ResultBean{
	private String chairpersonpwd = "";// 主持人密码
	private String participantpwd = "";// 与会人员密码
	private String listenpwd = "";// 监听密码，默认为空
	public String meetcaller = "";// 会议服务号
	public String intmeetcaller = "";// 国际会议服务号，默认为空
	public String balance = "";//余额
	public String expiretime = "";	//到期时间格式yyyy-MM-dd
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
