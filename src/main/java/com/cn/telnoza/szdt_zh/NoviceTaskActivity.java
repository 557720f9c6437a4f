/*
 * Shows the novice-task screen with three tasks: completing profile info, praising and collecting.
 * On create and on every resume, getData posts the saved userId and userType. processData parses
 * the reply into noviceTaskBean, marks each task whose status is not "0" as complete by hiding its
 * arrow and showing its check and label, and fills in the points labels. A task row opens its
 * target screen only while the bean is loaded and that task's flag is "0".
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.bean.NoviceTaskBean;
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

public class NoviceTaskActivity extends Activity {

	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;// 头布局标题

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;// 返回

	@ViewInject(R.id.rl_novicetask_info)
	private RelativeLayout rl_novicetask_info;// 完善信息

	@ViewInject(R.id.rl_novicetask_praise)
	private RelativeLayout rl_novicetask_praise;// 点赞

	@ViewInject(R.id.rl_novicetask_collection)
	private RelativeLayout rl_novicetask_collection;// 收藏

	@ViewInject(R.id.tv_noviceinfo_num)
	private TextView tv_noviceinfo_num;

	@ViewInject(R.id.iv_novice_info_complete)
	private ImageView iv_novice_info_complete;
	@ViewInject(R.id.iv_novice_info_arrow)
	private ImageView iv_novice_info_arrow;
	@ViewInject(R.id.tv_novice_info_complete)
	private TextView tv_novice_info_complete;

	@ViewInject(R.id.tv_novicecollection_num)
	private TextView tv_novicecollection_num;
	@ViewInject(R.id.iv_novice_collection_complete)
	private ImageView iv_novice_collection_complete;
	@ViewInject(R.id.iv_novice_collection_arrow)
	private ImageView iv_novice_collection_arrow;
	@ViewInject(R.id.tv_novice_collection_complete)
	private TextView tv_novice_collection_complete;

	@ViewInject(R.id.tv_novicepraise_num)
	private TextView tv_novicepraise_num;
	@ViewInject(R.id.iv_novice_praise_complete)
	private ImageView iv_novice_praise_complete;
	@ViewInject(R.id.iv_novice_praise_arrow)
	private ImageView iv_novice_praise_arrow;
	@ViewInject(R.id.tv_novice_praise_complete)
	private TextView tv_novice_praise_complete;

	/**
	 * Null until the first reply is parsed; onClick checks for null, so taps before then do
	 * nothing.
	 */
	private NoviceTaskBean noviceTaskBean;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.novice_task);
		// Binds the view fields and the onClick handler; they must be bound before getData's reply
		// touches them.
		ViewUtils.inject(this);

		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("新手任务");

		// onResume also calls getData, so the first launch sends two requests.
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	@OnClick({ R.id.iv_back, R.id.rl_novicetask_info,
			R.id.rl_novicetask_collection, R.id.rl_novicetask_praise })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.rl_novicetask_info:
			// 如果用户信息不完善，进入
			if (noviceTaskBean != null && noviceTaskBean.isPerfect.equals("0")) {

				// Flag "0" means unfinished; tapping a finished task's row does nothing.
				intent = new Intent(getApplicationContext(), MyInfoActivity.class);
				startActivity(intent);
			}

			break;
		// 进入问答社区
		case R.id.rl_novicetask_praise:
			if (noviceTaskBean != null && noviceTaskBean.isZambia.equals("0")) {

				intent = new Intent(getApplicationContext(),
						CommunityQuesActivity.class);
				startActivity(intent);
			}
			break;
		// 进入教育资讯
		case R.id.rl_novicetask_collection:
			if (noviceTaskBean != null && noviceTaskBean.isCollection.equals("0")) {

				intent = new Intent(getApplicationContext(),
						CommunityEduInfoActivity.class);
				startActivity(intent);
			}
			break;

		}

	}

	public void getData() {
		String userId = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userId", null);
		String userType = SharedPreferencesUtil.getStringData(
				getApplicationContext(), "userType", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sent as form body fields; the values are null if those keys were never saved.
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://a.app-host.example/interface/auser/userTaskInfo.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						processData(responseInfo.result);

					}

					// Failures are ignored: noviceTaskBean and the rows keep their last state.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Only switches rows to completed, never back, so a row already shown as complete stays that
	 * way even if a later reply has "0".
	 */
	public void processData(String result) {
		noviceTaskBean = GsonUtil.jsonToBean(result, NoviceTaskBean.class);

		if (!noviceTaskBean.isPerfect.equals("0")) {
			iv_novice_info_arrow.setVisibility(View.GONE);
			iv_novice_info_complete.setVisibility(View.VISIBLE);
			tv_novice_info_complete.setVisibility(View.VISIBLE);
		}

		if (!noviceTaskBean.isZambia.equals("0")) {
			iv_novice_praise_arrow.setVisibility(View.GONE);
			iv_novice_praise_complete.setVisibility(View.VISIBLE);
			tv_novice_praise_complete.setVisibility(View.VISIBLE);
		}

		if (!noviceTaskBean.isCollection.equals("0")) {
			iv_novice_collection_arrow.setVisibility(View.GONE);
			iv_novice_collection_complete.setVisibility(View.VISIBLE);
			tv_novice_collection_complete.setVisibility(View.VISIBLE);
		}

		// Points are shown as "+N积分"; for example, perfect "10" gives "+10积分".
		tv_noviceinfo_num.setText("+" + noviceTaskBean.perfect + "积分");
		tv_novicepraise_num.setText("+" + noviceTaskBean.zambia + "积分");
		tv_novicecollection_num.setText("+" + noviceTaskBean.collection + "积分");
	}

}
