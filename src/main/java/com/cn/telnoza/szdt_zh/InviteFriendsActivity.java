/*
 * Shows the signed-in user's invitation record and lets them share an invite link. onCreate reads
 * userId, userType and userName from shared preferences and, if NetWorkUtil reports a connection,
 * getData posts them to the invite-record endpoint. The callback hides the loading frame and hands
 * the JSON to ProcessData, which shows the points and fills the list through MyAdapter over
 * arrayList. The invite button builds a link from userId and userType and passes it to
 * InviteFriends, which opens the system share chooser.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.InviteFriendsBean;
import com.cn.telnoza.szdt_v2.bean.InviteFriendsBean.InviteFriendsItem;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	/**
	 * Created only on the first response whose data list is non-empty; it wraps arrayList itself,
	 * so later changes to that list show after notifyDataSetChanged.
	 */
	private BaseAdapter myAdapter;
	/**
	 * Shared by every getView call and reassigned on each one, so it is only meaningful inside a
	 * single getView.
	 */
	private Holder holder;
	private String username;
	@ViewInject(R.id.lv_invitefriends)
	private ListView lv_invitefriends;
	@ViewInject(R.id.tv_points)
	private TextView tv_points;
	@ViewInject(R.id.fl_invitefriends)
	private FrameLayout fl_invitefriends;
	@ViewInject(R.id.ll_invitefriends)
	private LinearLayout ll_invitefriends;
	private ArrayList<InviteFriendsItem> arrayList = new ArrayList<InviteFriendsBean.InviteFriendsItem>();
	private String userId;
	private String userType;
	@ViewInject(R.id.bt_invite)
	private Button bt_invite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invitefriends);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		// Each value is null when its key is absent from preferences; all three are sent by
		// getData and the first two go into the invite link.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
		username = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userName", null);

		tv_main_title.setText("邀请好友加入");
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The record request is made only here, once per creation; with no connection the list is
		// never loaded.
		if (!checkNetWork()) {
			Toast.makeText(getApplicationContext(), "网络未连接",
					Toast.LENGTH_SHORT).show();
		} else {
			getData();
		}

		bt_invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// userId and userType from preferences are joined into the query, and the whole
				// link becomes the text that is shared.
				InviteFriends("http://a.schoolaid.example/interface/iuser/receiveInvitePage.do?"
						+ "userId=" + userId + "&userType=" + userType
						+ "&schoolId=18&downloadPath="
						+ "http://a.schoolaid.example/download/downloadPage.do?schoolId=18");
			}
		});
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("inviteName", username);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://a.schoolaid.example/interface/iuser/inviteRecord.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The loading frame is hidden on both failure and success, so it never
						// stays on screen after the request ends.
						fl_invitefriends.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						fl_invitefriends.setVisibility(View.GONE);
						System.out.println("responseInfo" + responseInfo.result);
						ProcessData(responseInfo.result);
					}
				});

	}

	/**
	 * Sends a plain-text ACTION_SEND intent through a chooser titled with this activity's title,
	 * so the user picks the app that delivers the link.
	 */
	public void InviteFriends(String url) {

		System.out.println("showSysShare");
		Intent intent = new Intent(Intent.ACTION_SEND);
		// 设置分享内容的类型
		intent.setType("text/plain");
		// 设置分享内容的标题
		intent.putExtra(Intent.EXTRA_SUBJECT, "通过以下方式邀请");
		// 添加分享的内容
		intent.putExtra(Intent.EXTRA_TEXT, url);
		// 启动Intent
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	private void ProcessData(String result) {
		try {
			// Any exception while parsing or reading fields is caught and printed, leaving the
			// views as they were.
			InviteFriendsBean bean = GsonUtil.jsonToBean(result,
					InviteFriendsBean.class);
			// The integral value is shown with a plus sign, e.g. 20 becomes "+20".
			tv_points.setText("+" + bean.integral);
			if (bean.data.size() > 0) {
				arrayList.addAll(bean.data);
				if (myAdapter == null) {
					myAdapter = new MyAdapter(getApplicationContext(),
							arrayList);
					lv_invitefriends.setAdapter(myAdapter);
				} else {
					arrayList.clear();
					myAdapter.notifyDataSetChanged();
				}
			} else {
				// An empty data list hides the list view instead of showing an empty adapter.
				lv_invitefriends.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MyAdapter extends MyBaseAdapter<InviteFriendsItem> {

		public MyAdapter(Context context, List<InviteFriendsItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				holder = new Holder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.inviteuseritem, null);
				holder.tv_invite = (TextView) convertView
						.findViewById(R.id.tv_invite);
				holder.tv_invitezhuce = (TextView) convertView
						.findViewById(R.id.tv_invitezhuce);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// An empty or null phone shows blank text; otherwise the first three characters and
			// everything from index 7 on are kept, e.g. "13812345678" becomes "138****5678".
			if (TextUtils.isEmpty(list.get(position).phone)) {
				holder.tv_invite.setText("");
			} else {
				String replacePhoneNum = list.get(position).phone
						.substring(0, 3)
						+ "****"
						+ list.get(position).phone.substring(7, list.get(
								position).phone.length());
				holder.tv_invite.setText(replacePhoneNum);
			}
			// Only statu "2" gets the registered label; any other value gets the unregistered one.
			if (list.get(position).statu.equals("2")) {
				holder.tv_invitezhuce.setText("已注册");
			} else {
				holder.tv_invitezhuce.setText("未注册");
			}

			return convertView;
		}
	}

	public class Holder {

		private TextView tv_invite;
		private TextView tv_invitezhuce;

	}

	private boolean checkNetWork() {
		// hasNetWork returns an int where 0 means no connection; any other value counts as
		// connected.
		int netWorkState = NetWorkUtil.hasNetWork(getApplicationContext());
		return netWorkState != 0;

	}
}
