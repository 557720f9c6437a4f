/*
 * Tests the child tab of MainActivity and the screens it opens, after logging in through the login
 * screen. Each test checks both what appears on screen and what the backend stored. Most tests
 * begin with childTab, wait for background answers with waitFor, then read the screen through
 * texts, which unlike visibleTexts asks list adapters for every row. Backend data is read and
 * changed inside synchronized(backend), the same monitor that callback and replies take. One
 * account has a bound school account and the other does not.
 */
package com.cn.telnoza.szdt_zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.view.ChartView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The child tab (timetable, homework, scores, teacher visits) and the class hours. */
public class ChildJobsTest extends AppTestBase {

	@Test
	public void timetableOfTheBoundChildsClass() {
		Activity main = childTab("13800138000", "123456");
		click(main, R.id.rb_child_tabl);
		// A plain ListView with no pull-to-refresh header, so position 0 is the first lesson.
		ListView lv = (ListView) main.findViewById(R.id.lv_schedule);
		// The adapter is there before the answer arrives, so the wait is on its row count.
		waitFor("timetable", () -> lv.getAdapter().getCount() == 30);
		assertEquals("[星期一, 第1节 08:00-08:40, 语文, 老师：陈静]", texts(lv.getAdapter().getView(0, null, lv)).toString());
		// texts builds every row through the adapter, so rows that were never laid out are
		// searched too.
		assertTrue(texts(lv).contains("老师：刘建国"));
	}

	@Test
	public void homeworkOfTheBoundChildsClassNewestFirst() throws Exception {
		Activity main = childTab("13800138000", "123456");
		click(main, R.id.rb_child_hw);
		// The pull-to-refresh wrapper's inner list; its adapter counts the header row.
		ListView lv = list(main, R.id.child_lv_comm);
		// The adapter may exist before the data arrives, so the wait also needs a known row text.
		waitFor("homework", () -> lv.getAdapter() != null && texts(lv).contains("2015-12-08 15:50"));
		assertEquals("[黄丽娜, 英语, 2015-12-14 17:00, 听录音跟读Unit 5 Part A三遍，背诵对话，家长在书上签字。]",
				texts(lv.getAdapter().getView(1, null, lv)).toString()); // row 0 is the pull-to-refresh header
		assertTrue(!texts(lv).contains("2015-12-07 16:25")); // the 11th is on page 2
		pull(main, R.id.child_lv_comm, true);
		// Checked right after the pull, before any answer: the list's own count must already match
		// its adapter. ListView fails a later layout when its adapter changed without a
		// notification.
		assertEquals(lv.getAdapter().getCount(), lv.getCount()); // told of the clearing
		waitFor("refreshed", () -> texts(lv).contains("2015-12-08 15:50"));
	}

	@Test
	public void scoreTabsChartListAndDetail() throws Exception {
		Activity main = childTab("13800138000", "123456");
		click(main, R.id.rb_child_score);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radioGroup);
		// The subject buttons are added to the RadioGroup from the answer, one per subject.
		waitFor("subject tabs", () -> tabs.getChildCount() == 3);
		assertEquals("[语文, 数学, 英语]", texts(tabs).toString());
		ListView first = list(main, R.id.score_changed_lv);
		waitFor("score list", () -> first.getAdapter() != null && texts(first).contains("95分"));
		assertTrue(texts(first).contains("语文 第七单元测试"));
		LinearLayout chart = (LinearLayout) main.findViewById(R.id.ll_chart);
		assertTrue(chart.getChildAt(0) instanceof ChartView);
		synchronized (backend) {
			// Changing the mark on the backend shows that the refresh fetches again and does not
			// redraw old rows.
			backend.find("scores", "id", "13211").addProperty("scoreNum", "97"); // a corrected mark
		}
		pull(main, R.id.score_changed_lv, true);
		assertEquals(first.getAdapter().getCount(), first.getCount()); // told of the clearing: a layout before the answer finds no old rows
		waitFor("refreshed list", () -> texts(first).contains("97分"));
		// The refresh must replace the chart, not add a second ChartView beside it.
		assertEquals(1, chart.getChildCount());

