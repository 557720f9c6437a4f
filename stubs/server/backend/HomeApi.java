package backend;

import static backend.StandInBackend.num;
import static backend.StandInBackend.empty;
import static backend.StandInBackend.now;
import static backend.StandInBackend.obj;
import static backend.StandInBackend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Home feed, columns, news items, likes, collections and comments endpoints of the stand-in backend:
 * the home page ({@code auser/index.do}), a column's list, a school news item (its data and
 * its page), like / dislike, comments, and collecting (for every area).
 *
 * <p>Records: {@code homeColumns} {id, schoolId, name, sort}; {@code homeRollImgs} {id, schoolId, columnId
 * ("" on the home page), path, comment ("/newsId", a page address, or "")}; {@code schoolNews} {id, schoolId,
 * columnId, title, des, date, img (comma-separated paths), content (HTML)}; {@code schoolNewsVotes} {id,
 * newsId, userId, statu ("1" like, "2" dislike)}; {@code schoolNewsComments} {id, newsId, userId, userName,
 * userIcon, content, time}; {@code collections} {id, userId, type ("0" question/topic, "1" school news,
 * "2" education news), objectId, userType, time}: read them from the other areas.
 */
public final class HomeApi {

	static final int HOME_PAGE = 10;
	static final int COLUMN_PAGE = 10;
	static final int COMMENT_PAGE = 20;
	static final String PAGE_PATH = "/interface/AschoolState/SchoolStateInfoUrl.do";
	static final String TYPE_SCHOOL_NEWS = "1";

	private HomeApi() {
	}

