/*
 * Tests the community questions and answers: the community tab of MainActivity, question lists,
 * question detail, replies, asking, my questions and search. Tests log in as one of two accounts
 * through mum and dad, or stay as a guest. Each screen is opened by taking the next started intent
 * of the wanted class and building that activity, and backend records are checked through rec
 * under the backend's lock. Photos come from the Photos provider registered for MediaStore, and
 * voice from hold, which links a relative sdcard directory to /sdcard; removeSdcardLink deletes
 * that link after each test.
 */
package com.cn.telnoza.szdt_zh;

import static android.os.Looper.getMainLooper;
import static backend.StandInBackend.s;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;

/** Community questions and answers. */
public class CommunityJobsTest extends AppTestBase {

	static final String HOMEWORK = "写作业拖拉"; // question 9104 (20 points offered)
	static final String REPLY = "我家用番茄钟";
	static final String ASKED = "午休时间是几点？";
	/**
	 * Backend folders for uploaded files; the file name is stored on the question or answer
	 * record.
	 */
	static final String IMG = "/upload/question/img/";
	static final String AUDIO = "/upload/question/audio/";
	/**
	 * A relative path resolved against the test's working directory.
	 */
	static final Path SDCARD = Paths.get("sdcard");

	@Test
	public void communityPageShowsLatestQuestions() throws Exception {
		mum();
		ListView ques = (ListView) tab(R.id.rb_community).findViewById(R.id.list_news_ques);
		waitFor("questions", () -> rows(ques) == 5);
		// The news list is read through the page's root view because it sits outside the questions
		// list.
		assertEquals(3, rows((ListView) ques.getRootView().findViewById(R.id.list_news_info))); // WishApi's news
		assertTrue(row(ques, 0).contains(HOMEWORK));
		ques.performItemClick(null, 0, 0);
		// Tapping the first row opens the detail with the key extra "0".
		assertEquals("0", nextOrNull(CommunityQuesDesActivity.class).getStringExtra("key"));
		View page = ques.getRootView();
		JsonElement qs, news;
		synchronized (backend) { // for a while nothing is entered
			// Both lists are removed and kept so they can be put back below, leaving the page with
			// nothing to show.
			qs = backend.state().remove("questions");
			news = backend.state().remove("consults");
		}
		// The page's scroll view has a single refresh listener, which refresh calls directly.
		refresh(page.findViewById(R.id.sl_comm));
		waitFor("no data", () -> page.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		synchronized (backend) {
			backend.state().add("questions", qs);
			backend.state().add("consults", news);
		}
		refresh(page.findViewById(R.id.sl_comm));
		// After the data returns, the rows come back and the no-data view is gone again.
		waitFor("data again", () -> rows(ques) == 5 && page.findViewById(R.id.nodata).getVisibility() == View.GONE);
	}

	@Test
	public void questionListsPage() throws Exception {
		CommunityQuesActivity a = questions();
		// Ten rows per page; the second page brings the school list to 14.
		waitFor("school page 1", () -> rows(lv(a, R.id.rlv_myqs_school)) == 10);
		pull(a, R.id.rlv_myqs_school, false);
		waitFor("school page 2", () -> rows(lv(a, R.id.rlv_myqs_school)) == 14);
		NetworkInfo online = network(null);
		pull(a, R.id.rlv_myqs_school, true);
		pull(a, R.id.rlv_myqs_school, false);
		// With no network, neither pull changes the list, and the count is checked without a wait.
		assertEquals(14, rows(lv(a, R.id.rlv_myqs_school)));
		network(online);
		click(a, R.id.btn_comm_quesall);
		waitFor("all schools", () -> rows(lv(a, R.id.rlv_myqs_all)) == 10);
		// While the backend is stopped, the request fails and the app shows its network toast.
		backend.stop(); // the server can't be reached for a while
		pull(a, R.id.rlv_myqs_all, false);
		waitFor("failed", () -> "网络不稳定".equals(toast()));
		// A new backend is started and the app is pointed at it, so the next page loads again.
		backend = StandInBackend.startForApp();
		pull(a, R.id.rlv_myqs_all, false);
		waitFor("all page 2", () -> rows(lv(a, R.id.rlv_myqs_all)) == 11);
		backend.stop();
		// The toast count is used because the failure text may match an earlier toast.
		int toasts = ShadowToast.shownToastCount();
		pull(a, R.id.rlv_myqs_all, true);
		waitFor("failed refresh", () -> ShadowToast.shownToastCount() > toasts);
		// A refresh that fails keeps the rows already shown.
		assertEquals(11, rows(lv(a, R.id.rlv_myqs_all)));
		network(null);
		pull(a, R.id.rlv_myqs_all, true);
		// A refresh with no network also leaves the 11 rows in place.
		assertEquals(11, rows(lv(a, R.id.rlv_myqs_all)));
	}

	@Test
	public void askerAdoptsLikesCollectsAndShares() {
		mum();
		CommunityQuesDesActivity d = openQuestion();
		ExpandableListView elv = elv(d);
		// The asker adopts the first answer, and its adopted mark then shows.
		group(elv, 0).findViewById(R.id.tv_qsd_g_adopt).performClick();
		waitFor("adopted", () -> "采纳成功".equals(toast()));
		assertEquals(View.VISIBLE, group(elv, 0).findViewById(R.id.iv_qsd_g_isadopt).getVisibility());
		group(elv, 1).findViewById(R.id.iv_qsd_g_d).performClick();
		// Index 1 means the wait is for at least two answerVotes records by user 101.
		waitFor("liked", () -> rec("answerVotes", "userId", "101", 1) != null);
		click(d, R.id.iv_more);
		// In the more menu, item 1 collects and item 0 shares.
		popupList().performItemClick(null, 1, 1);
		waitFor("collected", () -> "收藏成功".equals(toast()));
		click(d, R.id.iv_more);
		popupList().performItemClick(null, 0, 0);
		// Robolectric keeps Log output, so the share is checked through the OnekeyShare log entry.
		assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("shareHtml.do?questionId=9104"));
		assertEquals("1", s(rec("questions", "id", "9104", 0), "solved"));
		// The adopted answer's author gains the points the question offered.
		assertEquals("55", s(rec("users", "id", "102", 0), "integral")); // 35 + 20
		assertEquals("9104", s(rec("collections", "userId", "101", 0), "objectId"));
	}

