package backend;

import static backend.StandInBackend.contains;
import static backend.StandInBackend.empty;
import static backend.StandInBackend.obj;
import static backend.StandInBackend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Start and account endpoints of the stand-in backend: install info, update check, blacklist, IM token,
 * log in, register / forgotten password (phone check, SMS code), change password, log out, avatar,
 * nickname, and the school accounts bound to a user.
 *
 * <p>Records: {@code users}, {@code students} (school accounts), {@code schools}, {@code versions},
 * {@code blacklist}, {@code installs}, {@code tokens}, {@code smsCodes}.
 */
public final class AccountApi {

	// Parameter names of the SMS steps (Register1Activity sends "tel", "flag" and "code"); other spellings are accepted too.
	static final String[] TEL = { "tel", "userTel", "phone", "mobile" };
	static final String[] CODE = { "code", "checkCode", "verifyCode", "yzm", "smsCode" };
	/** Optional parameter on checkTel.do: "0" register (no code for a known phone), "1" forgotten password (no code for an unknown one). */
	static final String[] FLAG = { "flag" };

	/** registerAccount.do and updatePass.do need the phone verified by checkAppTel.do first. */
	public static boolean requireVerifiedTel = true;

	static final String HEAD_DIR = "/APP/upload/headimage/";
	static final String TYPE_PARENT = "23";
	static final int MAX_BOUND = 5;

	private AccountApi() {
	}

