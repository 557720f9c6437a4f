/*
 * Shows the user's points screen: onCreate fills the total from SharedPreferences key "integral"
 * at once, then each onResume calls getData, which posts userId and userType to BaseApi.INTEGRAL.
 * processData turns the JSON answer into an IntegralBean, fills the total, used, novice-task and
 * invite figures, and saves the new total back under "integral". The next onCreate therefore
 * starts from the last total fetched. Two rows open the novice-task and invite screens, and coming
 * back from them refetches through onResume.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.IntegralBean;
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

/**
 * 我的积分：新手任务、邀请好友
 */
public class UserIntegralActivity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_integral_num)
	private TextView tv_integral_num;// 积分
	@ViewInject(R.id.tv_integral_consume)
	private TextView tv_integral_consume;// 已使用积分
	@ViewInject(R.id.tv_integral_task)
	private TextView tv_integral_task;// 新手任务积分
	@ViewInject(R.id.tv_integral_invite)
	private TextView tv_integral_invite;// 邀请好友积分

	private IntegralBean integralBean;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_integral);
		MyApplication.getInstance().addActivity(this);
		// Must come after setContentView so the annotated views can be found by id, and before any
		// of them is used below.
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("我的积分");
		// "0" is shown when no total has been saved yet, for example before the first successful
		// fetch.
		tv_integral_num.setText(SharedPreferencesUtil.getStringData(getApplicationContext(), "integral", "0"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate also refreshes the figures whenever the user
		// returns from another screen.
		getData();
	}

	@OnClick({ R.id.iv_back, R.id.rl_integral_task, R.id.rl_integral_invite })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_integral_task:// 新手任务
			intent = new Intent(UserIntegralActivity.this, NoviceTaskActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_integral_invite:// 邀请好友加入
			intent = new Intent(UserIntegralActivity.this, InviteFriendsActivity.class);
			startActivity(intent);
			break;
		}
	}

	public void getData() {
		String userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		String userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		// xUtils hands onSuccess and onFailure to the main thread, which processData relies on
		// because it changes views.
		httpUtils.send(HttpRequest.HttpMethod.POST, BaseApi.INTEGRAL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Only logs, so the screen keeps the cached total and any figures already shown.
				LogUtils.e("error:" + msg);
			}
		});
	}

	public void processData(String result) {
		integralBean = GsonUtil.jsonToBean(result, IntegralBean.class);
		// If the answer cannot be turned into a bean, every view and the saved total stay as they
		// were.
		if (integralBean == null) {
			return;
		}
		tv_integral_num.setText(String.valueOf(integralBean.integral));
		tv_integral_consume.setText("已使用" + integralBean.consume + "积分");
		tv_integral_task.setText("+" + integralBean.taskIntegral + "积分");
		// With no shareFriend value the invite label keeps the text it already had.
		if (integralBean.shareFriend != null) {
			tv_integral_invite.setText("+" + integralBean.shareFriend + "积分");
		}
		// An integral of 120 is stored as "120", which onCreate shows directly next time.
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "integral",
				String.valueOf(integralBean.integral));
	}
}
