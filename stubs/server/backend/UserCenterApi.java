package backend;

import static backend.StandInBackend.num;
import static backend.StandInBackend.empty;
import static backend.StandInBackend.html;
import static backend.StandInBackend.obj;
import static backend.StandInBackend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * User centre endpoints of the stand-in backend: the user centre summary, daily sign-in, messages
 * (list, page, clear), points (summary, novice tasks, invitation records), my collection (education news, school
 * news, questions), feedback, the service agreement page, the invitation page, the app's download page and its
 * packages ({@code versions}).
 *
 * <p>Records: {@code messages} {id, userId, schoolId, title, mesDesc, content, imgs (comma-separated paths),
 * mesTime}; {@code signIns} {id, userId, date yyyy-MM-dd}; {@code invites} {id, userId (who invited), phone,
 * time} (registered when a user has that phone); {@code integralRules} {id, task (signIn, perfect, zambia,
 * collection, invite, shareApp), name, integral}; {@code feedbacks} {id, schoolId, phone, content, time};
 * {@code serviceAgreement} {id, schoolId, title, content (paragraphs by line)}. Read from the other areas:
 * {@code users}, {@code students}, {@code classHours} (ChildApi), {@code collections}, {@code schoolNews} and its
 * votes and comments (HomeApi), {@code consults} (WishApi), {@code questions}, {@code answers} and
 * {@code answerVotes} (CommunityApi); a missing record is left out.
 */
public final class UserCenterApi {

	static final int COLLECTION_PAGE = 10;
	static final String MESSAGE_PAGE = "/interface/ames/messageInfo";

