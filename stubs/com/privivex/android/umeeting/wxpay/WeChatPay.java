/*
 * Stand-in for the WeChat payment (no WeChat SDK here; billing is not rebuilt): it pays nothing
 * and answers unpaid. Only a test may make it answer paid, through WeChatPay.setPaid(true).
 */
package com.privivex.android.umeeting.wxpay;

public class WeChatPay {
	private static boolean paid = false;

	/** For tests only: whether pay() answers paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Pays order orderId of amount fen to merchant mchId of app appId; true when paid. */
	public static boolean pay(String appId, String mchId, String orderId, int amount) {
		return paid;
	}
}