	@Test
	public void replyWithPictureOrVoiceAppearsUnderQuestion() throws Exception {
		dad();
		// Logged in as the second account, since the asker cannot answer their own question.
		ReplyQsActivity reply = reply(openQuestion());
		type(reply, R.id.et_reply_qs, REPLY);
		((AdapterView<?>) reply.findViewById(R.id.gv_reply_qs)).performItemClick(null, 0, 0);
		// LoadImgActivity is the album used by the reply screen.
		pickPhoto(reply, LoadImgActivity.class);
		// Send becomes clickable once the picked picture is ready.
		waitFor("picture ready", () -> reply.findViewById(R.id.tv_send).isClickable());
		click(reply, R.id.tv_send);
		waitFor("replied", () -> "回复成功".equals(toast()));
		CommunityQuesDesActivity d = openQuestion();
		// The new reply appears as the question's third answer group.
		assertTrue(visibleTexts(group(elv(d), 2)).contains(REPLY));
		// The stored images field is the uploaded file's name under IMG.
		assertNotNull(backend.file(IMG + s(rec("answers", "content", REPLY, 0), "images")));
		// reply(d) opens a new reply screen; holding its audio button records and sends a voice
		// reply.
		hold(reply(d).findViewById(R.id.btn_reply_qs_audio));
		waitFor("voice reply", () -> "评论成功".equals(toast()));
		// The voice reply is the fifth answer (index 4) to question 9104.
		assertNotNull(backend.file(AUDIO + s(rec("answers", "questionId", "9104", 4), "sound")));
	}

