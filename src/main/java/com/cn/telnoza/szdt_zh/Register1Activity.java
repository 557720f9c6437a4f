/*
 * First step of sign-up or password reset: flag "0" is sign-up, where the phone must be new, and
 * "1" is reset, where it must already exist. Get-code posts the phone for the server to check and
 * send a code, and on success codeTel records that phone. Next requires the same phone plus a
 * code, posts both, and on errorCode "1" moves to Register3Activity with regTel and flag. Each
 * button is disabled during its request and re-enabled in both callbacks.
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

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册/找回密码第一步：校验手机号和验证码
 * flag 0 注册（手机号不能已注册）；flag 1 找回密码（手机号必须已注册）
 */
public class Register1Activity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.et_reg1_tel)
	private EditText et_reg1_tel;
	@ViewInject(R.id.et_reg1_code)
	private EditText et_reg1_code;
	@ViewInject(R.id.tv_reg1_getcode)
	private TextView tv_reg1_getcode;
	@ViewInject(R.id.tv_reg1_next)
	private TextView tv_reg1_next;

	private String flag;
	/**
	 * Null until a code has been sent; next compares the current input with it.
	 */
	private String codeTel;// 已发送验证码的手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register1);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		flag = getIntent().getStringExtra("flag");
		// Any value other than "1", including a missing extra, is treated as sign-up.
		if (!"1".equals(flag)) {
			flag = "0";
		}
		tv_main_title.setText(flag.equals("0") ? "注册" : "找回密码");
	}

	@OnClick({ R.id.iv_back, R.id.tv_reg1_getcode, R.id.tv_reg1_next })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_reg1_getcode: {
			String tel = et_reg1_tel.getText().toString().trim();
			if (!checkTel(tel)) {
				break;
			}
			checkPhoneNum(tel);
			break;
		}
		case R.id.tv_reg1_next: {
			String tel = et_reg1_tel.getText().toString().trim();
			String code = et_reg1_code.getText().toString().trim();
			if (!checkTel(tel)) {
				break;
			}
			// If the field no longer holds the phone the code was sent to, next is refused until a
			// code is requested for the new number.
			if (!tel.equals(codeTel)) {
				Toast.makeText(getApplicationContext(), "请先获取验证码", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
			} else {
				checkCode(tel, code);
			}
			break;
		}
		}
	}

	/**
	 * Check shared by both buttons: network first, then an empty field, then the phone format,
	 * each failing with its own toast.
	 */
	private boolean checkTel(String tel) {
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(tel)) {
			Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!CommenUtil.isPhoneNum(tel)) {
			Toast.makeText(getApplicationContext(), "请填写正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 校验手机号码是否注册，可以继续时服务器发送验证码
	 */
	public void checkPhoneNum(final String tel) {
		// Disabled so a second tap can't start another request while this one runs.
		tv_reg1_getcode.setClickable(false);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("flag", flag);
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		httpUtils.send(HttpMethod.POST, BaseApi.CHECK_IS_PHONE_NUM_REGISTERED, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				tv_reg1_getcode.setClickable(true);
				CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
				// Missing msg shows the failure toast. Otherwise msg "1" blocks sign-up and "0"
				// blocks reset, and any other case counts as a sent code.
				if (commenBean == null || TextUtils.isEmpty(commenBean.msg)) {
					Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
				} else if (flag.equals("0") && commenBean.msg.equals("1")) {
					Toast.makeText(getApplicationContext(), "该手机号已注册", Toast.LENGTH_SHORT).show();
				} else if (flag.equals("1") && commenBean.msg.equals("0")) {
					Toast.makeText(getApplicationContext(), "该手机号未注册", Toast.LENGTH_SHORT).show();
				} else {
					// Recorded only here, so next works only for a phone that passed this check.
					codeTel = tel;
					tv_reg1_getcode.setText("重新获取");
					Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("error:" + msg);
				tv_reg1_getcode.setClickable(true);
				Toast.makeText(getApplicationContext(), "获取验证码失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 校验验证码，正确后进入设置密码
	 */
	public void checkCode(final String tel, String code) {
		tv_reg1_next.setClickable(false);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("code", code);
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		httpUtils.send(HttpMethod.POST, BaseApi.CHECK_TEL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				tv_reg1_next.setClickable(true);
				ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
				// Only errorCode "1" passes; a null bean or any other code shows the wrong-code
				// toast.
				if (errorCodeBean != null && "1".equals(errorCodeBean.errorCode)) {
					Intent intent = new Intent(Register1Activity.this, Register3Activity.class);
					intent.putExtra("regTel", tel);
					intent.putExtra("flag", flag);
					startActivity(intent);
					// Finishing removes this step from the back stack.
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "验证码错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("error:" + msg);
				// A network failure only re-enables the button, without a toast.
				tv_reg1_next.setClickable(true);
			}
		});
	}
}
