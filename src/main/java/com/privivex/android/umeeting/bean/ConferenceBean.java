/*
 * Result carrying a conference id, which stays null until setConfid runs.
 */
package com.privivex.android.umeeting.bean;

public class ConferenceBean extends ResultBean {
	private String confid;
	public String getConfid() {
		return confid;
	}
	public void setConfid(String confid) {
		this.confid = confid;
	}
}