	@Test
	public void questionVoicePlaysAgainAfterAnAnswersVoice() {
		synchronized (backend) { // a voice answer to 9110, a voice question
			// Adds one voice answer to question 9110 so its detail has an answer to play.
			backend.insert("answers", StandInBackend.obj("questionId", "9110", "parentId", "0", "userId", "102",
					"userType", "23", "content", "", "images", "", "sound", "a9205.mp3", "soundTime", "3", "adopted", "0",
					"time", "2016-03-16 08:00"));
		}
		List<MediaPlayer> players = players();
		ListView lv = lv(questions(), R.id.rlv_myqs_school);
		waitFor("questions", () -> rows(lv) == 10);
		// The sixth question row after the headers.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 5, 0);
		CommunityQuesDesActivity d = open(CommunityQuesDesActivity.class);
		// The detail is ready once its single answer group exists.
		waitFor("answer", () -> groups(elv(d)) == 1);
		d.findViewById(R.id.iv_qsa_content_d).performClick();
		waitFor("question's voice", () -> players.size() == 1 && players.get(0).isPlaying());
		group(elv(d), 0).findViewById(R.id.iv_qsd_g_acontent).performClick();
		waitFor("answer's voice", () -> players.size() == 2 && players.get(1).isPlaying());
		d.findViewById(R.id.iv_qsa_content_d).performClick();
		// Playing the question again makes a third player rather than reusing the first.
		waitFor("question's voice again", () -> players.size() == 3 && players.get(2).isPlaying());
	}

	@Test
	public void askedQuestionIsInListsAndMyQuestions() throws Exception {
		// Set before any screen is built so picture sizes are worked out for this width.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp-xxhdpi"); // a phone 1440 pixels wide
		mum();
		ReleaseActivity rel = release().get();
		// keys edits the field's own Editable, so the screen's text watchers see the change.
		keys(rel, R.id.editText1, ASKED);
		click(rel, R.id.mybtn_queschool);
		((SeekBar) rel.findViewById(R.id.seekBar1)).setProgress(10);
		click(rel, R.id.img_rele_more);
		// The popup's option that opens the album.
		latestPopup().getContentView().findViewById(R.id.tv_alert_bindschool_unbind_p).performClick();
		pickPhoto(rel, AlbumActivity.class);
		AdapterView<?> picked = (AdapterView<?>) rel.findViewById(R.id.gv_more_pic);
		// The picked picture's cell needs a positive explicit width.
		assertTrue(picked.getAdapter().getView(0, null, picked).getLayoutParams().width > 0);
		assertTrue(rel.findViewById(R.id.tv_fareques).isClickable());
		click(rel, R.id.tv_fareques);
		// Done when the success toast shows and the release screen is finishing.
		waitFor("asked", () -> "发布成功".equals(toast()) && rel.isFinishing());
		CommunityQuesActivity list = questions();
		waitFor("in school list", () -> rows(lv(list, R.id.rlv_myqs_school)) == 10);
		assertTrue(row(lv(list, R.id.rlv_myqs_school), 0).contains(ASKED));
		// Thumbnails in the school list, in my questions and on the community page all need
		// positive widths.
		assertTrue(thumbWidth(lv(list, R.id.rlv_myqs_school), R.id.list_item_mygridview) > 0);
		assertTrue(row(lv(myQuestions(R.id.ll_my_qs), R.id.rlv_myqs), 0).contains(ASKED));
		assertTrue(thumbWidth(lv(myQuestions(R.id.ll_my_qs), R.id.rlv_myqs), R.id.mgv_qsc) > 0);
		ListView page = (ListView) tab(R.id.rb_community).findViewById(R.id.list_news_ques);
		waitFor("community page", () -> rows(page) == 5);
		assertTrue(thumbWidth(page, R.id.list_item_mygridview) > 0);
		assertEquals("110", s(rec("users", "id", "101", 0), "integral"));
		// The question record stores the uploaded picture's file name under IMG.
		assertNotNull(backend.file(IMG + s(rec("questions", "content", ASKED, 0), "images")));
	}

