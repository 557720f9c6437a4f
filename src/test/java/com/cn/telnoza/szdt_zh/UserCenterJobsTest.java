/*
 * Exercises the user centre and the screens it opens: profile, daily sign-in, sharing, messages,
 * points, invitations, collections, about and feedback, the study-plan alarm, push handling and
 * update downloads. Each test sets up a user with logIn(), drives screens built by Robolectric,
 * and checks toasts, view text, started intents and backend records. Records are read while
 * holding the backend's lock. Screens started by a click are built by open(), which takes the next
 * started intent for that class. List helpers count and read rows after the header views. page()
 * reaches a collection page's list through the activity's private pager list.
 */
package com.cn.telnoza.szdt_zh;

import static backend.StandInBackend.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.BasePager;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_zh.alarmclock.DeskClockMainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** User centre, messages, points, my collection, settings, study plan, push. */
public class UserCenterJobsTest extends AppTestBase {

	/**
	 * The first row text expected on each collection page, indexed like the pages: 0 news, 1
	 * topics, 2 school news.
	 */
	static final String[] FIRST = { "如何陪孩子写作业不发火", "一年级孩子握笔姿势不对", "关于召开期末家长会的通知" };

	@Test
	public void userCentreShowsProfileSignsInOnceADayAndSharesTheApp() {
		logIn("13800138000", "123456");
		// userCentre() waits until the class hours are filled in, so the profile values are
		// already on screen.
		Activity main = userCentre();
		assertEquals("晓明妈妈", text(main, R.id.tv_uc_nickname));
		assertEquals("15/48", text(main, R.id.tv_classhour));
		click(main, R.id.ll_usersign);
		waitFor("signed in", () -> "签到成功".equals(toast()));
		assertEquals("已签到", text(main, R.id.tv_usersign));
		// the same account on another phone: the server knows
		SharedPreferencesUtil.removeStringData(RuntimeEnvironment.getApplication(), "issign");
		Activity other = userCentre();
		assertEquals("已签到", text(other, R.id.tv_usersign));
		click(other, R.id.ll_usersign);
		assertEquals("今天已签到", toast());
		synchronized (backend) {
			// The points test shows 120 for this user without a sign-in, and here the total is
			// 122, so this one sign-in adds 2.
			assertEquals(3, backend.all("signIns", "userId", "101").size());
			assertEquals("122", backend.find("users", "id", "101").get("integral").getAsString());
		}
		click(other, R.id.ll_share_app);
		// The share is checked through the log under the OnekeyShare tag, which must carry the
		// school's download page.
		assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("downloadPage.do?schoolId=18"));
	}

	@Test
	public void messagesAreListedOpenedAndCleared() {
		logIn("13800138000", "123456");
		click(userCentre(), R.id.iv_message);
		Activity list = open(MessageListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_message);
		waitFor("messages", () -> rows(lv) == 3);
		assertTrue(row(lv, 0).contains("校园开放日邀请函"));
		// The message list has no header, so position 1 is the second message, whose detail page
		// is checked next.
		lv.performItemClick(null, 1, 1);
		assertTrue(url(open(HomeItemDetailActivity.class), R.id.wv_home_item_detail)
				.endsWith("/interface/ames/messageInfo?mesId=14002"));

		// Clearing must show the no-data view, and a new list screen must also find nothing, so
		// the clear went to the server.
		click(list, R.id.tv_empty);
		waitFor("cleared", () -> list.findViewById(R.id.message_nodata).getVisibility() == View.VISIBLE && rows(lv) == 0);
		Activity reopened = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		waitFor("no messages", () -> reopened.findViewById(R.id.message_nodata).getVisibility() == View.VISIBLE);
		synchronized (backend) {
			// Only the logged-in user's messages are removed; the two that belong to user 102
			// stay.
			assertEquals(2, backend.arr("messages").size()); // 102's are kept
		}
	}

	@Test
	public void pointsShowNoviceTasksAndInvitedFriends() {
		logIn("13800138000", "123456");
		click(userCentre(), R.id.ll_user_integral);
		Activity points = open(UserIntegralActivity.class);
		waitFor("points", () -> "已使用30积分".equals(text(points, R.id.tv_integral_consume)));
		assertEquals("120", text(points, R.id.tv_integral_num));
		// Both task points and invitation points read +20.
		assertEquals("+20积分", text(points, R.id.tv_integral_task));
		assertEquals("+20积分", text(points, R.id.tv_integral_invite));

		click(points, R.id.rl_integral_task);
		Activity tasks = open(NoviceTaskActivity.class);
		waitFor("tasks", () -> "+10积分".equals(text(tasks, R.id.tv_noviceinfo_num)));
		assertEquals(View.VISIBLE, tasks.findViewById(R.id.tv_novice_info_complete).getVisibility());

		click(points, R.id.rl_integral_invite);
		Activity invite = open(InviteFriendsActivity.class);
		ListView lv = (ListView) invite.findViewById(R.id.lv_invitefriends);
		waitFor("invitations", () -> rows(lv) == 3);
		assertEquals("+40", text(invite, R.id.tv_points));
		// Phone numbers are masked in the middle and followed by whether the friend has
		// registered.
		assertEquals("135****2222 未注册", row(lv, 0));
		assertEquals("139****5678 已注册", row(lv, 2));
	}

	@Test
	public void theInvitationLinkRecordsTheFriendsPhone() throws Exception {
		logIn("13800138000", "123456");
		Activity invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		click(invite, R.id.bt_invite);
		// The share goes through a chooser, so the real intent is its EXTRA_INTENT. The text of
		// that intent holds the invitation link.
		Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// getFile keeps the link's path and query, and these are rebased onto the backend's URL so
		// the page is fetched as a browser would.
		URL page = new URL(backend.url(new URL(share.getStringExtra(Intent.EXTRA_TEXT)).getFile())); // as the friend's browser
		assertTrue(fetch(page, null).contains("<input name=\"phone\""));
		// GET shows the phone form. POSTing a phone stores the invitation and returns the download
		// link.
		assertTrue(fetch(page, "phone=13755556666").contains("href=\"http://a.schoolaid.example/download/downloadPage.do?schoolId=18\""));
		ListView lv = (ListView) Robolectric.buildActivity(InviteFriendsActivity.class).setup().get().findViewById(R.id.lv_invitefriends);
		// The new invitation makes 4, and it is listed first.
		waitFor("invitations", () -> rows(lv) == 4);
		assertEquals("137****6666 未注册", row(lv, 0));

		Activity reg1 = Robolectric.buildActivity(Register1Activity.class, new Intent().putExtra("flag", "0")).setup().get();
		type(reg1, R.id.et_reg1_tel, "13755556666"); // the friend registers through the app
		click(reg1, R.id.tv_reg1_getcode);
		waitFor("code sent", () -> "验证码已发送".equals(toast()));
		// The SMS code is read from the backend, where the sent code is kept.
		type(reg1, R.id.et_reg1_code, backend.smsCode("13755556666"));
		click(reg1, R.id.tv_reg1_next);
		// Register1Activity finishes once the code is accepted; the password screen is started
		// next.
		waitFor("code checked", reg1::isFinishing);
		Activity reg3 = open(Register3Activity.class);
		type(reg3, R.id.et_reg3_pass1, "friend2016");
		type(reg3, R.id.et_reg3_pass2, "friend2016");
		click(reg3, R.id.tv_reg3_next);
		// Registering logs the friend in, so the saved user id is no longer 101.
		waitFor("registered, and logged in as the friend", () -> !"101".equals(pref("userId")));
		logIn("13800138000", "123456");
		ListView after = (ListView) Robolectric.buildActivity(InviteFriendsActivity.class).setup().get().findViewById(R.id.lv_invitefriends);
		waitFor("invitations", () -> rows(after) == 4);
		// After logging back in as the inviter, the same row now reads as registered.
		assertEquals("137****6666 已注册", row(after, 0));
	}

	@Test
	public void unfinishedNoviceTasksOpenWhereTheyAreDone() {
		// This account has unfinished novice tasks, so each task row is clickable.
		logIn("13688886666", "888888");
		Activity tasks = Robolectric.buildActivity(NoviceTaskActivity.class).setup().get();
		waitFor("tasks", () -> "+5积分".equals(text(tasks, R.id.tv_novicecollection_num)));
		int[] rows = { R.id.rl_novicetask_info, R.id.rl_novicetask_praise, R.id.rl_novicetask_collection };
		Class<?>[] to = { MyInfoActivity.class, CommunityQuesActivity.class, CommunityEduInfoActivity.class };
		// Each task row must start the screen where that task is done, in this order: profile,
		// questions, education info.
		for (int i = 0; i < 3; i++) {
			click(tasks, rows[i]);
			next(to[i]);
		}
	}

	@Test
	public void myCollectionShowsNewsTopicsAndSchoolNewsAndRemovesOne() {
		logIn("13912345678", "abc12345");
		click(userCentre(), R.id.ll_my_collection);
		// showAll also checks that each of the three pages holds two rows. Index 2 is the
		// school-news page.
		ListView school = showAll(open(MyCollectionActivity.class))[2];
		school.performItemClick(null, 2, 0);
		assertEquals("418", next(HomeItemDetailActivity.class).getStringExtra("etItemId"));
		// A long press opens a dialog; its first option removes the collection of item 414.
		school.getOnItemLongClickListener().onItemLongClick(school, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		waitFor("removed", () -> "取消收藏成功".equals(toast()) && rows(school) == 1);
		synchronized (backend) {
			assertTrue(backend.all("collections", "objectId", "414").isEmpty());
		}
		// A new screen reloads from the server and still shows the other school-news row, not the
		// removed one.
		ListView again = page(Robolectric.buildActivity(MyCollectionActivity.class).setup().get(), 2);
		waitFor("school news again", () -> rows(again) == 1);
		assertTrue(row(again, 0).contains("深圳东田学校2016年秋季一年级新生招生简章"));
	}

	@Test
	public void offlineCollectionPagesShowTheirOwnCache() {
		logIn("13912345678", "abc12345");
		Activity col = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		showAll(col);
		// After every page has loaded once, the network is dropped. The next screen warns that
		// there is no network and fills each page from its own cache.
		shadowOf((ConnectivityManager) col.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity offline = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		assertEquals("网络未连接", toast());
		showAll(offline); // each page from its own cache
	}

	@Test
	public void aboutChecksTheVersionShowsTheAgreementAndFeedbackIsSent() {
		logIn("13800138000", "123456");
		click(userCentre(), R.id.ll_setting);
		Activity setting = open(SettingActivity.class);
		click(setting, R.id.rl_setting_about);
		Activity about = open(AboutActivity.class);
		// The backend version is the same as the installed 1.0, so the screen shows no new version
		// and toasts the same.
		waitFor("version checked", () -> "无新版".equals(text(about, R.id.tv_new_version)));
		assertEquals("没有新版本", toast());
		assertEquals("1.0", text(about, R.id.tv_current_version));
		click(about, R.id.tv_agreement);
		assertTrue(url(open(ServiceAgreementActivity.class), R.id.wv_agreement)
				.endsWith("/interface/iuser/servicesAgreement.do"));

		click(setting, R.id.rl_setting_feedback);
		Activity fb = open(FeedBackActivity.class);
		type(fb, R.id.et_fb_tel, "13800138000");
		type(fb, R.id.et_fb_content, "希望增加成绩变化的提醒");
		click(fb, R.id.tv_submit);
		// The screen closes only after the server accepts the feedback; the stored record is then
		// found by its content.
		waitFor("feedback sent", () -> "反馈提交成功".equals(toast()) && fb.isFinishing());
		synchronized (backend) {
			assertEquals(1, backend.all("feedbacks", "content", "希望增加成绩变化的提醒").size());
		}
	}

	@Test
	public void newerVersionOffersTheUpdateAndFeedbackNeedsContactAndContent() {
		synchronized (backend) {
			// A server version of 1.1, above the installed 1.0, is what makes the update appear.
			backend.find("versions", "id", "1").addProperty("version", "1.1");
		}
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		waitFor("update offered", () -> "可更新".equals(text(about, R.id.tv_new_version)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the download the installer is started with the package-archive MIME type.
		waitFor("installer", () -> shadowOf(about).peekNextStartedActivity() != null);
		assertEquals("正在下载，稍后会自动安装...", toast());
		assertEquals("application/vnd.android.package-archive", shadowOf(about).getNextStartedActivity().getType());

		Activity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// Each step is contact, content and the toast expected. "12345" is refused as a contact.
		// The second content is 2 characters, below the minimum of 4.
		String[][] steps = { { "12345", "希望增加提醒", "请填写您的联系方式" }, { "13800138000", "很好", "内容的长度限制为4-200个字符" } };
		for (String[] s : steps) {
			type(fb, R.id.et_fb_tel, s[0]);
			type(fb, R.id.et_fb_content, s[1]);
			click(fb, R.id.tv_submit);
			assertEquals(s[2], toast());
		}
		// The screen stays open, and the backend still holds a single feedback record, so neither
		// refused attempt was stored.
		assertFalse(fb.isFinishing());
		synchronized (backend) {
			assertEquals(1, backend.arr("feedbacks").size());
		}
	}

	@Test
	public void studyPlanReminderIsScheduledAndFires() {
		// No login is needed; the study plan is opened from the user centre tab even for a guest.
		click(userCentre(), R.id.ll_study_plan);
		Activity plan = open(DeskClockMainActivity.class);
		click(plan, R.id.tv_alarm_add);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("已添加学习提醒 07:30", toast());
		assertTrue(row((ListView) plan.findViewById(R.id.lv_alarm), 0).startsWith("07:30"));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) plan.getSystemService(Context.ALARM_SERVICE));
		// The toast, the first list row and the alarm all show 07:30. hm() formats the trigger
		// time in the default time zone.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals("07:30", hm(alarm));
		alarms.fireAlarm(alarm);
		// Idling the main looper lets the fired alarm's broadcast run and post its notification.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) plan.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("学习时间到了：07:30", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
		// After firing, another alarm is scheduled for the same time.
		assertEquals("07:30", hm(alarms.peekNextScheduledAlarm())); // and again the next day
	}

	@Test
	public void pushNotificationOpensItsNewsItem() {
		// Flag "1" treats url as a news id and opens its detail page.
		push("{\"flag\":\"1\",\"url\":\"401\"}");
		assertTrue(url(open(HomeItemDetailActivity.class), R.id.wv_home_item_detail)
				.endsWith("/interface/AschoolState/SchoolStateInfoUrl.do?id=401"));
	}

	@Test
	public void pushOfEducationNewsOpensItsPageAndOtherPushesNothing() {
		// Flag "0" treats url as a path and opens it in the education-info screen.
		push("{\"flag\":\"0\",\"url\":\"/interface/aCommunity/consultPage.do?etItemId=10301\"}");
		assertTrue(url(open(EduInfoDetailsActivity.class), R.id.web_edu_des)
				.endsWith("/interface/aCommunity/consultPage.do?etItemId=10301"));
		// An unknown flag and an empty extra both start nothing, so the application has no started
		// activity.
		push("{\"flag\":\"2\",\"url\":\"401\"}");
		push("");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aMessageRowReusedWhenScrollingShowsItsOwnPicture() {
		logIn("13800138000", "123456");
		ListView lv = (ListView) Robolectric.buildActivity(MessageListActivity.class).setup().get().findViewById(R.id.lv_message);
		waitFor("messages", () -> rows(lv) == 3);
		// Binding the one-picture message into the row of the two-picture message must show the
		// single image and clear the grid's adapter.
		View row = lv.getAdapter().getView(0, null, lv); // the message with two pictures
		lv.getAdapter().getView(1, row, lv); // its row reused for the one with one picture
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_msg).getVisibility());
		assertNull(((GridView) row.findViewById(R.id.mgv_msg)).getAdapter());
	}

	@Test
	public void aFailedUpdateDownloadLetsTheUpdateBeOfferedAgain() {
		synchronized (backend) {
			JsonObject v = backend.find("versions", "id", "1");
			v.addProperty("version", "1.1");
			v.addProperty("url", "/download/szdt_zh_1.1.apk"); // not uploaded yet
		}
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		waitFor("update offered", () -> "可更新".equals(text(about, R.id.tv_new_version)));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("download failed", () -> toast().startsWith("下载失败"));
		// The update check is run again from the about screen after the download failed.
		click(about, R.id.rl_checkupdate);
		// A new dialog, or the download toast, shows the update was offered again.
		waitFor("checked again", () -> ShadowAlertDialog.getLatestAlertDialog() != first || "正在下载新版本...".equals(toast()));
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void collectedTopicsPlayTheirOwnVoiceFailuresAreToldAndOfflineShowsPageOne() {
		logIn("13912345678", "abc12345");
		// The voice files are expected under headerImgPath, named after their question ids.
		DataSource[] voices = { DataSource.toDataSource(CommenUtil.headerImgPath() + "/q9103.mp3"),
				DataSource.toDataSource(CommenUtil.headerImgPath() + "/q9110.mp3") };
		synchronized (backend) { // two voice questions collected just now, 9103 the newer
			// Both collections are stored with type "0" and user 102. Their times put 9103 first
			// in the list.
			backend.insert("collections", obj("userId", "102", "type", "0", "objectId", "9103", "time", "2026-12-20 11:00"));
			backend.insert("collections", obj("userId", "102", "type", "0", "objectId", "9110", "time", "2026-12-20 10:00"));
		}
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each new media player's shadow is recorded, so the last one shows which file the latest
		// click played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		for (DataSource v : voices) {
			// The media info gives each file a duration, so the player can be set up without a
			// real file.
			ShadowMediaPlayer.addMediaInfo(v, new ShadowMediaPlayer.MediaInfo(9000, 0));
		}
		ListView topics = page(Robolectric.buildActivity(MyCollectionActivity.class).setup().get(), 1);
		// The row count alone is not enough: the rows must also be laid out, so that getChildAt
		// can reach them.
		waitFor("topics shown", () -> rows(topics) == 4 && topics.getChildCount() > 2);
		View[] play = new View[voices.length];
		for (int i = 0; i < voices.length; i++) {
			View button = play[i] = topics.getChildAt(topics.getHeaderViewsCount() + i).findViewById(R.id.iv_sound);
			// A play button gets its click listener only after its voice file is downloaded.
			waitFor("voice downloaded", button::hasOnClickListeners);
		}
		for (int i = 0; i < voices.length; i++) {
			play[i].performClick();
			// The latest player must play the file of the row that was clicked, even though rows
			// are reused.
			assertEquals("row " + i + "'s voice", voices[i], players.get(players.size() - 1).getDataSource());
		}

		Object answered = topics.getOnItemClickListener(); // each answer sets the rows' listener anew
		// The last adapter entry is the "more" row; clicking it asks for the next page.
		topics.getAdapter().getView(topics.getAdapter().getCount() - 1, null, topics).performClick(); // 查看更多
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Each server answer sets a new item listener, so a changed listener shows that the "no
		// more" answer arrived.
		waitFor("no more", () -> topics.getOnItemClickListener() != answered);

		backend.stop();
		Activity col = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		waitFor("failure told", () -> "网络异常，请检查网络连接!".equals(toast())
				&& col.findViewById(R.id.fl_ucol_process).getVisibility() == View.GONE);
		shadowOf((ConnectivityManager) col.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Offline, the topics page shows its cached page one with 4 rows.
		assertEquals(4, rows(page(Robolectric.buildActivity(MyCollectionActivity.class).setup().get(), 1)));
	}

	// ---------------------------------------------------------------- helpers

	/** The user centre tab, with the server's answer when logged in. */
	private Activity userCentre() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rb_usercenter);
		// A guest gets no server answer, so the wait applies only when a user id is saved.
		if (pref("userId") != null) {
			waitFor("user centre", () -> text(main, R.id.tv_classhour).length() > 0);
		}
		return main;
	}

	/** A page as a browser gets it: GET, or POST of a form. */
	private static String fetch(URL url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		if (form != null) {
			// setDoOutput makes HttpURLConnection send a POST with the form as body; otherwise it
			// is a GET.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// The page is read fully as UTF-8, so the Chinese form text compares correctly.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String hm(ShadowAlarmManager.ScheduledAlarm alarm) {
		// The format uses the JVM's default time zone, the same one the alarm was set in.
		return new SimpleDateFormat("HH:mm").format(new Date(alarm.getTriggerAtMs()));
	}

	private static void push(String extra) {
		// This is the broadcast JPush sends when a notification is opened, with the payload in its
		// extra.
		Intent i = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra);
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		// Idling the looper lets the receiver run and start its screen before the test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes through my collection's pages (news, topics, school news): two rows each, newest first. */
	private static ListView[] showAll(Activity col) {
		ListView[] out = new ListView[3];
		for (int i = 0; i < 3; i++) {
			ListView lv = out[i] = page(col, i);
			// Each page must reach exactly two rows, and its first row must be the newest entry
			// given in FIRST.
			waitFor("page " + i, () -> rows(lv) == 2);
			assertTrue(row(lv, 0), row(lv, 0).contains(FIRST[i]));
		}
		return out;
	}

	/** The list of a page of my collection, swiped to. */
	@SuppressWarnings("unchecked")
	private static ListView page(Activity col, int i) {
		((ViewPager) col.findViewById(R.id.vp_mycol)).setCurrentItem(i);
		// Idling lets the pager instantiate and load the selected page before its list is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			// The pages are held in the activity's private pagerList, in the same order as the
			// pager's items.
			Field f = MyCollectionActivity.class.getDeclaredField("pagerList");
			f.setAccessible(true);
			return (ListView) ((List<BasePager>) f.get(col)).get(i).getRootView().findViewById(R.id.slv_col);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static String url(Activity a, int webView) {
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	private static int rows(ListView lv) {
		// Header and footer views are subtracted from the adapter count; a list without an adapter
		// counts 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String row(ListView lv, int i) {
		// Offset by the headers, then the row's visible texts joined with spaces.
		return String.join(" ", visibleTexts(lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv)));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The next screen started (by any screen), which must be of the given class, opened. */
	private static <T extends Activity> T open(Class<T> cls) {
		// Takes the next started intent for the class and builds the screen from it, extras
		// included.
		return Robolectric.buildActivity(cls, next(cls)).setup().get();
	}
}
