/*
 * Drives the home feed, the column screens, the item detail screen and the comment screen through
 * Robolectric, against the backend held in the base class's `backend` field. Each test starts from
 * home(), which waits until the feed shows its first page of 10 rows. Results are checked in four
 * places: list rows counted from adapters, the intents the screens start, toasts, and records read
 * from the backend inside synchronized blocks. pull() stands in for the refresh gesture by calling
 * the list's private listener directly. Tests that stop the backend start a new one and reassign
 * `backend`, so the later checks in the same test talk to a running server.
 */
package com.cn.telnoza.szdt_zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.view.RollViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.StandInBackend;

/** Home feed, a column's list and a news item, driven through the screens against the stand-in. */
public class HomeJobsTest extends AppTestBase {

	@Test
	public void homeFeedShowsRollingPicturesColumnsAndNews() throws Exception {
		// home() returns only after the feed holds 10 rows, so the feed starts from exactly one
		// page.
		MainActivity main = home();
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.rlv_home_content);
		assertTrue(row(feed, 0).contains("欢庆六一，东田学校举行“童心飞扬”文艺汇演"));
		// Each pull up appends the next page: 10 rows, then 20, then 23, so the last page holds
		// only 3 rows. The fourth pull finds nothing more and is answered with the end-of-data
		// toast instead of new rows.
		pull(feed, true);
		waitFor("second page", () -> rows(feed) == 20);
		pull(feed, true);
		waitFor("last page", () -> rows(feed) == 23);
		pull(feed, true);
		waitFor("end of the feed", () -> "没有更多数据".equals(toast()));