	@Test
	public void askedVoiceQuestionIsPosted() throws Exception {
		mum();
		ReleaseActivity rel = release().get();
		click(rel, R.id.rl_sl);
		// Picking the kind of question opens ReleaseActivity2.
		Intent i = nextOrNull(ReleaseActivity2.class);
		ReleaseActivity2 kind = Robolectric.buildActivity(ReleaseActivity2.class, i).setup().get();
		click(kind, R.id.ll_sele_yy);
		// The result of the kind screen is handed back to the release screen, as the system does
		// when it finishes.
		shadowOf(rel).receiveResult(i, shadowOf(kind).getResultCode(), shadowOf(kind).getResultIntent());
		hold(rel.findViewById(R.id.img_yy_con));
		click(rel, R.id.tv_fareques);
		waitFor("asked", () -> "发布成功".equals(toast()));
		// The voice question is user 101's third question (index 2); its sound file is stored
		// under AUDIO.
		assertNotNull(backend.file(AUDIO + s(rec("questions", "userId", "101", 2), "sound")));
	}

	@Test
	public void askingNeedsLoginTextAndEnoughPoints() {
		// The controller is kept so the screen can be paused and resumed after logging in.
		ActivityController<ReleaseActivity> c = release();
		keys(c.get(), R.id.editText1, ASKED);
		click(c.get(), R.id.tv_fareques);
		// As a guest, publishing opens the login screen with login=rele.
		assertEquals("rele", nextOrNull(LoginActivity.class).getStringExtra("login"));
		dad();
		// Pausing and resuming lets the screen pick up the new login.
		c.pause().resume();
		keys(c.get(), R.id.editText1, "");
		// With an empty text, publishing is not clickable.
		assertFalse(c.get().findViewById(R.id.tv_fareques).isClickable());
		keys(c.get(), R.id.editText1, ASKED);
		((SeekBar) c.get().findViewById(R.id.seekBar1)).setProgress(50);
		click(c.get(), R.id.tv_fareques);
		// The shortage is found on the phone, so no request is sent and no record is made.
		assertEquals("积分不足", toast());
		assertNull(rec("questions", "content", ASKED, 0));
		((SeekBar) c.get().findViewById(R.id.seekBar1)).setProgress(30);
		// The stored points drop below the offer behind the screen's back, so the server refuses.
		synchronized (backend) { // points spent meanwhile on another phone
			rec("users", "id", "102", 0).addProperty("integral", "20");
		}
		click(c.get(), R.id.tv_fareques);
		waitFor("refused", () -> "您的积分不足".equals(toast()));
		synchronized (backend) {
			rec("users", "id", "102", 0).addProperty("integral", "35");
		}
		// Pausing and resuming reloads the points, after which publishing succeeds.
		c.pause().resume();
		click(c.get(), R.id.tv_fareques);
		waitFor("asked", () -> "发布成功".equals(toast()) && c.get().isFinishing());
	}

	@Test
	public void answeringNeedsLoginOtherAskerAndText() {
		// As a guest, tapping reply opens the login screen with login=quesdes.
		openQuestion().findViewById(R.id.iv_qsc_commentcount_de).performClick();
		assertEquals("quesdes", nextOrNull(LoginActivity.class).getStringExtra("login"));
		mum();
		openQuestion().findViewById(R.id.iv_qsc_commentcount_de).performClick();
		assertEquals("无法回答自己的问题", toast());
		dad();
		ReplyQsActivity reply = reply(openQuestion());
		type(reply, R.id.et_reply_qs, "好的");
		click(reply, R.id.tv_send);
		// A two-character reply is below the 4-character minimum, and nothing is sent.
		assertEquals("回复内容的长度限制为4-500个字符", toast());
	}

