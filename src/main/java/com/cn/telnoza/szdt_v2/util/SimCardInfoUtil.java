/*
 * Wraps the TelephonyManager system service to read the line-1 phone number, turning a missing
 * service, an empty number, a missing permission or another runtime error into null.
 */
package com.cn.telnoza.szdt_v2.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lidroid.xutils.util.LogUtils;

/**
 * 读取 SIM 卡信息
 */
public class SimCardInfoUtil {
	private TelephonyManager telephonyManager;

	public SimCardInfoUtil(Context context) {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/*
	 * 本机号码, 没有权限或读不到时返回 null
	 */
	public String getNativePhoneNumber() {
		if (telephonyManager == null) {
			return null;
		}
		try {
			String number = telephonyManager.getLine1Number();
			// An empty string is reported as null, so callers have only one case to check.
			if (number == null || number.length() == 0) {
				return null;
			}
			return number;
		} catch (SecurityException e) {
			LogUtils.e("没有读取手机号的权限");
			return null;
		} catch (RuntimeException e) {
			LogUtils.e("读取手机号失败: " + e);
			return null;
		}
	}
}
