/*
 * Shows a two-tab teacher screen: one tab hosts TeacherFragment, the other a chat conversation
 * list, and the activity also answers the chat library's user-info lookups. On create and on every
 * resume it posts the student id to the teacher-list endpoint. processData parses the reply into
 * contactPersons, appending vc to each userId and the url prefix to each icon, and adds an entry
 * for the current user. getUserInfo then resolves chat ids first from contactPersons, then from
 * the saved teacherInfo JSON, and otherwise returns a placeholder. A stored TK value keeps the
 * progress overlay visible and skips filling the teacher tab, both in onCreate and in processData.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.ContactPersonBean;
import com.cn.telnoza.szdt_v2.bean.MyTeacherBean;
import com.cn.telnoza.szdt_v2.bean.PersonBean;
import com.cn.telnoza.szdt_v2.fragment.TeacherFragment;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

// 我的老师
public class MyTeacherActivity extends FragmentActivity implements
		RongIM.UserInfoProvider {

	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;// 标题

	@ViewInject(R.id.rb_myteacherrecent)
	private Button rb_myteacherrecent;// 最近同事按钮

	@ViewInject(R.id.rb_myteachercontactperson)
	private Button rb_myteachercontactperson;// 聊天人按钮

	@ViewInject(R.id.fl_progress_myteacher)
	private FrameLayout fl_progress_myteacher;// 等待圈的容器

	private FragmentManager supportFragmentManager;// 管理fragment事务的管理器

	private Fragment fragment; // fragment载体

	/**
	 * Filled by processData and read by getUserInfo; rebuilt from empty on every reply.
	 */
	public ArrayList<ContactPersonBean.ContactPersonTtem> contactPersons = new ArrayList<ContactPersonBean.ContactPersonTtem>();

	/**
	 * Scratch list refilled by processpersonData from the saved teacherInfo JSON on each lookup;
	 * only its first element is compared.
	 */
	public ArrayList<PersonBean.PersonItem> persons = new ArrayList<PersonBean.PersonItem>();

	private String stuId;// 学生或老师id

	/**
	 * Icon for the current user's own entry: the saved headerImg value, or a bundled asset path
	 * when none is saved.
	 */
	private String headImage;
	public ArrayList<MyTeacherBean.MyTeacherTtem> myTeachers = new ArrayList<MyTeacherBean.MyTeacherTtem>();

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;// 返回图标

	/**
	 * Taken from each reply and saved under "vc"; getUserInfo compares incoming chat ids against
	 * the suffixed ids built with it.
	 */
	private String vc;// 用户id后缀
	private String url;// 头像路径前缀

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myteacher);
		MyApplication.getInstance().addActivity(this);
		// Binds the @ViewInject fields and the @OnClick handler; every view field is null before
		// this call.
		ViewUtils.inject(this);

		tv_main_title.setText("我的老师");
		supportFragmentManager = getSupportFragmentManager();
		// Read before getData because the request sends it; it is null if never saved.
		stuId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"stuId", null);
		getData();
		// The true flag asks the chat library to cache the user info this provider returns.
		RongIM.setUserInfoProvider(this, true);

		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String token = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "TK", null);
		// With a stored TK value the overlay stays up and no tab fragment is attached; only when
		// TK is absent does the teacher tab load, styled as selected.
		if (token != null) {// token已经获取到
			fl_progress_myteacher.setVisibility(View.VISIBLE);
			LogUtils.i("token没获取到不给进我的老师啦啦啦啦啦");
		} else {// token还未获取到
			fl_progress_myteacher.setVisibility(View.GONE);
			rb_myteacherrecent.setBackground(getResources().getDrawable(
					R.drawable.person2));
			rb_myteachercontactperson.setBackground(getResources().getDrawable(
					R.drawable.rencent1));
			rb_myteacherrecent.setTextColor(0xFF00A0EA);
			rb_myteachercontactperson.setTextColor(0xFFFFFFFF);
			fragment = new TeacherFragment();
			// remove acts on a fragment that has not been added yet, so replace alone decides what
			// fl_myteacher shows.
			supportFragmentManager.beginTransaction()
					.remove(fragment)
					.replace(R.id.fl_myteacher, fragment).commit();
		}
	}

	@SuppressLint("NewApi")
	@OnClick({ R.id.rb_myteacherrecent, R.id.rb_myteachercontactperson })
	public void click(View v) {

		// Any exception from the transaction or the resource lookups shows the overlay and a
		// connection-error toast.
		try {
			// Both tabs are blocked while offline; nothing is switched.
			if (!checkNetWork()) {
				Toast.makeText(getApplicationContext(), "网络未连接",
						Toast.LENGTH_SHORT).show();
			} else {
				switch (v.getId()) {
				case R.id.rb_myteacherrecent:// 最近同事按钮
					if (checkNetWork() == false) {
						Toast.makeText(getApplicationContext(), "网络未连接",
								Toast.LENGTH_SHORT).show();
					} else {
						rb_myteacherrecent.setBackground(getResources()
								.getDrawable(R.drawable.person1));
						rb_myteachercontactperson.setBackground(getResources()
								.getDrawable(R.drawable.rencent2));
						rb_myteacherrecent.setTextColor(0xFFFFFFFF);
						rb_myteachercontactperson.setTextColor(0xFF00A0EA);
						// The conversation tab swaps the button styles and puts a freshly built
						// conversation list fragment into the container on each press.
						fragment = initConversationListFragment();
						supportFragmentManager.beginTransaction()
								.remove(fragment)
								.replace(R.id.fl_myteacher, fragment).commit();
					}
					break;

				case R.id.rb_myteachercontactperson:// 聊天人按钮
					fl_progress_myteacher.setVisibility(View.GONE);
					rb_myteacherrecent.setBackground(getResources().getDrawable(
							R.drawable.person2));
					rb_myteachercontactperson.setBackground(getResources()
							.getDrawable(R.drawable.rencent1));
					rb_myteacherrecent.setTextColor(0xFF00A0EA);
					rb_myteachercontactperson.setTextColor(0xFFFFFFFF);
					// Always builds a new TeacherFragment and hides the overlay, regardless of TK,
					// unlike onCreate.
					fragment = new TeacherFragment();
					supportFragmentManager.beginTransaction()
							.remove(fragment)
							.replace(R.id.fl_myteacher, fragment).commit();
					break;
				}
			}
		} catch (Exception e) {
			fl_progress_myteacher.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "网络连接异常",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Lookup order: contactPersons by exact userId, then the first saved teacher record, then a
	 * placeholder named 未知用户 with an empty icon Uri, so it never returns null. Example: data id
	 * "t1" with vc "x" is stored as "t1x", so a request for "t1x" returns that teacher's username
	 * and prefixed icon.
	 */
	@Override
	public UserInfo getUserInfo(String id) {

		if (contactPersons != null && contactPersons.size() > 0) {
			for (ContactPersonBean.ContactPersonTtem contactPersonTtem : contactPersons) {
				if (contactPersonTtem.userId.equals(id)) {
					UserInfo userInfo = new UserInfo(contactPersonTtem.userId,
							contactPersonTtem.username,
							Uri.parse(contactPersonTtem.icon));
					return userInfo;
				}

			}
		}

		// 联系人中没有时，从保存的老师信息中查找
		String data = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "teacherInfo", null);
		UserInfo userInfo = processpersonData(data, id);
		if (userInfo != null) {
			return userInfo;
		}

		userInfo = new UserInfo(id, "未知用户",
				Uri.parse(""));
		return userInfo;
	}

	// 从保存的老师信息中查找用户
	private UserInfo processpersonData(String result, String id) {
		// Null or empty JSON returns null; otherwise only data[0] is matched, so a saved list
		// whose matching teacher is second yields null.
		if (TextUtils.isEmpty(result)) {
			return null;
		} else {
			// Cleared first so that repeated lookups do not pile up copies.
			persons.clear();
			PersonBean jsonToBean = GsonUtil.jsonToBean(result,
					PersonBean.class);
			if (jsonToBean.data.size() > 0) {
				persons.addAll(jsonToBean.data);
				if (persons.get(0).id.equals(id)) {
					UserInfo userInfo = new UserInfo(persons.get(0).id,
							persons.get(0).nickName,
							Uri.parse(persons.get(0).icon));
					return userInfo;
				} else {
					return null;
				}
			} else {
				return null;
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches the teacher list and re-registers the provider each time the screen comes back
		// to the front.
		getData();
		RongIM.setUserInfoProvider(this, true);
	}

	// 联系人
	private void getData() {
		try {

			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// Only page 1 is requested, so only the first page of teachers is ever loaded.
			params.addQueryStringParameter("stuId", stuId);
			params.addQueryStringParameter("pageNo", "1");
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://a.app-host.example/interface/istudent/teacherList.do?", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							processData(responseInfo.result);
						}

						// Failures are ignored: contactPersons keeps its previous contents and the
						// overlay keeps its current state.
						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * contactPersons is cleared before parsing, so a reply that fails to parse leaves it empty and
	 * shows the overlay through the catch.
	 */
	private void processData(String string) {
		contactPersons.clear();
		try {
			ContactPersonBean jsonToBean = GsonUtil.jsonToBean(string,
					ContactPersonBean.class);
			vc = jsonToBean.vc;
			url = jsonToBean.url;

			// vc is saved before the TK check, so it is stored even when the list is not filled.
			SharedPreferencesUtil.saveStringData(getApplicationContext(),
					"vc", vc);

			String token = SharedPreferencesUtil.getStringData(
					getApplicationContext(), "TK", null);
			// The same TK gate as onCreate: with a token, the list is not filled and the overlay
			// stays visible.
			if (!TextUtils.isEmpty(token)) {// token已经获取到
				LogUtils.i("token没获取到不给进在线咨询啦啦啦啦啦211");
				fl_progress_myteacher.setVisibility(View.VISIBLE);
			} else {
				fl_progress_myteacher.setVisibility(View.GONE);
				if (jsonToBean.data.size() > 0) {
					// Rewrites each teacher in place: userId "t1", vc "x", url "P/" and icon
					// "a.png" become "t1x" and "P/a.png".
					for (int i = 0; i < jsonToBean.data.size(); i++) {
						jsonToBean.data.get(i).userId = jsonToBean.data.get(i).userId
								+ vc;
						jsonToBean.data.get(i).icon = url
								+ jsonToBean.data.get(i).icon;
					}
					contactPersons.addAll(jsonToBean.data);
					// Adds the signed-in user from the saved userIdtoken, nickNametoken and
					// headerImg, so their own id also resolves; this entry is added only when the
					// teacher list is non-empty.
					ContactPersonBean.ContactPersonTtem cpi = new ContactPersonBean(). new ContactPersonTtem();
					cpi.userId = SharedPreferencesUtil.getStringData(
							getApplicationContext(), "userIdtoken", null);
					cpi.username = SharedPreferencesUtil.getStringData(
							getApplicationContext(), "nickNametoken", null);
					if (SharedPreferencesUtil.getStringData(
							getApplicationContext(), "headerImg", null) == null) {
						headImage = "assets/contactpersonhead.png";
					} else {
						headImage = SharedPreferencesUtil.getStringData(
								getApplicationContext(), "headerImg", null);
					}

					cpi.icon = headImage;
					contactPersons.add(cpi);
				}
			}
		} catch (Exception e) {
			fl_progress_myteacher.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 加载会话列表 ConversationListFragment
	 */
	private Fragment initConversationListFragment() {
		// A new fragment and URI are built on each press; the conversationlist path and the four
		// type flags tell the fragment which conversation types to list and how.
		ConversationListFragment conversationListFragment = new ConversationListFragment();
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName)
				.buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(
						Conversation.ConversationType.PRIVATE.getName(),
						"false")
				// 设置私聊会话，该会话非聚合显示
				.appendQueryParameter(
						Conversation.ConversationType.GROUP.getName(),
						"false")
				// 设置群组会话，该会话非聚合显示
				.appendQueryParameter(
						Conversation.ConversationType.DISCUSSION.getName(),
						"false")
				// 设置讨论组会话，该会话非聚合显示
				.appendQueryParameter(
						Conversation.ConversationType.SYSTEM.getName(), "false")
				.build();
		// 设置系统会话，该会话非聚合显示
		conversationListFragment.setUri(uri);
		return conversationListFragment;
	}

	// 判断网络是否连接
	private boolean checkNetWork() {
		// Any non-zero result from hasNetWork counts as connected.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) != 0) {
			return true;
		} else {
			return false;
		}

	}
}
