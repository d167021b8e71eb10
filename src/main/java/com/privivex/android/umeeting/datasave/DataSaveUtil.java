/*
 * Persists login, settings, offer and payment choices, groups, history and address books in the
 * private SharedPreferences file "umeeting", and loads them back into the LogicData singleton.
 * Save and read methods pair up by key: saveUser with readUser, saveOptions with readOptions,
 * saveLatestOffersAndPay with readLatestOffersAndPay. Groups and history entries live under
 * numbered keys starting at 1, with a counter key holding the next free number; deleting rewrites
 * the entry with its isDel flag set instead of removing the key, and the list readers skip such
 * entries. readOptions falls back to the user loaded by readUser, so readUser should run first.
 */
package com.privivex.android.umeeting.datasave;

import android.content.Context;
import android.content.SharedPreferences;

import com.privivex.android.umeeting.model.Group;
import com.privivex.android.umeeting.model.History;
import com.privivex.android.umeeting.model.LogicData;
import com.privivex.android.umeeting.model.UserInfo;

public class DataSaveUtil {
	/**
	 * File name shared with SPUtils, so both classes read and write the same preference store.
	 */
	public static final String NAME = "umeeting";
	/**保存用户，密码*/
	public static void saveUser(Context context, String user, String pwd) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, blocking the calling thread until the data is stored.
		sp.edit().putString("user", user).putString("pwd", pwd).commit();
		
	}
	
	/**保存用户设置信息*/
	public static void saveOptions(Context context, LogicData logicData) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Keys written here must match those read in readOptions: record, hostTel, intercept,
		// isRemember and callType.
		editor.putInt("record",  logicData.isRecord).putString("hostTel",
				logicData.hostTel).putBoolean("intercept", logicData.isIntercept)
				.putBoolean("isRemember", logicData.isRemember)
				.putInt("callType", logicData.callType).commit();
	}
	/**保存Lastest offer和支付方式*/
	public static void saveLatestOffersAndPay(Context context, byte latest, String latestStr, byte pay, String payStr) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		// The byte arguments are widened to int for storage; readLatestOffersAndPay casts them
		// back to byte, so the round trip keeps their value.
		sp.edit().putInt("latest", latest).putString("latestStr", latestStr).putInt("pay", pay).putString("payStr", payStr).commit();
	}
	/**读取用户信息*/
	public static void readUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		LogicData logicData = LogicData.getInstance();
		// Missing keys read as empty strings, so user is never null after this call.
		logicData.user = sp.getString("user", "");
		logicData.pwd = sp.getString("pwd", "");
		// An empty stored user means not logged in; a non-empty one also becomes the default host
		// phone and seeds a new UserInfo.
		if (logicData.user.length() > 0) {
			logicData.isLogin = true;
			logicData.hostTel = logicData.user;
			logicData.userInfo = new UserInfo(logicData.user, logicData.pwd);// 创建用户信息
		} else {
			logicData.isLogin = false;
		}
	}
	
	/**读取用户设置信息*/
	public static void readOptions(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		LogicData logicData = LogicData.getInstance();
		logicData.isRecord = (byte) sp.getInt("record", 0);

		logicData.hostTel = sp.getString("hostTel", "");
		// With no saved host phone, fall back to the user loaded by readUser; if user is null or
		// empty, hostTel stays empty.
		if (logicData.hostTel.length() == 0 && logicData.user != null && logicData.user.length() > 0) {
			logicData.hostTel = logicData.user;
		}
		// When the keys are absent, interception defaults to on and remember defaults to off.
		logicData.isIntercept = sp.getBoolean("intercept", true);
		logicData.isRemember = sp.getBoolean("isRemember", false);
		logicData.callType = sp.getInt("callType", 0);
	}
	
	/**读取Lastest offer 和支付方式*/
	public static void readLatestOffersAndPay(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		LogicData logicData = LogicData.getInstance();
		// Missing keys give 0 and empty strings.
		logicData.latestOffers = (byte) sp.getInt("latest", 0);
		logicData.latestOffersStr = sp.getString("latestStr", "");
		logicData.payType = (byte) sp.getInt("pay", 0);
		logicData.payTypeStr = sp.getString("payStr", "");
	}
	
	/**添加新的group*/
	public static void addGroup(Context context, Group g) {
		// A null group is ignored and nothing is written.
		if(g != null) {
			SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			// groupNum holds the next free slot and starts at 1, so the first group goes to key
			// group1 and the counter becomes 2.
			int num = sp.getInt("groupNum", 1);
			SharedPreferences.Editor editor = sp.edit();
			String s = g.getString();
			// When getString returns null nothing is written, so the counter is not advanced
			// either.
			if (s != null) {
				editor.putString("group" + num, s).putInt("groupNum", num + 1)
						.commit();
			}
		}
	}
	
	/**添加新的History*/
	public static void addHistory(Context context, History h) {
		if (h != null) {
			SharedPreferences sp = context.getSharedPreferences(NAME,
					Context.MODE_PRIVATE);
			// Same numbering as addGroup, under the historyN keys and the historyNum counter.
			int num = sp.getInt("historyNum", 1);// 历史记录编号从1开始
			SharedPreferences.Editor editor = sp.edit();
			String s = h.getString();
			if (s != null) {
				editor.putString("history" + num, s).putInt("historyNum", num + 1)
						.commit();
			}
		}
	}
	
	/**修改Group*/
	public static void modifyGroup(Context context, Group g) {
		if (g != null) {
			SharedPreferences sp = context.getSharedPreferences(NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			String s = g.getString();
			if (s != null) {
				// g.num must name the group's stored slot, as set by getGroup or
				// getGroupByPosition, or a different slot is overwritten.
				editor.putString("group" + g.num, s).commit();
			}
		}
	}
	/**删除指定group*/
	public static void delGroup(Context context, Group g) {
		if (g != null) {
			SharedPreferences sp = context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Soft delete: the flag is saved inside the serialized string so slot numbers stay
			// intact and getGroup skips it; the caller's object is marked too.
			g.isDel = true;// 标记为删除
			String s = g.getString();
			if (s != null) {
				editor.putString("group" + g.num, s).commit();
			}
		}
	}
	/**删除指定history*/
	public static void delHistory(Context context, History h) {
		if (h != null) {
			SharedPreferences sp = context.getSharedPreferences(NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Same soft delete as delGroup, keyed by the entry's num.
			h.isDel = true;//标记为删除
			String s = h.getString();
			if (s != null) {
				editor.putString("history" + h.num, s).commit();
			}
		}
	}
	
	/**获取所有group*/
	public static Group[] getGroup(Context context) {
		Group [] g = null;
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		// Here the default is 0, so with no counter stored the method returns null rather than an
		// empty array.
		int num = sp.getInt("groupNum", 0);
		if (num != 0) {
			// The counter is one past the last used number, so the array has a spare slot; with
			// groupNum 3 it probes group1 to group3, and group3 is empty.
			g = new Group[num];
			int realNum = 0;
			for (int i = 0; i < num; i++) {
				String s = sp.getString("group" + (i + 1), "");
				// Empty or missing entries leave a null slot that both passes skip.
				if (s.length() > 0) {
					g[i] = Group.getInstance(s);// 得到当前组
					if (g[i] != null && !g[i].isDel) {
						// Only live groups get their slot number, which modifyGroup and delGroup
						// rely on.
						g[i].num = i + 1;// 记录组号，从1开始
						realNum++;
					}
				}
			}
			// 有效组重新赋值
			Group[] g1 = new Group[realNum];
			// The second pass copies live groups in stored order into an array sized exactly to
			// realNum.
			int index = 0;
			for (int i = 0; i < num; i++) {
				if (g[i] != null && !g[i].isDel) {
					g1[index++] = g[i];
				}
			}
			g = g1;
		}
		return g;
	}
	/**通过位置得到Group*/
	public static Group getGroupByPosition(Context context, int position) {
		Group g=null;
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		int num = sp.getInt("groupNum", 0);
		// Only a zero counter or a position above the counter returns null without reading;
		// deleted groups are not filtered out here.
		if (num != 0 && num >= position) {
			String s = sp.getString("group" + position, "");
			g = Group.getInstance(s);
			g.num = position;
		}
		return g;
	}
	/**得到所有History*/
	public static History[] getHistory(Context context) {
		History[] h = null;
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		// As in getGroup, a missing counter returns null.
		int num = sp.getInt("historyNum", 0);
		if (num != 0) {
			h = new History[num];
			int realNum = 0;
			for (int i = 0; i < num; i++) {
				String s = sp.getString("history" + (i + 1), "");// 历史记录从1开始
				if (s.length() > 0) {
					h[i] = History.getInstance(s);// 得到当前记录
					if (h[i] != null && !h[i].isDel) {
						h[i].num = i + 1;// 记录编号，从1开始
						realNum++;
					}
				}
			}
			// 有效记录倒序重新赋值
			History[] h1 = new History[realNum];
			int index = 0;
			// Walking backwards puts the highest numbers, the most recently added, first; live
			// entries 1, 2 and 4 come out as 4, 2, 1.
			for (int i = num - 1; i >= 0; i--) {
				if (h[i] != null && !h[i].isDel) {
					h1[index++] = h[i];
				}
			}
			h = h1;
		}
		return h;
	}
	
	/** 通过位置得到History */
	public static History getHistoryByPosition(Context context, int position) {
		History h = null;
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		int num = sp.getInt("historyNum", 0);
		// As in getGroupByPosition, the position is the 1-based stored number and deleted entries
		// are not filtered.
		if (num != 0 && num >= position) {
			String s = sp.getString("history" + position, "");
			h = History.getInstance(s);
			h.num = position;
		}
		return h;
	}

	/** 保存已经创建过icon */
	public static void saveHaveCreateIcon(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
		// Only ever set to true; nothing here clears it.
		sp.edit().putBoolean("icon", true).commit();
	}

	/** 是否已经创建过icon */
	public static boolean getHaveCreateIcon(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME,Context.MODE_PRIVATE);
		return sp.getBoolean("icon", false);
	}
	
	/**保存用户的通信录*/
	public static void saveAddressBook(Context context, String user,
			int addressNo, String content) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The key joins user and number with no separator; user "138" with book 5 gives
		// addressBook1385.
		editor.putString("addressBook" + user + addressNo, content).commit();
	}
	/**读取用户的通信录*/
	public static String getAddressBook(Context context, String user, int addressNo) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		// Returns an empty string when that book was never saved.
		return sp.getString("addressBook" + user + addressNo, "");
	}
}
