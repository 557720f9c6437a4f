/*
 * Formats the current time and parses strings with one fixed pattern, building a new
 * SimpleDateFormat on each call so that no formatter instance is shared between threads.
 */
package com.cn.telnoza.szdt_v2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.lidroid.xutils.util.LogUtils;

/**
 * 日期工具类, 格式 "yyyy-MM-dd HH:mm:ss"
 */
public class DateUtils {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/*
	 * 当前时间的字符串
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
	}

	/*
	 * 时间字符串转成毫秒数, 解析失败返回 0
	 */
	public static long getStringToDate(String time) {
		if (time == null) {
			return 0;
		}
		try {
			// Returns epoch milliseconds; null input and unparsable text both give 0.
			return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			LogUtils.e("日期解析失败: " + time);
			return 0;
		}
	}
}
