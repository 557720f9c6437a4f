/*
 * Lets the user change their nickname: onCreate fills the edit box from stored preferences, and
 * onClick either closes the screen or checks the typed name before calling cgNickName. cgNickName
 * posts the name with the stored infoId, userId and userType, and its callback saves the new name
 * locally and closes the screen only when the reply's errorCode is "1".
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改昵称
 */
public class CgNickNameActivity extends Activity {
	/**
	 * Holds the most recently parsed server reply; it is only assigned inside the request
	 * callback.
	 */
	private ErrorCodeBean errorCodeBean;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_submit)
	private TextView tv_submit;
	@ViewInject(R.id.et_cgnickname)
	private EditText et_cgnickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.cg_nickname);
		// Must follow setContentView, because injection looks up the annotated ids in the inflated
		// layout; otherwise the view fields stay null.
		ViewUtils.inject(this);
		MyApplication.getInstance().addActivity(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_submit.setVisibility(View.VISIBLE);
		tv_main_title.setText("修改昵称");
		String nickName = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "nickName", null);
		String name = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "name", null);
		// Falls back to the account name when no nickname has been saved yet or it is empty.
		if (TextUtils.isEmpty(nickName)) {
			et_cgnickname.setText(name);
		} else {
			et_cgnickname.setText(nickName);
		}
	}

	@OnClick({ R.id.iv_back, R.id.tv_submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			CgNickNameActivity.this.finish();
			break;
		case R.id.tv_submit:// 提交
			String name = et_cgnickname.getText().toString();
			if (name.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入新的昵称",
						Toast.LENGTH_SHORT).show();
			} else if (name.length() < 2 || name.length() > 8) {
				Toast.makeText(getApplicationContext(), "昵称的长度限制为2-8个字符",
						Toast.LENGTH_SHORT).show();
			} else {
				cgNickName();
			}
			break;
		}
	}

	public void cgNickName() {
		// Re-reads the field instead of taking a parameter, so the submitted text is whatever the
		// box holds when this runs.
		String name = et_cgnickname.getText().toString();
		String infoId = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "infoId", null);
		String stuId = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userId", null);
		String userType = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userType", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", name);
		params.addBodyParameter("infoId", infoId);
		params.addBodyParameter("stuId", stuId);
		params.addBodyParameter("userType", userType);
		// The request is asynchronous: this method returns at once and the callback below decides
		// the outcome later.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.campus-app.example/interface/auser/updateAppName.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						errorCodeBean = GsonUtil.jsonToBean(
								responseInfo.result, ErrorCodeBean.class);
						// Any errorCode other than "1" counts as failure and leaves the screen
						// open.
						if (errorCodeBean.errorCode.equals("1")) {
							Toast.makeText(getApplicationContext(), "修改成功",
									Toast.LENGTH_SHORT).show();
							// The new name is written under two keys, and the "nickName" copy is
							// what onCreate pre-fills next time.
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "nickName", name);
							SharedPreferencesUtil.saveStringData(
									getApplicationContext(), "nickNametoken",
									name);
							CgNickNameActivity.this.finish();
						} else {
							Toast.makeText(getApplicationContext(), "修改失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure is only logged, with no toast, so the screen stays
						// open for another try.
						LogUtils.e(msg);
					}
				});
	}

}
