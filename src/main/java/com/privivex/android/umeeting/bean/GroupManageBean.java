/*
 * Result of a group management call, echoing the group id.
 */
package com.privivex.android.umeeting.bean;

public class GroupManageBean extends ResultBean {
	public int id;	// 群组id，和参数id相同
}
