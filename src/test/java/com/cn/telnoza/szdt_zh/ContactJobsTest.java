/*
 * Drives the contact tab's screens under Robolectric against the backend the base class provides.
 * Each test taps a tile on MainActivity's contact tab, takes the Intent it starts and builds that
 * activity with open. It then reads list rows through their adapters with texts. Tests change
 * backend data inside synchronized (backend) blocks, and stop and restart the backend or clear the
 * active network to reach failure paths. The order form tests fill fields, tap subject buttons and
 * set the date and time dialogs before each submit.
 */
package com.cn.telnoza.szdt_zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cn.telnoza.szdt_v2.view.MyButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.StandInBackend;

/** The contact tab: school directory and map, online consultation, my teachers, trial lessons. */
public class ContactJobsTest extends AppTestBase {

	// ---- school directory and a campus's map
	@Test
	public void directoryListsCampusesAndOpensACampusMap() {
		// Tile ll_1 leads to the campus directory. rows unwraps the pull-to-refresh view to get
		// the inner ListView whose adapter texts reads.
		Activity dir = open(fromContactTab(R.id.ll_1));
		ListView lv = rows(dir, R.id.lv_contactschool);
		waitFor("campuses", () -> texts(lv).contains("福田总校区"));
		assertTrue(texts(lv).contains("广东省深圳市福田区东田路88号"));
		// The click must start the map screen, which carries the campus coordinates in its X and Y
		// extras, compared to within 1e-9.
		lv.performItemClick(null, 1, 1);
		Intent map = shadowOf(dir).getNextStartedActivity();
		assertEquals(114.0579, map.getDoubleExtra("X", 0), 1e-9);
		assertEquals(22.5431, map.getDoubleExtra("Y", 0), 1e-9);
		Activity a = open(map);
		assertEquals("福田总校区", title(a));
		// getView builds a fresh row here. The click goes to that row's own listener and must
		// start the consultation screen, not the map.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.ll_consult).performClick(); // the row's 在线咨询
		assertEquals(ContactOnlineActivity.class.getName(), shadowOf(dir).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void directoryKeepsItsCampusesAndPageWhenARequestFails() throws Exception {
		// The Intent is taken while the backend still runs, because fromContactTab waits for the
		// tile's screen and a tile may need an answer before it starts one.
		Intent i = fromContactTab(R.id.ll_1);
		backend.stop();
		Activity dir = open(i);
		// With no server, the first request fails and the progress overlay must still end up
		// hidden.
		waitFor("progress hidden", () -> dir.findViewById(R.id.fl_progress_cs).getVisibility() == View.GONE);
		// startForApp returns a new backend, so the field is reassigned and later stop calls reach
		// the running instance.
		backend = StandInBackend.startForApp();
		ListView lv = rows(dir, R.id.lv_contactschool);
		pull(dir, R.id.lv_contactschool, true);
		waitFor("campuses", () -> texts(lv).contains("福田总校区"));
		backend.stop();
		// Toasts are cleared so the count of two below counts only the two failed pulls.
		ShadowToast.reset();
		pull(dir, R.id.lv_contactschool, true);
		pull(dir, R.id.lv_contactschool, false);
		waitFor("two failures", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("网络不稳定", toast());
		// Both failed pulls must leave the rows already shown in place.
		assertTrue(texts(lv).contains("福田总校区"));
		backend = StandInBackend.startForApp();
		// The failed load-more must not have advanced the page, so this pull still brings the
		// second page.
		pull(dir, R.id.lv_contactschool, false);
		waitFor("the second page", () -> texts(lv).contains("龙华学习中心（筹）"));
	}

	// ---- online consultation: a staff member's chat opens with their name
	@Test
	@SuppressWarnings("unchecked")
	public void consultationListsStaffAndOpensAChat() throws Exception {
		// Giving kf1805 an empty tag array provides one tagless row for the row-recycling checks
		// below.
		synchronized (backend) {
			backend.find("contactServices", "userId", "kf1805").add("tag", new JsonArray()); // 郑老师 has no tags
		}
		Activity online = open(fromContactTab(R.id.ll_2));
		ListView lv = rows(online, R.id.lv_contactperson);
		waitFor("staff", () -> texts(lv).contains("刘老师（招生）"));
		assertTrue(texts(lv).contains("教龄8年"));
		View row = lv.getAdapter().getView(4, lv.getAdapter().getView(5, null, lv), lv); // 郑老师's row reused for 吴老师
		// The tagless row passed as convertView must get tags shown again when a row with tags
		// reuses it.
		assertTrue(visibleTexts(row).contains("食堂"));
		assertFalse(visibleTexts(lv.getAdapter().getView(1, row, lv)).contains("食堂")); // and for 刘老师's three tags
		lv.performItemClick(null, 1, 1);
		// The chat starts as a view Intent with a data Uri and no component, and targetId in its
		// query names the staff member.
		Uri chat = shadowOf(online).getNextStartedActivity().getData();
		assertEquals("kf1801", chat.getQueryParameter("targetId"));
		// open falls back to ConversationActivity for this Intent because it has no component.
		assertEquals("刘老师（招生）", title(open(new Intent(Intent.ACTION_VIEW, chat))));
		backend.stop();
		// The refresh listener is read from PullToRefreshBase's private field by reflection and
		// called directly, so the refresh runs without a touch gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		PullToRefreshListView p = (PullToRefreshListView) online.findViewById(R.id.lv_contactperson);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(p)).onRefresh(p); // pulled down, no answer comes
		// With the backend stopped, the refresh gets no answer, and the rows shown before must
		// remain.
		assertTrue(texts(lv).contains("刘老师（招生）"));
	}

	// ---- my teachers: the child's class teachers, a chat with one
	@Test
	public void myTeachersListsTheChildsTeachersAndOpensAChat() {
		// The teacher list depends on the logged-in account, so the login comes before the tile is
		// opened.
		logIn("13800138000", "123456");
		Activity teachers = open(fromContactTab(R.id.ll_4));
		ListView lv = (ListView) teachers.findViewById(R.id.lv_myteacher);
		waitFor("teachers", () -> texts(lv).contains("陈静老师"));
		assertFalse(texts(lv).contains("何晴老师")); // 一年级(1)班, not 李晓明's class
		// lv is the plain ListView here, so position 0 is the first teacher row.
		lv.performItemClick(null, 0, 0);
		Uri chat = shadowOf(teachers).getNextStartedActivity().getData();
		assertEquals("12101_t", chat.getQueryParameter("targetId"));
		assertEquals("陈静老师", title(open(new Intent(Intent.ACTION_VIEW, chat))));
		// Opening the chat stores the teacher's profile under the teacherInfo preference, and the
		// wait checks that it holds this chat id.
		waitFor("chat profile", () -> pref("teacherInfo") != null && pref("teacherInfo").contains("12101_t"));
		synchronized (backend) {
			// Adding the class to teacher 12106 and opening the tile again checks that the list is
			// fetched afresh rather than kept from the first visit.
			backend.find("contactTeachers", "id", "12106").getAsJsonArray("classes").add("三年级(2)班");
		}
		ListView again = (ListView) open(fromContactTab(R.id.ll_4)).findViewById(R.id.lv_myteacher);
		waitFor("the class's new teacher", () -> texts(again).contains("何晴老师"));
	}

	@Test
	public void myTeachersAreTheNextParentsAfterLogOutAndLogIn() {
		logIn("13912345678", "abc12345");
		ListView before = (ListView) open(fromContactTab(R.id.ll_4)).findViewById(R.id.lv_myteacher);
		// The wait needs a non-empty list that lacks the other parent's teacher, so an empty list
		// or a stale one does not pass.
		waitFor("王子涵's teachers", () -> texts(before).size() > 0 && !texts(before).contains("陈静老师"));
		// Logging out through the settings screen must drop the first parent's data before the
		// second login.
		click(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.tv_setting_logout);
		waitFor("logged out", () -> "已退出登录".equals(toast()));
		logIn("13800138000", "123456");
		ListView lv = (ListView) open(fromContactTab(R.id.ll_4)).findViewById(R.id.lv_myteacher);
		waitFor("李晓明's teachers", () -> texts(lv).contains("陈静老师"));
	}

	@Test
	public void myTeachersIsHiddenForAParentWithoutAChild() {
		logIn("13688886666", "888888");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rb_contact);
		assertEquals(View.GONE, main.findViewById(R.id.ll_contactmyteacher).getVisibility());
	}

	// ---- book a trial lesson; it shows in my appointments
	@Test
	public void bookedAuditionIsInMyAppointments() throws Exception {
		logIn("13800138000", "123456");
		Activity order = open(fromContactTab(R.id.ll_3));
		fillOrder(order, "LiXiaoming", "13800138000");
		// Two subjects are picked, and the appointment list later shows them joined as 英语、钢琴.
		pickSubject(order, "英语");
		pickSubject(order, "钢琴");
		((Spinner) order.findViewById(R.id.sp_schoolarea)).setSelection(1);
		// A date a week ahead passes the form's check against past times.
		pickDateDaysAhead(order, 7);
		click(order, R.id.bt_submit);
		waitFor("booked", () -> "提交成功".equals(toast()));
		assertTrue(order.isFinishing());
		synchronized (backend) {
			// The stored audition is found by its name. Spinner position 1 must be saved as school
			// area 12002, and the user as 101.
			JsonObject a = backend.find("auditions", "aptName", "LiXiaoming");
			assertEquals("12002", a.get("schoolAreaId").getAsString());
			assertEquals("101", a.get("userId").getAsString());
		}
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rb_usercenter);
		click(main, R.id.ll_my_apt);
		Activity apt = open(shadowOf(main).getNextStartedActivity());
		ListView lv = rows(apt, R.id.lv_apt);
		waitFor("my appointments", () -> texts(lv).contains("英语、钢琴"));
		assertTrue(texts(lv).contains("进行中"));
		// The row count is kept so that the offline refresh can be checked for not adding the
		// saved rows a second time.
		int shown = lv.getAdapter().getCount();
		offline();
		pull(apt, R.id.lv_apt, true);
		assertEquals(shown, lv.getAdapter().getCount()); // the saved list, once
	}

	@Test
	public void orderFormRefusesEmptyFieldsWrongPhoneAndNoSubject() throws Exception {
		// At 23:58 or later, the test waits for midnight, because the final booking picks 23:59
		// today and that time must still lie in the future.
		while (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 && Calendar.getInstance().get(Calendar.MINUTE) >= 58) {
			Thread.sleep(1000); // the booking below is for 23:59 today
		}
		logIn("13800138000", "123456");
		Activity order = open(fromContactTab(R.id.ll_3));
		waitFor("subjects", () -> subjects(order).size() > 0);
		// Each step gives a name, a phone and the toast the submit must show. The checks run in
		// this order, so each step's earlier fields are valid. For example, the fourth phone has
		// ten digits and must be refused as wrong.
		String[][] steps = { { "", "", "您还没有填写姓名" }, { "Li#", "", "姓名不能包含特殊字符" },
				{ "LiXiaoming", "", "您还没有填写手机号" }, { "LiXiaoming", "1380013800", "请填写正确的手机号" },
				{ "LiXiaoming", "13800138000", "您还没有选择科目" } };
		for (String[] s : steps) {
			fillOrder(order, s[0], s[1]);
			click(order, R.id.bt_submit);
			// The message names the inputs, so a failing step can be identified.
			assertEquals(s[0] + "/" + s[1], s[2], toast());
		}
		pickSubject(order, "数学");
		click(order, R.id.bt_submit);
		assertEquals("时间不能选择过去的时间", toast()); // today, at the time shown: now
		assertFalse(order.isFinishing());
		// The count stays at three, so none of the refused submits stored an audition.
		synchronized (backend) {
			assertEquals(3, backend.arr("auditions").size());
		}
		click(order, R.id.tv_timedisplay); // later today, the date left as shown
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) d.findViewById(R.id.time_picker)).setCurrentHour(23);
		((TimePicker) d.findViewById(R.id.time_picker)).setCurrentMinute(59);
		// The positive button applies the time, and idling the main looper runs the posted updates
		// before the submit.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(order, R.id.bt_submit);
		waitFor("booked", () -> "提交成功".equals(toast()));
	}

	@Test
	public void orderFormOpensWhenTheNetworkDropsBeforeItsFirstAnswer() {
		// The Intent is taken while online because the tile may wait on a request. The network is
		// then cleared, so the form's own first request finds no connection.
		Intent i = fromContactTab(R.id.ll_3);
		offline();
		open(i);
		assertEquals("网络连接异常", toast());
	}

	@Test
	public void bookingIsRefusedWhenTheSchoolOffersNoSubjects() {
		synchronized (backend) {
			// An empty auditionSubjects array makes the tile refuse with a toast before any screen
			// starts.
			backend.state().add("auditionSubjects", new JsonArray());
		}
		Activity main = contactTab();
		click(main, R.id.ll_3);
		waitFor("refusal", () -> "后台暂无校区、科目，无法预约".equals(toast()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- helpers

	private static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// Clearing the active network info makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Builds a fresh MainActivity and switches it to the contact tab. The sleep lets the next tile
	 * tap count.
	 */
	private Activity contactTab() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rb_contact);
		try {
			Thread.sleep(800); // the tiles refuse a second tap within 800 ms (CommenUtil.isFastDoubleClick)
		} catch (InterruptedException e) {
			// An interrupted sleep fails the test rather than letting it tap too early.
			throw new AssertionError(e);
		}
		return main;
	}

	/** Clicks a tile of the contact tab and returns the screen it starts (waiting for it when a request comes first). */
	private Intent fromContactTab(int tile) {
		Activity main = contactTab();
		click(main, tile);
		// A one-element array lets the lambda store the Intent it polls for, since a lambda can
		// only capture effectively final locals.
		Intent[] next = new Intent[1];
		waitFor("next screen", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Builds the activity class the Intent names and takes it through setup. An Intent with no
	 * component, such as a chat's view Intent, gets ConversationActivity.
	 */
	@SuppressWarnings("unchecked")
	private static Activity open(Intent i) {
		Class<? extends Activity> c = ConversationActivity.class;
		if (i.getComponent() != null) {
			try {
				c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * These lists are pull-to-refresh views. rows returns the inner ListView that holds the
	 * adapter.
	 */
	private static ListView rows(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_main_title)).getText().toString();
	}

	/** The texts of a list's rows as its adapter renders them. */
	private static List<String> texts(ListView lv) {
		List<String> out = new ArrayList<>();
		// Each row is rendered with a null convertView, so every row is fresh. A list with no
		// adapter yet gives an empty result, which lets waitFor poll before data arrives.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			out.addAll(visibleTexts(lv.getAdapter().getView(i, null, lv)));
		}
		return out;
	}

	private static void fillOrder(Activity order, String name, String tel) {
		type(order, R.id.et_name, name);
		type(order, R.id.et_number, tel);
	}

	/**
	 * Subject buttons are MyButton views somewhere under contentView. collectButtons walks the
	 * whole tree depth-first, so nesting does not hide them.
	 */
	private static List<MyButton> subjects(Activity order) {
		List<MyButton> out = new ArrayList<>();
		collectButtons((ViewGroup) order.findViewById(R.id.contentView), out);
		return out;
	}

	private static void collectButtons(ViewGroup g, List<MyButton> out) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof MyButton) {
				out.add((MyButton) v);
			} else if (v instanceof ViewGroup) {
				collectButtons((ViewGroup) v, out);
			}
		}
	}

	private static void pickSubject(Activity order, String name) {
		// Waits until a button with that label exists, then clicks the first match. contentEquals
		// compares the name against the button's CharSequence text.
		waitFor("subject " + name, () -> subjects(order).stream().anyMatch(b -> name.contentEquals(b.getText())));
		subjects(order).stream().filter(b -> name.contentEquals(b.getText())).findFirst().get().performClick();
	}

	/**
	 * Sets the date dialog to today plus the given days and confirms it. It idles the main looper
	 * so the form shows the date before the caller submits. Calendar.add carries over into the
	 * next month or year, so 7 days from the 28th lands in the following month.
	 */
	private static void pickDateDaysAhead(Activity order, int days) {
		click(order, R.id.tv_datedisplay);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