	@Test
	public void myQuestionOpensAndIsDeletedMyAnswerIsRemoved() throws Exception {
		mum();
		ListView lv = lv(myQuestions(R.id.ll_my_qs), R.id.rlv_myqs);
		assertEquals(2, rows(lv));
		// Opens the row at list position 1 in the detail screen.
		lv.performItemClick(null, 1, 1);
		ExpandableListView elv = elv(open(MyQsDetailActivity.class));
		waitFor("answers", () -> groups(elv) == 2);
		deleteRow(lv);
		// Deleting a question also removes its answers on the backend.
		waitFor("deleted", () -> "删除成功".equals(toast()) && rows(lv) == 1);
		assertNull(rec("questions", "id", "9104", 0));
		assertNull(rec("answers", "questionId", "9104", 0));
		dad();
		// This list is opened before going offline so it can refresh later from its cache.
		MyQsActivity asked = myQuestions(R.id.ll_my_qs);
		ListView ans = lv(myQuestions(R.id.ll_my_ans), R.id.rlv_myqs);
		assertEquals(2, rows(ans));
		deleteRow(ans);
		waitFor("removed", () -> "删除成功".equals(toast()) && rows(ans) == 1);
		// Removing an answer from "my answers" stores an ignoredQuestions record for user 102 and
		// question 9114.
		assertEquals("102", s(rec("ignoredQuestions", "questionId", "9114", 0), "userId"));
		network(null);
		// With no network, refreshing keeps the list filled from its own cache.
		refresh(asked.findViewById(R.id.rlv_myqs));
		assertTrue(row(lv(asked, R.id.rlv_myqs), 0).contains("春游")); // from its own cache
	}

	@Test
	public void voteShowsOnTheTappedAnswer() {
		mum();
		lv(myQuestions(R.id.ll_my_ans), R.id.rlv_myqs).performItemClick(null, 1, 1); // 9102: a text and a voice answer
		ExpandableListView elv = elv(open(MyQsDetailActivity.class));
		waitFor("answers", () -> groups(elv) == 2);
		View text = group(elv, 0), voice = group(elv, 1);
		// The same groups are built again, so the votes must show on the views that were tapped
		// and not on rebuilt ones.
		group(elv, 0); // rows bound again later, as when the list scrolls
		group(elv, 1);
		text.findViewById(R.id.iv_qsd_g_d).performClick();
		voice.findViewById(R.id.iv_qsd_g_ad).performClick();
		assertEquals("1", ((TextView) text.findViewById(R.id.tv_qsd_g_d)).getText().toString());
		assertEquals("1", ((TextView) voice.findViewById(R.id.tv_qsd_g_ad)).getText().toString());
	}

	@Test
	public void searchFindsOrSaysNone() throws Exception {
		click(questions(), R.id.ll_search_ll);
		SearchQuesActivity search = open(SearchQuesActivity.class);
		type(search, R.id.et_search_ques, "校车");
		click(search, R.id.tv_search_ques);
		waitFor("found", () -> rows(lv(search, R.id.rlv_myqs_search)) == 1);
		// Pulling up past the last page must not fail.
		pull(search, R.id.rlv_myqs_search, false); // no more
		type(search, R.id.et_search_ques, "不存在的问题");
		click(search, R.id.tv_search_ques);
		// A search with no matches shows a toast.
		waitFor("none", () -> "您搜索的问题不存在".equals(toast()));
	}

