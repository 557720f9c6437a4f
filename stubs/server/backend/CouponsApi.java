package backend;

import static backend.StandInBackend.obj;
import static backend.StandInBackend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Coupons endpoints of the stand-in backend: the school's coupon campaigns (current and ended),
 * a campaign's detail and grab state, grabbing one, my coupons (unused / used or expired), a coupon's
 * detail, and using it.
 *
 * <p>Records: {@code coupons} (a campaign: {@code title}, {@code content}, {@code type} 0 voucher / 1 discount,
 * {@code money}, {@code num} coupons in all, {@code showType} 0-2 card style, grab window {@code startTime} /
 * {@code endTime}, validity {@code useStartTime} / {@code useEndTime}, times as "yyyy-MM-dd HH:mm:ss" in the
 * machine's zone) and {@code couponsUsers} (a grabbed coupon: {@code couponId}, {@code userId}, {@code userType},
 * {@code couStatus} 27 unused / 29 used, {@code grabTime}, {@code useTime}). An unused coupon past its
 * {@code useEndTime} is answered as expired (28).
 */
public final class CouponsApi {

	static final int UNUSED = 27;
	static final int EXPIRED = 28;
	static final int USED = 29;
	static final int PAGE = 10;
	static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	private CouponsApi() {
	}

	static void register(final StandInBackend b) {
		// current campaigns (running or not yet started) of a school, newest first
		b.route("/interface/acoupons/queryCouponsList.do", r -> {
			long now = System.currentTimeMillis();
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject c : campaigns(b, r.p("schoolId"))) {
				if (ms(s(c, "endTime")) > now) {
					rows.add(c);
				}
			}
			rows.sort(Comparator.comparingLong((JsonObject c) -> ms(s(c, "startTime"))).reversed());
			return listAnswer(page(rows, r), now);
		});
		// ended campaigns, the latest ended first
		b.route("/interface/acoupons/queryCouponsEndList.do", r -> {
			long now = System.currentTimeMillis();
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject c : campaigns(b, r.p("schoolId"))) {
				if (ms(s(c, "endTime")) <= now) {
					rows.add(c);
				}
			}
			rows.sort(Comparator.comparingLong((JsonObject c) -> ms(s(c, "endTime"))).reversed());
			return listAnswer(page(rows, r), now);
		});
		// one campaign and what this user may do with it
		b.route("/interface/acoupons/queryCouponsInfo.do", r -> {
			long now = System.currentTimeMillis();
			JsonObject c = b.find("coupons", "id", r.p("id"));
			if (c == null) {
				return obj("errorCode", "0", "msg", "优惠券活动不存在", "nowTime", format(now));
			}
			String flag = mine(b, c, r.p("userId")) != null ? "已抢过" : taken(b, c) >= num(c) ? "已抢光" : "开始抢";
			JsonObject data = item(c, now);
			data.addProperty("startTime", ms(s(c, "startTime")));
			data.addProperty("endTime", ms(s(c, "endTime")));
			return obj("errorCode", "1", "msg", "", "flag", flag, "startTime", s(c, "startTime"),
					"endTime", s(c, "endTime"), "nowTime", format(now), "data", data);
		});
		// grab one coupon of a campaign
		b.route("/interface/acoupons/addCouponsUser.do", r -> {
			long now = System.currentTimeMillis();
			JsonObject c = b.find("coupons", "id", r.p("id"));
			JsonObject u = b.find("users", "id", r.p("userId"));
			String[] refusal = u == null ? new String[] { "10006", "请先登录" }
					: c == null ? new String[] { "10005", "优惠券活动不存在" }
					: now < ms(s(c, "startTime")) ? new String[] { "10003", "活动尚未开始" }
					: now > ms(s(c, "endTime")) ? new String[] { "10004", "活动已结束" }
					: mine(b, c, s(u, "id")) != null ? new String[] { "10002", "你已抢过了" }
					: taken(b, c) >= num(c) ? new String[] { "10007", "人数达到上限" } : null;
			if (refusal != null) {
				return obj("success", "false", "messageType", refusal[0], "message", refusal[1]);
			}
			JsonObject mine = b.insert("couponsUsers", obj("couponId", c.get("id"), "userId", s(u, "id"),
					"userType", r.p("userType"), "couStatus", UNUSED, "grabTime", format(now), "useTime", ""));
			JsonObject result = coupon(b, mine, now);
			result.addProperty("num", num(c));
			result.addProperty("useNum", taken(b, c));
			return obj("success", "true", "messageType", "10001", "message", "恭喜你获得一张优惠券！", "result", result);
		});
		// my coupons: unused and still valid
		b.route("/interface/acoupons/queryCouponsUserList.do", r -> {
			long now = System.currentTimeMillis();
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject m : grabbed(b, r.p("userId"))) {
				if (status(b, m, now) == UNUSED) {
					rows.add(coupon(b, m, now));
				}
			}
			return userListAnswer(rows, r);
		});
		// my coupons: used or expired
		b.route("/interface/acoupons/queryCouponsUserHistoryList.do", r -> {
			long now = System.currentTimeMillis();
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject m : grabbed(b, r.p("userId"))) {
				if (status(b, m, now) != UNUSED) {
					rows.add(coupon(b, m, now));
				}
			}
			return userListAnswer(rows, r);
		});
		// one of my coupons
		b.route("/interface/acoupons/queryCouponsUserInfo.do", r -> {
			long now = System.currentTimeMillis();
			JsonObject m = b.find("couponsUsers", "id", r.p("id"));
			if (m == null || b.find("coupons", "id", s(m, "couponId")) == null) {
				return obj("errorCode", "0", "msg", "优惠券不存在", "nowTime", format(now));
			}
			return obj("errorCode", "1", "msg", "", "nowTime", format(now), "data", coupon(b, m, now));
		});
		// use one of my coupons
		b.route("/interface/acoupons/updateCouponsUserStatus.do", r -> {
			long now = System.currentTimeMillis();
			JsonObject m = b.find("couponsUsers", "id", r.p("id"));
			JsonObject c = m == null ? null : b.find("coupons", "id", s(m, "couponId"));
			String why = c == null ? "优惠券不存在"
					: status(b, m, now) == USED ? "该优惠券已使用"
					: status(b, m, now) == EXPIRED ? "该优惠券已过期"
					: now < ms(s(c, "useStartTime")) ? "该优惠券尚未到使用时间" : null;
			if (why != null) {
				return obj("errorCode", "0", "msg", why, "nowTime", format(now));
			}
			m.addProperty("couStatus", USED);
			m.addProperty("useTime", format(now));
			return obj("errorCode", "1", "msg", "使用成功", "nowTime", format(now), "data", coupon(b, m, now));
		});
	}

	// ---------------------------------------------------------------- answers

	private static JsonObject listAnswer(List<JsonObject> rows, long now) {
		JsonArray data = new JsonArray();
		for (JsonObject c : rows) {
			data.add(item(c, now));
		}
		return obj("errorCode", "1", "msg", "", "data", data);
	}

	private static JsonObject userListAnswer(List<JsonObject> rows, Req r) {
		JsonArray data = new JsonArray();
		for (JsonObject row : page(rows, r)) {
			data.add(row);
		}
		return obj("errorCode", "1", "msg", "", "data", data);
	}

	/** A campaign as CouponsBean.CouponsItem / CouponsFunBean.FunItem. */
	private static JsonObject item(JsonObject c, long now) {
		String status = now < ms(s(c, "startTime")) ? "未开始" : now <= ms(s(c, "endTime")) ? "进行中" : "已结束";
		return obj("id", c.get("id"), "title", s(c, "title"), "content", s(c, "content"), "statusName", status,
				"createTimeName", s(c, "createTime"), "startTimeName", s(c, "startTime"), "endTimeName", s(c, "endTime"));
	}

	/** A grabbed coupon as CouUserBean.CouUserItem / QiangCouPons.ResultItem (validity as its times). */
	private static JsonObject coupon(StandInBackend b, JsonObject m, long now) {
		JsonObject c = b.find("coupons", "id", s(m, "couponId"));
		int type = c.get("type").getAsInt();
		int showType = c.get("showType").getAsInt();
		return obj("id", m.get("id"), "couponId", c.get("id"), "title", s(c, "title"), "content", s(c, "content"),
				"type", type, "typeName", type == 0 ? "抵用券" : "折扣券", "money", c.get("money").getAsInt(),
				"showType", showType, "showTypeName", new String[] { "邀请好友获得", "注册即有", "特殊指定获得" }[showType % 3],
				"startTime", ms(s(c, "useStartTime")), "endTime", ms(s(c, "useEndTime")),
				"startTimeName", s(c, "useStartTime"), "endTimeName", s(c, "useEndTime"),
				"couStatus", status(b, m, now), "grabTime", s(m, "grabTime"), "useTime", s(m, "useTime"));
	}

	// ---------------------------------------------------------------- state

	private static List<JsonObject> campaigns(StandInBackend b, String schoolId) {
		return b.all("coupons", "schoolId", schoolId == null || schoolId.isEmpty() ? "18" : schoolId);
	}

	/** A user's grabbed coupons, the latest grabbed first. */
	private static List<JsonObject> grabbed(StandInBackend b, String userId) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject m : b.all("couponsUsers", "userId", userId)) {
			if (b.find("coupons", "id", s(m, "couponId")) != null) {
				rows.add(m);
			}
		}
		rows.sort(Comparator.comparingLong((JsonObject m) -> ms(s(m, "grabTime"))).reversed());
		return rows;
	}

	private static JsonObject mine(StandInBackend b, JsonObject c, String userId) {
		for (JsonObject m : b.all("couponsUsers", "couponId", s(c, "id"))) {
			if (userId != null && !userId.isEmpty() && userId.equals(s(m, "userId"))) {
				return m;
			}
		}
		return null;
	}

	private static int taken(StandInBackend b, JsonObject c) {
		return b.all("couponsUsers", "couponId", s(c, "id")).size();
	}

	private static int num(JsonObject c) {
		return c.get("num").getAsInt();
	}

	private static int status(StandInBackend b, JsonObject m, long now) {
		if (m.get("couStatus").getAsInt() == USED) {
			return USED;
		}
		JsonObject c = b.find("coupons", "id", s(m, "couponId"));
		return now > ms(s(c, "useEndTime")) ? EXPIRED : UNUSED;
	}

	/** The page {@code currNo} (1-based) of ten rows. */
	private static List<JsonObject> page(List<JsonObject> rows, Req r) {
		int from = (Math.max(1, r.pi("currNo", 1)) - 1) * PAGE;
		return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + PAGE));
	}

	static long ms(String time) {
		try {
			return new SimpleDateFormat(PATTERN).parse(time).getTime();
		} catch (ParseException | RuntimeException e) {
			return 0;
		}
	}

	static String format(long ms) {
		return new SimpleDateFormat(PATTERN).format(new Date(ms));
	}
}
