/*
 * Checks, under Robolectric, the rules the app's utility classes keep. Preference reads fall back
 * to a default, and saving null removes a key. JSON parsing accepts null, phone numbers and fast
 * taps follow fixed checks, the image folder exists, and dates are written to the second and read
 * back as milliseconds.
 */
package com.cn.telnoza.szdt_zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cn.telnoza.szdt_v2.bean.UserInfoBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.DateUtils;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The rules of the app's own utilities that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void preferencesGiveTheDefaultWhenAbsentAndSavingNullRemoves() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("0", SharedPreferencesUtil.getStringData(c, "rb_nav", "0"));
		SharedPreferencesUtil.saveStringData(c, "stuId", "201");
		// A null context still reads the value that was saved just before.
		assertEquals("201", SharedPreferencesUtil.getStringData(null, "stuId", null));
		// Saving null deletes the key instead of storing a value, so the null default comes back.
		SharedPreferencesUtil.saveStringData(c, "stuId", null);
		assertNull(SharedPreferencesUtil.getStringData(c, "stuId", null));
		SharedPreferencesUtil.saveStringData(c, "userId", "101");
		SharedPreferencesUtil.removeStringData(c, "userId");
		assertNull(SharedPreferencesUtil.getStringData(c, "userId", null));
	}

	@Test
	public void gsonGivesNullForNullAndFillsARealBean() {
		assertNull(GsonUtil.jsonToBean(null, UserInfoBean.class));
		UserInfoBean u = GsonUtil.jsonToBean("{\"errorCode\":\"0\",\"userId\":\"101\",\"nickName\":\"晓明妈妈\"}",
				UserInfoBean.class);
		assertEquals("101", u.userId);
		assertEquals("晓明妈妈", u.nickName);
	}

	@Test
	public void phoneNumbersDoubleClicksAndCacheFolders() {
		assertTrue(CommenUtil.isPhoneNum("13800138000"));
		// This number differs from the valid one only in its second digit. The next one is
		// rejected for having ten digits instead of eleven.
		assertFalse(CommenUtil.isPhoneNum("12800138000"));
		assertFalse(CommenUtil.isPhoneNum("1380013800"));
		assertFalse(CommenUtil.isPhoneNum(null));
		// The first call records the time, so the call right after it counts as a fast double
		// click.
		CommenUtil.isFastDoubleClick();
		assertTrue(CommenUtil.isFastDoubleClick());
		assertTrue(new File(CommenUtil.headerImgPath()).isDirectory());
		// The path has no trailing separator, so a file name must be joined with new File(dir,
		// name), as WishJobsTest does.
		assertFalse(CommenUtil.headerImgPath().endsWith("/"));
	}

	@Test
	public void datesAreSecondsFormattedAndReadAsMilliseconds() {
		String now = DateUtils.getCurrentDate();
		assertTrue(now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		long a = DateUtils.getStringToDate("2016-06-01 08:00:00");
		// 09:30 minus 08:00 is 90 min, which is 5,400,000 ms. Text that does not parse gives 0
		// instead of throwing.
		assertEquals(90 * 60 * 1000L, DateUtils.getStringToDate("2016-06-01 09:30:00") - a);
		assertEquals(0, DateUtils.getStringToDate("not a date"));
	}
}