		// The rolling pager is not in the layout itself; it is the first child added to this
		// container, so it is reached through getChildAt(0).
		RollViewPager roll = (RollViewPager) ((LinearLayout) main.findViewById(R.id.top_news_viewpager)).getChildAt(0);
		assertEquals(3, roll.getAdapter().getCount());
		((View) roll.getAdapter().instantiateItem(roll, 0)).performClick();
		Intent item = next(HomeItemDetailActivity.class);
		assertEquals("/401", item.getStringExtra("etItemId"));
		assertEquals("1", item.getStringExtra("isRoll"));

		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.mgv_home);
		// The grid shows 8 cells, and the last one, at index 7, is the "more" cell that leads to
		// the full column list.
		assertEquals(8, grid.getAdapter().getCount());
		assertTrue(text(grid.getAdapter().getView(7, null, grid)).contains("更多"));
		grid.performItemClick(null, 7, 7);
		MoreColumnActivity more = open(next(MoreColumnActivity.class));
		AdapterView<?> all = (AdapterView<?>) more.findViewById(R.id.gv_more_column);
		// The full column list has 10 entries. Position 8 opens type 309, and position 9 (the
		// last) is the column that emptyColumnShowsNoData expects to be empty.
		assertEquals(10, all.getAdapter().getCount());
		assertTrue(text(all.getAdapter().getView(9, null, all)).contains("荣誉榜"));
		all.performItemClick(null, 8, 8);
		Intent column = next(HomeItemActivity.class);
		assertEquals("309", column.getStringExtra("type"));
		assertEquals("社团活动", column.getStringExtra("title"));
	}

	@Test
	public void columnListPagesWithPullToRefresh() throws Exception {
		MainActivity main = home();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.mgv_home);
		// Position 0 is the first column, whose title is checked below.
		grid.performItemClick(null, 0, 0);
		HomeItemActivity col = open(next(HomeItemActivity.class));
		PullToRefreshListView list = (PullToRefreshListView) col.findViewById(R.id.mlv_ahi);
		// The column's first page is 10 rows. A pull up makes it 12, so page 2 holds 2 rows. A
		// pull down goes back to 10, which shows that a refresh from page 1 replaces the list
		// instead of appending to it.
		waitFor("first page", () -> rows(list) == 10);
		assertEquals("校园动态", ((TextView) col.findViewById(R.id.tv_main_title)).getText().toString());
		assertEquals(2, ((RollViewPager) ((LinearLayout) col.findViewById(R.id.top_news_viewpager)).getChildAt(0))
				.getAdapter().getCount());
		pull(list, true);
		waitFor("second page", () -> rows(list) == 12);
		assertTrue(row(list, 11).contains("新学期开学典礼"));
		pull(list, false);
		waitFor("refreshed from page 1", () -> rows(list) == 10);
		ListView lv = list.getRefreshableView();
		// ListView positions include header views, so the header count is added to reach data row
		// 5. That row is item 406, which has one comment.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 5, 0);
		Intent item = next(HomeItemDetailActivity.class);
		assertEquals("406", item.getStringExtra("etItemId"));
		assertEquals(1, item.getIntExtra("itemCommentCount", 0));
	}

	@Test
	public void newsItemPageLikeCollectShareAndComment() throws Exception {
		// Logged in as the account whose user id is 101, so the like and the collect below are
		// recorded for that id.
		logIn("13800138000", "123456");
		MainActivity main = home();
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.rlv_home_content)).getRefreshableView();
		// The first data row after the headers is item 401, the one whose URL is checked below.
		feed.performItemClick(null, feed.getHeaderViewsCount(), 0);
		HomeItemDetailActivity d = open(next(HomeItemDetailActivity.class));
		waitFor("item data", () -> shadowOf((android.webkit.WebView) d.findViewById(R.id.wv_home_item_detail))
				.getLastLoadedUrl() != null);
		assertTrue(shadowOf((android.webkit.WebView) d.findViewById(R.id.wv_home_item_detail)).getLastLoadedUrl()
				.endsWith("/interface/AschoolState/SchoolStateInfoUrl.do?id=401"));
		// The like count moves from 13 to 14 on screen as soon as the click happens. The backend
		// is polled separately until it holds exactly one vote from user 101.
		assertEquals("13", text(d, R.id.tv_hid_dcount));
		click(d, R.id.ll_home_item_detail_d);
		assertEquals("14", text(d, R.id.tv_hid_dcount));
		waitFor("like counted", () -> votes("401", "101") == 1);

		click(d, R.id.iv_more);
		// In the "more" popup, position 1 is collect and position 0 is share.
		popup().performItemClick(null, 1, 1);
		waitFor("collected", () -> "收藏成功".equals(toast()));
		// The backend is locked while it is read, because the app's requests change it from other
		// threads.
		synchronized (backend) {
			assertEquals("1", backend.find("collections", "userId", "101").get("type").getAsString());
		}
		click(d, R.id.iv_more);
		popup().performItemClick(null, 0, 0);
		// The share call is checked through the log written under the OnekeyShare tag, which must
		// carry the item's page URL.
		assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("SchoolStateInfoUrl.do?id=401"));

		// A second screen opened from the same intent reloads from the server. It shows 14 and
		// offers to cancel the collect, so both the vote and the collection were stored.
		Activity again = open(new Intent(d.getIntent()));
		waitFor("reopened item", () -> "14".equals(text(again, R.id.tv_hid_dcount)));
		click(again, R.id.iv_more);
		assertEquals("取消收藏", text(popup().getAdapter().getView(1, null, popup())));

		// The first detail screen is still live and is used again to open the comments.
		click(d, R.id.ll_home_item_detail_comment);
		Intent toComments = next(HomeItemCommentActivity.class);
		HomeItemCommentActivity c = open(toComments);
		ListView lv = (ListView) c.findViewById(R.id.lv_home_item_comment_list);
		// The adapter holds one more entry than the item's stored comments: the comment test finds
		// three in the backend for item 401.
		waitFor("comments", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		type(c, R.id.et_home_comment_item, "孩子回家说表演特别开心，谢谢老师！");
		click(c, R.id.btn_home_comment_item);
		waitFor("comment posted", () -> "评论发表成功".equals(toast()) && lv.getAdapter().getCount() == 5);
		// Reopening with the same intent shows the new comment at position 1 after a fresh load,
		// so it came back from the server and not only from the local list.
		HomeItemCommentActivity reopened = open(toComments);
		ListView lv2 = (ListView) reopened.findViewById(R.id.lv_home_item_comment_list);
		waitFor("comments again", () -> lv2.getAdapter() != null && lv2.getAdapter().getCount() == 5);
		assertTrue(text(lv2.getAdapter().getView(1, null, lv2)).contains("孩子回家说表演特别开心，谢谢老师！"));
	}

	@Test
	public void commentNeedsTextOfAtMost200AndALoggedInUser() {
		// Built directly with an item id and without logging in, so the first send must be refused
		// for lack of a user.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HomeItemCommentActivity.class).putExtra("etItemId", "401");
		HomeItemCommentActivity guest = Robolectric.buildActivity(HomeItemCommentActivity.class, i).setup().get();
		type(guest, R.id.et_home_comment_item, "写得好");
		click(guest, R.id.btn_home_comment_item);
		assertEquals("登录后才能发表评论", toast());

		logIn("13800138000", "123456");
		HomeItemCommentActivity c = Robolectric.buildActivity(HomeItemCommentActivity.class, i).setup().get();
		// Spaces only count as empty and are refused with the length message.
		type(c, R.id.et_home_comment_item, "   ");
		click(c, R.id.btn_home_comment_item);
		assertEquals("评论内容的长度限制为1-200个字符", toast());
		// A 201-character string, one past the limit, made by replacing every NUL of a 201-element
		// char array.
		type(c, R.id.et_home_comment_item, new String(new char[201]).replace('\0', '好'));
		click(c, R.id.btn_home_comment_item);
		assertEquals("评论内容的长度限制为1-200个字符", toast());
		// Neither refused attempt reached the server; the item still has its three stored
		// comments.
		synchronized (backend) {
			assertEquals(3, backend.all("schoolNewsComments", "newsId", "401").size());
		}
	}

	@Test
	public void likeWhenNotLoggedInOpensLogin() {
		MainActivity main = home();
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.rlv_home_content)).getRefreshableView();
		// The second data row, whose like count is 3. Without a login the like opens LoginActivity
		// with the "home_reply" extra, and the count stays unchanged.
		feed.performItemClick(null, feed.getHeaderViewsCount() + 1, 0);
		HomeItemDetailActivity d = open(next(HomeItemDetailActivity.class));
		waitFor("item data", () -> shadowOf((android.webkit.WebView) d.findViewById(R.id.wv_home_item_detail))
				.getLastLoadedUrl() != null);
		click(d, R.id.ll_home_item_detail_d);
		assertEquals("home_reply", next(LoginActivity.class).getStringExtra("login"));
		assertEquals("3", text(d, R.id.tv_hid_dcount));
	}

	@Test
	public void emptyColumnShowsNoData() {
		MainActivity main = home();
		((AdapterView<?>) main.findViewById(R.id.mgv_home)).performItemClick(null, 7, 7);
		MoreColumnActivity more = open(next(MoreColumnActivity.class));
		((AdapterView<?>) more.findViewById(R.id.gv_more_column)).performItemClick(null, 9, 9);
		HomeItemActivity col = open(next(HomeItemActivity.class));
		waitFor("no data", () -> col.findViewById(R.id.home_item_nodata).getVisibility() == View.VISIBLE);
		// When the no-data view is shown, the list itself is not visible.
		assertFalse(col.findViewById(R.id.mlv_ahi).getVisibility() == View.VISIBLE);
	}

	@Test
	public void failedLoadsSayItAndTheNextPullAsksForTheSamePage() throws Exception {
		MainActivity main = home();
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.rlv_home_content);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.mgv_home);
		grid.performItemClick(null, 0, 0);
		HomeItemActivity col = open(next(HomeItemActivity.class));
		PullToRefreshListView list = (PullToRefreshListView) col.findViewById(R.id.mlv_ahi);
		waitFor("column", () -> rows(list) == 10);

		// With the server down, every request below fails: the feed pull, the column pull, a newly
		// opened column and the detail screen.
		backend.stop();
		pull(feed, true);
		failed(main, R.id.fl_home_process);
		pull(list, true);
		failed(col, R.id.fl_ahi);
		// Column 1 is opened new, so here it is the first load that fails and not a pull.
		grid.performItemClick(null, 1, 1);
		failed(open(next(HomeItemActivity.class)), R.id.fl_ahi);
		ListView lv = feed.getRefreshableView();
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		HomeItemDetailActivity d = open(next(HomeItemDetailActivity.class));
		failed(d, R.id.fl_home_item_detail_process);
		click(d, R.id.iv_more); // nothing to share or collect yet

		// The field is reassigned so that failed() and the backend reads use the running instance.
		backend = StandInBackend.startForApp();
		pull(feed, true);
		// The feed had one page before the failure. Reaching 20 (and not 30) shows the failed pull
		// did not move the page counter, and page 2 was asked for again.
		waitFor("feed's second page", () -> rows(feed) == 20);
		pull(list, true);
		// Likewise the column goes from 10 to 12, so its page 2 is the page fetched.
		waitFor("column's second page", () -> rows(list) == 12);
	}

	@Test
	public void offlineHomeAndColumnShowTheirOwnFirstPage() throws Exception {
		MainActivity main = home();
		PullToRefreshListView feed = (PullToRefreshListView) main.findViewById(R.id.rlv_home_content);
		// The first feed row is remembered so the cached feed can be compared with it later.
		String news = row(feed, 0);
		pull(feed, true);
		// Page 2 is loaded so the offline checks can tell whether only page 1 was kept.
		waitFor("feed's second page", () -> rows(feed) == 20);
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.mgv_home);
		grid.performItemClick(null, 0, 0);
		HomeItemActivity col = open(next(HomeItemActivity.class));
		PullToRefreshListView list = (PullToRefreshListView) col.findViewById(R.id.mlv_ahi);
		waitFor("first page", () -> rows(list) == 10);
		String first = row(list, 0);
		pull(list, true);
		waitFor("second page", () -> rows(list) == 12);
		grid.performItemClick(null, 1, 1);
		PullToRefreshListView other = (PullToRefreshListView) open(next(HomeItemActivity.class)).findViewById(R.id.mlv_ahi);
		// Another column with only 2 rows is loaded. If columns shared one cache, the offline
		// column would show these 2 rows.
		waitFor("another column", () -> rows(other) == 2);

		backend.stop();
		// With the server stopped and no active network, screens can only show what they cached.
		shadowOf((ConnectivityManager) col.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HomeItemActivity offline = open(new Intent(col.getIntent()));
		PullToRefreshListView cached = (PullToRefreshListView) offline.findViewById(R.id.mlv_ahi);
		// A pull down offline gives the column's own first page: 10 rows starting with the same
		// row, not the 12 rows from before and not the other column's 2.
		pull(cached, false);
		assertEquals(10, rows(cached));
		assertEquals(first, row(cached, 0));
		// A new home screen offline shows the feed's cached first page of 10 rows, starting with
		// the news row seen at the start.
		PullToRefreshListView home = (PullToRefreshListView) Robolectric.buildActivity(MainActivity.class).setup().get()
				.findViewById(R.id.rlv_home_content);
		assertEquals(10, rows(home));
		assertEquals(news, row(home, 0));
	}

	// ---------------------------------------------------------------- helpers

	private MainActivity home() {
		// The feed view may not exist yet right after setup, so the wait checks for null before
		// counting rows.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("home feed", () -> main.findViewById(R.id.rlv_home_content) != null
				&& rows((PullToRefreshListView) main.findViewById(R.id.rlv_home_content)) == 10);
		return main;
	}

	/** The request of the screen failed: its loading view is gone and the failure is told. */
	private static void failed(Activity a, int loading) {
		// Both the toast and the hidden loading view are needed; either one alone can come from
		// another screen or arrive early.
		waitFor("failure told", () -> "网络异常，请检查网络连接!".equals(toast())
				&& a.findViewById(loading).getVisibility() == View.GONE);
		// Clearing toasts lets the next failed() call wait for a new toast instead of matching
		// this one.
		ShadowToast.reset();
	}

	/**
	 * Counts only the votes for the item that came from the given user, so a result of 1 means the
	 * like was stored exactly once.
	 */
	private int votes(String newsId, String userId) {
		synchronized (backend) {
			int n = 0;
			for (com.google.gson.JsonObject v : backend.all("schoolNewsVotes", "newsId", newsId)) {
				n += userId.equals(v.get("userId").getAsString()) ? 1 : 0;
			}
			return n;
		}
	}

	private static ListView popup() {
		// The popup is taken from the application shadow's latest popup window, so it is the one
		// most recently shown by any screen.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_more);
	}

	/** What the pull-to-refresh gesture calls: pull up (next page) or pull down (page 1). */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshListView p, boolean up) throws Exception {
		// The listener is a private field of the library's base class, reached by reflection and
		// called with the list as the view that refreshed.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(p);
		if (up) {
			l.onPullUpToRefresh(p);
		} else {
			l.onPullDownToRefresh(p);
		}
	}

	private static int rows(PullToRefreshListView p) {
		ListView lv = p.getRefreshableView();
		// Header and footer views are part of the adapter's count, so they are subtracted to get
		// data rows. A list with no adapter yet counts as 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String row(PullToRefreshListView p, int i) {
		ListView lv = p.getRefreshableView();
		// Data row i sits after the header views, so i is offset by the header count.
		return text(lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v) {
		// The row's visible texts are joined with single spaces, so checks use contains().
		return String.join(" ", visibleTexts(v));
	}

	private static <T extends Activity> T open(Intent i) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> cls = (Class<T>) Class.forName(i.getComponent().getClassName());
			return Robolectric.buildActivity(cls, i).setup().get();
		} catch (ClassNotFoundException e) {
			// A class the intent names but that cannot be found fails the test instead of being
			// skipped.
			throw new AssertionError(e);
		}
	}
}