	@Test
	public void searchedVoiceRowsPlayTheirOwnRecording() throws Exception {
		click(questions(), R.id.ll_search_ll);
		SearchQuesActivity search = open(SearchQuesActivity.class);
		click(search, R.id.tv_search_ques); // no words: every question
		ListView lv = lv(search, R.id.rlv_myqs_search);
		waitFor("page 1", () -> rows(lv) == 10);
		pull(search, R.id.rlv_myqs_search, false);
		waitFor("page 2", () -> rows(lv) == 14);
		List<MediaPlayer> players = players();
		View first = lv.getAdapter().getView(lv.getHeaderViewsCount() + 5, null, lv).findViewById(R.id.iv_usercontent3); // 9110
		View later = lv.getAdapter().getView(lv.getHeaderViewsCount() + 11, null, lv).findViewById(R.id.iv_usercontent3); // 9103
		// Each voice row gets its click listener only once its recording has been downloaded.
		waitFor("downloaded", () -> first.hasOnClickListeners() && later.hasOnClickListeners());
		first.performClick();
		// Recordings last 1 s: the second tap comes at 500 ms, and the first playing ends by 1100
		// ms.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		first.performClick(); // again before it ends
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600)); // the first playing ends
		// The first player played the file downloaded for question 9110, and the second tap's
		// player is still playing.
		assertEquals(DataSource.toDataSource(CommenUtil.headerImgPath() + "/q9110.mp3"), shadowOf(players.get(0)).getDataSource());
		assertTrue(players.get(1).isPlaying());
	}

	/** Players the screens make; every recording lasts 1 s. */
	private static List<MediaPlayer> players() {
		List<MediaPlayer> out = new ArrayList<>();
		// Every source reports 1000 ms. Each created player is appended in order, and every test
		// that calls this sets these listeners again.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> out.add(player));
		return out;
	}

	/** Sets the phone's network (null: none); returns the one before. */
	private static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo before = cm.getActiveNetworkInfo();
		// The shadow's active network is what the app sees when it checks for a connection.
		shadowOf(cm).setActiveNetworkInfo(info);
		return before;
	}

	/** What the pull-down gesture on a pull-to-refresh view with one listener calls. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void refresh(View v) throws Exception {
		// Views with a single listener keep it in mOnRefreshListener, not in the two-way field
		// used by pull.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) f.get(v)).onRefresh((PullToRefreshBase) v);
	}

	/** The width of the first picture in the grid of a list's first row. */
	private static int thumbWidth(ListView l, int grid) {
		// The first row after the headers is built fresh and its grid is looked up inside it.
		AdapterView<?> g = (AdapterView<?>) l.getAdapter().getView(l.getHeaderViewsCount(), null, l).findViewById(grid);
		return g.getAdapter().getView(0, null, g).getLayoutParams().width;
	}

	@After
	public void removeSdcardLink() throws Exception {
		// Only a symbolic link is deleted, so a real sdcard directory would be left alone.
		if (Files.isSymbolicLink(SDCARD)) {
			Files.delete(SDCARD);
		}
	}

	// helpers

	private void mum() { // 101, asked 9101 and 9104
		logIn("13800138000", "123456");
	}

	private void dad() { // 102, answered 9101, 9104, 9114; replaces a logged-in user
		SharedPreferencesUtil.removeStringData(RuntimeEnvironment.getApplication(), "userId");
		logIn("13912345678", "abc12345");
	}

	private static MainActivity tab(int id) {
		// A new MainActivity is built for each call and the given tab is clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, id);
		return main;
	}

	private static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls, nextOrNull(cls)).setup().get();
	}

	private static CommunityQuesActivity questions() {
		// The community tab's questions button starts the question list screen.
		click(tab(R.id.rb_community), R.id.rb_comm_ques);
		return open(CommunityQuesActivity.class);
	}

	private static ActivityController<ReleaseActivity> release() {
		click(questions(), R.id.tv_question);
		// Returns the controller and not the activity so that callers can pause and resume it.
		return Robolectric.buildActivity(ReleaseActivity.class, nextOrNull(ReleaseActivity.class)).setup();
	}

	private static CommunityQuesDesActivity openQuestion() {
		ListView lv = lv(questions(), R.id.rlv_myqs_school);
		// Waits until the school list's first row is question 9104.
		waitFor("questions", () -> row(lv, 0).contains(HOMEWORK));
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		CommunityQuesDesActivity d = open(CommunityQuesDesActivity.class);
		// The detail is ready once it has at least one answer group.
		waitFor("answers", () -> groups(elv(d)) > 0);
		return d;
	}

	private static ReplyQsActivity reply(CommunityQuesDesActivity d) {
		d.findViewById(R.id.iv_qsc_commentcount_de).performClick();
		return open(ReplyQsActivity.class);
	}

	private static MyQsActivity myQuestions(int entry) {
		click(tab(R.id.rb_usercenter), entry);
		MyQsActivity a = open(MyQsActivity.class);
		// Waits until the list has at least one row.
		waitFor("my list", () -> rows(lv(a, R.id.rlv_myqs)) > 0);
		return a;
	}

	private static void deleteRow(ListView lv) {
		// The long-click listener is called directly with a null view, then the popup's confirm
		// option is clicked.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, lv.getHeaderViewsCount(), 0);
		latestPopup().getContentView().findViewById(R.id.tv_alert_bindschool_unbind).performClick();
	}

	/** Picks the phone's photo in the album that "from" opened. */
	private static void pickPhoto(Activity from, Class<? extends AlbumActivity> album) throws Exception {
		// A real temp file so the album can read a picture file at the path it is given.
		File f = File.createTempFile("photo", ".png");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		// Set before the provider is registered, because every query returns this path.
		Photos.path = f.getPath();
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		Intent i = nextOrNull(album);
		AlbumActivity a = Robolectric.buildActivity(album, i).setup().get();
		((AdapterView<?>) a.findViewById(R.id.gv_album)).performItemClick(null, 0, 0);
		click(a, R.id.tv_album_ok);
		// The album's result is handed back to the screen that opened it.
		shadowOf(from).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/** Records 1.5 s. On a phone the app's "sdcard/x" (from "/") is "/sdcard/x": a link makes it so here. */
	private static void hold(View v) throws Exception {
		// NOFOLLOW_LINKS means an existing link counts as present even if its target is missing.
		if (!Files.exists(SDCARD, LinkOption.NOFOLLOW_LINKS)) {
			Files.createSymbolicLink(SDCARD, Paths.get("/sdcard"));
		}
		// A real 1.5 s sleep between down and up; the event times 0 and 1500 agree with it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(1500);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The next screen started of that class. */
	private static Intent nextOrNull(Class<? extends Activity> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Intents of other classes are consumed and skipped by recursion; null when none are left.
		return i == null || cls.getName().equals(i.getComponent().getClassName()) ? i : nextOrNull(cls);
	}

	private static ListView lv(Activity a, int id) {
		PullToRefreshListView p = (PullToRefreshListView) a.findViewById(id);
		// Null when the screen has no such view.
		return p == null ? null : p.getRefreshableView();
	}

	private static int rows(ListView l) {
		// Counts data rows only, leaving out header and footer views; 0 with no list or adapter.
		return l == null || l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static String row(ListView l, int i) {
		// Returns "" for a row that does not exist yet, so waits can call it before data arrives.
		return rows(l) <= i ? "" : visibleTexts(l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l)).toString();
	}

	private static ExpandableListView elv(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.elv_qs_detail);
	}

	private static int groups(ExpandableListView elv) {
		// 0 until the adapter is set.
		return elv.getExpandableListAdapter() == null ? 0 : elv.getExpandableListAdapter().getGroupCount();
	}

	private static View group(ExpandableListView elv, int g) {
		// Builds the group view as expanded, with no view to reuse.
		return elv.getExpandableListAdapter().getGroupView(g, true, null, elv);
	}

	/** As a keyboard does (same Editable). */
	private static void keys(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).getText().clear();
		((EditText) a.findViewById(id)).getText().append(text);
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static ListView popupList() {
		// The list inside the latest popup, as opened by the more button.
		return (ListView) latestPopup().getContentView().findViewById(R.id.lv_pop_more);
	}

	private JsonObject rec(String key, String field, String value, int n) {
		synchronized (backend) {
			List<JsonObject> all = backend.all(key, field, value);
			// Returns the n-th match, or null when there are fewer than n+1 matches.
			return n < all.size() ? all.get(n) : null;
		}
	}

	/**
	 * Registered under the MediaStore authority by pickPhoto, so the album's queries reach it.
	 */
	public static class Photos extends ContentProvider { // the phone's pictures (MediaStore): one photo
		static String path;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			// Every query returns the same single row, whatever its arguments.
			c.addRow(new Object[] { 1, path });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
