/*
 * Robolectric tests that drive the account flows through the real screens. Each flow starts from
 * MainActivity's user-centre tab, taps views by id and types into fields. Started screens are
 * followed with waitStarted and open, which build each activity from the intent actually sent.
 * Results are checked in toasts, stored preferences and the backend's records. Server answers
 * arrive asynchronously and are awaited with waitFor, and backend records are read while holding
 * its lock.
 */
package com.cn.telnoza.szdt_zh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Log in, register, forgotten password, change password, log out, my info, school accounts. */
public class AccountJobsTest extends AppTestBase {

	@Test
	public void logInFromTheUserCentre() {
		// The seeded account 13800138000/123456 has user id 101 and student 201.
		Activity login = loginScreen("13800138000", "123456");
		Intent back = waitStarted(MainActivity.class);
		// A successful login starts MainActivity with ctflag "5" and finishes the login screen.
		assertEquals("5", back.getStringExtra("ctflag"));
		assertEquals("101", pref("userId"));
		assertEquals("201", pref("stuId"));
		assertEquals("晓明妈妈", pref("nickName"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInRefusesEmptyFieldsAndShowsTheServersMessageForAWrongPassword() {
		// Empty fields are checked locally, so their toasts need no waiting; the wrong-password
		// message comes from the server.
		Activity login = loginScreen("", "");
		assertEquals("账号不能为空", toast());
		type(login, R.id.et_login_user, "13800138000");
		click(login, R.id.tv_login_btn);
		assertEquals("密码不能为空", toast());
		type(login, R.id.et_login_pass, "654321");
		click(login, R.id.tv_login_btn);
		waitFor("the server's answer", () -> "密码错误，请重新输入".equals(toast()));
		assertNull(pref("userId"));
	}

	@Test
	public void registerANewAccountWhichIsThenLoggedIn() {
		Activity reg1 = register1(false, "13711112222");
		// Types the code the backend generated for this phone.
		type(reg1, R.id.et_reg1_code, backend.smsCode("13711112222"));
		click(reg1, R.id.tv_reg1_next);
		Activity reg3 = open(Register3Activity.class).get();
		assertEquals("注册", ((android.widget.TextView) reg3.findViewById(R.id.tv_main_title)).getText().toString());
		type(reg3, R.id.et_reg3_pass1, "dongtian88");
		type(reg3, R.id.et_reg3_pass2, "dongtian88");
		click(reg3, R.id.tv_reg3_next);
		assertEquals("5", waitStarted(MainActivity.class).getStringExtra("ctflag"));
		synchronized (backend) {
			JsonObject u = backend.find("users", "tel", "13711112222");
			assertEquals("dongtian88", u.get("password").getAsString());
			assertEquals(u.get("id").getAsString(), pref("userId"));
		}
		// A new account's default nickname is 家长 plus the phone's last four digits: 13711112222
		// gives 家长2222.
		assertEquals("家长2222", pref("nickName"));
	}

	@Test
	public void recoverAForgottenPasswordAndLogInWithTheNewOne() {
		Activity reg1 = register1(true, "13912345678");
		type(reg1, R.id.et_reg1_code, backend.smsCode("13912345678"));
		click(reg1, R.id.tv_reg1_next);
		Activity reg3 = open(Register3Activity.class).get();
		type(reg3, R.id.et_reg3_pass1, "zihan2016");
		type(reg3, R.id.et_reg3_pass2, "zihan2016");
		click(reg3, R.id.tv_reg3_next);
		// Flag "1" marks a recovered password; "0" marks a change made from settings.
		assertEquals("1", waitStarted(ChangePassSuccessActivity.class).getStringExtra("flag"));
		logIn("13912345678", "zihan2016");
		// Recovery keeps the phone's existing account, id 102.
		assertEquals("102", pref("userId"));
	}

	@Test
	public void registerChecksThePhoneAndTheCode() {
		click(userCentre(), R.id.tv_uc_login);
		Activity login = open(LoginActivity.class).get();
		click(login, R.id.tv_login_reg);
		Activity reg1 = open(Register1Activity.class).get();
		type(reg1, R.id.et_reg1_tel, "13800138000");
		click(reg1, R.id.tv_reg1_getcode);
		waitFor("registered phone", () -> "该手机号已注册".equals(toast()));
		// A registered phone gets no code, and Next without a code is refused before any request.
		assertNull(backend.smsCode("13800138000"));
		click(reg1, R.id.tv_reg1_next);
		assertEquals("请先获取验证码", toast());
		type(reg1, R.id.et_reg1_tel, "13711112222");
		click(reg1, R.id.tv_reg1_getcode);
		waitFor("code sent", () -> "验证码已发送".equals(toast()));
		// Chooses a code guaranteed to differ from the one sent: 111111 if the sent code is
		// 000000, otherwise 000000.
		type(reg1, R.id.et_reg1_code, "000000".equals(backend.smsCode("13711112222")) ? "111111" : "000000");
		click(reg1, R.id.tv_reg1_next);
		waitFor("wrong code", () -> "验证码错误".equals(toast()));
		assertFalse(reg1.isFinishing());
	}

	@Test
	public void changePasswordFromSettings() {
		logIn("13800138000", "123456");
		click(userCentre(), R.id.ll_setting);
		Activity setting = open(SettingActivity.class).get();
		click(setting, R.id.rl_setting_cgpass);
		Activity step1 = open(ChangePass1Activity.class).get();
		type(step1, R.id.et_oldpass, "123456");
		click(step1, R.id.tv_cgpass1_next);
		Activity step2 = open(ChangePass2Activity.class).get();
		type(step2, R.id.et_newspass1, "xiaoming2016");
		type(step2, R.id.et_newspass2, "xiaoming2016");
		click(step2, R.id.tv_complete);
		Intent success = waitStarted(ChangePassSuccessActivity.class);
		assertEquals("0", success.getStringExtra("flag"));
		// The success screen is built from the captured intent. Its button returns to MainActivity
		// on the user-centre tab.
		click(Robolectric.buildActivity(ChangePassSuccessActivity.class, success).setup().get(), R.id.tv_gt_uc);
		Activity main = Robolectric.buildActivity(MainActivity.class, waitStarted(MainActivity.class)).setup().get();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_usercenter)).isChecked()); // "进入个人中心"
		// After the change, the old password is refused and the new one accepted.
		loginScreen("13800138000", "123456");
		waitFor("old password refused", () -> "密码错误，请重新输入".equals(toast()));
		loginScreen("13800138000", "xiaoming2016");
		waitStarted(MainActivity.class);
		synchronized (backend) {
			assertEquals("xiaoming2016", backend.find("users", "id", "101").get("password").getAsString());
		}
	}

