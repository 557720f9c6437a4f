/*
 * Lets a signed-in user set a new password. The two entries are checked on the device, then posted
 * with the user ID and user type read from shared preferences and a random UUID. The server's
 * error code decides the result: "1" closes this screen and opens the success screen, and "0"
 * shows a failure toast. ViewUtils.inject in onCreate binds the annotated view fields, and both
 * onCreate and the click handler rely on that binding.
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
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.UUID;

public class ChangePass2Activity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_complete)
	private TextView tv_complete;
	@ViewInject(R.id.et_newspass1)
	private EditText et_newspass1;
	@ViewInject(R.id.et_newspass2)
	private EditText et_newspass2;
	private ErrorCodeBean errorCodeBean;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cgpass2);
		MyApplication.getInstance().addActivity(this);
		// Must run before the next line, because the view fields stay null until injection binds
		// them.
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("修改密码");
		
	}
	@OnClick({ R.id.tv_complete ,R.id.iv_back})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_complete://点击提交
			String newPass1 = et_newspass1.getText().toString();
			String newPass2 = et_newspass2.getText().toString();
			// The checks run in order: empty new password, empty confirmation, length, then match.
			// The first one that fails shows its toast and returns, so no request is sent.
			if (TextUtils.isEmpty(newPass1)){
				Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (TextUtils.isEmpty(newPass2)) {
				Toast.makeText(getApplicationContext(), "请输入确认密码", Toast.LENGTH_SHORT).show();
				return ;
			}
			// Accepts 6 to 32 characters inclusive. For example, a 5-character entry is rejected
			// and a 6-character one passes.
			if (newPass1.length()<6||newPass1.length()>32) {
				Toast.makeText(getApplicationContext(), "密码长度应大于6位小于32位", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only newPass1 is length-checked, but requiring equality means the confirmation meets
			// the same bounds.
			if (!newPass1.equals(newPass2)){
				Toast.makeText(getApplicationContext(), "新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
				return ;
			}
			cgPass(newPass1);//调用修改密码方法
			break;
		}
	}
	/**
	 * 修改密码
	 */
	public void cgPass(final String newPass1) {
		// Both values fall back to null when they were never saved.
		String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		String userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);// 用户ID
		params.addBodyParameter("newPass", newPass1);// 新密码
		params.addBodyParameter("type", userType);// 用户类型
		// A new random UUID is generated on every submission.
		params.addBodyParameter("uuid", UUID.randomUUID().toString());
		utils.send(HttpRequest.HttpMethod.POST, "https://a.school-app.example/interface/auser/setNewPwd.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				 errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
				 // Codes other than "1" and "0" give the user no feedback.
				 if (errorCodeBean.errorCode.equals("1")) {
					 /**
					  * 传0表示修改密码成功 1表示是找回密码
					  */
					Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
					// This screen is finished before the success screen starts, so pressing back
					// there does not return to the password form.
					finish();
					Intent intent = new Intent(getApplicationContext(),ChangePassSuccessActivity.class);
					intent.putExtra("flag", "0");
					startActivity(intent);
					}else if (errorCodeBean.errorCode.equals("0")) {
						Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();
					}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
}
