/*
 * Signs a user in against the school server and returns them to wherever the login was started.
 * onCreate reads a "login" string extra naming that entry point. onClick checks that account and
 * password are non-empty before checkLogin posts them with the push registration ID; when
 * errorCode is "0" the profile is written to shared preferences and the login tag decides whether
 * to just finish or to open MainActivity on a given tab. Other buttons open Register1Activity with
 * flag "1" for a forgotten password, go through checkUserRegister to open it with flag "0" when
 * the server allows registration, or close the screen for guest use.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.UserInfoBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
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

public class LoginActivity extends Activity{

	@ViewInject(R.id.et_login_user)
	private EditText et_login_user;
	@ViewInject(R.id.et_login_pass)
	private EditText et_login_pass;
	@ViewInject(R.id.iv_login_header)
	private ImageView iv_login_header;
	@ViewInject(R.id.tv_login_btn)
	private TextView tv_login_btn;
	@ViewInject(R.id.tv_login_forgetpass)
	private TextView tv_login_forgetpass;
	@ViewInject(R.id.tv_login_reg)
	private TextView tv_login_reg;
	@ViewInject(R.id.tv_login_guest)
	private TextView tv_login_guest;
	private UserInfoBean userInfoBean;
	/**
	 * Reused by the forgot-password branch and the register callback; each assigns a fresh Intent
	 * before starting it.
	 */
	private Intent intent;
	/**
	 * Entry-point tag from the caller, compared only in the login success callback.
	 */
	private String login;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		// The activity must be started with extras, since getExtras returns null when there are
		// none and the "login" string is read from them directly.
		login = getIntent().getExtras().getString("login");
	}

	/**
	 * After ViewUtils.inject, xUtils routes clicks on all four views to this one method, which
	 * switches on the view id.
	 */
	@OnClick({ R.id.tv_login_btn, R.id.tv_login_forgetpass, R.id.tv_login_reg, R.id.tv_login_guest })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_btn:
			String user = et_login_user.getText().toString();
			String pass = et_login_pass.getText().toString();
			// The account is checked before the password; an empty field shows its own toast and
			// break leaves the switch without sending a request.
			if (TextUtils.isEmpty(user)) {
				Toast.makeText(getApplicationContext(), "账号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if (TextUtils.isEmpty(pass)) {
				Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			checkLogin(user, pass);
			break;
		case R.id.tv_login_forgetpass:
			intent = new Intent(getApplicationContext(),Register1Activity.class);
			intent.putExtra("flag", "1");
			startActivity(intent);
			break;
		case R.id.tv_login_reg:
			checkUserRegister();
			break;
		case R.id.tv_login_guest:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Asks the server whether this school accepts registration: msg "1" opens registration with
	 * flag "0", msg "0" shows a toast, any other msg does nothing, and a failed request is only
	 * logged.
	 */
	public void checkUserRegister() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://a.schoolaid.example/interface/auser/checkUserRegister.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("error:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
						if (commenBean.msg.equals("1")) {
							intent = new Intent(getApplicationContext(), Register1Activity.class);
							intent.putExtra("flag", "0");
							startActivity(intent);
						}else if (commenBean.msg.equals("0")) {
							Toast.makeText(getApplicationContext(), "暂时无法注册，请联系校方!", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * The registration ID comes from preferences first; only when that is empty is the push SDK
	 * initialised and asked for its ID, which is then sent with the login.
	 */
	public void checkLogin(String user, String pass) {
		String registrationID = SharedPreferencesUtil.getStringData(getApplicationContext(), "registrationID",
				null);

		if (TextUtils.isEmpty(registrationID)) {
			JPushInterface.init(getApplicationContext());
			registrationID = JPushInterface.getRegistrationID(getApplicationContext());
		}
		LogUtils.e(registrationID + "registrationID-------------------------");

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName", user);
		params.addBodyParameter("userPass", pass);
		params.addBodyParameter("registrationId", registrationID);
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("type", "1");

		httpUtils.send(HttpRequest.HttpMethod.POST, "https://a.schoolaid.example/interface/auser/login_2.do", params,
				new RequestCallBack<String>() {

					// A failed login request shows nothing and leaves the screen as it is.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						userInfoBean = GsonUtil.jsonToBean(responseInfo.result, UserInfoBean.class);
						LogUtils.i("login:" + responseInfo.result);
						// Success requires a non-empty errorCode equal to "0"; any other response
						// shows the server's msg in the else branch.
						if (!TextUtils.isEmpty(userInfoBean.errorCode) && userInfoBean.errorCode.equals("0")) {
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "integral",
									userInfoBean.integral);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "nickName",
									userInfoBean.nickName);
							// The same name is stored under nickNametoken, name and userName, and
							// userId under both userId and userIdtoken, so readers of any of those
							// keys see the new account.
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "nickNametoken",
									userInfoBean.name);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "name", userInfoBean.name);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "headerImg",
									userInfoBean.userHeadImage);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "userId", userInfoBean.userId);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "userIdtoken", userInfoBean.userId);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "userType", userInfoBean.type);
							LogUtils.e("userType-----------------------"+userInfoBean.type);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "userInfo", responseInfo.result);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "stuId", userInfoBean.stuId);
							// GET_TEACHER is removed on every successful login, before the
							// remaining keys are written.
							SharedPreferencesUtil.removeStringData(getApplicationContext(), "GET_TEACHER");
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "userName", userInfoBean.name);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "isCollection",
									userInfoBean.isCollection);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "isPerfect",
									userInfoBean.isPerfect);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "isZambia",
									userInfoBean.isZambia);
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "isBinding",
									userInfoBean.isBinding);
							// The message, question-answer and reply counters are reset to "0" for
							// the new session.
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "mesCount","0");//消息
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "quesAnswCount","0");//问答
							SharedPreferencesUtil.saveStringData(getApplicationContext(), "reAnswCount","0");
							if (!TextUtils.isEmpty(userInfoBean.userHeadImage)) {
								// Keeps the text after the last slash, e.g. ".../img/a.png" gives
								// "a.png"; with no slash lastIndexOf returns -1, so the whole
								// string is kept.
								String headerImgName = userInfoBean.userHeadImage.substring(
										userInfoBean.userHeadImage.lastIndexOf("/") + 1,
										userInfoBean.userHeadImage.length());
								SharedPreferencesUtil.saveStringData(getApplicationContext(), "headerImgName",
										headerImgName);
							}

							// Most tags simply finish and return to the screen that opened login;
							// "child" and "uc" also open MainActivity with ctflag "1" or "5", and
							// an unmatched tag leaves this screen open.
							if (login.equals("wish")) {

								finish();

							} else if (login.equals("child")) {
								finish();
								Intent i = new Intent(getApplicationContext(), MainActivity.class);
								i.putExtra("ctflag", "1");
								// NEW_TASK with CLEAR_TOP makes an existing MainActivity come to
								// the front with the activities above it cleared, instead of
								// stacking a second copy.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							} else if (login.equals("makewish")) {
								finish();
							} else if (login.equals("shakewish")) {
								finish();
							} else if (login.equals("edudes")) {
								finish();
							} else if (login.equals("edudescomm")) {
								finish();
							} else if (login.equals("quesdes")) {
								finish();
							} else if (login.equals("rele")) {
								finish();
							} else if (login.equals("conponf")) {
								finish();
							} else if (login.equals("home_reply")) {
								finish();
							} else if (login.equals("uc")) {
								finish();
								Intent i = new Intent(getApplicationContext(), MainActivity.class);
								i.putExtra("ctflag", "5");
								startActivity(i);
							}
						} else {
							Toast.makeText(getApplicationContext(), userInfoBean.msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}



}
