/*
 * Generic string save and load against the same umeeting preference file that DataSaveUtil uses,
 * so names passed here share one key space with that class's keys.
 */
package com.privivex.android.umeeting.datasave;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
	private static final String NAME = "umeeting";
	/**
	 * 保存String
	 * @param context
	 * @param name
	 * @param value
	 */
	public static void saveString(Context context, String name, String value) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		sp.edit().putString(name, value).commit();
	}
	
	/**
	 * 读取String
	 * @param context
	 * @param name
	 */
	public static String readString(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// A missing key reads as an empty string.
		return sp.getString(name, "");
	}
}
