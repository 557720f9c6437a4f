package backend;

import static backend.StandInBackend.empty;
import static backend.StandInBackend.obj;
import static backend.StandInBackend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Child-tab endpoints of the stand-in backend: a bound student's timetable, homework, scores
 * (changes, list, detail), the teachers' visits (list, detail, text or voice reply, rating) and class hours.
 *
 * <p>Records: {@code classTeachers} (who teaches which subject in which classes), {@code classPeriods} (bell
 * times), {@code timetables} (one row per class and weekday, the subjects of its periods), {@code homework}
 * (per class), {@code scores} (per student and subject), {@code callbacks} (visits per student, with their
 * {@code replies}), {@code classHours} (per student and course: total and attended hours). The student is the
 * school account of {@code students}; the app sends its id as {@code stuId} or {@code pId}.
 */
public final class ChildApi {

	static final int HOMEWORK_PAGE = 10;
	static final int SCORE_PAGE = 10;
	static final int VISIT_PAGE = 5;
	/** Points drawn in a subject's change chart. */
	static final int CHART_POINTS = 8;
	static final int REPLY_MAX = 70;
	static final String HOMEWORK_IMG_DIR = "/upload/homework/";
	static final String VOICE_DIR = "/upload/voice/";
	static final String[] WEEKDAYS = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	private ChildApi() {
	}

	/** The seeded teacher heads and the pictures of homework (thumbnail and full size), scores and visits. */
	private static void servePictures(StandInBackend b) {
		for (JsonElement e : b.arr("classTeachers")) {
			b.putPictures("", s(e.getAsJsonObject(), "head"), StandInBackend.AVATAR);
		}
		for (JsonElement e : b.arr("homework")) {
			b.putThumbnails(HOMEWORK_IMG_DIR, s(e.getAsJsonObject(), "images"), StandInBackend.PICTURE);
		}
		for (JsonElement e : b.arr("scores")) {
			b.putPictures("", s(e.getAsJsonObject(), "images"), StandInBackend.PICTURE);
		}
		for (JsonElement e : b.arr("callbacks")) {
			b.putPictures("", s(e.getAsJsonObject(), "desImg"), StandInBackend.PICTURE);
		}
	}

