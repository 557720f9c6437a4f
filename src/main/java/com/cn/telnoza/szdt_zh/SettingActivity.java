/*
 * Settings screen that opens password change, feedback and about, and handles logout. The logout
 * button shows only when a userId is stored, which is re-read in onResume. Logout asks the server
 * first, and only its errorCode "1" reply runs clearLogin, which deletes the stored login keys,
 * logs out of RongIM, opens MainActivity and calls MyApplication's exit.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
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

/**
 * 设置：修改密码、意见反馈、关于、退出登录
 */
public class SettingActivity extends Activity {
	// 登录时保存的用户信息和融云身份，退出时全部删除
	private static final String[] LOGIN_KEYS = { "userId", "stuId", "userType", "userInfo", "name", "nickName",
			"userName", "headerImg", "headerImgName", "userHeaderImg", "integral", "isBinding", "isPerfect",
			"isCollection", "isZambia", "issign", "infoId", "bindName", "mesCount", "quesAnswCount", "reAnswCount",
			"mycolnews", "mycoltopic", "myschooltrend", "myapt", "classlistdata", "userIdtoken", "nickNametoken",
			"Token", "GET_TEACHER" };

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_setting_logout)
	private TextView tv_setting_logout;
	/**
	 * Stored user id, refreshed on each onResume; null or empty means signed out.
	 */
	private String userId;
	/**
	 * Reused by each click branch for the screen it opens.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("设置");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read here rather than in onCreate, so returning from login shows the logout button.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		tv_setting_logout.setVisibility(TextUtils.isEmpty(userId) ? View.GONE : View.VISIBLE);
	}

	@OnClick({ R.id.iv_back, R.id.rl_setting_cgpass, R.id.rl_setting_feedback, R.id.rl_setting_about,
			R.id.tv_setting_logout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_setting_cgpass:// 修改密码
			// Signed-out users go to LoginActivity with "login" = "uc" instead of the password
			// change flow.
			if (TextUtils.isEmpty(userId)) {
				intent = new Intent(SettingActivity.this, LoginActivity.class);
				intent.putExtra("login", "uc");
			} else {
				intent = new Intent(SettingActivity.this, ChangePass1Activity.class);
			}
			startActivity(intent);
			break;
		case R.id.rl_setting_feedback:// 意见反馈
			intent = new Intent(SettingActivity.this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_setting_about:// 关于
			intent = new Intent(SettingActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_setting_logout:// 退出登录
			// With no network, only a toast is shown and the local login data stays.
			if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
				Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			} else {
				logout();
			}
			break;
		}
	}

	public void logout() {
		// Disabled until a callback answers, so repeated taps don't send several logouts.
		tv_setting_logout.setClickable(false);
		String userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		httpUtils.send(HttpRequest.HttpMethod.POST, BaseApi.LOGOUT, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				tv_setting_logout.setClickable(true);
				ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
				// Local data is cleared only after the server confirms; any other reply or a
				// request failure leaves the user signed in on this device.
				if (errorCodeBean != null && "1".equals(errorCodeBean.errorCode)) {
					clearLogin();
				} else {
					Toast.makeText(getApplicationContext(), "退出失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("error:" + msg);
				tv_setting_logout.setClickable(true);
				Toast.makeText(getApplicationContext(), "退出失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 删除登录信息，退出融云，回到个人中心
	 */
	public void clearLogin() {
		// Each key in LOGIN_KEYS is removed in turn; stored keys not in the list are kept.
		for (String key : LOGIN_KEYS) {
			SharedPreferencesUtil.removeStringData(getApplicationContext(), key);
		}
		// Skipped when RongIM has no instance.
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().logout();
		}
		Toast.makeText(getApplicationContext(), "已退出登录", Toast.LENGTH_SHORT).show();
		// MainActivity gets "ctflag" = "5" and is started before this screen finishes and
		// MyApplication's exit is called.
		intent = new Intent(SettingActivity.this, MainActivity.class);
		intent.putExtra("ctflag", "5");
		startActivity(intent);
		finish();
		MyApplication.getInstance().exit();
	}
}
