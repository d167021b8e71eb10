/*
 * Result carrying the address number assigned when a member is added.
 */
package com.privivex.android.umeeting.bean;

public class AddPersonBean extends ResultBean{
	public int addressNo;// 添加成员信息

}