	static void register(final StandInBackend b) {
		servePictures(b);

		// ---- home feed: rolling pictures, columns, news (paged by currNo)
		b.route("/interface/auser/index.do", r -> {
			String school = schoolOf(r);
			JsonArray rolls = new JsonArray();
			for (JsonObject i : sorted(b, "homeRollImgs", school, "")) {
				rolls.add(obj("id", s(i, "id"), "path", b.url(s(i, "path")), "comment", s(i, "comment")));
			}
			JsonArray menus = new JsonArray();
			for (JsonObject c : columns(b, school)) {
				menus.add(obj("columnId", s(c, "id"), "columnName", s(c, "name")));
			}
			JsonArray infos = new JsonArray();
			for (JsonObject n : page(news(b, school, null), r.pi("currNo", 1), HOME_PAGE)) {
				infos.add(item(b, n, r.p("userId")));
			}
			return obj("errorCode", "1", "rollImgs", rolls, "menus", menus, "infos", infos);
		});

		// ---- a column's list (paged by currNo; its rolling pictures come with the first page)
		b.route("/interface/AschoolState/querySchoolStateList.do", r -> {
			String school = schoolOf(r);
			JsonObject column = b.find("homeColumns", "id", r.p("type"));
			if (column == null || !s(column, "schoolId").equals(school)) {
				return obj("errorCode", "0", "Msg", "栏目不存在");
			}
			int currNo = r.pi("currNo", 1);
			JsonArray images = new JsonArray();
			if (currNo <= 1) {
				for (JsonObject i : sorted(b, "homeRollImgs", school, s(column, "id"))) {
					images.add(obj("id", s(i, "id"), "path", b.url(s(i, "path")), "comment", s(i, "comment")));
				}
			}
			JsonArray list = new JsonArray();
			for (JsonObject n : page(news(b, school, s(column, "id")), currNo, COLUMN_PAGE)) {
				list.add(item(b, n, r.p("userId")));
			}
			return obj("errorCode", "1", "imageData", images, "schoolStateData", list);
		});

		// ---- a news item: its counts and state for the user, its page, like, comments, collect
		b.route("/interface/AschoolState/jumpSchoolStateInfo.do", r -> {
			JsonObject n = b.find("schoolNews", "id", r.any("etItemId", "id"));
			if (n == null) {
				return obj("errorCode", "0", "Msg", "该动态不存在", "isGood", "0", "isCollection", "0", "url", "");
			}
			String id = s(n, "id");
			String userId = r.p("userId");
			return obj("errorCode", "1", "latestTopCount", votes(b, id, "1"), "latestStepCount", votes(b, id, "2"),
					"tCommentCount", b.all("schoolNewsComments", "newsId", id).size(), "isGood", isGood(b, id, userId),
					"isCollection", collection(b, userId, TYPE_SCHOOL_NEWS, id) != null ? "1" : "0",
					"url", PAGE_PATH + "?id=" + id);
		});
		b.route(PAGE_PATH, r -> {
			JsonObject n = b.find("schoolNews", "id", r.p("id"));
			String html;
			if (n == null) {
				html = "<html><head><meta charset=\"utf-8\"><title>最新动态</title></head><body><p>该动态不存在或已被删除</p></body></html>";
			} else {
				StringBuilder pics = new StringBuilder();
				for (String p : s(n, "img").split(",")) {
					if (!p.isEmpty()) {
						pics.append("<p><img style=\"width:100%\" src=\"").append(b.url(p)).append("\"/></p>");
					}
				}
				JsonObject column = b.find("homeColumns", "id", s(n, "columnId"));
				html = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
						+ s(n, "title") + "</title></head><body><h3>" + s(n, "title") + "</h3><p style=\"color:#999\">"
						+ s(n, "date") + "　" + s(column, "name") + "　" + s(n, "author") + "</p>" + s(n, "content") + pics
						+ "</body></html>";
			}
			return new StandInBackend.Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		});
		// tag "0" gives, "1" takes back; statu "1" like, "2" dislike; one vote per user and item
		b.route("/interface/AschoolState/addZambia.do", r -> {
			JsonObject n = b.find("schoolNews", "id", r.p("infoId"));
			String userId = r.p("userId");
			String statu = r.p("statu");
			if (b.find("users", "id", userId) == null) {
				return obj("errorCode", "0", "Msg", "请先登录");
			}
			if (n == null || !("1".equals(statu) || "2".equals(statu)) || !("0".equals(r.p("tag")) || "1".equals(r.p("tag")))) {
				return obj("errorCode", "0", "Msg", "操作失败");
			}
			String id = s(n, "id");
			JsonObject mine = vote(b, id, userId);
			if ("0".equals(r.p("tag"))) {
				if (mine != null) {
					b.arr("schoolNewsVotes").remove(mine);
				}
				b.insert("schoolNewsVotes", obj("newsId", id, "userId", userId, "statu", statu, "time", now()));
			} else if (mine != null && s(mine, "statu").equals(statu)) {
				b.arr("schoolNewsVotes").remove(mine);
			}
			return obj("errorCode", "1", "Msg", "操作成功", "latestTopCount", votes(b, id, "1"),
					"latestStepCount", votes(b, id, "2"), "isGood", isGood(b, id, userId));
		});
		b.route("/interface/AschoolState/querySchoolStateComm.do", r -> {
			JsonObject n = b.find("schoolNews", "id", r.p("schoolStateId"));
			if (n == null) {
				return obj("errorCode", "0", "Msg", "该动态不存在", "commentData", new JsonArray());
			}
			List<JsonObject> all = b.all("schoolNewsComments", "newsId", s(n, "id"));
			all.sort((x, y) -> {
				int c = s(y, "time").compareTo(s(x, "time"));
				return c != 0 ? c : Integer.compare(num(s(y, "id")), num(s(x, "id")));
			});
			JsonArray list = new JsonArray();
			for (JsonObject c : page(all, r.pi("currNo", 1), COMMENT_PAGE)) {
				list.add(obj("userName", s(c, "userName"), "userComm", s(c, "content"), "commDate", s(c, "time"),
						"userIcon", b.url(s(c, "userIcon"))));
			}
			return obj("errorCode", "1", "commentData", list, "count", String.valueOf(all.size()));
		});
		b.route("/interface/AschoolState/addSchoolStateComm.do", r -> {
			JsonObject u = b.find("users", "id", r.p("enrollId"));
			JsonObject n = b.find("schoolNews", "id", r.p("schoolStateId"));
			String content = r.p("content") == null ? "" : r.p("content").trim();
			if (u == null) {
				return obj("errorCode", "0", "Msg", "请先登录");
			}
			if (n == null || content.isEmpty() || content.length() > 200) {
				return obj("errorCode", "0", "Msg", "评论内容的长度限制为1-200个字符");
			}
			String name = empty(r.p("nickName")) ? s(u, "nickName") : r.p("nickName");
			String icon = empty(r.p("icon")) ? s(u, "headImg") : r.p("icon");
			b.insert("schoolNewsComments", obj("newsId", s(n, "id"), "userId", s(u, "id"), "userName", name,
					"userIcon", icon, "content", content, "time", now()));
			return obj("errorCode", "1", "Msg", "评论发表成功");
		});

		// ---- collections (all areas): tableId of a type "0" question/topic, "1" school news, "2" education news
		b.route("/interface/aCollection/saveCollectAV2.do", r -> {
			String userId = r.p("userId");
			String type = r.p("type");
			String tableId = r.p("tableId");
			if (b.find("users", "id", userId) == null) {
				return obj("errorCode", "0", "msg", "请先登录");
			}
			if (!("0".equals(type) || "1".equals(type) || "2".equals(type)) || empty(tableId)
					|| TYPE_SCHOOL_NEWS.equals(type) && b.find("schoolNews", "id", tableId) == null) {
				return obj("errorCode", "0", "msg", "收藏失败");
			}
			if (collection(b, userId, type, tableId) != null) {
				return obj("errorCode", "0", "msg", "已收藏");
			}
			b.insert("collections", obj("userId", userId, "type", type, "objectId", tableId, "userType", r.p("userType"),
					"time", now()));
			return obj("errorCode", "1", "msg", "收藏成功");
		});
		b.route("/interface/aCollection/deleteCollectAV2.do", r -> {
			JsonObject c = collection(b, r.p("userId"), r.p("type"), r.p("tableId"));
			if (c == null) {
				return obj("errorCode", "0", "msg", "未收藏", "Msg", "未收藏");
			}
			b.arr("collections").remove(c);
			return obj("errorCode", "1", "msg", "取消收藏成功", "Msg", "取消收藏成功");
		});
	}