		first.performItemClick(null, 1, 0); // the newest score (row 0 is the pull-to-refresh header)
		// The detail intent is taken from the main activity's shadow and then built into the
		// detail screen.
		Intent des = shadowOf(main).getNextStartedActivity();
		assertEquals("13211", des.getStringExtra("scoreId"));
		Activity a = Robolectric.buildActivity(ScoreDesActivity.class, des).setup().get();
		ListView info = (ListView) a.findViewById(R.id.score_des_lv);
		waitFor("score detail", () -> info.getAdapter() != null);
		assertTrue(texts(info).contains("老师评语：生字掌握扎实，看拼音写词语全对。"));
		assertTrue(texts(info).contains("陈静"));

		click(main, R.id.rb_child_hw); // leaving the tab and coming back shows the subject pages again
		click(main, R.id.rb_child_score);
		// The pager is looked up again because coming back to the tab may build it anew.
		waitFor("pages again", () -> main.findViewById(R.id.viewPager) != null
				&& texts(main.findViewById(R.id.viewPager)).contains("语文 第七单元测试"));
	}

	@Test
	public void visitsRateOnTheListReplyInTheDetail() {
		Activity main = childTab("13800138000", "123456");
		ListView lv = list(main, R.id.comm_visit_lv);
		waitFor("visits", () -> lv.getAdapter() != null && texts(lv).contains("刘建国"));
		assertTrue(texts(lv).contains("全部评论")); // 5 replies start collapsed
		// Rows are built fresh from the adapter, not taken from the screen. Changing the rating
		// raises the confirmation dialog whose positive button is pressed next.
		View row = lv.getAdapter().getView(2, null, lv); // 刘建国's visit, not yet rated
		((RatingBar) row.findViewById(R.id.ratingBar1)).setRating(4);
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor("rating", () -> "评分成功".equals(toast()));
		// The rating is stored on that visit's callback record as mark.
		assertEquals("4", callback("13402").get("mark").getAsString());

		Activity a = openVisit(main, 5, "13405"); // 陈静's notice of 2015-12-03
		ListView thread = (ListView) a.findViewById(R.id.visit_des_lv);
		type(a, R.id.et_ct_re_des, "好的，周一一定按时交。");
		click(a, R.id.btn_ctd_send_des);
		waitFor("reply shown", () -> texts(thread).contains("好的，周一一定按时交。"));
		// The new reply appears in the thread with a prefix naming the replier and the visit's
		// author.
		assertTrue(texts(thread).contains("李晓明回复陈静："));
		// The reply is added to the replies array of the visit's callback record.
		assertEquals("好的，周一一定按时交。", replies("13405").get(0).getAsJsonObject().get("content").getAsString());
	}

	@Test
	public void visitPicturesHaveTheirSizeOnAWideScreen() {
		// The qualifiers must be set before any activity is built so its resources and metrics
		// follow them.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-xxhdpi"); // a phone 1440 pixels wide
		Activity main = childTab("13800138000", "123456");
		ListView lv = list(main, R.id.comm_visit_lv);
		waitFor("visits", () -> lv.getAdapter() != null && texts(lv).contains("刘建国"));
		AdapterView<?> pics = (AdapterView<?>) lv.getAdapter().getView(2, null, lv).findViewById(R.id.comm_gv);
		// Each picture cell needs a positive explicit width, in the list row here and in the
		// detail thread below.
		assertTrue(pics.getAdapter().getView(0, null, pics).getLayoutParams().width > 0);
		ListView thread = (ListView) openVisit(main, 2, "13402").findViewById(R.id.visit_des_lv);
		waitFor("visit", () -> thread.getAdapter() != null && thread.getAdapter().getCount() > 0);
		pics = (AdapterView<?>) thread.getAdapter().getView(0, null, thread).findViewById(R.id.comm_gv);
		assertTrue(pics.getAdapter().getView(0, null, pics).getLayoutParams().width > 0);
	}

	@Test
	public void voiceReplyIsUploadedAndKept() throws Exception {
		Activity a = openVisit(childTab("13800138000", "123456"), 3, "13403");
		click(a, R.id.v_speek);
		// The relative path is resolved against the test's working directory; the file is written
		// there before send is pressed.
		File rec = new File("sdcard/TestRecord/reply.mp3"); // where the recorder leaves the reply
		rec.getParentFile().mkdirs();
		// Only the round trip of these bytes is checked, not their content.
		byte[] voice = { 'I', 'D', '3', 4, 0, 0, 1, 2, 3 };
		Files.write(rec.toPath(), voice);
		click(a, R.id.btn_ctd_send_des);
		// Finished when the backend holds one reply and the local recording has been deleted.
		waitFor("voice reply", () -> replies("13403").size() == 1 && !rec.exists());
		String path = replies("13403").get(0).getAsJsonObject().get("voice").getAsString();
		// The uploaded file is read back from the path stored on the reply and compared byte for
		// byte.
		assertEquals(new String(voice), new String(backend.file(path)));
		ListView thread = (ListView) a.findViewById(R.id.visit_des_lv);
		waitFor("voice shown", () -> texts(thread).contains("李晓明回复黄丽娜："));
		// delete removes a directory only when it is empty, so this clears the two directories the
		// test made.
		rec.getParentFile().delete();
		rec.getParentFile().getParentFile().delete();
	}

	@Test
	public void visitVoiceAndALaterRepliesVoicePlayInTurn() {
		byte[] mp3 = { 'I', 'D', '3', 4, 0, 0 };
		synchronized (backend) {
			backend.putFile("/upload/voice/13403.mp3", mp3, "audio/mpeg");
			backend.putFile("/upload/voice/reply_13402.mp3", mp3, "audio/mpeg");
			// deepCopy keeps the first reply unchanged when the voice is set on the new one, which
			// becomes the sixth reply.
			JsonObject sixth = callback("13402").getAsJsonArray("replies").get(0).getAsJsonObject().deepCopy();
			sixth.addProperty("voice", "/upload/voice/reply_13402.mp3");
			replies("13402").add(sixth);
		}
		List<MediaPlayer> players = new ArrayList<>();
		// Every source reports 5000 ms, so playback is still running during the waits; each new
		// MediaPlayer is recorded in creation order.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ListView lv = list(childTab("13800138000", "123456"), R.id.comm_visit_lv);
		waitFor("visits", () -> lv.getAdapter() != null && texts(lv).contains("刘建国"));
		View spoken = lv.getAdapter().getView(3, null, lv).findViewById(R.id.iv_img_yy_content1); // 黄丽娜's spoken visit
		View liu = lv.getAdapter().getView(2, null, lv);
		// Expands the replies so the inner thread list has rows to tap.
		liu.findViewById(R.id.txt_pl_down).performClick(); // 全部评论
		ListView thread = (ListView) liu.findViewById(R.id.lv_pl_list_comm);
		spoken.performClick();
		waitFor("visit voice", () -> players.size() == 1 && players.get(0).isPlaying());
		// Position 5 is the sixth reply, the one given a voice above.
		thread.getAdapter().getView(5, null, thread).findViewById(R.id.iv_sound_vi1).performClick();
		// Starting the reply's voice must stop the visit's voice, so only one player plays at a
		// time.
		waitFor("reply voice", () -> players.size() == 2 && players.get(1).isPlaying() && !players.get(0).isPlaying());
		spoken.performClick();
		// Tapping the visit again makes a third player and does not reuse the first one.
		waitFor("visit voice again", () -> players.size() == 3 && players.get(2).isPlaying() && !players.get(1).isPlaying());
	}

	@Test
	public void classHoursFromTheUserCentre() {
		logIn("13800138000", "123456");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rb_usercenter);
		TextView hours = (TextView) main.findViewById(R.id.tv_classhour);
		// The user centre shows the remaining and total hours from the backend as remaining/total.
		waitFor("user centre", () -> "15/48".equals(hours.getText().toString()));
		click(main, R.id.ll_classhour);
		Activity ch = Robolectric.buildActivity(ClassHourActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The class hour screen reads its numbers from the intent or stored data; no wait is
		// needed before checking it.
		assertEquals("[课时, 未上课时, 15, 已上课时, 33, 总课时, 48]", texts(ch.getWindow().getDecorView()).toString());
		click(ch, R.id.rl_classhour0);
		Activity list = Robolectric.buildActivity(ClassHourListActivity.class, shadowOf(ch).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_classhour);
		waitFor("class hours", () -> lv.getAdapter() != null);
		assertEquals("[未上课时, 奥数, 6, 英语口语, 7, 书法, 2]", texts(list.getWindow().getDecorView()).toString());

		// With no active network on the shadow ConnectivityManager, the next list screen shows
		// only its title.
		shadowOf((ConnectivityManager) ch.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(ch, R.id.rl_classhour2); // 总课时 without a network does not show the unattended hours kept
		Activity offline = Robolectric.buildActivity(ClassHourListActivity.class, shadowOf(ch).getNextStartedActivity()).setup().get();
		assertEquals("[总课时]", texts(offline.getWindow().getDecorView()).toString());
	}

	@Test
	public void guestIsSentToLogIn() {
		// Nobody is logged in here, so the child tab sends the user to the login screen.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rb_child);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen gets a login extra naming the tab the request came from.
		assertEquals("child", next.getStringExtra("login"));
	}

	@Test
	public void userWithoutSchoolAccountIsAskedToBindOnEveryTab() {
		// This account has no bound school account.
		Activity main = childTab("13688886666", "888888");
		for (int tab : new int[] { R.id.rb_child_tabl, R.id.rb_child_hw, R.id.rb_child_score, R.id.rb_child_comm }) {
			// Resetting makes getLatestDialog return this tab's dialog and not the one from the
			// tab before.
			ShadowDialog.reset();
			click(main, tab);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("您还未绑定学校账号", shadowOf(d).getMessage().toString());
		}
		// The no-data layer stays visible behind the dialog.
		assertEquals(View.VISIBLE, main.findViewById(R.id.fl_nodata).getVisibility());
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(BindSchoolActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void replyMustHave1To70Characters() {
		Activity a = openVisit(childTab("13800138000", "123456"), 5, "13405");
		// An empty text and 71 characters (71 NUL chars replaced by one character) both fall
		// outside the allowed 1 to 70.
		for (String text : new String[] { "", new String(new char[71]).replace('\0', '好') }) {
			type(a, R.id.et_ct_re_des, text);
			click(a, R.id.btn_ctd_send_des);
			assertEquals("请输入1-70字符", toast());
		}
		// Neither rejected text reached the backend.
		assertEquals(0, replies("13405").size());
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in, starts the main screen and opens the child tab. */
	private Activity childTab(String tel, String pass) {
		logIn(tel, pass);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rb_child);
		return main;
	}

	/** Opens a visit from the child tab's list as a user does (row 0 is the list's header). */
	private static Activity openVisit(Activity main, int row, String contactId) {
		ListView lv = list(main, R.id.comm_visit_lv);
		// Row counts include the header, so the wait is for the adapter to reach position row.
		waitFor("visits", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > row);
		lv.performItemClick(null, row, 0);
		Intent des = shadowOf(main).getNextStartedActivity();
		// The detail screen is opened with the visit's id as the contactId extra.
		assertEquals(contactId, des.getStringExtra("contactId"));
		Activity a = Robolectric.buildActivity(VisitDesActivity.class, des).setup().get();
		// The detail screen is ready once its thread list has an adapter.
		waitFor("visit detail", () -> ((ListView) a.findViewById(R.id.visit_des_lv)).getAdapter() != null);
		return a;
	}

	private static ListView list(Activity a, int id) {
		// Unwraps the pull-to-refresh view to its inner ListView.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Lets the dialog's click handlers and what they post run before the caller checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private JsonObject callback(String id) {
		synchronized (backend) {
			return backend.find("callbacks", "id", id);
		}
	}

	private JsonArray replies(String id) {
		synchronized (backend) {
			// Java monitors are reentrant, so taking the lock again in callback does not block.
			return callback(id).getAsJsonArray("replies");
		}
	}

	/** The visible texts of a view, with the rows of its lists (as their adapters make them). */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		walk(v, out);
		return out;
	}

	private static void walk(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		// For an adapter view, the rows come from the adapter, one fresh view per position with no
		// convertView, and the attached children are not walked.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter ad = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < ad.getCount(); i++) {
				View row = ad.getView(i, null, (ViewGroup) v);
				// getView can return a view that already has a parent, such as a header; it is
				// read only when its parent is this list or none.
				if (row.getParent() == null || row.getParent() == v) {
					walk(row, out);
				}
			}
			// Returning here keeps rows from being read a second time through the attached
			// children.
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				walk(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
