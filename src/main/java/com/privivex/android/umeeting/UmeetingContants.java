/*
 * Shared names for saved values: the bound phone number, attend tab and attend password.
 */
package com.privivex.android.umeeting;

public interface UmeetingContants {
	public static final String SAVE_NAME_BIND_PHONE = "bindPhone";// 绑定手机号保存名字
	public static final String SAVE_NAME_ATTEND_TAB = "attendTab";
	public static final String SAVE_NAME_ATTEND_PWD = "attendPwd";

}
