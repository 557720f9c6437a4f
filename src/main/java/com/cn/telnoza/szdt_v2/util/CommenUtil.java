/*
 * Static helpers for app folders under external storage, created on demand by dir, for loading a
 * stored avatar into an ImageView, for matching phone numbers, and for a shared click-timing
 * check.
 */
package com.cn.telnoza.szdt_v2.util;

import java.io.File;
import java.util.regex.Pattern;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.lidroid.xutils.util.LogUtils;

/**
 * 公用工具类
 */
public class CommenUtil {
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static long lastClickTime;

	private static String dir(String path) {
		File file = new File(path);
		// A mkdirs failure is only logged; the path is returned either way.
		if (!file.exists() && !file.mkdirs()) {
			LogUtils.e("创建目录失败: " + path);
		}
		return path;
	}

	/*
	 * 头像、图片和语音的缓存目录 (末尾没有 "/")
	 */
	public static String headerImgPath() {
		return dir(Environment.getExternalStorageDirectory() + "/szdtv2");
	}

	/*
	 * 临时图片目录 (末尾没有 "/")
	 */
	public static String tempImgPath() {
		return dir(Environment.getExternalStorageDirectory() + "/szdtv2/temp");
	}

	/*
	 * 显示本地的头像 headerImgPath()/imgName, 文件不存在时不变
	 */
	public static void setHeaderImg(String imgName, ImageView iv) {
		if (imgName == null || iv == null) {
			return;
		}
		File file = new File(headerImgPath(), imgName);
		if (!file.exists()) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		}
	}

	/*
	 * 是否是手机号: 11 位, 1[3-9] 开头
	 */
	public static boolean isPhoneNum(String num) {
		// The input is trimmed first, so spaces around an otherwise valid number are accepted; the
		// rest must be exactly 11 digits, starting with 1 followed by a digit from 3 to 9.
		return num != null && PHONE.matcher(num.trim()).matches();
	}

	/*
	 * 是否是快速重复点击 (800 毫秒内)
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// Every call records its time: for taps at 0, 500 and 1400 ms, the second is fast (500)
		// and the third is not (900). A clock set backwards gives a negative interval, which
		// counts as not fast.
		long interval = time - lastClickTime;
		lastClickTime = time;
		return interval >= 0 && interval < 800;
	}
}
