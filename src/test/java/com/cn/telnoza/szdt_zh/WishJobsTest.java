/*
 * Drives the app's real wish, education-news and vote screens end to end against a local HTTP
 * backend whose JSON state the tests read and change. Each test logs in or stays a guest, then
 * builds each next screen from the intent the previous one started. It clicks and types into views
 * and polls with waitFor until the asynchronous answer shows on screen, in a toast or in backend
 * state. The helpers at the end count data rows without headers and footers, and render a row's
 * visible texts for matching. Some tests stop the backend to check that screens recover from
 * failed requests. After a restart they point the app at the new base URL through the system
 * property.
 */
package com.cn.telnoza.szdt_zh;

import static backend.StandInBackend.s;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;

/** Wishes, education news and votes through the screens, against the stand-in backend. */
public class WishJobsTest extends AppTestBase {

	/**
	 * Wish text that is later looked for in the maker's own list and in the shake result.
	 */
	static final String WISH = "希望寒假去看冰雪大世界";

	/**
	 * The first user makes a wish, a second user shakes it up and comments on it, and the first
	 * user then sees that comment and deletes the wish.
	 */
	@Test
	public void wishMadeShakenUpTalkedAboutDeleted() {
		logIn("13800138000", "123456");
		CommunityWishActivity wall = community(R.id.rb_comm_wish, CommunityWishActivity.class);
		click(wall, R.id.rb_makewish);
		CommunityMakeWishActivity make = open(CommunityMakeWishActivity.class);
		type(make, R.id.etxt_conten, WISH);
		click(make, R.id.tv_wish_send);
		waitFor("made", () -> "许愿成功".equals(toast()) && make.isFinishing());
		click(wall, R.id.rb_mywish);
		ListView mine = (ListView) open(CommunityMyWishActivity.class).findViewById(R.id.smlv_mywish);
		// Three rows: the two wishes this user already has plus the new one, with the newest
		// first.
		waitFor("mine", () -> rows(mine) == 3 && row(mine, 0).contains(WISH));

		// A different user logs in, so the shake is expected to return exactly the wish just made.
		logIn("13912345678", "abc12345");
		CommunityResShakeActivity talk = shake();
		ListView shaken = (ListView) talk.findViewById(R.id.lv_shakewish);
		waitFor("shaken", () -> rows(shaken) == 1 && row(shaken, 0).contains(WISH));
		type(talk, R.id.edittxt_shake_comment, "心想事成");
		click(talk, R.id.shakeres_btn_send);
		ListView talked = ptr(talk, R.id.shakeres_mylv_pl);
		waitFor("comment", () -> rows(talked) == 1 && row(talked, 0).contains("心想事成"));

		// Back on the first user's list, which is still alive, the first data row opens its detail
		// screen.
		mine.getOnItemClickListener().onItemClick(mine, null, 1, 1);
		ListView detail = (ListView) open(CommunityMyDesWishActivity.class).findViewById(R.id.mywish_plview);
		waitFor("detail", () -> rows(detail) == 1 && row(detail, 0).contains("心想事成"));
		mine.getOnItemLongClickListener().onItemLongClick(mine, null, 1, 1);
		// Item 0 of the long-click dialog deletes the wish, leaving two rows without it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor("deleted", () -> rows(mine) == 2 && !row(mine, 0).contains(WISH));
	}

