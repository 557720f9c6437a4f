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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Community page and questions and answers endpoints of the stand-in backend: the community page, the question
 * lists (this school, all schools, mine, those I answered, search), a question's answers and replies, votes on
 * answers, adopting an answer, replying (text and pictures, or voice), asking (text, pictures or voice), deleting
 * and ignoring questions, and the shared page of a question.
 *
 * <p>Records: {@code questions} {id, schoolId, scope ("0" this school only, "1" everyone), userId, userType, name,
 * icon, content, images (thumbnail names, comma-separated, "x_s.jpg" whose full size is "x.jpg"), sound, soundTime,
 * integral (points offered), solved, time}; {@code answers} {id, questionId, parentId (0 for an answer, else the
 * answer a reply belongs to), userId, userType, name, icon, content, images, sound, soundTime, adopted, time};
 * {@code answerVotes} {answerId, userId, userType, statu ("1" agree, "2" disagree)}; {@code ignoredQuestions}
 * {userId, userType, questionId} ("my answers" rows removed). Read: {@code users}, {@code collections} (HomeApi,
 * type "0" = a question) and, for the page, WishApi's education news {@code consults}.
 */
public final class CommunityApi {

	static final String IMG_DIR = "/upload/question/img/";
	static final String AUDIO_DIR = "/upload/question/audio/";
	static final int PAGE = 10;
	static final int PAGE_QUESTIONS = 5;
	static final int PAGE_NEWS = 3;
	static final int MAX_QUESTION = 300;
	static final int MAX_REPLY = 500;
	static final int MAX_IMAGES = 9;

	/** A short silent mp3 (8 kHz mono) served for the seeded voice questions and answers. */
	private static final byte[] MP3 = silentMp3();

	private CommunityApi() {
	}