	@Test
	public void aWrongOldPasswordIsRefused() {
		logIn("13800138000", "123456");
		click(userCentre(), R.id.ll_setting);
		click(open(SettingActivity.class).get(), R.id.rl_setting_cgpass);
		Activity step1 = open(ChangePass1Activity.class).get();
		type(step1, R.id.et_oldpass, "111111");
		click(step1, R.id.tv_cgpass1_next);
		waitFor("refusal", () -> "旧密码错误，请重新输入!".equals(toast()));
		// A refused old password clears the field and keeps the step open.
		assertEquals("", ((android.widget.EditText) step1.findViewById(R.id.et_oldpass)).getText().toString());
		assertFalse(step1.isFinishing());
	}

	@Test
	public void logOutFromSettings() {
		logIn("13800138000", "123456");
		click(userCentre(), R.id.ll_setting);
		Activity setting = open(SettingActivity.class).get();
		click(setting, R.id.tv_setting_logout);
		waitFor("logged out", () -> "已退出登录".equals(toast()));
		assertEquals("5", waitStarted(MainActivity.class).getStringExtra("ctflag"));
		assertNull(pref("userId"));
		assertNull(pref("stuId"));
		synchronized (backend) {
			// Logging out clears the local ids and records lastLogout on the server.
			assertNotNull(backend.find("users", "id", "101").get("lastLogout"));
		}
	}

