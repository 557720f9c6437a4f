/*
 * Exercises the coupon screens under Robolectric, reached from MainActivity's community tab or by
 * building CouponsFunctionAvtivity with an id extra. Each test follows the Intents a screen starts
 * and opens each with open. It checks the screens against the backend's couponsUsers rows, which
 * mine and row read under the backend lock. Some tests stop the backend to make requests fail.
 * restart then starts it again and publishes its base URL under the PROPERTY key, so later
 * requests reach it.
 */
package com.cn.telnoza.szdt_zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.LockSupport;

import backend.StandInBackend;

/** Coupons (list, detail, grab, history, my coupons unused / used, use one). A tall screen shows whole lists. */
@Config(qualifiers = "h2000dp")
public class CouponsJobsTest extends AppTestBase {

	@Test
	public void grabACouponFindItInMyCouponsAndUseIt() {
		logIn("13800138000", "123456");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rb_community);
		click(main, R.id.rb_comm_coupons);
		// rb_comm_coupons starts the coupon list. open builds whatever activity the Intent names.
		Activity list = open(shadowOf(main).getNextStartedActivity());
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		waitFor("coupons", () -> visibleTexts(lv).contains("校服团购折扣券"));
		// The current list shows the coupon with its end date. The past coupon must be absent here
		// and appears only in history, checked at the end.
		assertTrue(visibleTexts(lv).contains("2036-08-31"));
		assertFalse(visibleTexts(lv).contains("秋季开学文具抵用券"));
		lv.performItemClick(null, indexOf(lv, "校服团购折扣券"), 0);
		Activity detail = open(shadowOf(list).getNextStartedActivity());
		Button grab = (Button) detail.findViewById(R.id.cou_btn_fun);
		// The grab button gets its listener only once the detail has loaded, so waiting for it
		// keeps the click from doing nothing.
		waitFor("grab button", grab::hasOnClickListeners);
		assertEquals("东田学校校服团购享8折优惠，凭券到学校校服店购买", text(detail, R.id.cou_content_con));
		click(detail, R.id.iv_shareque);
		// Sharing writes to the OnekeyShare log tag, and its first entry must carry a link with
		// schoolId and the coupon id.
		assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("jumpAppCoupons.do&schoolId=18&id=2101"));
		grab.performClick();
		waitFor("grabbed", () -> "恭喜你获得一张优惠券！".equals(text(detail, R.id.tv_cou_status)));
		assertEquals("折扣券", text(detail, R.id.cou_u_textView222s));
		assertEquals("8", text(detail, R.id.tv_cou_u_moneyde111s));
		// Exactly one couponsUsers row for user 101 and coupon 2101 must exist after the grab.
		assertEquals(1, mine("101", 2101));
		// A second tap after a successful grab opens my coupons instead of grabbing again.
		grab.performClick();
		Activity my = open(shadowOf(detail).getNextStartedActivity());
		assertEquals("抱歉，你已抢过了", statusOf(2101)); // cannot be grabbed twice

		ListView unused = (ListView) my.findViewById(android.R.id.list);
		waitFor("my coupons", () -> visibleTexts(unused).contains("东田学校校服团购享8折优惠，凭券到学校校服店购买"));
		unused.performItemClick(null, indexOf(unused, "东田学校校服团购享8折优惠，凭券到学校校服店购买"), 0);
		Activity use = open(shadowOf(my).getNextStartedActivity());
		click(use, R.id.btn_cou_use0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认使用此优惠券？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Using the coupon sends a request. The success screen starts only after the answer, so
		// the test peeks until an Intent is queued.
		waitFor("used", () -> shadowOf(use).peekNextStartedActivity() != null);
		Activity success = open(shadowOf(use).getNextStartedActivity());
		assertEquals(CouponsSuccessDeatilsActivity.class, success.getClass());
		click(success, R.id.btn_cou_suc_jump);
		Activity usedList = open(shadowOf(success).getNextStartedActivity());
		ListView used = (ListView) usedList.findViewById(android.R.id.list);
		waitFor("used list", () -> visibleTexts(used).contains("东田学校校服团购享8折优惠，凭券到学校校服店购买"));
		// Once used, the user's row must hold couStatus 29.
		synchronized (backend) {
			assertEquals(29, row("101", 2101).get("couStatus").getAsInt());
		}

		// The coupon list opened at the start still provides the history link.
		click(list, R.id.tv_history);
		Activity history = open(shadowOf(list).getNextStartedActivity());
		ListView hv = (ListView) history.findViewById(android.R.id.list);
		waitFor("past coupons", () -> visibleTexts(hv).contains("秋季开学文具抵用券"));
		assertFalse(visibleTexts(hv).contains("校服团购折扣券"));
	}

	/** The detail screen's states: already grabbed, all taken, not yet started, ended. */
	@Test
	public void detailSaysWhyACouponCannotBeGrabbed() {
		logIn("13800138000", "123456");
		assertEquals("抱歉，你已抢过了", statusOf(2102));
		assertEquals("抱歉，优惠券已被抢完了", statusOf(2103));
		// For 2091, the button must read 活动已结束 once the status line has loaded.
		assertEquals("活动已结束", buttonOf(2091, "抱歉，活动已结束"));
		// 2104 has not started, so its button reads 尚未开始 and the countdown text is filled.
		Activity soon = detail(2104);
		waitFor("countdown", () -> "尚未开始".equals(text(soon, R.id.cou_btn_fun)));
		assertFalse(text(soon, R.id.cou_dao_time).isEmpty());
	}

	/** The last coupon is taken by someone else between opening the detail and tapping grab. */
	@Test
	public void grabWhenTheLastOneIsGoneSaysTheLimitIsReached() {
		logIn("13800138000", "123456");
		Activity a = detail(2101);
		Button grab = (Button) a.findViewById(R.id.cou_btn_fun);
		waitFor("grab button", grab::hasOnClickListeners);
		// num is set to 0 after the detail has loaded, so the screen still offers the grab and the
		// server must refuse it.
		synchronized (backend) {
			backend.find("coupons", "id", "2101").addProperty("num", 0);
		}
		grab.performClick();
		waitFor("refused", () -> "人数达到上限".equals(grab.getText().toString()));
		// The refused grab must not have created a row.
		assertEquals(0, mine("101", 2101));
	}

	@Test
	public void grabWithoutLoggingInOpensLogin() {
		// The row count is taken first, so a grab while logged out must leave couponsUsers
		// unchanged.
		int before = backend.state().getAsJsonArray("couponsUsers").size();
		Activity a = detail(2101);
		Button grab = (Button) a.findViewById(R.id.cou_btn_fun);
		waitFor("grab button", grab::hasOnClickListeners);
		grab.performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("conponf", login.getStringExtra("login"));
		synchronized (backend) {
			assertEquals(before, backend.state().getAsJsonArray("couponsUsers").size());
		}
	}

	/** The grab opens when the countdown reaches the start; the countdowns stop when their screens are left. */
	@Test
	public void grabOpensWhenTheCountdownEndsAndCountdownsStopWhenLeft() {
		logIn("13800138000", "123456");
		// The start time is set six seconds ahead, in the format the backend stores, so the detail
		// counts down first and opens the grab soon after.
		synchronized (backend) {
			backend.find("coupons", "id", "2101").addProperty("startTime",
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 6000)));
		}
		// A controller is kept, unlike with open, so the activity can be paused, stopped and
		// destroyed later.
		ActivityController<CouponsFunctionAvtivity> c = Robolectric.buildActivity(CouponsFunctionAvtivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CouponsFunctionAvtivity.class).putExtra("id", 2101)).setup();
		Button grab = (Button) c.get().findViewById(R.id.cou_btn_fun);
		waitFor("countdown", () -> "尚未开始".equals(grab.getText().toString()));
		waitFor("started", grab::hasOnClickListeners);
		grab.performClick();
		waitFor("grabbed", () -> "恭喜你获得一张优惠券！".equals(text(c.get(), R.id.tv_cou_status)));
		// The second tap opens my coupons.
		grab.performClick();
		Activity my = open(shadowOf(c.get()).getNextStartedActivity());
		ListView unused = (ListView) my.findViewById(android.R.id.list);
		waitFor("my coupons", () -> visibleTexts(unused).contains("东田学校校服团购享8折优惠，凭券到学校校服店购买"));
		unused.performItemClick(null, indexOf(unused, "东田学校校服团购享8折优惠，凭券到学校校服店购买"), 0);
		// The user coupon detail also runs a countdown and is built with a controller for the same
		// teardown.
		ActivityController<CouponsUserDetailActivty> d = Robolectric.buildActivity(CouponsUserDetailActivty.class,
				shadowOf(my).getNextStartedActivity()).setup();
		// Both screens go through pause, stop and destroy. Afterwards neither handler may still
		// hold message 0.
		c.pause().stop().destroy();
		d.pause().stop().destroy();
		waitFor("countdowns stopped", () -> {
			LockSupport.parkNanos(300_000_000L); // a running countdown posts every 100 ms
			// Each poll sleeps for longer than one tick, so a countdown that is still running
			// would have posted again before the check.
			return !c.get().handler.hasMessages(0) && !d.get().handler.hasMessages(0);
		});
	}

	/** Refreshing the coupon lists, also while the server cannot be reached and again once it can. */
	@Test
	public void listsRefreshAndRecoverFromFailedRequests() throws Exception {
		logIn("13800138000", "123456");
		synchronized (backend) {
			// Ten more grabbed rows for user 101 and coupon 2101 give my coupons a second page.
			// The list count reaches 12 after page one and 13 after page two. Appending i to the
			// grab time keeps each row's time distinct.
			for (int i = 0; i < 10; i++) {
				backend.insert("couponsUsers", StandInBackend.obj("couponId", 2101, "userId", "101", "userType", "23",
						"couStatus", 27, "grabTime", "2026-11-1" + i + " 08:00:00", "useTime", ""));
			}
		}
		Activity list = Robolectric.buildActivity(CouponsActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		waitFor("coupons", () -> visibleTexts(lv).contains("校服团购折扣券"));
		pull(list, R.id.pull_list_coupons, true);
		assertEquals(lv.getAdapter().getCount(), lv.getCount()); // the list is told its rows are gone
		waitFor("refreshed", () -> visibleTexts(lv).contains("校服团购折扣券"));
		// With the backend stopped, my coupons' first request fails: the wait needs the toast and
		// the progress overlay hidden.
		backend.stop();
		Activity my = Robolectric.buildActivity(CouponsUserInfoActivity.class).setup().get();
		waitFor("failed", () -> "网络不稳定".equals(toast())
				&& my.findViewById(R.id.fl_myqsans_process_school).getVisibility() == View.GONE);
		restart();
		pull(my, R.id.rlv_myqs_school, true);
		ListView mine = (ListView) my.findViewById(android.R.id.list);
		// After the restart, a pull-down must fetch the first page.
		waitFor("page 1", () -> mine.getCount() == 12);
		backend.stop();
		// Toasts are reset so the wait sees the new failure's toast, not the earlier one with the
		// same text.
		ShadowToast.reset();
		pull(my, R.id.rlv_myqs_school, false);
		waitFor("failed again", () -> "网络不稳定".equals(toast()));
		restart();
		pull(my, R.id.rlv_myqs_school, false);
		// The failed load-more must not skip a page, so the retry adds page two.
		waitFor("page 2", () -> mine.getCount() == 13);
	}

	// ---------------------------------------------------------------- helpers

	private static Activity open(Intent i) {
		// Builds the activity class the Intent's component names and takes it through setup. A
		// class that cannot be loaded fails the test.
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Activity detail(int id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CouponsFunctionAvtivity.class).putExtra("id", id);
		return open(i);
	}

	/**
	 * Waits for any non-empty status, so it returns the first status the detail shows.
	 */
	private String statusOf(int id) {
		Activity a = detail(id);
		waitFor("status of " + id, () -> !text(a, R.id.tv_cou_status).isEmpty());
		return text(a, R.id.tv_cou_status);
	}

	/**
	 * Waits for the expected status first, so the button is read only after the detail has loaded.
	 */
	private String buttonOf(int id, String status) {
		Activity a = detail(id);
		waitFor("status of " + id, () -> status.equals(text(a, R.id.tv_cou_status)));
		return text(a, R.id.cou_btn_fun);
	}

	private void restart() {
		// Starts the stopped backend again and publishes its base URL under the backend's PROPERTY
		// key.
		backend.start();
		System.setProperty(StandInBackend.PROPERTY, backend.baseUrl());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list position (header included) of the row showing the text. */
	private static int indexOf(ListView lv, String text) {
		// Only laid-out children are scanned, so a row off screen is not found. The tall screen
		// keeps every row laid out. The child index is offset by getFirstVisiblePosition to give a
		// list position.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (visibleTexts(lv.getChildAt(i)).contains(text)) {
				return lv.getFirstVisiblePosition() + i;
			}
		}
		// The error lists the visible texts to show what was on screen.
		throw new AssertionError(text + " not in " + visibleTexts(lv));
	}

	/**
	 * Returns the first couponsUsers row for the user and coupon, or null. The caller must hold
	 * the backend lock, as the check after using the coupon does.
	 */
	private JsonObject row(String userId, int couponId) {
		for (JsonElement e : backend.state().getAsJsonArray("couponsUsers")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("userId").getAsString().equals(userId) && m.get("couponId").getAsInt() == couponId) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Counts matching rows with duplicates included, so a double grab gives 2. It takes the
	 * backend lock itself.
	 */
	private int mine(String userId, int couponId) {
		synchronized (backend) {
			int n = 0;
			for (JsonElement e : backend.state().getAsJsonArray("couponsUsers")) {
				JsonObject m = e.getAsJsonObject();
				n += m.get("userId").getAsString().equals(userId) && m.get("couponId").getAsInt() == couponId ? 1 : 0;
			}
			return n;
		}
	}
}
