/*
 * Result of an update check, holding the new version's download URL.
 */
package com.privivex.android.umeeting.bean;

public class UpdateBean extends ResultBean {
	public String url = "";//新版本的升级下载地址
}