	@Test
	public void myInfoChangesNicknameAndUploadsAnAvatar() throws Exception {
		logIn("13800138000", "123456");
		click(userCentre(), R.id.ll_my_info);
		ActivityController<MyInfoActivity> info = open(MyInfoActivity.class);
		click(info.get(), R.id.rl_myinfo_nickname);
		Activity nick = open(CgNickNameActivity.class).get();
		type(nick, R.id.et_cgnickname, "明明妈妈");
		click(nick, R.id.tv_submit);
		waitFor("nickname saved", () -> "修改成功".equals(toast()));
		// Pausing and resuming reruns onResume, which reloads the nickname from preferences.
		info.pause().resume();
		assertTrue(visibleTexts(info.get().getWindow().getDecorView()).contains("明明妈妈"));

		click(info.get(), R.id.rl_myinfo_header);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_alert_bindschool_unbind_p).performClick();
		Intent album = waitStarted(AlbumActivity.class);
		// A real 64x64 JPEG, so the downsampling decode in uploadHeader succeeds.
		File jpg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ArrayList<String> paths = new ArrayList<>();
		paths.add(jpg.getPath());
		// Delivers the album result as AlbumActivity would, with a one-entry pathList.
		shadowOf(info.get()).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList", paths));
		waitFor("avatar uploaded", () -> "头像修改成功".equals(toast()));
		synchronized (backend) {
			JsonObject u = backend.find("users", "id", "101");
			assertEquals("明明妈妈", u.get("nickName").getAsString());
			assertNotNull(backend.file(u.get("headImg").getAsString()));
			// The saved avatar URL ends with the file name the backend stored.
			assertTrue(pref("headerImg").endsWith(u.get("headImg").getAsString()));
		}
	}

	@Test
	public void bindSwitchAndUnbindSchoolAccounts() {
		logIn("13800138000", "123456");
		click(userCentre(), R.id.ll_my_info);
		click(open(MyInfoActivity.class).get(), R.id.rl_myinfo_school);
		ActivityController<BindSchoolActivity> bind = open(BindSchoolActivity.class);
		ListView lv = (ListView) bind.get().findViewById(R.id.lv_activity_bindschool);
		// The seeded account has 李晓明 and 李晓红 bound.
		waitFor("bound accounts", () -> visibleTexts(lv).containsAll(java.util.Arrays.asList("李晓明", "李晓红")));
		click(bind.get(), R.id.iv_addalarm);
		Activity add = open(AddBindSchoolActivity.class).get();
		type(add, R.id.et_bindschool_name, "dt2016008");
		type(add, R.id.et_bindschool_pass, "123456");
		click(add, R.id.tv_bindschool_submit);
		// dt2016008 is refused with 123456 and accepted with 654321, which adds 张一诺.
		waitFor("wrong school password", () -> "校方账号或密码错误".equals(toast()));
		type(add, R.id.et_bindschool_pass, "654321");
		click(add, R.id.tv_bindschool_submit);
		waitFor("bound", () -> "添加绑定成功".equals(toast()) && add.isFinishing());
		bind.pause().resume();
		waitFor("new account listed", () -> visibleTexts(lv).contains("张一诺"));

		// Rows count from 0, so 李晓明, 李晓红, 张一诺; switching row 2 makes student 204 current.
		pick(lv, 2, R.id.tv_alert_bindschool_switch);
		waitFor("switched", () -> "204".equals(pref("stuId")) && "张一诺".equals(pref("bindName")));
		pick(lv, 1, R.id.tv_alert_bindschool_unbind);
		waitFor("unbound", () -> !visibleTexts(lv).contains("李晓红") && visibleTexts(lv).contains("张一诺"));
		synchronized (backend) {
			JsonObject u = backend.find("users", "id", "101");
			assertEquals("204", u.get("stuId").getAsString());
			// After unbinding 李晓红, students 201 and 204 remain bound.
			assertEquals("[201,204]", u.get("bound").toString());
		}
	}

	@Test
	public void unbindingTheCurrentAccountMakesTheFirstRemainingOneCurrent() {
		logIn("13800138000", "123456");
		click(userCentre(), R.id.ll_my_info);
		click(open(MyInfoActivity.class).get(), R.id.rl_myinfo_school);
		ListView lv = (ListView) open(BindSchoolActivity.class).get().findViewById(R.id.lv_activity_bindschool);
		waitFor("bound accounts", () -> visibleTexts(lv).contains("李晓红"));
		// Makes 李晓红 (202) current; the state marker on her row shows which account is current.
		pick(lv, 1, R.id.tv_alert_bindschool_switch);
		waitFor("switched", () -> "202".equals(pref("stuId")) && "李晓红".equals(pref("bindName"))
				&& lv.getChildAt(1).findViewById(R.id.tv_bind_schoolitem_state).getVisibility() == View.VISIBLE);
		pick(lv, 1, R.id.tv_alert_bindschool_unbind);
		// Unbinding the current account makes the first remaining one, 201, current.
		waitFor("first remaining is current", () -> "201".equals(pref("stuId")) && "李晓明".equals(pref("bindName")));
		synchronized (backend) {
			assertEquals("201", backend.find("users", "id", "101").get("stuId").getAsString());
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The register/forgotten-password first step reached from the login screen, with a code sent to tel. */
	private Activity register1(boolean forgotten, String tel) {
		click(userCentre(), R.id.tv_uc_login);
		Activity login = open(LoginActivity.class).get();
		// Register and forgotten-password both lead to Register1Activity; the chosen link picks
		// the mode.
		click(login, forgotten ? R.id.tv_login_forgetpass : R.id.tv_login_reg);
		Activity reg1 = open(Register1Activity.class).get();
		type(reg1, R.id.et_reg1_tel, tel);
		click(reg1, R.id.tv_reg1_getcode);
		waitFor("code sent", () -> "验证码已发送".equals(toast()));
		return reg1;
	}

	/** The login screen reached from the user centre, account and password typed and sent. */
	private static Activity loginScreen(String user, String pass) {
		click(userCentre(), R.id.tv_uc_login);
		Activity login = open(LoginActivity.class).get();
		type(login, R.id.et_login_user, user);
		type(login, R.id.et_login_pass, pass);
		click(login, R.id.tv_login_btn);
		return login;
	}

	/** MainActivity on its user centre tab. */
	private static Activity userCentre() {
		// A fresh MainActivity on each call, built without an intent.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.rb_usercenter);
		return main;
	}

	/** Taps a list row, then an entry of the popup it opens. */
	private static void pick(ListView lv, int row, int entry) {
		// Uses the row index as both position and id; getChildAt counts from the first row on
		// screen.
		lv.performItemClick(lv.getChildAt(row), row, row);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	/** Waits until a screen of this class was started (dropping other starts) and returns its intent. */
	private static Intent waitStarted(Class<? extends Activity> screen) {
		// A throwaway activity used only to read started intents, which the loop below treats as
		// one queue shared by all screens.
		Activity any = Robolectric.buildActivity(Activity.class).get();
		waitFor(screen.getSimpleName(), () -> {
			Intent i;
			// Drops starts of other screens so stale intents cannot satisfy a later wait. The
			// matching intent stays queued until the pop below.
			while ((i = shadowOf(any).peekNextStartedActivity()) != null
					&& !screen.getName().equals(i.getComponent().getClassName())) {
				shadowOf(any).getNextStartedActivity();
			}
			return i != null;
		});
		return shadowOf(any).getNextStartedActivity();
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> screen) {
		// Setup takes the screen through create, start and resume with the intent that was
		// actually started, so its extras arrive.
		return Robolectric.buildActivity(screen, waitStarted(screen)).setup();
	}
}
