package backend;

import static backend.StandInBackend.num;
import static backend.StandInBackend.empty;
import static backend.StandInBackend.now;
import static backend.StandInBackend.html;
import static backend.StandInBackend.obj;
import static backend.StandInBackend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Wishes, education news and votes endpoints of the stand-in backend.
 *
 * <p>Records: {@code wishes} (schoolId, userId, content, image / sound file names under the image / audio
 * directories, soundTime, date, shown = how often shaken up), {@code wishComments} (wishId, userId, userComm,
 * commDate); {@code consultColumns} (columnName, sort), {@code consults} (columnId, etItemTitle,
 * etItemShortDes, etItemImg = comma-separated server paths, etItemDate, content, and the counters etItemUp,
 * etItemDown, etItemComm kept up to date here), {@code consultZambia} (consultId, userId, statu 1 like /
 * 2 dislike), {@code consultComments} (consultId, userId, nickName, icon, content, commDate); {@code votes}
 * (votetype "0" agree/oppose, optiontype "0" text / "1" picture grid / "2" picture list, votemodel "0" once
 * per person / "1" once per person a day, begintime, endtime), {@code voteOptions} (voteId, oDescript,
 * oImage, sort), {@code voteRecords} (voteId, optionId, userId, date), {@code voteComments} (voteId, userId,
 * content, createTime). Collections of education news (saveCollectAV2.do, type "2") live in HomeApi's
 * {@code collections}.
 */
public final class WishApi {

	static final String WISH_IMG_DIR = "/upload/wish/img/";
	static final String WISH_AUDIO_DIR = "/upload/wish/audio/";
	static final String CONSULT_PAGE = "/interface/aCommunity/consultPage.do";
	static final int WISH_PAGE = 10;
	static final int CONSULT_PAGE_SIZE = 10;
	static final int CONSULT_COMM_PAGE = 20;
	static final int VOTE_PAGE = 10;
	static final int VOTE_COMM_PAGE = 10;
	static final int VOTE_INFO_COMMENTS = 5;

	private WishApi() {
	}

	/** The seeded pictures of wishes (thumbnail and full size under WISH_IMG_DIR), news items, votes and options. */
	private static void servePictures(StandInBackend b) {
		for (JsonElement e : b.arr("wishes")) {
			b.putThumbnails(WISH_IMG_DIR, s(e.getAsJsonObject(), "image"), StandInBackend.PICTURE);
		}
		for (JsonElement e : b.arr("consults")) {
			b.putPictures("", s(e.getAsJsonObject(), "etItemImg"), StandInBackend.PICTURE);
		}
		for (JsonElement e : b.arr("votes")) {
			b.putPictures("", s(e.getAsJsonObject(), "image"), StandInBackend.PICTURE);
		}
		for (JsonElement e : b.arr("voteOptions")) {
			b.putPictures("", s(e.getAsJsonObject(), "oImage"), StandInBackend.PICTURE);
		}
	}

