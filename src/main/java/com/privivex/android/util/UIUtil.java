/*
 * Shows alert dialogs on a given Context: a plain info box, and a confirm box whose OK action is
 * picked by a type code, where CONFIRM_QUIT_TYPE ends the program through ActivityStack. The
 * ByHandler variants build no dialog themselves; they pack text, context and type into a MyMessage
 * and send it to a MyHandler on the main looper.
 */
package com.privivex.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import com.privivex.android.umeeting.activity.R;

/**
 * 提供和UI有关的工具方法
 */
public class UIUtil {
	public static final int CONFIRM_QUIT_TYPE = 0;
	
	/**
	 * 显示消息提示对话框
	 */
	public static void displayInfo(String info, Context context) {
		new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage(info)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				// The OK button only dismisses the dialog.
				public void onClick(DialogInterface dialog, int whichButton) {
					
				}
			})
			.show();
	}
	
	/**
	 * 显示确认提示对话框
	 */
	public static void displayConfirm(final int type, String info, Context context) {
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.app_name))
		.setMessage(info)
		.setIcon(R.drawable.icon)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// type is captured when the dialog is built; only CONFIRM_QUIT_TYPE acts on OK.
				switch (type) {
	    			case UIUtil.CONFIRM_QUIT_TYPE:
	    				//退出整个程序
	    				ActivityStack.finishProgram(); 
	    				break;
	    			default:
	    				break;
	    		}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		})
		.show();
	}
	
	/**
	 * 显示默认的确认提示对话框
	 */
	public static void displayConfirm(final int type, Context context) {
		// Only CONFIRM_QUIT_TYPE has a default message; any other type shows no dialog.
		switch (type) {
			case UIUtil.CONFIRM_QUIT_TYPE:
				displayConfirm(type, "确定要退出吗?", context);
				break;
			default:
				break;
		}
	}
	
	public static void displayInfoByHandler(String info, Context context) {
		Message msg = new Message();
		// what is 0 here and in displayConfirmByHandler; MyMessage.type keeps its default 0, the
		// value of CONFIRM_QUIT_TYPE.
		msg.what = 0;
		MyMessage my = new MyMessage();
		my.context = context;
		my.info = info;
		msg.obj = my;
		
		// The handler is bound to the main Looper, so any thread can call this and need not loop.
		MyHandler handler = new MyHandler(Looper.getMainLooper());
		handler.sendMessage(msg);
	}
	
	public static void displayConfirmByHandler(final int type, String info, Context context) {
		Message msg = new Message();
		msg.what = 0;
		MyMessage my = new MyMessage();
		my.context = context;
		my.info = info;
		// Unlike displayInfoByHandler, the caller's type code travels in the payload.
		my.type = type;
		msg.obj = my;
		
		MyHandler handler = new MyHandler(Looper.getMainLooper());
		handler.sendMessage(msg);
	}
}
