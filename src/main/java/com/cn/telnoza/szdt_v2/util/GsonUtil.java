package com.cn.telnoza.szdt_v2.util;

import com.google.gson.Gson;

/**
 * json 解析工具类
 */
public class GsonUtil {
	private static final Gson GSON = new Gson();

	/*
	 * 把 json 解析成 clazz 类型的对象; json 为 null 时返回 null, 格式错误时抛出 JsonSyntaxException
	 */
	public static <T> T jsonToBean(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		return GSON.fromJson(json, clazz);
	}
}
