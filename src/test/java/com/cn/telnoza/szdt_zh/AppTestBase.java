/*
 * Runs each test as a user would use the app, against a StandInBackend started before and stopped
 * after every test through the backend field. Answers come from background threads, so the helpers
 * idle the main looper and poll through waitFor. click idles once after the tap, next drains
 * started intents until one of the wanted class turns up, and logIn counts as done only when the
 * stored userInfo preference changes. pull reaches the list's private refresh listener by
 * reflection, and visibleTexts reads visible text views depth first.
 */
package com.cn.telnoza.szdt_zh;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;

/** Runs each test against a fresh stand-in backend, the app pointed at it; helpers to drive screens as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Subclasses may stop it and assign a new one during a test; stopBackend stops whichever one
	 * is held at the end.
	 */
	protected StandInBackend backend;

	@Before
	public void startBackend() {
		backend = StandInBackend.startForApp();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Lets the main looper run until the condition holds (answers arrive from the background threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is 15 s. Each pass idles the main looper, then checks the condition, then
		// sleeps 20 ms so background threads can post answers. A condition that already holds
		// returns after one idle.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure instead of cutting the wait short.
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	protected static String pref(String key) {
		// Reads the app's own shared preferences; null means the key was never stored.
		return SharedPreferencesUtil.getStringData(RuntimeEnvironment.getApplication(), key, null);
	}

	protected static String toast() {
		// ShadowToast keeps the texts of this test's toasts; with none shown this returns null.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs what the click posted to the main thread before the caller looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen started (by any screen), which must be of the given class. */
	protected static Intent next(Class<?> cls) {
		// Idling first lets startActivity calls that are still pending get recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i;
		do {
			// Each call consumes one recorded intent, so intents of other classes ahead of the
			// match are lost; if none match, the loop stops at null and the assertion fails.
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (i != null && !cls.getName().equals(i.getComponent().getClassName()));
		assertTrue("started " + cls.getSimpleName(), i != null);
		return i;
	}

	/** What the pull-down (or pull-up) gesture on a pull-to-refresh list calls. */
	@SuppressWarnings("unchecked")
	protected static void pull(Activity a, int id, boolean down) throws Exception {
		// The library keeps the two-way listener in a private field; calling it directly skips the
		// touch gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(id);
		PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p);
		if (down) {
			listener.onPullDownToRefresh(p);
		} else {
			listener.onPullUpToRefresh(p);
		}
	}

	/** Logs in through the login screen, as a user does. */
	protected void logIn(String user, String pass) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login", "wish");
		Activity a = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		type(a, R.id.et_login_user, user);
		type(a, R.id.et_login_pass, pass);
		// The earlier value is kept so that logging in over an existing session counts only once
		// the stored userInfo differs.
		String before = pref("userInfo");
		click(a, R.id.tv_login_btn);
		waitFor("login", () -> pref("userInfo") != null && !pref("userInfo").equals(before));
	}

	/** The texts a person sees on the screen, in order. */
	protected static List<String> visibleTexts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden container ends its whole branch, so its children are skipped even if they are
		// visible themselves.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out; only attached children are walked, so list rows that are not
		// laid out are missing.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
