package com.cn.telnoza.szdt_v2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存应用状态的工具类: 所有数据存在同一个 SharedPreferences 文件 "config" 中
 */
public class SharedPreferencesUtil {
	private static final String FILE_NAME = "config";
	private static SharedPreferences sp;

	/*
	 * 页面已关闭时回调传入的 context 可能为 null (如 Fragment 的 getActivity()), 这时用上次打开的文件
	 */
	private static SharedPreferences getSp(Context context) {
		if (context != null) {
			sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		return sp;
	}

	/*
	 * 读取字符串, 没有时返回 defValue
	 */
	public static String getStringData(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	/*
	 * 保存字符串, value 为 null 时删除该 key
	 */
	public static void saveStringData(Context context, String key, String value) {
		SharedPreferences.Editor editor = getSp(context).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	/*
	 * 删除字符串
	 */
	public static void removeStringData(Context context, String key) {
		getSp(context).edit().remove(key).commit();
	}

	/*
	 * 重新设置字符串 (覆盖原值)
	 */
	public static void resetStringData(Context context, String key, String value) {
		saveStringData(context, key, value);
	}
}
