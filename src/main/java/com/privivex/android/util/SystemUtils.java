/*
 * Static helpers for storage, browser and dialer intents, URL file names, raw resource text, the
 * Wi-Fi check and list height. The only shared state touched is in dial, which sets
 * LogicData.isDirectCall before starting the call. openUrl and dial add FLAG_ACTIVITY_NEW_TASK, so
 * they also work with a context that is not an activity.
 */
package com.privivex.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privivex.android.umeeting.model.LogicData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 系统相关的工具方法
 */
public class SystemUtils {
	
	/** 是否有可写的SD卡 */
	public static boolean isHasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/** 用浏览器打开地址 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * 取得地址中的文件名: the part after the last '/', without query or fragment; "" when there is
	 * none.
	 */
	public static String getFileName(String url) {
		String path = url;
		// The query is cut first and then the fragment. For example, "dl/app.apk?v=2#top" becomes
		// "dl/app.apk", and the file name is "app.apk".
		int end = path.indexOf('?');
		if (end >= 0) path = path.substring(0, end);
		end = path.indexOf('#');
		if (end >= 0) path = path.substring(0, end);
		int start = path.lastIndexOf('/');
		// A string without any '/' gives "", so "app.apk" alone yields an empty name.
		if (start < 0) {
			return "";
		}
		return path.substring(start + 1).trim();
	}
	
	/** 读取raw资源的全部文本(UTF-8) */
	public static String loadRaw(Context context, int rawId) {
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(rawId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int read;
			// read returns -1 at the end of the stream, which ends the loop. Each chunk of up to
			// 1024 bytes is appended in order.
			while ((read = is.read(buf)) > 0) {
				out.write(buf, 0, read);
			}
			// A missing resource or a read error falls into the catch, which returns "". The
			// stream is closed in every case.
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
			}
		}
	}
	
	/** 当前网络是否为WIFI */
	public static boolean isWifiStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, so that case returns false, just
		// like a mobile connection does.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	/**
	 * 直接拨打号码: isDirectCall lets UMeetingReceiver pass this call through; "#" and the other
	 * reserved characters are encoded, the pause "," is kept.
	 */
	public static void dial(Context context, String phone) {
		LogicData.isDirectCall = true;
		// Uri.encode escapes '#' and the other reserved characters but keeps ',', so "123#" is
		// dialled as "123%23" and the pause ',' still reaches the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phone, ",")));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/** 按全部行的高度设置列表高度 */
	public static void initListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes an UNSPECIFIED spec for both sizes, so each row reports its
			// natural height. Each row view is built just for this measurement.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The list must already have an adapter. Dividers appear only between rows, so three rows
		// of 40 px with a 2 px divider give 120 + 4 = 124. An empty list gets height 0.
		params.height = totalHeight + (count > 0 ? listView.getDividerHeight() * (count - 1) : 0);
		listView.setLayoutParams(params);
	}
}