	static void register(final StandInBackend b) {
		// ---- start
		b.route("/interface/iappstatistics/saveInstallInfo.do", r -> {
			b.insert("installs", obj("type", r.p("type"), "deviceName", r.p("deviceName"), "address", r.p("address"),
					"schoolId", r.p("schoolId"), "deviceTel", r.p("deviceTel"), "time", now()));
			return obj("errorCode", "1", "msg", "1");
		});
		b.route("/interface/auser/checkUpdate.do", r -> {
			JsonObject v = latestVersion(b, r.p("type"), r.p("schoolId"));
			if (v == null) {
				return obj("msg", "false");
			}
			boolean newer = compareVersions(s(v, "version"), r.p("version")) > 0;
			return obj("msg", newer ? "true" : "false", "url", b.url(s(v, "url")), "versionDes", s(v, "versionDes"),
					"versionNum", s(v, "versionNum"));
		});
		b.route("/interface/auser/isBlacklistV2.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			if (u == null || b.find("blacklist", "userId", s(u, "id")) != null) {
				return obj("errorCode", "0", "msg", "0");
			}
			return bound(u).size() == 0 ? obj("errorCode", "-1", "msg", "-1") : obj("errorCode", "1", "msg", "1");
		});
		b.route("/interface/rongcloud/getToken.do", r -> {
			String id = r.p("userId") == null || r.p("userId").isEmpty() ? "guest" : r.p("userId");
			JsonObject t = b.find("tokens", "userId", id);
			if (t == null) {
				t = b.insert("tokens", obj("userId", id, "token", id + "@" + hash("rong:" + id).substring(0, 16)));
			}
			t.addProperty("username", r.p("username"));
			t.addProperty("icon", r.p("icon"));
			t.addProperty("userType", r.p("isCoutomService"));
			return obj("code", 200, "userId", id, "token", s(t, "token"));
		});

		// ---- log in
		b.route("/interface/auser/login_2.do", r -> {
			String name = r.p("userName");
			String pass = r.p("userPass");
			if (empty(name) || empty(pass)) {
				return obj("errorCode", "1", "msg", "请输入账号和密码");
			}
			JsonObject u = userByLogin(b, name);
			if (u == null) {
				return obj("errorCode", "1", "msg", "该账号不存在");
			}
			if (!s(u, "password").equals(pass)) {
				return obj("errorCode", "2", "msg", "密码错误，请重新输入");
			}
			if (b.find("blacklist", "userId", s(u, "id")) != null) {
				return obj("errorCode", "3", "msg", "该账号已被禁用，请联系校方");
			}
			u.addProperty("registrationId", r.p("registrationId"));
			u.addProperty("lastLogin", now());
			return userInfo(b, u);
		});

		// ---- register, forgotten password
		b.route("/interface/auser/checkUserRegister.do", r -> {
			JsonObject school = b.find("schools", "id", r.p("schoolId"));
			return obj("errorCode", "1", "msg", school != null && "1".equals(s(school, "allowRegister")) ? "1" : "0");
		});
		b.route("/interface/auser/checkTel.do", r -> {
			String tel = r.any(TEL);
			if (!validTel(tel)) {
				return obj("errorCode", "-1", "msg", "", "Msg", "手机号码格式不正确");
			}
			boolean registered = userByTel(b, tel) != null;
			String flag = r.any(FLAG);
			boolean send = !("0".equals(flag) && registered) && !("1".equals(flag) && !registered);
			if (send) {
				sendCode(b, tel);
			}
			return registered ? obj("errorCode", "1", "msg", "1", "Msg", "该手机号已注册")
					: obj("errorCode", "0", "msg", "0", "Msg", "该手机号未注册");
		});
		b.route("/interface/auser/checkAppTel.do", r -> {
			String tel = r.any(TEL);
			String code = r.any(CODE);
			JsonObject sms = b.find("smsCodes", "tel", tel);
			if (sms == null || code == null || !s(sms, "code").equals(code.trim())) {
				return obj("errorCode", "0", "msg", "0", "Msg", "验证码错误");
			}
			sms.addProperty("verified", "1");
			return obj("errorCode", "1", "msg", "1", "Msg", "验证成功");
		});
		b.route("/interface/auser/registerAccount.do", r -> {
			String tel = r.p("userTel");
			String pass = r.p("userPass");
			String why = !validTel(tel) ? "手机号码格式不正确"
					: userByTel(b, tel) != null ? "该手机号已注册"
					: empty(pass) || pass.length() < 6 || pass.length() > 32 ? "密码须为6-32位"
					: !verified(b, tel) ? "手机号未验证" : null;
			if (why != null) {
				return obj("errorCode", "0", "Msg", why);
			}
			useVerification(b, tel);
			String schoolId = empty(r.p("schoolId")) ? "18" : r.p("schoolId");
			b.insert("users", obj("tel", tel, "name", tel, "password", pass,
					"nickName", "家长" + tel.substring(tel.length() - 4), "type", TYPE_PARENT, "schoolId", schoolId,
					"headImg", "", "integral", "0", "infoId", b.nextId(), "bound", new JsonArray(),
					"isPerfect", "0", "isCollection", "0", "isZambia", "0", "createTime", now()));
			return obj("errorCode", "1", "Msg", "注册成功");
		});
		b.route("/interface/auser/updatePass.do", r -> {
			String tel = r.any(TEL);
			String pass = r.p("newPass");
			JsonObject u = userByTel(b, tel);
			if (u == null || empty(pass) || pass.length() < 6 || pass.length() > 32 || !verified(b, tel)) {
				return obj("errorCode", "0", "Msg", "修改密码失败");
			}
			useVerification(b, tel);
			u.addProperty("password", pass);
			return obj("errorCode", "1", "Msg", "修改密码成功");
		});

		// ---- change password
		b.route("/interface/auser/validationOldPwd.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			boolean ok = u != null && s(u, "password").equals(r.p("oldPass"));
			return obj("errorCode", ok ? "1" : "0", "Msg", ok ? "旧密码正确" : "旧密码错误");
		});
		b.route("/interface/auser/setNewPwd.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			String pass = r.p("newPass");
			if (u == null || empty(pass) || pass.length() < 6 || pass.length() > 32) {
				return obj("errorCode", "0", "Msg", "密码修改失败");
			}
			u.addProperty("password", pass);
			return obj("errorCode", "1", "Msg", "密码修改成功");
		});

		// ---- log out
		b.route("/interface/iuser/logout.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			if (u != null) {
				u.addProperty("registrationId", "");
				u.addProperty("lastLogout", now());
			}
			return obj("errorCode", "1", "msg", "1", "Msg", "退出成功");
		});

		// ---- my info
		b.route("/interface/astudent/updateHeadImg.do", r -> {
			JsonObject u = userOf(b, r);
			String part = null;
			for (String name : r.fileParts()) {
				part = name;
				break;
			}
			if (u == null || part == null || r.file(part).length == 0) {
				return obj("errorCode", "0", "msg", "", "Msg", "上传失败");
			}
			String fileName = r.fileName(part) == null ? "" : r.fileName(part);
			String ext = fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
			String path = HEAD_DIR + s(u, "id") + "_" + b.nextId() + ext;
			b.putFile(path, r.file(part), ext.equals(".png") ? "image/png" : "image/jpeg");
			u.addProperty("headImg", path);
			String url = b.url(path);
			return obj("errorCode", "1", "msg", url, "Msg", "上传成功", "url", url, "userHeadImage", url);
		});
		b.route("/interface/auser/updateAppName.do", r -> {
			JsonObject u = userOf(b, r);
			String name = r.p("name") == null ? "" : r.p("name").trim();
			if (u == null || name.isEmpty() || name.length() > 20) {
				return obj("errorCode", "0", "Msg", "修改失败");
			}
			u.addProperty("nickName", name);
			return obj("errorCode", "1", "Msg", "修改成功");
		});

		// ---- school accounts
		b.route("/interface/auser/queryBindingAccount.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			JsonArray list = new JsonArray();
			if (u != null) {
				for (JsonElement id : bound(u)) {
					JsonObject st = b.find("students", "id", id.getAsString());
					if (st != null) {
						list.add(obj("isMain", s(st, "id").equals(s(u, "stuId")) ? "1" : "0", "stuName", s(st, "name"),
								"stuId", s(st, "id"), "stuUserName", s(st, "userName")));
					}
				}
			}
			return obj("Accountlist", list, "accountNum", String.valueOf(list.size()));
		});
		b.route("/interface/iuser/bindingAccount_2.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			if (u == null) {
				return obj("errorCode", "1", "Msg", "请先登录");
			}
			JsonObject st = b.find("students", "userName", r.p("userName"));
			if (st == null || !s(st, "password").equals(r.p("userPass"))) {
				return obj("errorCode", "2", "Msg", "校方账号或密码错误");
			}
			if (!empty(r.p("schoolId")) && !s(st, "schoolId").equals(r.p("schoolId"))) {
				return obj("errorCode", "3", "Msg", "该账号不属于本校");
			}
			if (contains(bound(u), s(st, "id"))) {
				return obj("errorCode", "4", "Msg", "该账号已绑定");
			}
			if (bound(u).size() >= MAX_BOUND) {
				return obj("errorCode", "5", "Msg", "最多只能绑定" + MAX_BOUND + "个账号");
			}
			bound(u).add(st.get("id"));
			return obj("errorCode", "0", "Msg", "添加绑定成功");
		});
		b.route("/interface/iuser/changeMainAccount_2.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			String stuId = r.p("stuId");
			if (u == null || !contains(bound(u), stuId)) {
				return obj("errorCode", "1", "Msg", "未绑定该账号");
			}
			u.addProperty("stuId", stuId);
			if (empty(r.p("registrationId"))) {
				return obj("errorCode", "-2", "Msg", "设备号获取失败");
			}
			u.addProperty("registrationId", r.p("registrationId"));
			return obj("errorCode", "0", "Msg", "切换成功");
		});
		b.route("/interface/iuser/removeBinding_2.do", r -> {
			JsonObject u = b.find("users", "id", r.p("userId"));
			String stuId = r.p("stuId");
			if (u == null || !contains(bound(u), stuId)) {
				return obj("errorCode", "1", "Msg", "未绑定该账号");
			}
			JsonArray kept = new JsonArray();
			for (JsonElement e : bound(u)) {
				if (!e.getAsString().equals(stuId)) {
					kept.add(e);
				}
			}
			u.add("bound", kept);
			if (stuId.equals(s(u, "stuId"))) {
				u.remove("stuId");
			}
			return obj("errorCode", "0", "Msg", "解除绑定成功");
		});
	}

	// ---------------------------------------------------------------- answers

	/** The login answer (UserInfoBean): the fields Login/Register3 write to SharedPreferences. */
	static JsonObject userInfo(StandInBackend b, JsonObject u) {
		JsonObject main = empty(s(u, "stuId")) ? null : b.find("students", "id", s(u, "stuId"));
		return obj("errorCode", "0", "msg", "登录成功", "userId", s(u, "id"), "name", s(u, "name"),
				"nickName", s(u, "nickName"), "type", s(u, "type"), "stuId", main == null ? null : s(main, "id"),
				"isBinding", bound(u).size() > 0 ? "1" : "0", "userHeadImage", b.url(s(u, "headImg")),
				"integral", empty(s(u, "integral")) ? "0" : s(u, "integral"), "isPerfect", s(u, "isPerfect"),
				"isCollection", s(u, "isCollection"), "isZambia", s(u, "isZambia"),
				"consume", main == null ? null : s(main, "consume"));
	}

	// ---------------------------------------------------------------- helpers

	static JsonArray bound(JsonObject u) {
		if (!u.has("bound") || !u.get("bound").isJsonArray()) {
			u.add("bound", new JsonArray());
		}
		return u.getAsJsonArray("bound");
	}

	static JsonObject userByTel(StandInBackend b, String tel) {
		return b.find("users", "tel", tel);
	}

	static JsonObject userByLogin(StandInBackend b, String name) {
		JsonObject u = b.find("users", "tel", name.trim());
		return u != null ? u : b.find("users", "name", name.trim());
	}

	/** The user a my-info call is about: CgNickName sends the userId as "stuId"; infoId as a fallback. */
	static JsonObject userOf(StandInBackend b, Req r) {
		JsonObject u = b.find("users", "id", r.any("userId", "stuId"));
		return u != null ? u : b.find("users", "infoId", r.p("infoId"));
	}

	static JsonObject latestVersion(StandInBackend b, String type, String schoolId) {
		JsonObject best = null;
		for (JsonObject v : b.all("versions", "type", empty(type) ? "0" : type)) {
			if ((empty(schoolId) || s(v, "schoolId").equals(schoolId))
					&& (best == null || compareVersions(s(v, "version"), s(best, "version")) > 0)) {
				best = v;
			}
		}
		return best;
	}

	/** Compares dotted versions numerically ("1.10" > "1.9"); a missing version counts as oldest. */
	static int compareVersions(String a, String c) {
		String[] x = empty(a) ? new String[0] : a.split("\\.");
		String[] y = empty(c) ? new String[0] : c.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(num(x, i), num(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].replaceAll("[^0-9]", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static void sendCode(StandInBackend b, String tel) {
		String code = String.format("%06d", new Random().nextInt(1000000));
		JsonObject sms = b.find("smsCodes", "tel", tel);
		if (sms == null) {
			sms = b.insert("smsCodes", obj("tel", tel));
		}
		sms.addProperty("code", code);
		sms.addProperty("verified", "0");
		sms.addProperty("time", now());
		System.out.println("[stand-in] SMS to " + tel + ": 您的验证码是" + code + "，10分钟内有效。【深圳东田学校】");
	}

	static String smsCode(StandInBackend b, String tel) {
		JsonObject sms = b.find("smsCodes", "tel", tel);
		return sms == null ? null : s(sms, "code");
	}

	static boolean verified(StandInBackend b, String tel) {
		return !requireVerifiedTel || "1".equals(s(b.find("smsCodes", "tel", tel), "verified"));
	}

	static void useVerification(StandInBackend b, String tel) {
		JsonObject sms = b.find("smsCodes", "tel", tel);
		if (sms != null) {
			b.arr("smsCodes").remove(sms);
		}
	}

	static boolean validTel(String tel) {
		return tel != null && tel.matches("1\\d{10}");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String hash(String s) {
		try {
			StringBuilder out = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
				out.append(String.format("%02x", x));
			}
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
