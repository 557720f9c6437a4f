package backend;

import static backend.StandInBackend.contains;
import static backend.StandInBackend.obj;
import static backend.StandInBackend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * School directory, online consultation, teachers, auditions endpoints of the stand-in backend.
 *
 * <p>Records: {@code contactCampuses} (a school's campuses: address, phones, map position), {@code contactServices}
 * (a school's online customer-service staff, IM user ids), {@code contactTeachers} (teachers and the classes they
 * teach; IM id = id + {@link #VC}), {@code auditionSubjects} (subjects a trial lesson can be booked for),
 * {@code auditions} (booked trial lessons). Students come from {@code students}, users from {@code users}.
 */
public final class ContactApi {

	/** Suffix of a teacher's IM user id (the app appends it to teacherList's userId: MyTeacherBean.vc). */
	static final String VC = "_t";
	static final String TEACHER_ICONS = "/APP/upload/headimage/";
	static final int CAMPUS_PAGE = 5;
	static final int SERVICE_PAGE = 10;
	static final int TEACHER_PAGE = 20;
	static final int AUDITION_PAGE = 10;
	static final String NEW_STATE = "进行中";

	private ContactApi() {
	}

	static void register(final StandInBackend b) {
		servePictures(b);

		// ---- school directory
		b.route("/interface/acontact/loadData.do", r -> {
			JsonArray data = new JsonArray();
			for (JsonObject c : page(b.all("contactCampuses", "schoolId", school(r)), r.pi("pageNo", 1), CAMPUS_PAGE)) {
				JsonObject o = obj("id", s(c, "id"), "name", s(c, "name"), "addr", s(c, "addr"), "icon", b.url(s(c, "icon")),
						"tel1", s(c, "tel1"), "tel2", s(c, "tel2"), "tel3", s(c, "tel3"), "userId", s(c, "userId"));
				if (number(c, "postionX") && number(c, "postionY")) {
					o.add("postionX", c.get("postionX"));
					o.add("postionY", c.get("postionY"));
				}
				data.add(o);
			}
			return obj("errorCode", data.size() > 0 ? "1" : "0", "data", data);
		});

		// ---- online consultation
		b.route("/interface/rongcloud/queryCustomerService.do", r -> {
			List<JsonObject> staff = b.all("contactServices", "schoolId", school(r));
			int pageNo = r.pi("pageNo", 0);
			if (pageNo > 0) {
				staff = page(staff, pageNo, SERVICE_PAGE);
			}
			JsonArray data = new JsonArray();
			String now = new SimpleDateFormat("HH:mm").format(new Date());
			for (JsonObject c : staff) {
				boolean online = now.compareTo(s(c, "onBTime")) >= 0 && now.compareTo(s(c, "onETime")) < 0;
				data.add(obj("userId", s(c, "userId"), "username", s(c, "username"), "icon", b.url(s(c, "icon")),
						"descript", s(c, "descript"), "statu", online ? "1" : "0", "seniority", s(c, "seniority"),
						"onBTime", s(c, "onBTime"), "onETime", s(c, "onETime"),
						"tag", c.has("tag") ? c.get("tag") : new JsonArray()));
			}
			return obj("errorCode", data.size() > 0 ? "1" : "0", "vc", "", "url", b.url("/"), "data", data);
		});
		b.route("/interface/rongcloud/queryInfoByRIds.do", r -> {
			JsonArray data = new JsonArray();
			for (String id : (r.p("ids") == null ? "" : r.p("ids")).split(",")) {
				JsonObject p = imProfile(b, id.trim());
				if (p != null) {
					data.add(p);
				}
			}
			return obj("errorCode", data.size() > 0 ? "1" : "0", "data", data);
		});

		// ---- my teachers
		b.route("/interface/istudent/teacherList.do", r -> {
			JsonObject st = b.find("students", "id", r.p("stuId"));
			List<JsonObject> mine = new ArrayList<>();
			if (st != null) {
				for (JsonObject t : b.all("contactTeachers", "schoolId", s(st, "schoolId"))) {
					if (t.has("classes") && contains(t.getAsJsonArray("classes"), s(st, "className"))) {
						mine.add(t);
					}
				}
			}
			JsonArray data = new JsonArray();
			for (JsonObject t : page(mine, r.pi("pageNo", 1), TEACHER_PAGE)) {
				data.add(obj("userId", s(t, "id"), "username", s(t, "username"), "icon", s(t, "icon")));
			}
			return obj("errorCode", st == null ? "0" : "1", "msg", st == null ? "未绑定学生" : "", "vc", VC,
					"url", b.url(TEACHER_ICONS), "data", data);
		});

		// ---- trial lessons
		b.route("/interface/aAudition/jumpAudition.do", r -> {
			JsonArray subjects = new JsonArray();
			for (JsonObject sub : b.all("auditionSubjects", "schoolId", school(r))) {
				subjects.add(obj("subjectId", s(sub, "id"), "subjectName", s(sub, "subjectName")));
			}
			JsonArray areas = new JsonArray();
			for (JsonObject c : b.all("contactCampuses", "schoolId", school(r))) {
				areas.add(obj("schoolAreaId", s(c, "id"), "schoolAreaName", s(c, "name")));
			}
			if (subjects.size() == 0 || areas.size() == 0) {
				return obj("errorCode", "0");
			}
			return obj("errorCode", "1", "optSubjects", subjects, "optSchoolArea", areas);
		});
		b.route("/interface/aAudition/addAudition.do", r -> {
			String name = r.p("aptName") == null ? "" : r.p("aptName").trim();
			String tel = r.p("aptTel") == null ? "" : r.p("aptTel").trim();
			String date = r.p("aptDate");
			String time = r.p("aptTime");
			JsonObject area = b.find("contactCampuses", "id", r.p("aptSchoolArea"));
			JsonArray subjectIds = new JsonArray();
			boolean subjectsOk = true;
			for (String id : (r.p("aptSubject") == null ? "" : r.p("aptSubject")).split(",")) {
				JsonObject sub = b.find("auditionSubjects", "id", id.trim());
				if (sub == null || area == null || !s(sub, "schoolId").equals(s(area, "schoolId"))) {
					subjectsOk = false;
				} else if (!contains(subjectIds, s(sub, "id"))) {
					subjectIds.add(s(sub, "id"));
				}
			}
			String why = name.isEmpty() || name.length() > 20 ? "请填写姓名"
					: !tel.matches("1[3-9]\\d{9}") ? "手机号码格式不正确"
					: area == null ? "请选择校区"
					: !subjectsOk || subjectIds.size() == 0 ? "请选择科目"
					: !future(date, time) ? "试听时间须晚于当前时间" : null;
			if (why == null) {
				for (JsonObject a : b.all("auditions", "aptTel", tel)) {
					if (s(a, "aptDate").equals(date) && s(a, "aptTime").equals(time) && NEW_STATE.equals(s(a, "aptState"))) {
						why = "该时段已预约";
					}
				}
			}
			if (why != null) {
				return obj("errorCode", "0", "Msg", why);
			}
			String userId = b.find("users", "id", r.p("userId")) == null ? "" : r.p("userId");
			JsonObject a = b.insert("auditions", obj("userId", userId, "aptName", name, "aptTel", tel, "aptDate", date,
					"aptTime", time, "subjectIds", subjectIds, "schoolAreaId", s(area, "id"), "aptState", NEW_STATE,
					"aptSureTime", "", "createTime", AccountApi.now()));
			return obj("errorCode", "1", "Msg", "预约成功", "aptId", s(a, "id"));
		});
		b.route("/interface/aAudition/queryMyAudition.do", r -> {
			String userId = r.p("userId") == null ? "" : r.p("userId").trim();
			List<JsonObject> mine = userId.isEmpty() ? new ArrayList<JsonObject>() : new ArrayList<>(b.all("auditions", "userId", userId));
			if (mine.isEmpty()) {
				return obj("errorCode", "0", "auditionData", new JsonArray());
			}
			Collections.sort(mine, (x, y) -> s(y, "createTime").compareTo(s(x, "createTime")));
			JsonArray data = new JsonArray();
			for (JsonObject a : page(mine, r.pi("currNo", 1), AUDITION_PAGE)) {
				StringBuilder subjects = new StringBuilder();
				for (JsonElement id : a.getAsJsonArray("subjectIds")) {
					JsonObject sub = b.find("auditionSubjects", "id", id.getAsString());
					if (sub != null) {
						subjects.append(subjects.length() > 0 ? "、" : "").append(s(sub, "subjectName"));
					}
				}
				JsonObject area = b.find("contactCampuses", "id", s(a, "schoolAreaId"));
				data.add(obj("aptId", s(a, "id"), "aptSubject", subjects.toString(),
						"aptTime", s(a, "aptDate") + " " + s(a, "aptTime"), "aptSureTime", s(a, "aptSureTime"),
						"aptState", s(a, "aptState"), "aptSchoolArea", s(area, "name")));
			}
			return obj("errorCode", "1", "auditionData", data);
		});
	}

	// ---------------------------------------------------------------- helpers

	private static String school(Req r) {
		return r.p("schoolId") == null || r.p("schoolId").isEmpty() ? "18" : r.p("schoolId");
	}

	/** Rows of a 1-based page; no rows for pages past the end. */
	static List<JsonObject> page(List<JsonObject> rows, int pageNo, int size) {
		int from = (Math.max(pageNo, 1) - 1) * size;
		return from >= rows.size() ? new ArrayList<JsonObject>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	/** The seeded campus pictures and staff and teacher heads (teachers' bare names under TEACHER_ICONS). */
	private static void servePictures(StandInBackend b) {
		for (JsonElement e : b.arr("contactCampuses")) {
			b.putPictures("", s(e.getAsJsonObject(), "icon"), StandInBackend.PICTURE);
		}
		for (JsonElement e : b.arr("contactServices")) {
			b.putPictures("", s(e.getAsJsonObject(), "icon"), StandInBackend.AVATAR);
		}
		for (JsonElement e : b.arr("contactTeachers")) {
			b.putPictures(TEACHER_ICONS, s(e.getAsJsonObject(), "icon"), StandInBackend.AVATAR);
		}
	}

	private static boolean number(JsonObject o, String field) {
		return o.has(field) && o.get(field).isJsonPrimitive() && o.get(field).getAsJsonPrimitive().isNumber();
	}

	/** The chat profile (PersonBean.PersonItem) of an IM user: a teacher (with or without VC), staff, or an app user. */
	static JsonObject imProfile(StandInBackend b, String id) {
		if (id.isEmpty()) {
			return null;
		}
		JsonObject t = b.find("contactTeachers", "id", id.endsWith(VC) ? id.substring(0, id.length() - VC.length()) : id);
		if (t != null) {
			return obj("id", s(t, "id") + VC, "nickName", s(t, "username"),
					"icon", s(t, "icon").isEmpty() ? "" : b.url(TEACHER_ICONS + s(t, "icon")));
		}
		JsonObject c = b.find("contactServices", "userId", id);
		if (c != null) {
			return obj("id", id, "nickName", s(c, "username"), "icon", b.url(s(c, "icon")));
		}
		JsonObject u = b.find("users", "id", id);
		if (u != null) {
			return obj("id", id, "nickName", s(u, "nickName"), "icon", b.url(s(u, "headImg")));
		}
		return null;
	}

	/** Whether "yyyy-MM-dd" + "HH:mm" is a valid moment after now. */
	static boolean future(String date, String time) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setLenient(false);
		try {
			return f.parse(date + " " + time).after(new Date());
		} catch (ParseException | RuntimeException e) {
			return false;
		}
	}
}