	// ---------------------------------------------------------------- answers

	/** A news row as the lists show it (HomeBean.Infos / HomeItemBean.ListData). */
	static JsonObject item(StandInBackend b, JsonObject n, String userId) {
		String id = s(n, "id");
		StringBuilder imgs = new StringBuilder();
		for (String p : s(n, "img").split(",")) {
			if (!p.isEmpty()) {
				imgs.append(imgs.length() == 0 ? "" : ",").append(b.url(p));
			}
		}
		return obj("latestId", id, "latestTitle", s(n, "title"), "latestDes", s(n, "des"),
				"latestDate", s(n, "date").length() >= 10 ? s(n, "date").substring(0, 10) : s(n, "date"),
				"latestImg", imgs.toString(), "latestTopCount", votes(b, id, "1"), "latestStepCount", votes(b, id, "2"),
				"tCommentCount", b.all("schoolNewsComments", "newsId", id).size(), "isGood", isGood(b, id, userId));
	}

	/** "0" neither, "1" liked, "2" disliked by this user. */
	static String isGood(StandInBackend b, String newsId, String userId) {
		JsonObject v = vote(b, newsId, userId);
		return v == null ? "0" : s(v, "statu");
	}

	static JsonObject vote(StandInBackend b, String newsId, String userId) {
		if (empty(userId)) {
			return null;
		}
		for (JsonObject v : b.all("schoolNewsVotes", "newsId", newsId)) {
			if (s(v, "userId").equals(userId)) {
				return v;
			}
		}
		return null;
	}

	static int votes(StandInBackend b, String newsId, String statu) {
		int n = 0;
		for (JsonObject v : b.all("schoolNewsVotes", "newsId", newsId)) {
			if (s(v, "statu").equals(statu)) {
				n++;
			}
		}
		return n;
	}

	/** The collection row of a user for one object of a type, or null. */
	static JsonObject collection(StandInBackend b, String userId, String type, String objectId) {
		if (empty(userId) || empty(objectId)) {
			return null;
		}
		for (JsonObject c : b.all("collections", "userId", userId)) {
			if (s(c, "type").equals(type) && s(c, "objectId").equals(objectId)) {
				return c;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- helpers

	static String schoolOf(Req r) {
		return empty(r.p("schoolId")) ? "18" : r.p("schoolId");
	}

	static List<JsonObject> columns(StandInBackend b, String school) {
		return sorted(b, "homeColumns", school, null);
	}

	/** Rows of a school (and of a column when {@code columnId} is not null), by their "sort". */
	static List<JsonObject> sorted(StandInBackend b, String key, String school, String columnId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : b.all(key, "schoolId", school)) {
			if (columnId == null || s(o, "columnId").equals(columnId)) {
				out.add(o);
			}
		}
		out.sort((x, y) -> Integer.compare(num(s(x, "sort")), num(s(y, "sort"))));
		return out;
	}

	/** The news of a school (of one column when not null), newest first. */
	static List<JsonObject> news(StandInBackend b, String school, String columnId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : b.arr("schoolNews")) {
			JsonObject n = e.getAsJsonObject();
			if (s(n, "schoolId").equals(school) && (columnId == null || s(n, "columnId").equals(columnId))) {
				out.add(n);
			}
		}
		out.sort((x, y) -> {
			int c = s(y, "date").compareTo(s(x, "date"));
			return c != 0 ? c : Integer.compare(num(s(y, "id")), num(s(x, "id")));
		});
		return out;
	}

	/** Page {@code no} (1-based; below 1 counts as 1) of {@code size} rows. */
	static <T> List<T> page(List<T> all, int no, int size) {
		int from = (Math.max(no, 1) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static void servePictures(StandInBackend b) {
		for (JsonElement e : b.arr("schoolNews")) {
			b.putPictures("", s(e.getAsJsonObject(), "img"), StandInBackend.PICTURE);
		}
		for (JsonElement e : b.arr("homeRollImgs")) {
			b.putFile(s(e.getAsJsonObject(), "path"), StandInBackend.BANNER, "image/png");
		}
	}
}
