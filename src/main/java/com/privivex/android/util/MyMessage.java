/*
 * Holds a dialog's text, type code and context as a Message payload.
 */
package com.privivex.android.util;

import android.content.Context;

/**
 * 处理器发送信息的格式
 */
public class MyMessage {
	int type;
	String info;
	Context context;
}
