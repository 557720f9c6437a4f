/*
 * Classifies the device's active network connection as none, cellular or Wi-Fi, and keeps the
 * result in a shared static field.
 */
package com.cn.telnoza.szdt_v2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
	/**
	 * Holds the most recent result of hasNetWork: 0, 1 or 2.
	 */
	public static int netWorkState;

	/*
	 * return state value; 0:has no network; 1:using mobile cellular network;
	 * 2:using WIFI network;
	 */

	public static int hasNetWork(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info == null) {
			netWorkState = 0;
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			netWorkState = 1;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			netWorkState = 2;
		}
		// Any other active connection type leaves the field, and so the return value, at whatever
		// the previous call stored.
		return netWorkState;
	}
}
