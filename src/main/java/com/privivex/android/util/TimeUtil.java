/*
 * Builds and reformats date-time strings in the yyyy-MM-dd HH:mm:ss pattern, which format produces
 * and the two history formatters parse.
 */
package com.privivex.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 提供和时间处理的工具方法
 */
public class TimeUtil {
	/**
	 * 将Calendar转换为字符串
	 * @param c 时间
	 */
	public static String format(Calendar c) {
		// Each field below 10 gets a leading zero, and seconds are always written as 00.
		// Calendar.MONTH is zero-based, so index 2 becomes "03".
		String timeStr = "";
		timeStr += c.get(Calendar.YEAR) + "-";
		int n = c.get(Calendar.MONTH) + 1;
		if (n < 10)
			timeStr += '0'; 
		timeStr += n + "-";
		n = c.get(Calendar.DATE);
		if (n < 10)
			timeStr += '0'; 
		timeStr += n + " ";
		n = c.get(Calendar.HOUR_OF_DAY);
		if (n < 10)
			timeStr += '0'; 
		timeStr += n + ":";
		n = c.get(Calendar.MINUTE);
		if (n < 10)
			timeStr += '0'; 
		timeStr += n + ":";
		timeStr += "00";

		return timeStr;
	}
	
	/**
	 * 将字符串的长日期格式转换为短日期格式
	 */
	public static String formatHistoryName(String d1) {
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
			// Any parse failure, null input included, leaves s empty, so callers get "" rather
			// than an exception.
			s = sdf1.format(sdf.parse(d1));
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * 将字符串的长日期格式转换为短日期格式
	 */
	public static String formatHistoryName2(String d1) {
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The output keeps three spaces between date and time.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd   HH:mm");
			s = sdf1.format(sdf.parse(d1));
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * 得到字符串的当前时间
	 */
	public static String getCurrTimeString() {
		// Uses a fixed GMT+08:00 zone, not the device's zone.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		return TimeUtil.format(c);
	}
}
