/*
 * Stand-in for the Alipay SDK's PayTask (billing is not rebuilt here): it pays nothing and
 * answers unpaid. Only a test may make it answer paid, through PayTask.setPaid(true).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static boolean paid = false;
	private static String lastPayInfo;

	public PayTask(Activity activity) {
	}

	/** For tests only: whether pay() answers paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** For tests only: the signed order string last handed to pay(), or null. */
	public static String lastPayInfo() {
		return lastPayInfo;
	}

	/** Answers in the resultStatus={..};memo={..};result={..} form. */
	public String pay(String payInfo) {
		lastPayInfo = payInfo;
		if (paid) {
			return "resultStatus={9000};memo={stand-in: paid};result={}";
		}
		return "resultStatus={4000};memo={stand-in: not paid};result={}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}

	public String getVersion() {
		return "stand-in";
	}
}
