/*
 * Takes the user's old password as the first step of a password change. onClick checks the input
 * locally, refusing empty text and text longer than 20 characters. checkPass then posts the
 * password with userId and the stored userType. processData handles the reply: it either clears
 * the field with a message, or closes this screen and opens ChangePass2Activity.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 修改密码第一步：校验旧密码（不超过20位）
 */
public class ChangePass1Activity extends Activity {
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.et_oldpass)
	private EditText et_oldpass;
	@ViewInject(R.id.tv_cgpass1_next)
	private TextView tv_cgpass1_next;
	/**
	 * Read once in onCreate and sent as the type parameter with the check.
	 */
	private String userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cgpass1);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("修改密码");
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
	}

	@OnClick({ R.id.iv_back, R.id.tv_cgpass1_next })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cgpass1_next: {
			String oldPass1 = et_oldpass.getText().toString();
			// Empty input is refused before the length check. For example, 21 characters gets the
			// length message and no request is sent.
			if (!oldPass1.equals("")) {
				if (oldPass1.length() > 20) {
					Toast.makeText(getApplicationContext(), "密码不能超过20位",
							Toast.LENGTH_SHORT).show();
				} else {
					checkPass(oldPass1);
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入旧密码",
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
		case R.id.iv_back: {
			finish();
			break;
		}
		}
	}

	/**
	 * Returns false at once. The server's answer arrives later through processData, so callers
	 * cannot use the return value as the check result.
	 */
	public boolean checkPass(String oldPass) {
		String userId = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userId", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("oldPass", oldPass);

		params.addBodyParameter("userId", userId);
		params.addBodyParameter("type", userType);

		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.campus-app.example/interface/auser/validationOldPwd.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						processData(responseInfo.result);

					}

					// Failures do nothing, leaving the screen as it was so the user can try again.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

		return false;

	}

	public void processData(String result) {
		ErrorCodeBean userPassBean = GsonUtil.jsonToBean(result,
				ErrorCodeBean.class);
		// errorCode "0" shows the wrong-password message and empties the field. Any other code
		// calls finish before starting ChangePass2Activity, so this step is not left on the back
		// stack.
		if (userPassBean.errorCode.equals("0")) {
			Toast.makeText(getApplicationContext(), "旧密码错误，请重新输入!",
					Toast.LENGTH_SHORT).show();
			et_oldpass.setText("");
		} else {
			finish();
			Intent intent = new Intent(getApplicationContext(),
					ChangePass2Activity.class);
			startActivity(intent);
		}

	}
}