	static void register(final StandInBackend b) {
		servePictures(b);

		// ---------------------------------------------------------------- wishes
		b.route("/interface/aCommunity/saveWish.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			String content = r.p("content") == null ? "" : r.p("content").trim();
			byte[] file = r.file("file");
			boolean voice = "1".equals(r.p("tag"));
			String why = u == null ? "请先登录"
					: voice && (file == null || file.length == 0) ? "语音上传失败"
					: !voice && file == null && (content.length() < 4 || content.length() > 200) ? "请输入4-200字符"
					: null;
			if (why != null) {
				return obj("errorCode", "0", "msg", why, "data", obj("msg", "0"));
			}
			String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + s(u, "id");
			String image = "";
			String sound = "";
			if (voice) {
				sound = stamp + ".mp3";
				b.putFile(WISH_AUDIO_DIR + sound, file, "audio/mpeg");
			} else if (file != null) {
				image = stamp + "_s.jpg";
				b.putFile(WISH_IMG_DIR + image, file, "image/jpeg");
				b.putFile(WISH_IMG_DIR + stamp + ".jpg", file, "image/jpeg");
			}
			String school = empty(r.p("schoolId")) ? s(u, "schoolId") : r.p("schoolId");
			b.insert("wishes", obj("schoolId", school, "userId", s(u, "id"), "userType", r.p("userType"),
					"content", voice ? "" : content, "image", image, "sound", sound,
					"soundTime", voice ? String.valueOf(r.pi("soundTime", 1)) : "", "date", now(), "shown", 0));
			return obj("errorCode", "1", "msg", "1", "data", obj("msg", "1"));
		});
		b.route("/interface/aCommunity/myWish.do", r -> {
			List<JsonObject> mine = newestFirst(b.all("wishes", "userId", r.p("userId")));
			if (b.find("users", "id", r.p("userId")) == null) {
				return obj("errorCode", "0", "msg", "请先登录", "wishData", new JsonArray());
			}
			JsonArray items = new JsonArray();
			for (JsonObject w : page(mine, r.pi("currNo", 1), WISH_PAGE)) {
				items.add(wishItem(b, w));
			}
			return obj("errorCode", "1", "audioPath", b.url(WISH_AUDIO_DIR), "imagePath", b.url(WISH_IMG_DIR),
					"wishData", items);
		});
		b.route("/interface/aCommunity/deleteWish.do", r -> {
			JsonObject w = b.find("wishes", "id", r.p("wishId"));
			if (w == null) {
				return obj("errorCode", "0", "msg", "愿望不存在");
			}
			b.arr("wishes").remove(w);
			removeWhere(b.arr("wishComments"), "wishId", s(w, "id"));
			return obj("errorCode", "1", "msg", "删除成功");
		});
		b.route("/interface/aCommunity/findWish.do", r -> {
			// the wish shaken up least often comes first, the newest among equals: fresh wishes reach people
			JsonObject pick = null;
			for (JsonObject w : b.all("wishes", "schoolId", empty(r.p("schoolId")) ? "18" : r.p("schoolId"))) {
				if (pick == null || shown(w) < shown(pick) || shown(w) == shown(pick) && id(w) > id(pick)) {
					pick = w;
				}
			}
			if (pick == null) {
				return obj("errorCode", "0", "msg", "暂无愿望");
			}
			pick.addProperty("shown", shown(pick) + 1);
			JsonObject a = wishItem(b, pick);
			a.addProperty("errorCode", "1");
			a.addProperty("msg", "1");
			a.addProperty("imagePath", b.url(WISH_IMG_DIR));
			a.addProperty("audioPath", b.url(WISH_AUDIO_DIR));
			return a;
		});
		b.route("/interface/aCommunity/wishComInfo.do", r -> {
			JsonObject w = b.find("wishes", "id", r.p("wishId"));
			if (w == null) {
				return obj("errorCode", "0", "msg", "愿望不存在", "wishComData", new JsonArray());
			}
			JsonArray comments = new JsonArray();
			for (JsonObject c : page(newestFirst(b.all("wishComments", "wishId", s(w, "id"))), r.pi("currNo", 1), WISH_PAGE)) {
				JsonObject cu = b.find("users", "id", s(c, "userId"));
				comments.add(obj("userImg", cu == null ? "" : b.url(s(cu, "headImg")), "userComm", s(c, "userComm"),
						"userSex", "", "commDate", s(c, "commDate")));
			}
			return obj("errorCode", "1", "wishData", wishItem(b, w), "wishComData", comments);
		});
		b.route("/interface/aCommunity/talkWish.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			JsonObject w = b.find("wishes", "id", r.p("wishId"));
			String text = r.p("userComm") == null ? "" : r.p("userComm").trim();
			if (u == null || w == null || text.isEmpty() || text.length() > 200) {
				return obj("errorCode", "0", "msg", u == null ? "请先登录" : w == null ? "愿望不存在" : "请输入1-200字符");
			}
			b.insert("wishComments", obj("wishId", s(w, "id"), "userId", s(u, "id"), "userType", r.p("userType"),
					"userComm", text, "commDate", empty(r.p("commDate")) ? now() : r.p("commDate")));
			return obj("errorCode", "1", "msg", "评论成功");
		});

		// ---------------------------------------------------------------- education news
		b.route("/interface/aCommunity/jumpConsult.do", r -> {
			List<JsonObject> cols = rows(b, "consultColumns");
			Collections.sort(cols, Comparator.comparingInt(c -> num(s(c, "sort"))));
			JsonArray items = new JsonArray();
			for (JsonObject c : cols) {
				items.add(obj("columnId", s(c, "id"), "columnName", s(c, "columnName")));
			}
			return obj("errorCode", "1", "itemsData", items);
		});
		b.route("/interface/aCommunity/queryConsultList.do", r -> {
			List<JsonObject> list = b.all("consults", "columnId", r.p("etId"));
			Collections.sort(list, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject x, JsonObject y) {
					int c = s(y, "etItemDate").compareTo(s(x, "etItemDate"));
					return c != 0 ? c : Integer.compare(id(y), id(x));
				}
			});
			JsonArray items = new JsonArray();
			for (JsonObject c : page(list, r.pi("currNo", 1), CONSULT_PAGE_SIZE)) {
				items.add(consultItem(b, c, r.p("userId")));
			}
			return obj("errorCode", "1", "consultData", items);
		});
		b.route("/interface/aCommunity/jumpConsultInfo.do", r -> {
			JsonObject c = b.find("consults", "id", r.p("etItemId"));
			if (c == null) {
				return obj("errorCode", "0", "msg", "资讯不存在", "isGood", "0", "isCollection", "");
			}
			String user = r.p("userId");
			return obj("errorCode", "1", "etItemUp", num(s(c, "etItemUp")), "etItemDown", num(s(c, "etItemDown")),
					"etItemComm", num(s(c, "etItemComm")), "url", CONSULT_PAGE + "?etItemId=" + s(c, "id"),
					"isGood", isGood(b, s(c, "id"), user),
					"isCollection", b.find("users", "id", user) == null ? "" : collected(b, user, s(c, "id")) ? "1" : "0");
		});
		b.route(CONSULT_PAGE, r -> {
			JsonObject c = b.find("consults", "id", r.p("etItemId"));
			if (c == null) {
				return null;
			}
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(s(c, "etItemTitle"))
					+ "</title></head><body><h2>" + html(s(c, "etItemTitle")) + "</h2><p>" + html(s(c, "etItemDate"))
					+ "</p><p>" + html(s(c, "content")) + "</p></body></html>";
			return new StandInBackend.Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		});
		b.route("/interface/aCommunity/addZambia.do", r -> {
			JsonObject c = b.find("consults", "id", r.p("infoId"));
			JsonObject u = b.find("users", "id", r.p("userId"));
			String statu = r.p("statu");
			if (c == null || u == null || !("1".equals(statu) || "2".equals(statu))) {
				return obj("errorCode", "0", "msg", u == null ? "请先登录" : "操作失败");
			}
			JsonObject mine = null;
			for (JsonObject z : b.all("consultZambia", "consultId", s(c, "id"))) {
				if (s(z, "userId").equals(s(u, "id"))) {
					mine = z;
				}
			}
			if ("1".equals(r.p("tag"))) { // undo
				if (mine == null || !s(mine, "statu").equals(statu)) {
					return obj("errorCode", "0", "msg", "未操作过");
				}
				b.arr("consultZambia").remove(mine);
				bump(c, counter(statu), -1);
			} else {
				if (mine != null && s(mine, "statu").equals(statu)) {
					return obj("errorCode", "0", "msg", "已操作过");
				}
				if (mine != null) {
					bump(c, counter(s(mine, "statu")), -1);
					mine.addProperty("statu", statu);
				} else {
					b.insert("consultZambia", obj("consultId", s(c, "id"), "userId", s(u, "id"), "userType",
							r.p("userType"), "statu", statu));
				}
				bump(c, counter(statu), 1);
				if ("1".equals(statu)) {
					u.addProperty("isZambia", "1");
				}
			}
			return obj("errorCode", "1", "msg", "1", "etItemUp", num(s(c, "etItemUp")), "etItemDown", num(s(c, "etItemDown")));
		});
		b.route("/interface/aCommunity/queryConsultComm.do", r -> {
			JsonObject c = b.find("consults", "id", r.p("consultId"));
			if (c == null) {
				return obj("errorCode", 0, "commentData", new JsonArray());
			}
			JsonArray items = new JsonArray();
			for (JsonObject m : page(newestFirst(b.all("consultComments", "consultId", s(c, "id"))), r.pi("currNo", 1), CONSULT_COMM_PAGE)) {
				JsonObject mu = b.find("users", "id", s(m, "userId"));
				String icon = empty(s(m, "icon")) && mu != null ? s(mu, "headImg") : s(m, "icon");
				items.add(obj("userName", empty(s(m, "nickName")) && mu != null ? s(mu, "nickName") : s(m, "nickName"),
						"userComm", s(m, "content"), "commDate", s(m, "commDate"), "userIcon", b.url(icon)));
			}
			return obj("errorCode", 1, "commentData", items);
		});
		b.route("/interface/aCommunity/addConsultComm.do", r -> {
			JsonObject c = b.find("consults", "id", r.p("consultId"));
			JsonObject u = b.find("users", "id", r.p("enrollId"));
			String text = r.p("content") == null ? "" : r.p("content").trim();
			if (c == null || u == null || text.isEmpty() || text.length() > 100) {
				return obj("errorCode", "0", "Msg", u == null ? "请先登录" : c == null ? "资讯不存在" : "请输入1-100字符");
			}
			String icon = r.p("icon") == null ? "" : r.p("icon");
			b.insert("consultComments", obj("consultId", s(c, "id"), "userId", s(u, "id"), "userType", r.p("type"),
					"nickName", empty(r.p("nickName")) ? s(u, "nickName") : r.p("nickName"), "icon", icon,
					"content", text, "commDate", now()));
			bump(c, "etItemComm", 1);
			return obj("errorCode", "1", "Msg", "评论成功");
		});

		// ---------------------------------------------------------------- votes
		b.route("/interface/avote/voteList.do", r -> {
			List<JsonObject> list = newestFirst(b.all("votes", "schoolId", empty(r.p("schoolId")) ? "18" : r.p("schoolId")));
			Collections.sort(list, Comparator.comparing((JsonObject v) -> s(v, "createtime")).reversed());
			JsonArray items = new JsonArray();
			for (JsonObject v : page(list, r.pi("pageNo", 1), VOTE_PAGE)) {
				items.add(obj("id", s(v, "id"), "title", s(v, "title"), "descript", s(v, "descript"), "image",
						b.url(s(v, "image")), "createTime", s(v, "createtime"), "begintime", s(v, "begintime"),
						"endtime", s(v, "endtime"), "isover", "已结束".equals(process(v)) ? "1" : "0"));
			}
			return obj("errorCode", "1", "data", items);
		});
		b.route("/interface/avote/voteInfo.do", r -> {
			JsonObject v = b.find("votes", "id", r.p("voteId"));
			if (v == null) {
				return obj("errorCode", "0", "msg", "投票不存在");
			}
			String user = b.find("users", "id", r.p("userId")) == null ? null : r.p("userId");
			List<JsonObject> current = user == null ? new ArrayList<JsonObject>() : currentVotes(b, v, user);
			JsonArray options = new JsonArray();
			for (JsonObject o : options(b, v)) {
				boolean mine = false;
				for (JsonObject rec : current) {
					mine |= s(rec, "optionId").equals(s(o, "id"));
				}
				options.add(obj("oId", s(o, "id"), "oDescript", s(o, "oDescript"), "oImage", b.url(s(o, "oImage")),
						"count", String.valueOf(b.all("voteRecords", "optionId", s(o, "id")).size()),
						"cOptionId", mine ? "1" : "0"));
			}
			JsonArray comments = new JsonArray();
			for (JsonObject c : page(newestFirst(b.all("voteComments", "voteId", s(v, "id"))), 1, VOTE_INFO_COMMENTS)) {
				comments.add(voteComment(b, c));
			}
			String process = process(v);
			boolean open = "进行中".equals(process);
			return obj("errorCode", "1", "id", s(v, "id"), "title", s(v, "title"), "descript", s(v, "descript"),
					"content", s(v, "content"), "image", b.url(s(v, "image")), "createtime", s(v, "createtime"),
					"begintime", s(v, "begintime"), "endtime", s(v, "endtime"), "votetype", s(v, "votetype"),
					"optiontype", s(v, "optiontype"), "votemodel", s(v, "votemodel"),
					"modelText", "1".equals(s(v, "votemodel")) ? "每人每天限投一票" : "每人限投一票",
					"allPeople", String.valueOf(b.all("voteRecords", "voteId", s(v, "id")).size()),
					"canVote", open && current.isEmpty() ? "1" : "0", "process", process,
					"iconBase", b.baseUrl(), "commentList", comments, "options", options);
		});
		b.route("/interface/avote/vote.do", r -> {
			JsonObject v = b.find("votes", "id", r.p("voteId"));
			JsonObject u = b.find("users", "id", r.p("userId"));
			JsonObject o = b.find("voteOptions", "id", r.p("optionId"));
			if (u == null) {
				return obj("errorCode", "0", "msg", "0", "Msg", "请先登录");
			}
			if (v == null || o == null || !s(o, "voteId").equals(s(v, "id"))) {
				return obj("errorCode", "0", "msg", "0", "Msg", "投票选项不存在");
			}
			if (!"进行中".equals(process(v))) {
				return obj("errorCode", "3", "msg", "3", "Msg", "投票" + process(v));
			}
			if (!currentVotes(b, v, s(u, "id")).isEmpty()) {
				return obj("errorCode", "2", "msg", "2", "Msg", "1".equals(s(v, "votemodel")) ? "今天已经投过票了" : "您已经投过票了");
			}
			b.insert("voteRecords", obj("voteId", s(v, "id"), "optionId", s(o, "id"), "userId", s(u, "id"),
					"userType", r.p("userType"), "date", now()));
			return obj("errorCode", "1", "msg", "1", "Msg", "投票成功");
		});
		b.route("/interface/avote/comment.do", r -> {
			JsonObject v = b.find("votes", "id", r.p("voteId"));
			JsonObject u = b.find("users", "id", r.p("userId"));
			String text = r.p("content") == null ? "" : r.p("content").trim();
			if (v == null || u == null || text.isEmpty() || text.length() > 75) {
				return obj("errorCode", "0", "msg", "0", "Msg", u == null ? "请先登录" : v == null ? "投票不存在" : "评论内容为1-75个字符");
			}
			b.insert("voteComments", obj("voteId", s(v, "id"), "userId", s(u, "id"), "userType", r.p("userType"),
					"content", text, "createTime", now()));
			return obj("errorCode", "1", "msg", "1", "Msg", "评论成功");
		});
		b.route("/interface/avote/loadCommentData.do", r -> {
			JsonArray items = new JsonArray();
			for (JsonObject c : page(newestFirst(b.all("voteComments", "voteId", r.p("voteId"))), r.pi("pageNo", 1), VOTE_COMM_PAGE)) {
				items.add(voteComment(b, c));
			}
			return obj("errorCode", "1", "basePath", b.baseUrl(), "data", items);
		});
	}

	// ---------------------------------------------------------------- answers

	/** A wish as MyWishItem / ShakeRes / WishData read it. */
	static JsonObject wishItem(StandInBackend b, JsonObject w) {
		JsonObject u = b.find("users", "id", s(w, "userId"));
		String type = !empty(s(w, "sound")) ? "2" : !empty(s(w, "image")) ? "1" : "0";
		return obj("wishId", s(w, "id"), "wishContent", s(w, "content"), "wishImage", s(w, "image"),
				"soundUrl", s(w, "sound"), "soundTime", s(w, "soundTime"), "wishDate", s(w, "date"), "type", type,
				"tCommentCount", String.valueOf(b.all("wishComments", "wishId", s(w, "id")).size()),
				"userName", u == null ? "" : s(u, "nickName"), "userImg", u == null ? "" : b.url(s(u, "headImg")),
				"userSex", "");
	}

	/** A news item as EduInfoBean.EduInfo reads it, with the asking user's like state. */
	static JsonObject consultItem(StandInBackend b, JsonObject c, String userId) {
		StringBuilder imgs = new StringBuilder();
		for (String p : s(c, "etItemImg").split(",")) {
			if (!p.trim().isEmpty()) {
				imgs.append(imgs.length() == 0 ? "" : ",").append(b.url(p.trim()));
			}
		}
		return obj("etItemId", s(c, "id"), "etItemTitle", s(c, "etItemTitle"), "etItemShortDes", s(c, "etItemShortDes"),
				"etItemImg", imgs.toString(), "etItemDate", s(c, "etItemDate"), "etItemUp", num(s(c, "etItemUp")),
				"etItemDown", num(s(c, "etItemDown")), "etItemComm", num(s(c, "etItemComm")),
				"isGood", isGood(b, s(c, "id"), userId));
	}

	/** "0" none, "1" liked, "2" disliked by the user. */
	static String isGood(StandInBackend b, String consultId, String userId) {
		for (JsonObject z : b.all("consultZambia", "consultId", consultId)) {
			if (userId != null && s(z, "userId").equals(userId)) {
				return s(z, "statu");
			}
		}
		return "0";
	}

	/** Whether the user has collected the news item (HomeApi's {@code collections}, type "2"). */
	static boolean collected(StandInBackend b, String userId, String consultId) {
		return HomeApi.collection(b, userId, "2", consultId) != null;
	}

	static JsonObject voteComment(StandInBackend b, JsonObject c) {
		JsonObject u = b.find("users", "id", s(c, "userId"));
		String created = s(c, "createTime");
		return obj("id", s(c, "id"), "voteId", s(c, "voteId"), "userId", s(c, "userId"), "userType", s(c, "userType"),
				"nickName", u == null ? "匿名" : s(u, "nickName"), "icon", u == null ? "" : s(u, "headImg"),
				"content", s(c, "content"), "createTime", created,
				"formatDate", created.length() >= 16 ? created.substring(5, 16) : created);
	}

	static List<JsonObject> options(StandInBackend b, JsonObject v) {
		List<JsonObject> list = b.all("voteOptions", "voteId", s(v, "id"));
		Collections.sort(list, Comparator.comparingInt(o -> num(s(o, "sort"))));
		return list;
	}

	/** The user's votes that still count against voting again: all of them, or today's for votemodel "1". */
	static List<JsonObject> currentVotes(StandInBackend b, JsonObject v, String userId) {
		List<JsonObject> out = new ArrayList<>();
		String today = now().substring(0, 10);
		for (JsonObject rec : b.all("voteRecords", "voteId", s(v, "id"))) {
			if (s(rec, "userId").equals(userId) && (!"1".equals(s(v, "votemodel")) || s(rec, "date").startsWith(today))) {
				out.add(rec);
			}
		}
		return out;
	}

	/** "未开始", "进行中" or "已结束", from begintime / endtime (days, inclusive) and today. */
	static String process(JsonObject v) {
		String today = now().substring(0, 10);
		if (today.compareTo(s(v, "begintime")) < 0) {
			return "未开始";
		}
		return today.compareTo(s(v, "endtime")) > 0 ? "已结束" : "进行中";
	}

	// ---------------------------------------------------------------- helpers

	static String counter(String statu) {
		return "1".equals(statu) ? "etItemUp" : "etItemDown";
	}

	static void bump(JsonObject row, String field, int by) {
		row.addProperty(field, Math.max(0, num(s(row, field)) + by));
	}

	static List<JsonObject> rows(StandInBackend b, String key) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : b.arr(key)) {
			if (e.isJsonObject()) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	static List<JsonObject> newestFirst(List<JsonObject> list) {
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				return Integer.compare(id(y), id(x));
			}
		});
		return list;
	}

	/** Page {@code no} (from 1) of {@code size} rows; empty past the end. */
	static List<JsonObject> page(List<JsonObject> list, int no, int size) {
		int from = Math.max(0, (no - 1) * size);
		return from >= list.size() ? new ArrayList<JsonObject>() : list.subList(from, Math.min(list.size(), from + size));
	}

	static void removeWhere(JsonArray a, String field, String value) {
		for (Iterator<JsonElement> it = a.iterator(); it.hasNext();) {
			JsonElement e = it.next();
			if (e.isJsonObject() && value.equals(s(e.getAsJsonObject(), field))) {
				it.remove();
			}
		}
	}

	static int shown(JsonObject w) {
		return num(s(w, "shown"));
	}

	static int id(JsonObject o) {
		return num(s(o, "id"));
	}
}
