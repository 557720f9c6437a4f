/*
 * Shows one consult item's header, made of its title, short text and up, down and comment counts
 * taken from intent extras, above a list of its comments, and lets a logged-in user post a new
 * comment. onCreate reads the user fields from shared preferences and builds the list header, then
 * calls getData. getData posts for the first page and passes the reply to proList, which refills
 * commLists and creates or refreshes PlAdapter. A successful send clears the input and calls
 * getData again. onResume re-reads the user fields, so a login finished in LoginActivity is seen
 * by the next send.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.bean.PlEduBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:查看评论
 */
public class EduItemCommActivity extends Activity {
	@ViewInject(R.id.comm_pl_btn_send)
	private Button comm_pl_btn_send;
	@ViewInject(R.id.iv_back)
	private ImageView backImageView;
	@ViewInject(R.id.tv_main_title)
	private TextView title;
	@ViewInject(R.id.lv_comm_pl_list)
	private ListView lv_comm_pl_list;
	@ViewInject(R.id.comm_pl_et_comment)
	private EditText comm_pl_et_comment;

	/**
	 * One holder field for the whole activity: getView reassigns it for every row, so it only ever
	 * holds the most recently bound row's holder.
	 */
	private ViewHolder holder;
	private BitmapUtils bitmapUtils;
	private PlEduBean plEduBean;
	private PlAdapter plAdapter;
	private ErrorCodeBean errorCodeBean;
	/**
	 * consultId comes from the "etItemId" extra and is the key that both getData and send post to
	 * the server.
	 */
	private String consultId, etItemTitle, etItemShortDes, etItemDate;
	private int etItemUp, etItemDown, etItemComm;
	/**
	 * The same list instance is handed to PlAdapter once, and proList clears and refills it in
	 * place rather than replacing it.
	 */
	private List<PlEduBean.CommList> commLists = new ArrayList<PlEduBean.CommList>();
	private String nickName, icon;
	private String userId;
	private String userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comm_edu_pl_list);
		MyApplication.getInstance().addActivity(EduItemCommActivity.this);
		ViewUtils.inject(this);
		title.setText("评论");
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A missing preference gives null, and click treats a null or empty userId as not logged
		// in.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
		nickName = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"nickName", null);
		icon = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"headerImg", null);

		// 接受数据

		consultId = getIntent().getExtras().getString("etItemId");

		etItemTitle = getIntent().getExtras().getString("etItemTitle");
		etItemShortDes = getIntent().getExtras().getString("etItemShortDes");
		etItemDate = getIntent().getExtras().getString("etItemDate");

		// Bundle.getInt yields 0 when an extra is absent, so a missing count shows as "0" in the
		// header.
		etItemUp = getIntent().getExtras().getInt("etItemUp");
		etItemDown = getIntent().getExtras().getInt("etItemDown");
		etItemComm = getIntent().getExtras().getInt("etItemComm");
		bitmapUtils = new BitmapUtils(getApplicationContext());

		// 适配list的头
		View head = View.inflate(EduItemCommActivity.this,
				R.layout.pl_lv_head_item, null);
		TextView tv_pl_head_title = (TextView) head
				.findViewById(R.id.tv_pl_head_title);// 标题
		TextView tv_pl_head_content = (TextView) head
				.findViewById(R.id.tv_pl_head_content);// 内容
		TextView tv_up_head = (TextView) head.findViewById(R.id.tv_up_head);// 赞
		TextView tv_down_head = (TextView) head
				.findViewById(R.id.tv_down_head);// 踩
		TextView tv_comm_head = (TextView) head
				.findViewById(R.id.tv_comm_head);// 评论
		tv_pl_head_title.setText(etItemTitle);
		tv_pl_head_content.setText(etItemShortDes);
		tv_up_head.setText(String.valueOf(etItemUp));
		tv_down_head.setText(String.valueOf(etItemDown));
		tv_comm_head.setText(String.valueOf(etItemComm));
		// The header is added here, before proList first calls setAdapter, because older Android
		// versions refuse headers added after an adapter is set.
		lv_comm_pl_list.addHeaderView(head);
		getData();
	}

	@OnClick(R.id.comm_pl_btn_send)
	public void click(View v) {
		switch (v.getId()) {
		case R.id.comm_pl_btn_send:
			// 判断网络
			if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
				Toast.makeText(getApplicationContext(), "网络未连接",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断登录
			if (!TextUtils.isEmpty(userId)) {
				String conString = comm_pl_et_comment.getText().toString();
				// Length is counted in chars: an empty box or 101 chars is rejected, while three
				// spaces (length 3) pass.
				if (comm_pl_et_comment.getText().length() < 1
						|| comm_pl_et_comment.getText().length() > 100) {
					Toast.makeText(getApplicationContext(), "请输入1-100字符",
							Toast.LENGTH_SHORT).show();
					return;
				}
				send(conString);

			} else {
				// The extra "login"="edudescomm" tells LoginActivity where the request came from;
				// nothing is sent now, and after login onResume picks up the new userId so the
				// next tap can send.
				Intent intent = new Intent(EduItemCommActivity.this,
						LoginActivity.class);
				intent.putExtra("login", "edudescomm");
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Re-read on every resume because the user may have logged in or out on another screen
		// while this one was paused.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
		nickName = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"nickName", null);
		icon = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"headerImg", null);
		super.onResume();
	}

	/**
	 * 发表评论
	 */
	public void send(String conString) {
		// The body carries the cached user fields plus the typed text; if the user is not logged
		// in, click never reaches this method.
		HttpUtils hu = new HttpUtils();
		RequestParams p = new RequestParams();
		p.addBodyParameter("enrollId", userId);
		p.addBodyParameter("consultId", consultId);
		p.addBodyParameter("icon", icon);
		p.addBodyParameter("nickName", nickName);
		p.addBodyParameter("content", conString);
		p.addBodyParameter("type", userType);
		hu.send(HttpRequest.HttpMethod.POST,
				"http://api.example/interface/aCommunity/addConsultComm.do", p,
				new RequestCallBack<String>() {

					// Failure is ignored: no toast is shown and the typed text stays in the box.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						errorCodeBean = GsonUtil.jsonToBean(responseInfo.result,
								ErrorCodeBean.class);
						// Here errorCode is compared as the string "1", whereas proList compares
						// PlEduBean.errorCode as the int 1.
						if (errorCodeBean.errorCode.equals("1")) {
							Toast.makeText(getApplicationContext(), "评论发表成功",
									Toast.LENGTH_SHORT).show();
							comm_pl_et_comment.setText("");
							// Reloads from page one so the new comment appears; the header counts
							// are not updated.
							getData();
						} else {
							Toast.makeText(getApplicationContext(), "评论发表失败",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

	}

	/**
	 * 请求评论
	 * 
	 */
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Always asks for page "1", so only the first page of comments is ever shown.
		params.addBodyParameter("currNo", "1");
		params.addBodyParameter("consultId", consultId);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/interface/aCommunity/queryConsultComm.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						proList(responseInfo.result);
					}
				});

	}

	/**
	 * 解析评论数据
	 * 
	 * @param result
	 */
	public void proList(String result) {
		// Cleared before parsing, so a reply whose errorCode is not 1, or one with no comments,
		// leaves the list empty.
		commLists.clear();
		plEduBean = GsonUtil.jsonToBean(result, PlEduBean.class);
		if (plEduBean.errorCode == 1) {
			if (plEduBean.commentData.size() > 0)
				commLists.addAll(plEduBean.commentData);
		}
		// The adapter is created on the first reply only; later replies reuse it and just notify
		// it, since commLists was refilled in place.
		if (plAdapter == null) {
			plAdapter = new PlAdapter(this, commLists);
			lv_comm_pl_list.setAdapter(plAdapter);
		} else {
			plAdapter.notifyDataSetChanged();
		}
	}

	public class PlAdapter extends MyBaseAdapter<PlEduBean.CommList> {

		public PlAdapter(Context context, List<PlEduBean.CommList> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its views injected into a ViewHolder only when there is no
			// view to recycle; recycled rows reuse the holder kept in their tag.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.pl_lv_list_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.pl_tv_list_item_userName.setText(list.get(position).userName);
			holder.pl_tv_list_item_time.setText(list.get(position).commDate);
			holder.pl_tv_list_item_conten.setText(list.get(position).userComm);
			// An empty userIcon gets the default header drawable as background; otherwise
			// bitmapUtils loads the icon URL into ll_edu_s.
			if (TextUtils.isEmpty(list.get(position).userIcon)) {
				holder.ll_edu_s.setBackgroundResource(R.drawable.uc_headerimg);
			} else {
				bitmapUtils.display(holder.ll_edu_s,
						list.get(position).userIcon);
			}

			return convertView;
		}
	}

	/**
	 * Fields are filled by ViewUtils.inject from the row layout ids; pl_iv_list_item_userImg is
	 * injected, but getView draws the avatar into ll_edu_s instead.
	 */
	public class ViewHolder {
		@ViewInject(R.id.pl_iv_list_item_userImg)
		private ImageView pl_iv_list_item_userImg;
		@ViewInject(R.id.pl_tv_list_item_userName)
		private TextView pl_tv_list_item_userName;
		@ViewInject(R.id.pl_tv_list_item_conten)
		private TextView pl_tv_list_item_conten;
		@ViewInject(R.id.pl_tv_list_item_time)
		private TextView pl_tv_list_item_time;
		@ViewInject(R.id.ll_edu_s)
		private LinearLayout ll_edu_s;
	}
}
