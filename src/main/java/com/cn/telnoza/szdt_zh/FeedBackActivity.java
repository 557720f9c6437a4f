/*
 * Shows a feedback form where the user enters a contact number and a message, then posts them to a
 * server. xUtils binds the layout's views to the annotated fields and routes clicks on the back
 * and submit views to onClick. On submit, the network is checked and both inputs are
 * length-validated, each failing check showing a toast and stopping. Only then does
 * sendFeedBackInfo send a POST, and a successful response closes the screen.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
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

/**
 * 
 描述:意见反馈
 */
public class FeedBackActivity extends Activity {
	
	@ViewInject(R.id.et_fb_tel)
	private EditText et_fb_tel;
	@ViewInject(R.id.et_fb_content)
	private EditText et_fb_content;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_submit)
	private TextView tv_submit;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feed_back);
		MyApplication.getInstance().addActivity(FeedBackActivity.this);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_submit.setVisibility(View.VISIBLE);
		tv_main_title.setText("意见反馈");
	}
	@OnClick({R.id.iv_back,R.id.tv_submit})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_submit:
			//判断网络
			if (NetWorkUtil.hasNetWork(getApplicationContext())==0) {
				Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				return;
			}
			String tel = et_fb_tel.getText().toString();
			String content = et_fb_content.getText().toString();
			// Only the character count is checked, inclusive 7-14: "1234567" passes, "123456"
			// fails, and letters are not rejected.
			if (tel.length()<7||tel.length()>14) {
				Toast.makeText(getApplicationContext(), "请填写您的联系方式", Toast.LENGTH_SHORT).show();
				return;
			}
			if (content.length()<4||content.length()>200) {
				Toast.makeText(getApplicationContext(), "内容的长度限制为4-200个字符", Toast.LENGTH_SHORT).show();
				return;
			}
			sendFeedBackInfo(userId, tel, content);
			break;

		default:
			break;
		}
	}
	/**
	 * 发送用户意见反馈到服务器
	 * @param userId
	 * @param tel
	 * @param content
	 */
	public void sendFeedBackInfo(String userId, String tel, String content) {
		
		//发起网络请求
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", tel);
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("content", content);
		// A new random UUID is generated on each call, so every submission carries a different
		// value.
		params.addBodyParameter("uuid", UUID.randomUUID().toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/interface/afeedback/saveFeedback.do", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result+"----------------");
				Toast.makeText(getApplicationContext(), "反馈提交成功", Toast.LENGTH_SHORT).show();
				// The screen closes only in the success callback.
				finish();
			}
			
		});
	}
}
