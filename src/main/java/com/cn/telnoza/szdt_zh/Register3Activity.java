/*
 * Takes a new password twice for a phone number handed over by the previous screen, then either
 * registers the account or resets its password, as chosen by the flag extra. onCreate reads regTel
 * and flag and sets the title and hints. The next button passes both inputs to checkPass, which
 * calls reg for flag "0" or update for flag "1". A successful registration leads into checkLogin,
 * which caches the returned profile in shared preferences and opens MainActivity. Each request
 * uses a new HttpUtils, and its callbacks write the shared errorCodeBean, userInfoBean and intent
 * fields.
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
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Register3Activity extends Activity{
	/**
	 * These view fields are filled by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	
	@ViewInject(R.id.tv_reg3_next)
	private TextView tv_reg3_next;
	@ViewInject(R.id.et_reg3_pass1)
	private EditText et_reg3_pass1;
	@ViewInject(R.id.et_reg3_pass2)
	private EditText et_reg3_pass2;
	
	/**
	 * Holds "0" or "1" from the launching intent and picks registration or reset in both onCreate
	 * and checkPass; any other value leaves the title and hints empty, and the next button then
	 * does nothing after validation.
	 */
	private String flag;
	private String title="";
	
	/**
	 * The phone number from the earlier step; it is sent as userTel on registration, as userName
	 * on login and as tel on reset.
	 */
	private String regTel;
	private String hintStr="";
	private String hintStr2="";
	
	private UserInfoBean userInfoBean;
	private ErrorCodeBean errorCodeBean;
	private Intent intent;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reg3);
		MyApplication.getInstance().addActivity(this);
		// Injection has to follow setContentView so the annotated ids resolve against the inflated
		// layout; it also binds onClick through its annotation.
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		
		regTel=getIntent().getStringExtra("regTel");
		flag=getIntent().getStringExtra("flag");
		
		// The intent must carry flag, since calling equals on a null value would throw here.
		if(flag.equals("0")){//注册
			title="注册";
			hintStr="请输入6-18位密码";
			hintStr2="确认密码";
		}
		else if(flag.equals("1")){//找回密码
			title="找回密码";
			hintStr="请输入6-18位新密码";
			hintStr2="确认新密码";
			
		}
		tv_main_title.setText(title);
		et_reg3_pass1.setHint(hintStr);
		et_reg3_pass2.setHint(hintStr2);
	}
	@OnClick({R.id.iv_back,R.id.tv_reg3_next})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_reg3_next:
			String pass1=et_reg3_pass1.getText().toString();
			String pass2=et_reg3_pass2.getText().toString();
			checkPass(pass1,pass2);
			
			
			break;
		}
	}
	
	/**
	 * Posts the phone, school id and password; errorCode "1" means success, and the same
	 * credentials are then used to log in. The button disabled in checkPass is enabled again on a
	 * network failure or after any parsed response.
	 */
	public void reg(final String pass){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("userTel", regTel);
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("userPass", pass);
		httpUtils.send(HttpMethod.POST, "https://a.campus-app.example/interface/auser/registerAccount.do", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("error:"+msg);
				// Enabling the button again lets the user retry after a network error.
				tv_reg3_next.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("---------------------------------");
				LogUtils.i(responseInfo.result);
				errorCodeBean=GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
				// The isEmpty check stops a missing errorCode from reaching equals.
				if(!TextUtils.isEmpty(errorCodeBean.errorCode)&&errorCodeBean.errorCode.equals("1")){
					Toast.makeText(getApplicationContext(),"注册成功", Toast.LENGTH_SHORT).show();
					
					// checkLogin returns at once, so finish only closes this screen, and the login
					// callback still runs later on this activity object.
					checkLogin(regTel,pass);
					finish();
				}else{
					Toast.makeText(getApplicationContext(),"注册失败", Toast.LENGTH_SHORT).show();
				}	
				tv_reg3_next.setClickable(true);
			}
			
		});
	
	}
	/**
	 * Logs in with the given credentials, the JPush registration id and type "1". On errorCode "0"
	 * it caches the profile and moves to the main screen; a network failure does nothing at all.
	 */
	public void checkLogin(final String user,String pass){
		String registrationID=JPushInterface.getRegistrationID(getApplicationContext());
		LogUtils.i(registrationID+"registrationID-------------------------");
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("userName", user);
		params.addBodyParameter("userPass", pass);
		params.addBodyParameter("registrationId", registrationID);
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("type", "1");
		httpUtils.send(HttpMethod.POST, "https://a.campus-app.example/interface/auser/login_2.do", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				userInfoBean=GsonUtil.jsonToBean(responseInfo.result, UserInfoBean.class);
				LogUtils.i("login:"+responseInfo.result);
				// For login, errorCode "0" means success, while registration and reset treat "1"
				// as success.
				if(!TextUtils.isEmpty(userInfoBean.errorCode)&&userInfoBean.errorCode.equals("0")){
			
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "integral", userInfoBean.integral);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "nickName", userInfoBean.nickName);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "nickNametoken", userInfoBean.nickName);
					
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "name", userInfoBean.name);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "headerImg", userInfoBean.userHeadImage);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "userId", userInfoBean.userId);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "userIdtoken", userInfoBean.userId);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "userType",userInfoBean.type);
					// The whole response JSON is stored in addition to the separate fields.
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "userInfo", responseInfo.result);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "stuId", userInfoBean.stuId);
					// Any cached GET_TEACHER entry is dropped so it does not carry over into this
					// login.
					SharedPreferencesUtil.removeStringData(getApplicationContext(), "GET_TEACHER");
	
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "userName", userInfoBean.name);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "headerImg", userInfoBean.userHeadImage);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "isCollection", userInfoBean.isCollection);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "isPerfect", userInfoBean.isPerfect);
					SharedPreferencesUtil.saveStringData(getApplicationContext(),"isZambia", userInfoBean.isZambia);
					SharedPreferencesUtil.saveStringData(getApplicationContext(),"isBinding", userInfoBean.isBinding);
			
					// The three counters start at "0" for the new session.
					SharedPreferencesUtil.saveStringData(getApplicationContext(),"mesCount", "0");
					SharedPreferencesUtil.saveStringData(getApplicationContext(),"quesAnswCount", "0");
					SharedPreferencesUtil.saveStringData(getApplicationContext(),"reAnswCount", "0");
					if(!TextUtils.isEmpty(userInfoBean.userHeadImage)){
						String headerImgName=userInfoBean.userHeadImage.substring(userInfoBean.userHeadImage.lastIndexOf("/")+1, userInfoBean.userHeadImage.length());
						SharedPreferencesUtil.saveStringData(getApplicationContext(), "headerImgName", headerImgName);
					}
					
					// "4" is stored as the selected tab, and ctflag "5" goes to MainActivity in
					// the intent.
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "rb_nav","4");//存储选中的导航栏
					intent=new Intent(getApplicationContext(), MainActivity.class);
					intent.putExtra("ctflag", "5");
					startActivity(intent);
					finish();
					MyApplication.getInstance().exit();
	
			
				}else{
					Toast.makeText(getApplicationContext(), "账号或密码错误!", Toast.LENGTH_SHORT).show();
					
				}
			}
		});
	
	}
	/**
	 * Posts the new password for tel. On errorCode "1" it opens ChangePassSuccessActivity with
	 * flag "1"; with any other code it shows a toast. This screen closes in both cases, but a
	 * network failure leaves it open with no message.
	 */
	public void update(String tel,String pass){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("newPass", pass);
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		httpUtils.send(HttpMethod.POST, "https://a.campus-app.example/interface/auser/updatePass.do", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				errorCodeBean=GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
	
				if(errorCodeBean.errorCode.equals("1")){
					Toast.makeText(getApplicationContext(),"修改密码成功", Toast.LENGTH_SHORT).show();
					intent=new Intent(getApplicationContext(), ChangePassSuccessActivity.class);
					intent.putExtra("flag", "1");
					startActivity(intent);
					finish();
					
				}else{
					Toast.makeText(getApplicationContext(),"修改密码失败", Toast.LENGTH_SHORT).show();
					finish();
					
				}
				
			}
			
		});
	}
	/**
	 * The checks run in order: first input empty, second input empty, first input's length between
	 * 6 and 32, then equality. Only pass1's length is checked, but because the two must match,
	 * pass2 falls in the same range. For example, "abc12" twice fails as too short, and "abcdef"
	 * with "abcdeg" fails as a mismatch.
	 */
	public void checkPass(String pass1,String pass2){
		if(TextUtils.isEmpty(pass1)){
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(pass2)){
			Toast.makeText(getApplicationContext(), "请输入确认密码", Toast.LENGTH_SHORT).show();
		}else if(pass1.length()<6){
			Toast.makeText(getApplicationContext(), "密码不能少于6位", Toast.LENGTH_SHORT).show();
		}else if(pass1.length()>32){
			Toast.makeText(getApplicationContext(), "密码不能大于32位", Toast.LENGTH_SHORT).show();
		}else if(pass1.equals(pass2)){		
			if(flag.equals("0")){//注册
				reg(pass1);
				// The button is disabled once registration starts so repeated taps send no second
				// request; only reg's callbacks enable it again, and the reset path never disables
				// it.
				tv_reg3_next.setClickable(false);
			}else if(flag.equals("1")){//找回密码
				update(regTel,pass1);
			}	
		}else {
			Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			
		}
	}
}
