/*
 * Stand-in for the Alipay demo's PayResult: reads a pay answer of the form
 * resultStatus={..};memo={..};result={..}.
 */
package com.alipay.sdk.pay;

public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// A part ends where ";name={" starts the next one, so ';' and '}' inside a value are kept.
		String[] parts = rawResult.split(";(?=\\w+=\\{)");
		for (String part : parts) {
			int open = part.indexOf("={");
			int close = part.lastIndexOf('}');
			if (open < 0 || close < open) {
				continue;
			}
			String name = part.substring(0, open).trim();
			String value = part.substring(open + 2, close);
			if (name.equals("resultStatus")) {
				resultStatus = value;
			} else if (name.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
