package com.privivex.android.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 界面栈: every SuperActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class ActivityStack {
	private static ArrayList<Activity> list = new ArrayList<Activity>();
	
	public static void add(Activity activity) {
		list.add(activity);
	}
	
	public static void remove(Activity activity) {
		list.remove(activity);
	}
	
	/**
	 * 清空所有层次: finishes every tracked screen, the caller too. A copy is walked, because
	 * finishing a screen may call remove().
	 */
	public static void clearAll() {
		ArrayList<Activity> copy = new ArrayList<Activity>(list);
		list.clear();
		for (Activity activity : copy) {
			activity.finish();
		}
	}
	
	/**
	 * 退出程序: closes every screen of the program.
	 */
	public static void finishProgram() {
		clearAll();
	}
}