	static void register(final StandInBackend b) {
		serveSeededFiles(b);

		// ---- community page
		b.route("/interface/aCommunity/jumpIcomm.do", r -> {
			String school = empty(r.p("schoolId")) ? "18" : r.p("schoolId");
			List<JsonObject> qs = select(b, q -> s(q, "schoolId").equals(school));
			JsonArray questions = new JsonArray();
			for (int i = 0; i < qs.size() && i < PAGE_QUESTIONS; i++) {
				questions.add(question(b, qs.get(i), r.p("userId")));
			}
			JsonObject page = paths(b);
			page.addProperty("errorCode", "1");
			page.add("consultData", news(b, r.p("userId")));
			page.add("questionData", questions);
			return page;
		});

		// ---- questions, search, my questions / my answers
		b.route("/interface/aquestion/queryQuestion.do", r -> {
			String type = r.p("type") == null ? "0" : r.p("type");
			String id = r.p("id");
			String key = r.p("key") == null ? "" : r.p("key").trim().toLowerCase();
			String userId = r.p("userId");
			Predicate<JsonObject> scope;
			if ("-1".equals(type)) {
				scope = q -> !empty(id) && s(q, "userId").equals(id);
			} else if ("-2".equals(type)) {
				scope = q -> !empty(id) && !s(q, "userId").equals(id) && answered(b, q, id) && !ignored(b, q, id);
			} else if ("1".equals(type)) {
				scope = q -> "1".equals(s(q, "scope"));
			} else {
				String school = empty(id) ? "18" : id;
				scope = q -> s(q, "schoolId").equals(school);
			}
			List<JsonObject> rows = select(b, q -> scope.test(q) && s(q, "content").toLowerCase().contains(key));
			int page = Math.max(1, r.pi("pageNo", 1));
			JsonArray data = new JsonArray();
			for (int i = (page - 1) * PAGE; i < rows.size() && i < page * PAGE; i++) {
				data.add(question(b, rows.get(i), userId));
			}
			JsonObject out = paths(b);
			out.add("data", data);
			return out;
		});

		// ---- a question: answers, votes, adopt, reply
		b.route("/interface/aquestion/queryAllAnswerByQues.do", r -> {
			JsonObject q = b.find("questions", "id", r.p("myQsId"));
			String userId = r.p("userId");
			JsonArray data = new JsonArray();
			if (q != null) {
				for (JsonObject a : replies(b, s(q, "id"), "0")) {
					JsonObject item = answer(b, a, userId);
					JsonArray child = new JsonArray();
					for (JsonObject c : replies(b, s(q, "id"), s(a, "id"))) {
						child.add(answer(b, c, userId));
					}
					item.add("child", child);
					data.add(item);
				}
			}
			return obj("errorCode", q == null ? "0" : "1", "isCollection", collected(b, q, userId) ? "1" : "0",
					"data", data);
		});
		b.route("/interface/aquestion/zambia.do", r -> {
			JsonObject a = b.find("answers", "id", r.p("infoId"));
			String statu = r.p("statu");
			if (a == null || empty(r.p("userId")) || !("1".equals(statu) || "2".equals(statu))) {
				return obj("errorCode", "0", "msg", "0");
			}
			JsonObject v = vote(b, s(a, "id"), r.p("userId"));
			if (v == null) {
				b.insert("answerVotes", obj("answerId", a.get("id"), "userId", r.p("userId"), "userType",
						r.p("userType"), "statu", statu, "time", now()));
			} else {
				v.addProperty("statu", statu);
			}
			return obj("errorCode", "1", "msg", "1");
		});
		b.route("/interface/aquestion/cancelZambia.do", r -> {
			JsonObject v = vote(b, r.p("infoId"), r.p("userId"));
			if (v == null || (!empty(r.p("statu")) && !s(v, "statu").equals(r.p("statu")))) {
				return obj("errorCode", "0", "msg", "0");
			}
			b.arr("answerVotes").remove(v);
			return obj("errorCode", "1", "msg", "1");
		});
		b.route("/interface/aquestion/adopt.do", r -> {
			JsonObject a = b.find("answers", "id", r.p("answerId"));
			JsonObject q = b.find("questions", "id", r.p("questionId"));
			boolean ok = a != null && q != null && s(a, "questionId").equals(s(q, "id"))
					&& "0".equals(s(a, "parentId")) && !"1".equals(s(q, "solved"))
					&& !s(a, "userId").equals(s(q, "userId"));
			if (ok) {
				a.addProperty("adopted", "1");
				q.addProperty("solved", "1");
				JsonObject answerer = b.find("users", "id", s(a, "userId"));
				if (answerer != null) {
					answerer.addProperty("integral", String.valueOf(num(s(answerer, "integral")) + num(s(q, "integral"))));
				}
			}
			JsonArray data = new JsonArray();
			data.add(obj("msg", ok ? "1" : "0"));
			return obj("data", data);
		});
		b.route(new String[] { "/interface/aquestion/replay.do", "/App_backstage/interface/aquestion/replay.do" }, r -> {
			JsonObject q = b.find("questions", "id", r.p("questionId"));
			JsonObject u = b.find("users", "id", r.p("userId"));
			if (q == null || u == null) {
				return obj("errorCode", "0", "msg", q == null ? "问题不存在" : "请先登录");
			}
			String parentId = "0";
			if (!empty(r.p("answerId")) && !"0".equals(r.p("answerId"))) {
				JsonObject to = b.find("answers", "id", r.p("answerId"));
				if (to == null || !s(to, "questionId").equals(s(q, "id"))) {
					return obj("errorCode", "0", "msg", "回答不存在");
				}
				parentId = "0".equals(s(to, "parentId")) ? s(to, "id") : s(to, "parentId");
			}
			int id = b.nextId();
			JsonObject row = obj("id", id, "questionId", q.get("id"), "parentId", parentId, "userId", u.get("id"),
					"userType", empty(r.p("userType")) ? s(u, "type") : r.p("userType"),
					"name", empty(r.p("nickName")) ? s(u, "nickName") : r.p("nickName"),
					"icon", r.p("icon") == null ? "" : r.p("icon"), "adopted", "0", "time", now());
			String why = "1".equals(r.p("tag")) ? voice(b, r, row, "a" + id) : text(b, r, row, "a" + id, MAX_REPLY);
			if (why != null) {
				return obj("errorCode", "0", "msg", why);
			}
			b.insert("answers", row);
			return obj("errorCode", "1", "msg", "回复成功");
		});

		// ---- ask a question
		b.route("/interface/aquestion/release.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			if (u == null) {
				return msg("0");
			}
			int offered = r.pi("integral", 0);
			if (offered < 0) {
				return msg("0");
			}
			if (offered > num(s(u, "integral"))) {
				return msg("2");
			}
			int id = b.nextId();
			JsonObject row = obj("id", id, "schoolId", empty(r.p("school")) ? s(u, "schoolId") : r.p("school"),
					"scope", "0".equals(r.p("type")) ? "0" : "1", "userId", u.get("id"),
					"userType", empty(r.p("userType")) ? s(u, "type") : r.p("userType"),
					"name", empty(r.p("nickName")) ? s(u, "nickName") : r.p("nickName"),
					"icon", r.p("icon") == null ? "" : r.p("icon"), "integral", String.valueOf(offered),
					"solved", "0", "time", now());
			String why = "1".equals(r.p("tag")) ? voice(b, r, row, "q" + id) : text(b, r, row, "q" + id, MAX_QUESTION);
			if (why != null) {
				return msg("0");
			}
			u.addProperty("integral", String.valueOf(num(s(u, "integral")) - offered));
			b.insert("questions", row);
			return msg("1");
		});

		// ---- delete one of my questions, remove one from "my answers"
		b.route("/interface/iquestion/delQuestion.do", r -> {
			JsonObject q = b.find("questions", "id", r.p("id"));
			if (q == null) {
				return obj("errorCode", "0", "msg", "0");
			}
			String qid = s(q, "id");
			List<String> gone = new ArrayList<>();
			for (JsonObject a : b.all("answers", "questionId", qid)) {
				gone.add(s(a, "id"));
			}
			removeAll(b, "answerVotes", v -> gone.contains(s(v, "answerId")));
			removeAll(b, "answers", a -> s(a, "questionId").equals(qid));
			removeAll(b, "collections", c -> "0".equals(s(c, "type")) && s(c, "objectId").equals(qid));
			removeAll(b, "ignoredQuestions", i -> s(i, "questionId").equals(qid));
			removeAll(b, "questions", x -> s(x, "id").equals(qid));
			return obj("errorCode", "1", "msg", "1");
		});
		b.route("/interface/iquestion/ignoreQuestion.do", r -> {
			JsonObject q = b.find("questions", "id", r.p("quesId"));
			String userId = r.p("userId");
			if (q == null || empty(userId) || !answered(b, q, userId)) {
				return obj("errorCode", "0", "msg", "0");
			}
			if (!ignored(b, q, userId)) {
				b.insert("ignoredQuestions", obj("userId", userId, "userType", r.p("userType"), "questionId", q.get("id"),
						"time", now()));
			}
			return obj("errorCode", "1", "msg", "1");
		});

		// ---- share: the page the shared link opens
		b.route("/interface/iquestion/shareHtml.do", r -> {
			JsonObject q = b.find("questions", "id", r.p("questionId"));
			StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>你问我答</title></head><body>");
			if (q == null) {
				h.append("<p>该问题已删除</p>");
			} else {
				h.append("<h3>").append(html(author(b, q, "name"))).append(" 的提问</h3><p>")
						.append(html(empty(s(q, "content")) ? "[语音]" : s(q, "content"))).append("</p><ul>");
				for (JsonObject a : replies(b, s(q, "id"), "0")) {
					h.append("<li>").append(html(author(b, a, "name"))).append("：")
							.append(html(empty(s(a, "content")) ? "[语音]" : s(a, "content"))).append("</li>");
				}
				h.append("</ul>");
			}
			h.append("<p><a href=\"/download/downloadPage.do?schoolId=18\">下载深圳东田学校APP</a></p></body></html>");
			return new StandInBackend.Raw("text/html;charset=UTF-8", h.toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	// ---------------------------------------------------------------- answers

	static JsonObject paths(StandInBackend b) {
		return obj("imagePath", b.url(IMG_DIR), "audioPath", b.url(AUDIO_DIR));
	}

	/** A question as the list beans read it (MyQsBean.MyQsItem, CommNewQues.NewQue). */
	static JsonObject question(StandInBackend b, JsonObject q, String userId) {
		return obj("myQsId", s(q, "id"), "myQsUserId", s(q, "userId"), "myQsUserType", s(q, "userType"),
				"name", author(b, q, "name"), "icon", author(b, q, "icon"), "myQsDate", s(q, "time"),
				"myQsCon", s(q, "content"), "type", s(q, "scope"), "myQsThu", s(q, "images"),
				"myQsSound", s(q, "sound"), "myQsSoundTime", s(q, "soundTime"),
				"myQsReplyCount", String.valueOf(b.all("answers", "questionId", s(q, "id")).size()),
				"myQsInte", s(q, "integral"), "myQsIsSol", "1".equals(s(q, "solved")) ? "1" : "0",
				"isCollection", collected(b, q, userId) ? "1" : "0");
	}

	/** An answer or reply as MyQsDetailBean(2).QsDetailItem(2) reads it; the caller adds "child". */
	static JsonObject answer(StandInBackend b, JsonObject a, String userId) {
		int agree = 0;
		int against = 0;
		for (JsonObject v : b.all("answerVotes", "answerId", s(a, "id"))) {
			if ("1".equals(s(v, "statu"))) {
				agree++;
			} else if ("2".equals(s(v, "statu"))) {
				against++;
			}
		}
		JsonObject mine = empty(userId) ? null : vote(b, s(a, "id"), userId);
		return obj("ansId", s(a, "id"), "answerId", s(a, "parentId"), "zambiaId", s(a, "questionId"),
				"ansContent", s(a, "content"), "ansThu", s(a, "images"), "ansSound", s(a, "sound"),
				"ansSoundTime", s(a, "soundTime"), "ansUserImg", author(b, a, "icon"), "name", author(b, a, "name"),
				"ansDate", s(a, "time"), "ansUserId", s(a, "userId"), "ansAgree", agree, "ansAgainst", against,
				"isGood", mine == null ? "0" : s(mine, "statu"), "isAdopt", "1".equals(s(a, "adopted")) ? 1 : 0);
	}

	/** The latest education news for the community page (WishApi's {@code consults}), as its lists show them. */
	static JsonArray news(StandInBackend b, String userId) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : b.arr("consults")) {
			rows.add(e.getAsJsonObject());
		}
		rows.sort(Comparator.comparing((JsonObject o) -> s(o, "etItemDate")).thenComparing(o -> num(s(o, "id"))).reversed());
		JsonArray out = new JsonArray();
		for (int i = 0; i < rows.size() && i < PAGE_NEWS; i++) {
			out.add(WishApi.consultItem(b, rows.get(i), userId));
		}
		return out;
	}

	// ---------------------------------------------------------------- posting

	/** Text (and pictures) of a question or reply into row; the reason it is refused, or null. */
	private static String text(StandInBackend b, Req r, JsonObject row, String prefix, int max) {
		String content = r.p("content") == null ? "" : r.p("content").trim();
		List<String> parts = new ArrayList<>();
		for (String name : r.fileParts()) {
			if ((name.startsWith("image") || name.startsWith("original")) && r.file(name).length > 0) {
				parts.add(name);
			}
		}
		if (content.isEmpty() && parts.isEmpty()) {
			return "请输入内容";
		}
		if (content.length() > max || parts.size() > MAX_IMAGES) {
			return "内容过长";
		}
		List<String> thumbs = new ArrayList<>();
		for (int i = 0; i < parts.size(); i++) {
			String base = prefix + "_" + (i + 1);
			String type = (r.fileName(parts.get(i)) + "").toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
			b.putFile(IMG_DIR + base + ".jpg", r.file(parts.get(i)), type);
			b.putFile(IMG_DIR + base + "_s.jpg", r.file(parts.get(i)), type);
			thumbs.add(base + "_s.jpg");
		}
		row.addProperty("content", content);
		row.addProperty("images", String.join(",", thumbs));
		row.addProperty("sound", "");
		row.addProperty("soundTime", "");
		return null;
	}

	/** The recording of a question or reply into row; the reason it is refused, or null. */
	private static String voice(StandInBackend b, Req r, JsonObject row, String name) {
		byte[] sound = null;
		for (String part : r.fileParts()) {
			if (r.file(part).length > 0) {
				sound = r.file(part);
				break;
			}
		}
		if (sound == null) {
			return "语音不存在";
		}
		b.putFile(AUDIO_DIR + name + ".mp3", sound, "audio/mpeg");
		row.addProperty("content", "");
		row.addProperty("images", "");
		row.addProperty("sound", name + ".mp3");
		row.addProperty("soundTime", String.valueOf(Math.max(1, num(r.p("soundTime")))));
		return null;
	}

	// ---------------------------------------------------------------- helpers

	/** Questions matching, newest first. */
	static List<JsonObject> select(StandInBackend b, Predicate<JsonObject> which) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : b.arr("questions")) {
			if (which.test(e.getAsJsonObject())) {
				out.add(e.getAsJsonObject());
			}
		}
		out.sort(newestFirst());
		return out;
	}

	/** The answers (parentId "0") or the replies to one answer, oldest first. */
	static List<JsonObject> replies(StandInBackend b, String questionId, String parentId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject a : b.all("answers", "questionId", questionId)) {
			if (s(a, "parentId").equals(parentId)) {
				out.add(a);
			}
		}
		out.sort(newestFirst().reversed());
		return out;
	}

	static Comparator<JsonObject> newestFirst() {
		return Comparator.comparing((JsonObject o) -> s(o, "time")).thenComparing(o -> num(s(o, "id"))).reversed();
	}

	/** The asker's or answerer's current nickname / avatar when a user of the app, else what was stored. */
	static String author(StandInBackend b, JsonObject row, String field) {
		JsonObject u = b.find("users", "id", s(row, "userId"));
		if (u != null && s(u, "type").equals(s(row, "userType"))) {
			return "name".equals(field) ? s(u, "nickName") : b.url(s(u, "headImg"));
		}
		return "name".equals(field) ? s(row, "name") : b.url(s(row, "icon"));
	}

	static boolean answered(StandInBackend b, JsonObject q, String userId) {
		for (JsonObject a : b.all("answers", "questionId", s(q, "id"))) {
			if (s(a, "userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	static boolean ignored(StandInBackend b, JsonObject q, String userId) {
		for (JsonObject i : b.all("ignoredQuestions", "questionId", s(q, "id"))) {
			if (s(i, "userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the user keeps the question in "my collection" (HomeApi's collections, type "0"). */
	static boolean collected(StandInBackend b, JsonObject q, String userId) {
		if (q == null || empty(userId)) {
			return false;
		}
		for (JsonObject c : b.all("collections", "userId", userId)) {
			if ("0".equals(s(c, "type")) && s(c, "objectId").equals(s(q, "id"))) {
				return true;
			}
		}
		return false;
	}

	static JsonObject vote(StandInBackend b, String answerId, String userId) {
		for (JsonObject v : b.all("answerVotes", "answerId", answerId)) {
			if (s(v, "userId").equals(userId)) {
				return v;
			}
		}
		return null;
	}

	static void removeAll(StandInBackend b, String key, Predicate<JsonObject> which) {
		for (Iterator<JsonElement> it = b.arr(key).iterator(); it.hasNext();) {
			JsonElement e = it.next();
			if (e.isJsonObject() && which.test(e.getAsJsonObject())) {
				it.remove();
			}
		}
	}

	/** SuccessBean / CommenMsg: {"data":[{"msg":...}]}. */
	static JsonObject msg(String m) {
		JsonArray data = new JsonArray();
		data.add(obj("msg", m));
		return obj("data", data);
	}

	/** The seeded pictures (thumbnail and full size) and recordings, so that they load. */
	static void serveSeededFiles(StandInBackend b) {
		List<JsonObject> rows = new ArrayList<>();
		for (String key : new String[] { "questions", "answers" }) {
			for (JsonElement e : b.arr(key)) {
				rows.add(e.getAsJsonObject());
			}
		}
		for (JsonObject row : rows) {
			b.putThumbnails(IMG_DIR, s(row, "images"), StandInBackend.PICTURE);
			if (!empty(s(row, "sound"))) {
				b.putFile(AUDIO_DIR + s(row, "sound"), MP3, "audio/mpeg");
			}
		}
	}

	private static byte[] silentMp3() {
		return Base64.getDecoder().decode(
				"/+MYxAAAAANIAAAAAExBTUUzLjk4LjRVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVMQU1FMy45OC40VVVVVVVVVVVV" +
				"/+MYxDsAAANIAAAAAFVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVMQU1FMy45OC40VVVVVVVVVVVV" +
				"/+MYxHYAAANIAAAAAFVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVMQU1FMy45OC40VVVVVVVVVVVV" +
				"/+MYxLEAAANIAAAAAFVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVMQU1FMy45OC40VVVVVVVVVVVV" +
				"/+MYxMQAAANIAAAAAFVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVMQU1FMy45OC40VVVVVVVVVVVV" +
				"/+MYxMQAAANIAAAAAFVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV" +
				"/+MYxMQAAANIAAAAAFVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV" +
				"/+MYxMQAAANIAAAAAFVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV" +
				"/+MYxMQAAANIAAAAAFVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVVV");
	}
}
