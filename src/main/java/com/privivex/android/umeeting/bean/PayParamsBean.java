/*
 * Field holder filled by the reply parser. Every field starts as "", so a value the reply leaves
 * out reads as an empty string, not null. key, rsa_public, return_url and extra_common_param have
 * only setters. orderid, partner, rsa_private and notify_url are the four that can be read back.
 */
package com.privivex.android.umeeting.bean;

/**
 * Alipay order parameters (110): rsa_private is the PKCS#8 key the order is signed with.
 */
public class PayParamsBean extends ResultBean {
	private String orderid = "";
	private String partner = "";
	private String key = "";
	private String rsa_public = "";
	private String rsa_private = "";
	private String notify_url = "";
	private String return_url = "";
	private String extra_common_param = "";

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setRsa_public(String rsa_public) {
		this.rsa_public = rsa_public;
	}

	public String getRsa_private() {
		return rsa_private;
	}

	public void setRsa_private(String rsa_private) {
		this.rsa_private = rsa_private;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public void setReturn_url(String return_url) {
		this.return_url = return_url;
	}

	public void setExtra_common_param(String extra_common_param) {
		this.extra_common_param = extra_common_param;
	}
}