	@Test
	public void eduNewsTabsLikeShareCollectComment() {
		logIn("13800138000", "123456");
		CommunityEduInfoActivity edu = eduNews();
		// The tab strip's first child holds one view per tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) edu.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("[政策解读, 家庭教育, 升学指南]", visibleTexts(tabs).toString());
		tabs.getChildAt(1).performClick();
		ViewGroup pages = (ViewGroup) edu.findViewById(R.id.content_pager);
		// Clicking tab 2 makes the pager build a second page, whose own list must load two rows.
		waitFor("tab 2", () -> pages.getChildCount() > 1 && rows(((PullToRefreshListView) pages.getChildAt(1).findViewById(R.id.lv_edu_info_item_list)).getRefreshableView()) == 2);
		// findViewById returns the first match, so this is the first tab's list.
		ListView lv = ptr(edu, R.id.lv_edu_info_item_list);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_hii).performClick();
		next(ImagePagerActivity.class);
		EduInfoDetailsActivity d = newsItem(edu);
		click(d, R.id.ll_edu_up);
		// A like raises the count from 12 to 13, both on screen and in the backend's consult
		// record. The dislike test sees 12 again once the like is undone.
		waitFor("like", () -> "13".equals(text(d, R.id.tv_up_z)) && "13".equals(consult("etItemUp")));
		moreMenu(d).performItemClick(null, 0, 0);
		// Menu item 0 shares, and the share is logged under the OnekeyShare tag with a page URL
		// for item 10301.
		assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("consultPage.do?etItemId=10301"));
		moreMenu(d).performItemClick(null, 1, 1);
		waitFor("collected", () -> "收藏成功".equals(toast()));
		click(d, R.id.ll_edu_pl_count);
		EduItemCommActivity c = open(EduItemCommActivity.class);
		ListView comments = (ListView) c.findViewById(R.id.lv_comm_pl_list);
		waitFor("comments", () -> rows(comments) == 2);
		type(c, R.id.comm_pl_et_comment, "写得很清楚");
		click(c, R.id.comm_pl_btn_send);
		// The new comment comes first, and the record's comment count follows it to 3.
		waitFor("comment", () -> rows(comments) == 3 && row(comments, 0).contains("写得很清楚"));
		assertEquals("3", consult("etItemComm"));
	}

	@Test
	public void voteCountedOnceAndCommented() {
		logIn("13800138000", "123456");
		VoteActivity v = openVote(community(R.id.rb_comm_vote, VoteListActivity.class), "冲锋衣", VoteActivity.class);
		// Votes for option d, whose header count then reads 2.
		click(v, R.id.rl_vote0_header_d);
		waitFor("vote", () -> "2 赞成".equals(text(v, R.id.tv_vote0_header_d)));
		VoteActivity again = openVote(votes(), "冲锋衣", VoteActivity.class);
		click(again, R.id.rl_vote0_header_c);
		// A second vote on the same poll is refused on the spot.
		assertEquals("您已投过票", toast());
		synchronized (backend) {
			// Exactly two records remain for vote 10501, so the refused tap stored nothing. The
			// read takes the backend's lock, as the other reads of its JSON state here do.
			assertEquals(2, backend.all("voteRecords", "voteId", "10501").size());
		}
		click(again, R.id.rl_vote0_comment);
		VoteCommentListActivity c = open(VoteCommentListActivity.class);
		ListView comments = ptr(c, R.id.rlv_vote_comment);
		waitFor("comments", () -> rows(comments) == 1);
		type(c, R.id.et_vote_comment_bottom_content, "支持");
		click(c, R.id.tv_vote_comment_bottom_submit);
		// The new comment comes first as nickname, any middle field, and the text.
		waitFor("comment", () -> rows(comments) == 2 && row(comments, 0).matches("\\[晓明妈妈, .*, 支持]"));
	}

	@Test
	public void wishWithPictureOrVoiceIsUploaded() throws Exception {
		logIn("13800138000", "123456");
		CommunityMakeWishActivity make = Robolectric.buildActivity(CommunityMakeWishActivity.class).setup().get();
		click(make, R.id.wiv_camera);
		// The intent the camera button started carries the output Uri the screen will read.
		Intent camera = shadowOf(make).getNextStartedActivity();
		byte[] photo = "JPEG photo".getBytes();
		// Writes bytes to the output Uri as a camera would, then returns RESULT_OK.
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
		shadowOf(make).receiveResult(camera, Activity.RESULT_OK, null);
		type(make, R.id.etxt_conten, "第一张奖状");
		click(make, R.id.tv_wish_send);
		waitFor("picture", () -> make.isFinishing());
		// The uploaded image, named by the newest wish's image field, must equal those bytes.
		assertArrayEquals(photo, backend.file("/upload/wish/img/" + s(newestWish(), "image")));

		CommunityMakeWishActivity speak = Robolectric.buildActivity(CommunityMakeWishActivity.class).setup().get();
		click(speak, R.id.wiv_speek);
		File rec = new File("sdcard/TestRecord/reply.mp3");
		rec.getParentFile().mkdirs();
		// The screen is expected to upload this file as the recorded voice.
		Files.write(rec.toPath(), "ID3 voice".getBytes());
		View button = speak.findViewById(R.id.btn_yy);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		long start = System.currentTimeMillis();
		// Holds the button for more than 1.5 s of real time, and the touch events themselves also
		// span 1500 ms.
		waitFor("speech", () -> System.currentTimeMillis() - start > 1500);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor("voice", () -> "许愿成功".equals(toast()) && speak.isFinishing());
		assertEquals("ID3 voice", new String(backend.file("/upload/wish/audio/" + s(newestWish(), "sound"))));
		// Deletes the recording and its folders under both the relative and the absolute sdcard
		// path.
		for (String f : new String[] { "sdcard/TestRecord/reply.mp3", "sdcard/TestRecord", "sdcard", "/sdcard/TestRecord/reply.mp3", "/sdcard/TestRecord" }) {
			new File(f).delete();
		}
	}

	@Test
	public void wishScreensAskToLogInAndCheckLengths() {
		CommunityWishActivity wall = Robolectric.buildActivity(CommunityWishActivity.class).setup().get();
		click(wall, R.id.rb_mywish);
		// A guest is sent to login, and the extra names the screen that asked.
		assertEquals("wish", next(LoginActivity.class).getStringExtra("login"));
		click(wall, R.id.rb_makewish);
		click(open(CommunityMakeWishActivity.class), R.id.tv_wish_send);
		assertEquals("makewish", next(LoginActivity.class).getStringExtra("login"));
		logIn("13800138000", "123456");
		CommunityMakeWishActivity make = Robolectric.buildActivity(CommunityMakeWishActivity.class).setup().get();
		type(make, R.id.etxt_conten, "加油");
		click(make, R.id.tv_wish_send);
		// "加油" has two characters, fewer than the four a wish needs.
		assertEquals("输入4-200字符", toast());
		// Sending an empty comment on a shaken wish is refused.
		click(shake(), R.id.shakeres_btn_send);
		assertEquals("请输入1-200字符", toast());
	}

	@Test
	public void eduNewsNeedsLoginAndSwitchesLikeToDislike() {
		EduInfoDetailsActivity guest = newsItem(eduNews());
		click(guest, R.id.ll_edu_up);
		assertEquals("edudes", next(LoginActivity.class).getStringExtra("login"));
		logIn("13800138000", "123456");
		EduInfoDetailsActivity d = newsItem(eduNews());
		click(d, R.id.ll_edu_up);
		click(d, R.id.ll_edu_down);
		// Disliking after liking takes the like back, so up returns to 12 while down rises to 2.
		waitFor("dislike", () -> "12 2".equals(consult("etItemUp") + " " + consult("etItemDown")) && "2".equals(text(d, R.id.tv_down_c)));
		click(d, R.id.ll_edu_pl_count);
		click(open(EduItemCommActivity.class), R.id.comm_pl_btn_send);
		assertEquals("请输入1-100字符", toast());
	}

	@Test
	public void votesCheckLoginChoiceOnceAndComment() {
		// A guest tapping comment on a vote gets a toast instead of the login screen.
		click(openVote(votes(), "冲锋衣", VoteActivity.class), R.id.rl_vote0_comment);
		assertEquals("登录后才能发表评论", toast());
		logIn("13912345678", "abc12345");
		VoteActivity choice = openVote(votes(), "亲子活动", VoteActivity.class);
		click(choice, R.id.tv_vote_vote1_header);
		assertEquals("请先选择一个选项", toast());
		((ListView) choice.findViewById(R.id.hlv_vote1_header)).performItemClick(null, 2, 2);
		click(choice, R.id.tv_vote_vote1_header);
		// After option 2 is chosen and submitted, its row shows 50%.
		waitFor("choice", () -> "50%".equals(text(option(choice, R.id.hlv_vote1_header, 2, R.id.tv_item_vote1_header_percent))));
		VoteImgActivity img = openVote(votes(), "摄影作品", VoteImgActivity.class);
		option(img, R.id.mgv_vote_img, 0, R.id.tv_vote_item_vote_img).performClick();
		// The picture vote turns option 0 into "1 票" and marks it as voted.
		waitFor("picture", () -> "1 票 已投票".equals(text(option(img, R.id.mgv_vote_img, 0, R.id.tv_count_item_vote_img))
				+ " " + text(option(img, R.id.mgv_vote_img, 0, R.id.tv_vote_item_vote_img))));
		option(img, R.id.mgv_vote_img, 1, R.id.tv_vote_item_vote_img).performClick();
		assertEquals("您已投过票", toast());
		VoteActivity pictures = openVote(votes(), "小歌手", VoteActivity.class);
		// This user's earlier vote on option 1 already shows when the poll opens.
		assertEquals("已投票", text(option(pictures, R.id.lv_vote3_header, 1, R.id.tv_vote_item_vote3_header)));

		click(choice, R.id.rl_vote0_comment);
		VoteCommentListActivity c = open(VoteCommentListActivity.class);
		click(c, R.id.tv_vote_comment_bottom_submit);
		assertEquals("请输入评论内容", toast());
		// Builds 76 copies of one character, one more than the 75 that comments allow.
		type(c, R.id.et_vote_comment_bottom_content, new String(new char[76]).replace('\0', '好'));
		click(c, R.id.tv_vote_comment_bottom_submit);
		assertEquals("评论内容不能超过75个字符", toast());
	}

	@Test
	public void shakingWorksAgainAfterAShakeThatGotNoWish() {
		ActivityController<CommunityShakeActivity> c = Robolectric.buildActivity(CommunityShakeActivity.class).create();
		SensorManager sm = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		CommunityShakeActivity a = c.start().resume().visible().get();
		// A strong accelerometer reading counts as a shake, and three seconds on the main looper
		// let the screen act on it.
		Runnable shake = () -> {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 20, 19, 3 }).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		};
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the shake is refused before any request is made.
		shadowOf(cm).setActiveNetworkInfo(null);
		shake.run();
		assertEquals("网络未连接", toast());
		shadowOf(cm).setActiveNetworkInfo(online);
		JsonArray wishes;
		synchronized (backend) {
			// Keeps a copy of the wishes and empties the list, so the shake gets an empty answer.
			// The copy is put back afterwards.
			wishes = backend.arr("wishes").deepCopy();
			backend.state().add("wishes", new JsonArray());
		}
		shake.run();
		waitFor("no wish", () -> "未获取信息".equals(toast()));
		synchronized (backend) {
			backend.state().add("wishes", wishes);
		}
		backend.stop();
		shake.run();
		// When the request fails, the progress overlay must be hidden again.
		waitFor("failed", () -> "网络不稳定".equals(toast()) && a.findViewById(R.id.rl_pb).getVisibility() == View.GONE);
		backend.start();
		System.setProperty(StandInBackend.PROPERTY, backend.baseUrl());
		// After the backend is back, shaking must work again.
		shake.run();
		waitFor("wish", () -> a.findViewById(R.id.rl_newListview).getVisibility() == View.VISIBLE);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void shakenWishShowsANewCommentFirstAndItsVoiceStopsWhenLeft() throws Exception {
		logIn("13912345678", "abc12345");
		synchronized (backend) {
			for (int i = 0; i < 12; i++) {
				// Twelve comments on wish 10003, enough to need a second page of ten.
				backend.insert("wishComments", StandInBackend.obj("wishId", "10003", "userId", "101", "userComm", "加油" + i));
			}
		}
		File voice = new File(CommenUtil.headerImgPath(), "20261201200544_101.mp3");
		Files.write(voice.toPath(), "ID3 voice".getBytes());
		// ShadowMediaPlayer only plays sources it has info for, so this file is given an 8000 ms
		// duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Collects every player created, so the newest one can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The intent starts the result screen straight on wish 10003, with no shake.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommunityResShakeActivity.class).putExtra("wishId", "10003")
				.putExtra("audioPath", backend.url("/upload/wish/audio/")).putExtra("imagePath", "").putExtra("index", 0);
		ActivityController<CommunityResShakeActivity> c = Robolectric.buildActivity(CommunityResShakeActivity.class, i).setup();
		ListView comments = ptr(c.get(), R.id.shakeres_mylv_pl);
		waitFor("page 1", () -> rows(comments) == 10);
		Field pullUp = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener"); // what the pull-up gesture calls
		pullUp.setAccessible(true);
		PullToRefreshListView p = (PullToRefreshListView) c.get().findViewById(R.id.shakeres_mylv_pl);
		((PullToRefreshBase.OnRefreshListener<ListView>) pullUp.get(p)).onRefresh(p);
		waitFor("page 2", () -> rows(comments) == 12);
		type(c.get(), R.id.edittxt_shake_comment, "愿望成真");
		click(c.get(), R.id.shakeres_btn_send);
		// Sending reloads from the first page: ten rows, with the new comment first.
		waitFor("comment", () -> rows(comments) == 10 && row(comments, 0).contains("愿望成真"));
		ListView wish = (ListView) c.get().findViewById(R.id.lv_shakewish);
		wish.getAdapter().getView(0, null, wish).findViewById(R.id.iv_shakecontent2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the wish's voice icon starts the newest player.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(players.size() - 1)).getState());
		c.pause().stop().destroy();
		// Leaving the screen must end the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
		voice.delete();
	}

	@Test
	public void voteOpensAfterATapWhoseRequestFailed() throws Exception {
		VoteListActivity list = votes();
		ListView lv = ptr(list, R.id.rlv_vote_list);
		waitFor("votes", () -> rows(lv) > 0);
		backend.stop();
		// Position 1 is the list's first data row, and this request fails.
		lv.performItemClick(null, 1, 0);
		Thread.sleep(500); // the request fails
		backend.start();
		System.setProperty(StandInBackend.PROPERTY, backend.baseUrl());
		// Taps again until one tap starts a screen, so a tap after a failed request must still
		// work.
		waitFor("opened", () -> {
			lv.performItemClick(null, 1, 0);
			return shadowOf(list).peekNextStartedActivity() != null;
		});
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws as a device does
	public void photoLeftForVoiceIsNeitherShownNorSent() throws Exception {
		logIn("13800138000", "123456");
		CommunityMakeWishActivity make = Robolectric.buildActivity(CommunityMakeWishActivity.class).setup().get();
		click(make, R.id.wiv_camera);
		Intent camera = shadowOf(make).getNextStartedActivity();
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			// Writes a real 8x8 JPEG so that drawing can decode it.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(make).receiveResult(camera, Activity.RESULT_OK, null);
		click(make, R.id.wiv_speek);
		// Goes to voice and back to writing, leaving the photo taken earlier behind.
		click(make, R.id.wiv_write);
		View screen = make.getWindow().getDecorView();
		// Draws the whole window as a device would, with the photo left in place.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		type(make, R.id.etxt_conten, WISH);
		click(make, R.id.tv_wish_send);
		waitFor("made", () -> "许愿成功".equals(toast()) && make.isFinishing());
		// The wish is stored with an empty image field.
		assertEquals("", s(newestWish(), "image"));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-xxhdpi")
	public void eduNewsPicturesOnAWideScreenAndTabsAfterAFailedOrEndedLoad() throws Exception {
		CommunityEduInfoActivity edu = eduNews();
		ListView lv = ptr(edu, R.id.lv_edu_info_item_list);
		AdapterView<?> grid = (AdapterView<?>) lv.getAdapter().getView(2, null, lv).findViewById(R.id.mgv_hii);
		// On a 480dp-wide screen, row 2's picture grid gives its first cell a positive width.
		assertTrue(grid.getAdapter().getView(0, null, grid).getLayoutParams().width > 0);

		backend.stop();
		// A pull-down refresh with the backend stopped fails.
		pull(edu, R.id.lv_edu_info_item_list, true);
		waitFor("refresh failed", () -> "网络异常，请检查网络连接!".equals(toast()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int shown = 0;
		// Counts the laid-out children that are real rows, which have a title view.
		for (int i = 0; i < lv.getChildCount(); i++) {
			shown += lv.getChildAt(i).findViewById(R.id.tv_hii_title) != null ? 1 : 0;
		}
		assertEquals(rows(lv), shown); // no row shown that the list no longer holds
		ViewGroup tabs = (ViewGroup) ((ViewGroup) edu.findViewById(R.id.tabs)).getChildAt(0);
		tabs.getChildAt(1).performClick();
		ViewGroup pages = (ViewGroup) edu.findViewById(R.id.content_pager);
		// Tab 2's first load fails too, and its progress overlay must be hidden.
		waitFor("tab 2's loading ends", () -> pages.getChildCount() > 1
				&& pages.getChildAt(1).findViewById(R.id.fl_edu_process).getVisibility() == View.GONE);

		// A freshly started backend replaces the stopped one.
		backend = StandInBackend.startForApp();
		tabs.getChildAt(0).performClick();
		waitFor("tab 1 again", () -> rows(lv) == 3);
		Object answered = lv.getOnItemClickListener(); // each answer sets the rows' listener anew
		// Pulling from the bottom asks for more rows.
		pull(edu, R.id.lv_edu_info_item_list, false);
		waitFor("no more", () -> lv.getOnItemClickListener() != answered);
		tabs.getChildAt(1).performClick();
		tabs.getChildAt(0).performClick();
		// Leaving and coming back shows tab 1 from its first page of three rows.
		waitFor("tab 1 from its first page", () -> rows(lv) == 3);
	}

	// ---------------------------------------------------------------- helpers

	private static VoteListActivity votes() {
		// A fully set-up vote list screen, created and resumed.
		return Robolectric.buildActivity(VoteListActivity.class).setup().get();
	}

	/**
	 * Clicks every row whose text contains the title, then opens the screen that the click
	 * started.
	 */
	private static <T extends Activity> T openVote(VoteListActivity list, String title, Class<T> cls) {
		ListView lv = ptr(list, R.id.rlv_vote_list);
		waitFor("votes", () -> rows(lv) > 0);
		for (int i = 0; i < rows(lv); i++) {
			if (row(lv, i).contains(title)) {
				// The position is one past the row index, as in the other item clicks here. row()
				// already skips headers.
				lv.performItemClick(null, i + 1, i);
			}
		}
		waitFor("opened", () -> shadowOf(list).peekNextStartedActivity() != null);
		return open(cls);
	}

	private <T extends Activity> T community(int button, Class<T> cls) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rb_community);
		// Waits until the community tab has put its buttons in place.
		waitFor("community", () -> main.findViewById(button) != null);
		click(main, button);
		return open(cls);
	}

	/**
	 * Shakes as in the shake test, expects a text wish, and opens its result screen.
	 */
	private CommunityResShakeActivity shake() {
		ActivityController<CommunityShakeActivity> c = Robolectric.buildActivity(CommunityShakeActivity.class).create();
		SensorManager sm = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		CommunityShakeActivity a = c.start().resume().visible().get();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 20, 19, 3 }).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor("wish", () -> a.findViewById(R.id.rl_newListview).getVisibility() == View.VISIBLE);
		// The hint for a wish that has only text.
		assertEquals("[文字]", text(a, R.id.tv_tishi));
		click(a, R.id.rl_newListview);
		return open(CommunityResShakeActivity.class);
	}

	private CommunityEduInfoActivity eduNews() {
		CommunityEduInfoActivity edu = community(R.id.rb_comm_edu, CommunityEduInfoActivity.class);
		// Waits for the first tab's list to hold rows.
		waitFor("tab 1", () -> rows(ptr(edu, R.id.lv_edu_info_item_list)) > 0);
		return edu;
	}

	private static EduInfoDetailsActivity newsItem(CommunityEduInfoActivity edu) {
		// Opens the first news item, then waits until its page has loaded and shows the more icon.
		ptr(edu, R.id.lv_edu_info_item_list).performItemClick(null, 1, 0);
		EduInfoDetailsActivity d = open(EduInfoDetailsActivity.class);
		waitFor("page", () -> d.findViewById(R.id.iv_more).getVisibility() == View.VISIBLE);
		return d;
	}

	private static ListView moreMenu(Activity d) {
		click(d, R.id.iv_more);
		// The menu is the content of the newest popup window.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_more);
	}

	private static <T extends Activity> T open(Class<T> cls) {
		// Builds the activity from the intent returned by next(cls).
		return Robolectric.buildActivity(cls, next(cls)).setup().get();
	}

	private static ListView ptr(Activity a, int id) {
		View v = a.findViewById(id);
		// Returns the inner ListView of a pull-to-refresh view, or null if the screen lacks it.
		return v == null ? null : ((PullToRefreshListView) v).getRefreshableView();
	}

	private static int rows(ListView l) {
		// Counts only data rows, so headers and footers added by the list are left out. Gives 0
		// when there is no list or no adapter.
		return l == null || l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static String row(ListView l, int i) {
		// Builds row i afresh, skipping headers, and joins its visible texts into a string such as
		// "[a, b]".
		return visibleTexts(l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l)).toString();
	}

	private static View option(Activity a, int list, int i, int id) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
		// Builds item i from the adapter rather than taking the view on screen, along with the
		// listeners that the adapter sets on it.
		return v.getAdapter().getView(i, null, v).findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private JsonObject newestWish() {
		synchronized (backend) {
			// The last entry of the backend's wishes array, where a wish just made is expected to
			// be.
			return backend.arr("wishes").get(backend.arr("wishes").size() - 1).getAsJsonObject();
		}
	}

	private String consult(String field) {
		synchronized (backend) {
			// Reads a field of consult 10301, the news item that newsItem opens.
			return s(backend.find("consults", "id", "10301"), field);
		}
	}
}
