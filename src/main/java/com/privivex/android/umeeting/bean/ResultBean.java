package com.privivex.android.umeeting.bean;

/**
 * Common part of every reply: "rtype", "result" and "msg". msg starts as the data-error text, so
 * a reply that cannot be parsed shows that text where the server's message would be.
 */
public class ResultBean {
	private int rtype;
	private boolean result;
	private String msg = "数据错误";

	public void setRtype(int rtype) {
		this.rtype = rtype;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
