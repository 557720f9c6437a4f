/*
 * Links an extra school account to the signed-in user. Submit reads the name and password fields,
 * checks their lengths, and posts them with the stored userId, accountNum, push registration id
 * and school id. The submit button is made unclickable once the request starts and is made
 * clickable again in both callbacks. If the reply's errorCode is "0", it shows success, sets
 * "firstAddBind" to "1" when the "binded" preference is "0", and closes the screen. Any other code
 * shows the server's Msg.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@SuppressLint("ShowToast")
public class AddBindSchoolActivity extends Activity {

	@ViewInject(value = R.id.iv_back)
	private ImageView iv_back;// 返回按钮

	@ViewInject(value = R.id.tv_main_title)
	private TextView tv_main_title;// 标题

	@ViewInject(value = R.id.et_bindschool_name)
	private EditText et_bindschool_name;// 输入绑定账号

	@ViewInject(value = R.id.et_bindschool_pass)
	private EditText et_bindschool_pass;// 绑定校方密码

	@ViewInject(value = R.id.tv_bindschool_submit)
	private TextView tv_bindschool_submit;// 绑定

	/**
	 * Read once in onCreate and null if never saved; it is sent unchanged with every bind request.
	 */
	private String accountNum;
	private String bindName;
	private String bindPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_bind_school);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("添加校方账号");
		accountNum = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"accountNum", null);

	}

	@OnClick(value = { R.id.tv_bindschool_submit, R.id.iv_back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_bindschool_submit:
			bindName = et_bindschool_name.getText().toString();
			bindPass = et_bindschool_pass.getText().toString();
			// The name is checked first (4 to 50 characters), then the password (6 to 18). For
			// name "abc" the account toast shows whatever the password is.
			if (bindName.length() >= 4 && bindName.length() <= 50) {
				if (bindPass.length() >= 6 && bindPass.length() <= 18) {
					addBind(bindName, bindPass);
					// Blocks repeated taps while the request is pending; both callbacks make the
					// button clickable again.
					tv_bindschool_submit.setClickable(false);
				} else {
					Toast.makeText(getApplicationContext(),
							"密码的长度限制为6-18个字符", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "账号的长度限制为4-50个字符",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 添加校方绑定账号
	 *
	 * @param name
	 * @param pass
	 */
	public void addBind(final String name, String pass) {
		String userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);

		String registrationID = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "registrationID", null);
		// The saved registration id is preferred; the JPush SDK is asked only when the saved one
		// is null or empty.
		if (TextUtils.isEmpty(registrationID)) {
			registrationID = JPushInterface.getRegistrationID(getApplicationContext());
		}

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("accountNum", accountNum);
		params.addBodyParameter("userName", name);
		params.addBodyParameter("userPass", pass);
		params.addBodyParameter("type", "1");
		params.addBodyParameter("registrationId", registrationID);
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		httpUtils.send(HttpMethod.POST,
				"https://api.service.example/interface/iuser/bindingAccount_2.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						tv_bindschool_submit.setClickable(true);
						System.out.println(responseInfo.result);
						ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(
								responseInfo.result, ErrorCodeBean.class);
						// Only errorCode "0" counts as success; any other code shows the server's
						// Msg.
						if (errorCodeBean.errorCode.equals("0")) {
							Toast.makeText(getApplicationContext(),
									"添加绑定成功", Toast.LENGTH_SHORT).show();
							// Defaults to "1" when never saved, so "firstAddBind" is set only when
							// "binded" was explicitly stored as "0".
							String binded = SharedPreferencesUtil.getStringData(
									getApplicationContext(),
									"binded", "1");
							if (binded.equals("0")) {
								SharedPreferencesUtil.saveStringData(
										getApplicationContext(),
										"firstAddBind", "1");
							}
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									errorCodeBean.Msg, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Making the button clickable again after a network failure lets the user
						// retry.
						tv_bindschool_submit.setClickable(true);
					}
				});
	}
}
