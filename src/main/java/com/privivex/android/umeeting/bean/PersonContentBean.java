/*
 * Result of a group query: the joined group plus two lists created empty, so they start non-null.
 */
package com.privivex.android.umeeting.bean;

import com.privivex.android.umeeting.model.AddressGroupInfo;

import java.util.ArrayList;

public class PersonContentBean extends ResultBean {
	//查询群组信息命令里面需要用到
	public AddressGroupInfo joinGroup; //加入的群组信息
	public ArrayList<AddressGroupInfo> groupList = new ArrayList<AddressGroupInfo>();
	public ArrayList<AddressGroupInfo> confgroupList = new ArrayList<AddressGroupInfo>();
}