	static void register(final StandInBackend b) {
		servePictures(b);

		// ---- timetable: the periods of the student's class, Monday first
		b.route("/interface/astudent/loadCourseData.do", r -> {
			JsonObject st = b.find("students", "id", r.p("stuId"));
			JsonArray data = new JsonArray();
			if (st != null) {
				List<JsonObject> days = b.all("timetables", "className", s(st, "className"));
				days.sort(Comparator.comparingInt(d -> d.get("weekday").getAsInt()));
				for (JsonObject day : days) {
					JsonArray periods = day.getAsJsonArray("periods");
					for (int i = 0; i < periods.size(); i++) {
						String subject = periods.get(i).getAsString();
						JsonObject t = teacher(b, s(st, "className"), subject);
						data.add(obj("date", WEEKDAYS[(day.get("weekday").getAsInt() + 6) % 7],
								"time", "第" + (i + 1) + "节 " + s(b.find("classPeriods", "period", String.valueOf(i + 1)), "time"),
								"subjectName", subject, "teaName", t == null ? "" : s(t, "name")));
					}
				}
			}
			return obj("errorCode", "1", "className", st == null ? null : s(st, "className"), "data", data);
		});

		// ---- homework of the student's class, newest first, pageNo from 1
		b.route("/interface/astudent/loadHomeworkData.do", r -> {
			JsonObject st = b.find("students", "id", r.p("stuId"));
			List<JsonObject> rows = st == null ? new ArrayList<>() : b.all("homework", "className", s(st, "className"));
			rows.sort(Comparator.comparing((JsonObject h) -> s(h, "time")).reversed());
			JsonArray data = new JsonArray();
			for (JsonObject h : page(rows, r.pi("pageNo", 1), HOMEWORK_PAGE)) {
				JsonObject t = b.find("classTeachers", "id", s(h, "teacherId"));
				data.add(obj("contactId", s(h, "id"), "name", s(t, "name"), "head", b.url(s(t, "head")),
						"subject", s(h, "subject"), "time", s(h, "time"), "descrip", s(h, "descrip"), "images", s(h, "images")));
			}
			return obj("errorCode", "1", "imagePath", b.url(HOMEWORK_IMG_DIR), "data", data);
		});

		// ---- scores: one tab per subject with its change chart, a subject's list, one score's detail
		b.route("/interface/astudent/queryResultsChange.do", r -> {
			TreeMap<String, List<JsonObject>> bySubject = new TreeMap<>(
					Comparator.comparingInt(ChildApi::num).thenComparing(Comparator.naturalOrder()));
			for (JsonObject sc : b.all("scores", "stuId", r.p("stuId"))) {
				bySubject.computeIfAbsent(s(sc, "subjectId"), k -> new ArrayList<>()).add(sc);
			}
			JsonArray data = new JsonArray();
			for (List<JsonObject> list : bySubject.values()) {
				list.sort(Comparator.comparing((JsonObject sc) -> s(sc, "date")).reversed());
				JsonArray chart = new JsonArray();
				for (int i = Math.min(CHART_POINTS, list.size()) - 1; i >= 0; i--) {
					chart.add(obj("date", s(list.get(i), "date"), "score", percent(list.get(i))));
				}
				JsonArray latest = new JsonArray();
				for (JsonObject sc : page(list, 1, SCORE_PAGE)) {
					latest.add(scoreRow(sc));
				}
				data.add(obj("subjectId", s(list.get(0), "subjectId"), "subject", s(list.get(0), "subjectName"),
						"scoreNum", chart, "scoreList", latest));
			}
			return obj("errorCode", "1", "data", data);
		});
		b.route("/interface/astudent/queryScoreList.do", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject sc : b.all("scores", "stuId", r.p("stuId"))) {
				if (s(sc, "subjectId").equals(r.p("subjectId"))) {
					list.add(sc);
				}
			}
			list.sort(Comparator.comparing((JsonObject sc) -> s(sc, "date")).reversed());
			JsonArray out = new JsonArray();
			for (JsonObject sc : page(list, r.pi("pageIndex", 1), SCORE_PAGE)) {
				out.add(scoreRow(sc));
			}
			return obj("errorCode", "1", "scoreList", out);
		});
		b.route("/interface/astudent/queryScoreInfo.do", r -> {
			JsonObject sc = b.find("scores", "id", r.p("scoreId"));
			if (sc == null) {
				return obj("errorCode", "0", "Msg", "成绩不存在");
			}
			JsonObject t = b.find("classTeachers", "id", s(sc, "teacherId"));
			return obj("errorCode", "1", "scoreInfo", obj("id", s(sc, "id"), "score", s(sc, "scoreNum"),
					"subjectName", s(sc, "subjectName") + " " + s(sc, "exam") + " " + s(sc, "scoreNum") + "/" + s(sc, "scoreTnum"),
					"tContent", s(sc, "comment"), "tTime", s(sc, "commentTime"), "tImg", b.url(s(t, "head")),
					"tUserName", s(t, "name"), "scoreImg", urls(b, s(sc, "images"))));
		});

		// ---- teacher visits
		b.route("/interface/acallback/callBackListV2.do", r -> {
			List<JsonObject> list = b.all("callbacks", "stuId", r.p("pId"));
			list.sort(Comparator.comparing((JsonObject c) -> s(c, "time")).reversed());
			JsonArray data = new JsonArray();
			for (JsonObject c : page(list, r.pi("pageNo", 1), VISIT_PAGE)) {
				data.add(visit(b, c));
			}
			return obj("errorCode", "1", "data", data);
		});
		b.route("/interface/acallback/callBackDetailV2.do", r -> {
			JsonObject c = b.find("callbacks", "id", r.p("contactId"));
			JsonArray data = new JsonArray();
			if (c != null && s(c, "stuId").equals(r.p("pId"))) {
				data.add(visit(b, c));
			}
			return obj("errorCode", "1", "data", data);
		});
		b.route("/interface/acallback/replyV2.do", r -> {
			JsonObject c = b.find("callbacks", "id", r.p("contactId"));
			if (c == null || !s(c, "stuId").equals(r.p("pId"))) {
				return obj("errorCode", "1", "Msg", "回访不存在");
			}
			if (!empty(r.p("teachId")) && !s(c, "teacherId").equals(r.p("teachId"))) {
				return obj("errorCode", "1", "Msg", "老师信息不符");
			}
			JsonObject reply;
			if ("1".equals(r.p("type"))) {
				byte[] voice = r.file("file");
				if (voice == null || voice.length == 0) {
					return obj("errorCode", "1", "Msg", "录音不存在");
				}
				String path = VOICE_DIR + "reply_" + b.nextId() + ext(r.any("contactRSound") == null ? r.fileName("file") : r.p("contactRSound"));
				b.putFile(path, voice, "audio/mpeg");
				reply = obj("fromto", "1", "content", "", "voice", path, "soundTime", empty(r.p("soundTime")) ? "1" : r.p("soundTime"));
			} else {
				String text = r.p("contactRDes") == null ? "" : r.p("contactRDes").trim();
				if (text.isEmpty() || text.length() > REPLY_MAX) {
					return obj("errorCode", "1", "Msg", "请输入1-" + REPLY_MAX + "字符");
				}
				reply = obj("fromto", "1", "content", text, "voice", "", "soundTime", "");
			}
			reply.addProperty("time", AccountApi.now());
			replies(c).add(reply);
			return obj("errorCode", "0", "Msg", "回复成功");
		});
		b.route("/interface/acallback/callBackRateV2.do", r -> {
			JsonObject c = b.find("callbacks", "id", r.p("contactId"));
			int rating = r.pi("rating", 0);
			if (c == null || !empty(s(c, "mark")) || rating < 1 || rating > 5) {
				return obj("errorCode", "1", "Msg", c == null ? "回访不存在" : !empty(s(c, "mark")) ? "已评分" : "评分须为1-5星");
			}
			c.addProperty("mark", String.valueOf(rating));
			c.addProperty("markTime", AccountApi.now());
			return obj("errorCode", "0", "Msg", "评分成功");
		});

		// ---- class hours: type "0" total, "1" attended, "2" not yet attended
		b.route("/interface/astudent/queryCourseData.do", r -> {
			String type = empty(r.p("type")) ? "0" : r.p("type");
			JsonArray data = new JsonArray();
			for (JsonObject h : b.all("classHours", "stuId", r.p("stuId"))) {
				int total = h.get("total").getAsInt();
				int attended = h.get("attended").getAsInt();
				int n = "1".equals(type) ? attended : "2".equals(type) ? total - attended : total;
				if (n > 0 || "0".equals(type)) {
					data.add(obj("NAME", s(h, "subject"), "courseNum", String.valueOf(n)));
				}
			}
			return obj("errorCode", "1", "data", data);
		});
	}

	/** The user centre's "remaining/total" class hours of a student (UCInfoBean.coureStr), or "" when none. */
	public static String courseStr(StandInBackend b, String stuId) {
		int total = 0;
		int attended = 0;
		for (JsonObject h : b.all("classHours", "stuId", stuId)) {
			total += h.get("total").getAsInt();
			attended += h.get("attended").getAsInt();
		}
		return total == 0 ? "" : (total - attended) + "/" + total;
	}

	// ---------------------------------------------------------------- answers

	static JsonObject scoreRow(JsonObject sc) {
		return obj("id", s(sc, "id"), "scoreId", s(sc, "id"), "subjectName", s(sc, "subjectName") + " " + s(sc, "exam"),
				"score", s(sc, "scoreNum"), "scoreNum", s(sc, "scoreNum"), "scoreTnum", s(sc, "scoreTnum"),
				"scoreDate", s(sc, "date"), "testTimeS", s(sc, "testTime"));
	}

	/** A visit as VisitBean.VisitItem, with its reply thread. */
	static JsonObject visit(StandInBackend b, JsonObject c) {
		JsonObject t = b.find("classTeachers", "id", s(c, "teacherId"));
		JsonObject st = b.find("students", "id", s(c, "stuId"));
		JsonArray thread = new JsonArray();
		for (JsonElement e : replies(c)) {
			JsonObject re = e.getAsJsonObject();
			thread.add(obj("fromto", s(re, "fromto"), "content", s(re, "content"), "voice", b.url(s(re, "voice")),
					"soundTime", s(re, "soundTime"), "stuName", s(st, "name"), "teachName", s(t, "name")));
		}
		return obj("contactId", s(c, "id"), "contactTId", s(c, "teacherId"), "contactTName", s(t, "name"),
				"contactImg", b.url(s(t, "head")), "contactTime", s(c, "time"), "contactSubject", s(c, "subject"),
				"contactDes", s(c, "des"), "contactDesImg", urls(b, s(c, "desImg")), "contactSound", b.url(s(c, "sound")),
				"contactSoundTime", s(c, "soundTime"), "contactMark", s(c, "mark"),
				"contactAmount", String.valueOf(thread.size()), "contactRContent", thread);
	}

	// ---------------------------------------------------------------- helpers

	static JsonArray replies(JsonObject c) {
		if (!c.has("replies") || !c.get("replies").isJsonArray()) {
			c.add("replies", new JsonArray());
		}
		return c.getAsJsonArray("replies");
	}

	/** Who teaches a subject in a class, or null (班会, 阅读). */
	static JsonObject teacher(StandInBackend b, String className, String subject) {
		for (JsonObject t : b.all("classTeachers", "subject", subject)) {
			if (StandInBackend.contains(t.getAsJsonArray("classes"), className)) {
				return t;
			}
		}
		return null;
	}

	static <T> List<T> page(List<T> rows, int pageNo, int size) {
		int from = Math.max(0, (pageNo - 1) * size);
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	/** A score as a percentage of its full marks ("92.0"), the chart's y value. */
	static String percent(JsonObject sc) {
		double full = Double.parseDouble(s(sc, "scoreTnum"));
		return String.format(Locale.ROOT, "%.1f", Double.parseDouble(s(sc, "scoreNum")) * 100 / full);
	}

	/** Comma-separated server paths as absolute URLs. */
	static String urls(StandInBackend b, String paths) {
		StringBuilder out = new StringBuilder();
		for (String p : paths.split(",")) {
			if (!p.trim().isEmpty()) {
				out.append(out.length() == 0 ? "" : ",").append(b.url(p.trim()));
			}
		}
		return out.toString();
	}

	static String ext(String fileName) {
		return fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".mp3";
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}
}
