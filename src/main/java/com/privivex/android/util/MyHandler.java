package com.privivex.android.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the dialog that UIUtil.displayInfoByHandler hands over (what 0, obj a MyMessage) on the
 * thread of the given Looper. displayConfirmByHandler sends the same what and, with the default
 * type 0, a MyMessage that cannot be told apart, so both are shown as the information dialog.
 */
public class MyHandler extends Handler {
	
	public MyHandler(Looper looper) {
		super(looper);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			MyMessage my = (MyMessage) msg.obj;
			UIUtil.displayInfo(my.info, my.context);
			break;
		}
		super.handleMessage(msg);
	}
}
