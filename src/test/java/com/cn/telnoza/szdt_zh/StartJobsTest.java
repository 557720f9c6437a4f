/*
 * Starts MainActivity under Robolectric with the backend from the base class and checks what
 * happens at app start: the five tabs, device info and a token sent to the server, the IM
 * connection, the redirects for a blacklisted user and for a user without a school account, an
 * update offered again after a failed download, and a token fetched on resume after a failed
 * start. peek() throws away started intents until it finds one for the wanted screen.
 * nextStarted() then takes that intent and requires it to carry a "login" extra.
 */
package com.cn.telnoza.szdt_zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.StandInBackend;
import io.rong.imkit.RongIM;

/** The start of the app, and the branches of its blacklist check. */
public class StartJobsTest extends AppTestBase {

	@Test
	public void startShowsFiveTabsSendsDeviceInfoAndConnectsIm() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The three start-up effects finish separately, so the wait lasts until all of them are
		// true.
		waitFor("device info, token and IM connection", () -> backend.arr("installs").size() == 1
				&& pref("Token") != null && RongIM.getInstance().getRongIMClient() != null);
		assertTrue(visibleTexts(main.getWindow().getDecorView())
				.containsAll(java.util.Arrays.asList("首页", "孩子", "社区", "联系", "我的")));
		assertEquals("1", pref("isDeviceInfoSaved"));
		// The token saved in preferences must match a token row stored on the server.
		assertEquals(pref("Token"), backend.find("tokens", "token", pref("Token")).get("token").getAsString());
	}

	@Test
	public void blacklistedUserIsSentToLoginAndUserWithoutSchoolAccountToBinding() {
		logIn("13800138000", "123456");
		synchronized (backend) {
			JsonObject row = new JsonObject();
			// User 101 is the account just logged in, so the next start's check finds it on the
			// blacklist.
			row.addProperty("userId", "101");
			backend.arr("blacklist").add(row);
		}
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the blacklist answer", () -> "登录异常".equals(toast()));
		Intent next = nextStarted(main, LoginActivity.class);
		// Building the login screen from the redirect intent shows it can start with the extra it
		// was given.
		Robolectric.buildActivity(LoginActivity.class, next).setup();

		// This account has no school account, so the start goes to binding and no student id is
		// saved.
		logIn("13688886666", "888888");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Activity m = main;
		waitFor("the binding screen", () -> peek(m, BindSchoolActivity.class));
		assertEquals(null, pref("stuId"));
	}

	@Test
	public void aFailedUpdateDownloadIsOfferedAgainAtTheNextStart() {
		synchronized (backend) {
			JsonObject v = backend.find("versions", "id", "1");
			v.addProperty("version", "1.1");
			v.addProperty("url", "/download/szdt_zh_1.1.apk"); // not uploaded yet
		}
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("download failed", () -> toast().startsWith("下载失败"));
		Robolectric.buildActivity(MainActivity.class).setup();
		// A new dialog, or the download toast, means the start checked for the update again.
		waitFor("checked again", () -> ShadowAlertDialog.getLatestAlertDialog() != first || "正在下载新版本...".equals(toast()));
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aTokenGotOnResumeAfterAFailedStartOpensTheConsultation() {
		// With the server stopped the token request fails; the wait is for the TK preference
		// written in that case.
		backend.stop();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("token failed", () -> pref("TK") != null);
		backend = StandInBackend.startForApp();
		// Pausing and resuming the same screen retries the token, which now succeeds.
		main.pause().resume();
		waitFor("token", () -> pref("Token") != null);
		Activity online = Robolectric.buildActivity(ContactOnlineActivity.class).setup().get();
		// The consultation screen hides its progress view, so it had the token it needs.
		assertEquals(View.GONE, online.findViewById(R.id.fl_progress_co).getVisibility());
	}

	private static boolean peek(Activity a, Class<?> screen) {
		Intent i = shadowOf(a).peekNextStartedActivity();
		// Intents for other screens are taken off the queue one by one until the wanted screen is
		// at its head or the queue is empty.
		while (i != null && !screen.getName().equals(i.getComponent().getClassName())) {
			shadowOf(a).getNextStartedActivity();
			i = shadowOf(a).peekNextStartedActivity();
		}
		return i != null;
	}

	private static Intent nextStarted(Activity a, Class<?> screen) {
		assertTrue(peek(a, screen));
		Intent i = shadowOf(a).getNextStartedActivity();
		// Both redirects to login give a reason in the "login" extra.
		assertNotNull(i.getStringExtra("login"));
		return i;
	}
}
