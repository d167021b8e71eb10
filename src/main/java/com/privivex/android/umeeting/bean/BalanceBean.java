/*
 * Result holding the domestic balance and its expiry date as strings.
 */
package com.privivex.android.umeeting.bean;

public class BalanceBean extends ResultBean {
	public String balance = ""; // 国内余额
	public String expireTime = "";// 国内余额到期时间，格式为YYYY-MM-dd
}
