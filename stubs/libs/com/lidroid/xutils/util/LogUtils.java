// A small replacement of xUtils 2, written for this app: logs to android.util.Log, tagged with the caller's class name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	private LogUtils() {
	}

	public static void i(String msg) {
		Log.i(tag(), String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(tag(), String.valueOf(msg));
	}

	private static String tag() {
		StackTraceElement[] st = new Throwable().getStackTrace();
		if (st.length > 2) {
			String name = st[2].getClassName();
			name = name.substring(name.lastIndexOf('.') + 1);
			int inner = name.indexOf('$');
			if (inner > 0) {
				name = name.substring(0, inner);
			}
			if (!name.isEmpty()) {
				return name;
			}
		}
		return "szdt";
	}
}