	/** An empty zip archive, served as a version's package. */
	private static final byte[] APK = { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private UserCenterApi() {
	}

	static void register(final StandInBackend b) {
		for (JsonElement e : b.arr("messages")) {
			b.putPictures("", s(e.getAsJsonObject(), "imgs"), StandInBackend.PICTURE);
		}

		// ---- user centre: summary, daily sign-in
		b.route("/interface/auser/personalCenter.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			JsonArray data = new JsonArray();
			if (u != null) {
				String id = s(u, "id");
				JsonObject main = b.find("students", "id", s(u, "stuId"));
				data.add(obj("integral", String.valueOf(num(s(u, "integral"))), "infoId", s(u, "infoId"),
						"bindName", main == null ? null : s(main, "name"),
						"coureStr", main == null ? "" : ChildApi.courseStr(b, s(main, "id")),
						"isSign", signedToday(b, id) ? "1" : "0", "mesCount", b.all("messages", "userId", id).size(),
						"quesAnswCount", answersToMine(b, id, true), "reAnswCount", answersToMine(b, id, false)));
			}
			return obj("errorCode", u == null ? "0" : "1", "data", data);
		});
		b.route("/interface/auser/signIn.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			if (u == null || signedToday(b, s(u, "id"))) {
				return obj("data", list(obj("msg", "0")));
			}
			b.insert("signIns", obj("userId", s(u, "id"), "date", today()));
			u.addProperty("integral", String.valueOf(num(s(u, "integral")) + rule(b, "signIn")));
			return obj("data", list(obj("msg", "1")));
		});

		// ---- messages
		b.route("/interface/ames/loadData.do", r -> {
			List<JsonObject> rows = b.all("messages", "userId", r.p("userId"));
			rows.sort((x, y) -> s(y, "mesTime").compareTo(s(x, "mesTime")));
			JsonArray data = new JsonArray();
			for (JsonObject m : rows) {
				data.add(obj("id", s(m, "id"), "title", s(m, "title"), "mesDesc", s(m, "mesDesc"),
						"mesTime", s(m, "mesTime"), "imgs", urls(b, s(m, "imgs"))));
			}
			return obj("errorCode", "1", "data", data);
		});
		b.route("/interface/auser/emptyMsg.do", r -> {
			List<JsonObject> mine = b.all("messages", "userId", r.p("userId"));
			for (JsonObject m : mine) {
				b.arr("messages").remove(m);
			}
			return obj("errorCode", "1", "msg", String.valueOf(mine.size()));
		});
		b.route(MESSAGE_PAGE, r -> {
			JsonObject m = b.find("messages", "id", r.p("mesId"));
			if (m == null) {
				return null;
			}
			StringBuilder body = new StringBuilder("<h2>" + html(s(m, "title")) + "</h2><p>" + html(s(m, "mesTime")) + "</p>");
			for (String line : s(m, "content").split("\n")) {
				body.append("<p>").append(html(line)).append("</p>");
			}
			for (String p : urls(b, s(m, "imgs")).split(",")) {
				if (!p.isEmpty()) {
					body.append("<img src=\"").append(p).append("\" width=\"100%\"/>");
				}
			}
			return page(s(m, "title"), body.toString());
		});

		// ---- points: summary, novice tasks, invitation records
		b.route("/interface/auser/integralInfo.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			if (u == null) {
				return obj("integral", 0, "taskIntegral", 0, "consume", 0);
			}
			int consume = 0;
			for (JsonObject q : b.all("questions", "userId", s(u, "id"))) {
				consume += num(s(q, "integral"));
			}
			return obj("integral", num(s(u, "integral")), "consume", consume, "taskIntegral", taskIntegral(b, u),
					"isSign", signedToday(b, s(u, "id")) ? "1" : "0", "signIn", String.valueOf(rule(b, "signIn")),
					"isShare", "0", "shareApp", String.valueOf(rule(b, "shareApp")),
					"shareFriend", String.valueOf(rule(b, "invite")));
		});
		b.route("/interface/auser/userTaskInfo.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			return obj("isPerfect", done(b, u, "perfect") ? "1" : "0", "isZambia", done(b, u, "zambia") ? "1" : "0",
					"isCollection", done(b, u, "collection") ? "1" : "0", "perfect", String.valueOf(rule(b, "perfect")),
					"zambia", String.valueOf(rule(b, "zambia")), "collection", String.valueOf(rule(b, "collection")));
		});
		b.route("/interface/iuser/inviteRecord.do", r -> {
			List<JsonObject> rows = b.all("invites", "userId", r.p("userId"));
			rows.sort((x, y) -> s(y, "time").compareTo(s(x, "time")));
			JsonArray data = new JsonArray();
			int registered = 0;
			for (JsonObject i : rows) {
				boolean reg = b.find("users", "tel", s(i, "phone")) != null;
				registered += reg ? 1 : 0;
				data.add(obj("phone", s(i, "phone"), "statu", reg ? "2" : "1"));
			}
			return obj("integral", String.valueOf(registered * rule(b, "invite")), "data", data);
		});
		// the invitation link's page: the friend's phone is recorded as invited by userId, then the download link
		b.route("/interface/iuser/receiveInvitePage.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			if (u == null) {
				return null;
			}
			String phone = r.p("phone") == null ? "" : r.p("phone").trim();
			if (!AccountApi.validTel(phone)) {
				return page("邀请好友", "<h2>" + html(s(u, "nickName")) + "邀请您加入</h2><form method=\"post\">"
						+ (phone.isEmpty() ? "" : "<p>手机号码格式不正确</p>")
						+ "<p>手机号码 <input name=\"phone\" type=\"tel\"/></p><p><input type=\"submit\" value=\"接受邀请\"/></p></form>");
			}
			boolean known = AccountApi.userByTel(b, phone) != null;
			if (!known && b.find("invites", "phone", phone) == null) {
				b.insert("invites", obj("userId", s(u, "id"), "phone", phone, "time", now()));
			}
			return page("邀请好友", "<p>" + (known ? "该手机号已注册" : "已接受邀请") + "</p><p><a href=\""
					+ html(r.p("downloadPath")) + "\">下载APP</a></p>");
		});

		// ---- my collection: type "2" education news, "1" school news (infoListAV2), "0" questions
		b.route("/interface/aCollection/infoListAV2.do", r -> {
			String userId = r.p("userId");
			boolean school = "1".equals(r.p("type"));
			JsonArray data = new JsonArray();
			for (JsonObject c : collected(b, userId, school ? "1" : "2", r.pi("pageNo", 1))) {
				data.add(school ? schoolNews(b, c, userId) : WishApi.consultItem(b, c, userId));
			}
			return obj("errorCode", "1", "consultData", data);
		});
		b.route("/interface/aCollection/questionListAV2.do", r -> {
			JsonArray data = new JsonArray();
			for (JsonObject q : collected(b, r.p("userId"), "0", r.pi("pageNo", 1))) {
				data.add(CommunityApi.question(b, q, r.p("userId")));
			}
			JsonObject out = CommunityApi.paths(b);
			out.add("data", data);
			return out;
		});

		// ---- settings: feedback, service agreement
		b.route("/interface/afeedback/saveFeedback.do", r -> {
			String phone = r.p("phone") == null ? "" : r.p("phone").trim();
			String content = r.p("content") == null ? "" : r.p("content").trim();
			if (phone.length() < 7 || phone.length() > 14 || content.length() < 4 || content.length() > 200) {
				return obj("errorCode", "0", "msg", "请填写联系方式和4-200字的反馈内容");
			}
			b.insert("feedbacks", obj("schoolId", empty(r.p("schoolId")) ? "18" : r.p("schoolId"), "phone", phone,
					"content", content, "time", now()));
			return obj("errorCode", "1", "msg", "反馈提交成功");
		});
		// the app's download page (the shared link of "share the app") and the packages of the versions
		b.route("/download/downloadPage.do", r -> {
			JsonObject school = b.find("schools", "id", empty(r.p("schoolId")) ? "18" : r.p("schoolId"));
			JsonObject v = AccountApi.latestVersion(b, "0", s(school, "id"));
			if (school == null || v == null) {
				return null;
			}
			return page(s(school, "name"), "<h2>" + html(s(school, "name")) + "APP</h2><p>最新版本 " + html(s(v, "version"))
					+ "</p><p><a href=\"" + s(v, "url") + "\">下载安装</a></p>");
		});
		for (JsonElement e : b.arr("versions")) {
			if (s(e.getAsJsonObject(), "url").startsWith("/")) {
				b.route(s(e.getAsJsonObject(), "url"), r -> new StandInBackend.Raw("application/vnd.android.package-archive", APK));
			}
		}
		b.route("/interface/iuser/servicesAgreement.do", r -> {
			JsonObject a = b.find("serviceAgreement", "schoolId", empty(r.p("schoolId")) ? "18" : r.p("schoolId"));
			if (a == null) {
				return null;
			}
			StringBuilder body = new StringBuilder("<h2>" + html(s(a, "title")) + "</h2>");
			for (String line : s(a, "content").split("\n")) {
				body.append("<p>").append(html(line)).append("</p>");
			}
			return page(s(a, "title"), body.toString());
		});
	}

	// ---------------------------------------------------------------- answers

	/** The collected objects of one type, newest collection first, one page; rows whose object is gone are left out. */
	static List<JsonObject> collected(StandInBackend b, String userId, String type, int pageNo) {
		String key = "0".equals(type) ? "questions" : "1".equals(type) ? "schoolNews" : "consults";
		List<JsonObject> cols = new ArrayList<>();
		for (JsonObject c : b.all("collections", "userId", userId)) {
			if (s(c, "type").equals(type) && b.find(key, "id", s(c, "objectId")) != null) {
				cols.add(c);
			}
		}
		cols.sort((x, y) -> s(y, "time").compareTo(s(x, "time")));
		List<JsonObject> out = new ArrayList<>();
		for (int i = (Math.max(1, pageNo) - 1) * COLLECTION_PAGE; i < cols.size() && out.size() < COLLECTION_PAGE; i++) {
			out.add(b.find(key, "id", s(cols.get(i), "objectId")));
		}
		return out;
	}

	/** A school news item as EduInfoBean.EduInfo (the "学校动态" tab of my collection). */
	static JsonObject schoolNews(StandInBackend b, JsonObject n, String userId) {
		String id = s(n, "id");
		String date = s(n, "date");
		return obj("etItemId", id, "etItemTitle", s(n, "title"), "etItemShortDes", s(n, "des"),
				"etItemImg", urls(b, s(n, "img")), "etItemDate", date.length() >= 10 ? date.substring(0, 10) : date,
				"etItemUp", HomeApi.votes(b, id, "1"), "etItemDown", HomeApi.votes(b, id, "2"),
				"etItemComm", b.all("schoolNewsComments", "newsId", id).size(), "isGood", HomeApi.isGood(b, id, userId));
	}

	/** Answers by others to my questions ({@code answers} true), or replies by others under my answers. */
	static int answersToMine(StandInBackend b, String userId, boolean answers) {
		int n = 0;
		for (JsonElement e : b.arr("answers")) {
			JsonObject a = e.getAsJsonObject();
			if (s(a, "userId").equals(userId)) {
				continue;
			}
			boolean top = "0".equals(s(a, "parentId")) || empty(s(a, "parentId"));
			JsonObject q = b.find("questions", "id", s(a, "questionId"));
			JsonObject parent = top ? null : b.find("answers", "id", s(a, "parentId"));
			if (answers ? top && q != null && s(q, "userId").equals(userId)
					: parent != null && s(parent, "userId").equals(userId)) {
				n++;
			}
		}
		return n;
	}

	/** Whether a novice task is done: the user's flag, or what the state shows. */
	static boolean done(StandInBackend b, JsonObject u, String task) {
		if (u == null) {
			return false;
		}
		String id = s(u, "id");
		switch (task) {
		case "perfect":
			return "1".equals(s(u, "isPerfect")) || !empty(s(u, "headImg"));
		case "collection":
			return "1".equals(s(u, "isCollection")) || !b.all("collections", "userId", id).isEmpty();
		default:
			return "1".equals(s(u, "isZambia")) || liked(b, "schoolNewsVotes", id) || liked(b, "consultZambia", id)
					|| liked(b, "answerVotes", id);
		}
	}

	static int taskIntegral(StandInBackend b, JsonObject u) {
		int n = 0;
		for (String task : new String[] { "perfect", "zambia", "collection" }) {
			n += done(b, u, task) ? rule(b, task) : 0;
		}
		return n;
	}

	// ---------------------------------------------------------------- helpers

	private static boolean liked(StandInBackend b, String key, String userId) {
		for (JsonObject v : b.all(key, "userId", userId)) {
			if ("1".equals(s(v, "statu"))) {
				return true;
			}
		}
		return false;
	}

	static int rule(StandInBackend b, String task) {
		return num(s(b.find("integralRules", "task", task), "integral"));
	}

	static boolean signedToday(StandInBackend b, String userId) {
		for (JsonObject x : b.all("signIns", "userId", userId)) {
			if (today().equals(s(x, "date"))) {
				return true;
			}
		}
		return false;
	}

	static String urls(StandInBackend b, String paths) {
		StringBuilder out = new StringBuilder();
		for (String p : paths.split(",")) {
			if (!p.trim().isEmpty()) {
				out.append(out.length() == 0 ? "" : ",").append(b.url(p.trim()));
			}
		}
		return out.toString();
	}

	private static JsonArray list(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private static StandInBackend.Raw page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>"
				+ body + "</body></html>";
		return new StandInBackend.Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
