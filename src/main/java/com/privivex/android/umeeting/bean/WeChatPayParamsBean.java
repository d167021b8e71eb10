/*
 * Result carrying payment parameters: app id, merchant number, API key, notification URL and order
 * id.
 */
package com.privivex.android.umeeting.bean;

public class WeChatPayParamsBean extends ResultBean {
	public String appId = "YOUR_WECHAT_APP_ID";// 微信开放平台审核通过的应用APPID
	public String mchId = "";// 微信商户号
	public String apiKey = "";// 微信商户号apiKey
	public String notifyUrl = "";// 接收微信支付异步通知回调地址
	public String orderId = "";// 商户订单号ID号
}
