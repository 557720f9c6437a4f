/*
 * Shows one news item in a WebView and lets a signed-in user vote it up or down, share it and add
 * or remove it from their collection. onCreate reads the launching Intent's extras and picks one
 * of four paths: carousel, message, push or list. Some paths load a URL straight into the WebView;
 * the others call getData, whose response fills columnContentBean, the vote state and the counts
 * before loading the page. Vote clicks change the local counters and icons at once while dc and
 * dc2 post to the server, and the more menu in collect needs columnContentBean before it will
 * open. MyWebChromeClient swaps the WebView for a full-screen video view and back.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ColumnContentBean;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class HomeItemDetailActivity extends Activity {

	@ViewInject(R.id.wv_home_item_detail)
	private WebView wv_home_item_detail;

	@ViewInject(R.id.fl_home_item_detail_process)
	private FrameLayout fl_home_item_detail_process;

	@ViewInject(R.id.tv_hid_dcount)
	private TextView tv_hid_dcount;

	@ViewInject(R.id.tv_hid_ccount)
	private TextView tv_hid_ccount;

	@ViewInject(R.id.tv_hid_d)
	private TextView tv_hid_d;

	@ViewInject(R.id.tv_hid_c)
	private TextView tv_hid_c;

	@ViewInject(R.id.iv_hid_d)
	private ImageView iv_hid_d;

	@ViewInject(R.id.iv_hid_c)
	private ImageView iv_hid_c;

	@ViewInject(R.id.ll_home_item_detail_d)
	private LinearLayout ll_home_item_detail_d;

	@ViewInject(R.id.ll_home_item_detail_c)
	private LinearLayout ll_home_item_detail_c;

	@ViewInject(R.id.ll_home_item_detail_comment)
	private LinearLayout ll_home_item_detail_comment;

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;

	@ViewInject(R.id.iv_more)
	private ImageView iv_more;

	@ViewInject(R.id.ll_hid_bottom)
	private LinearLayout ll_hid_bottom;

	@ViewInject(R.id.rl_home_item_detail)
	private RelativeLayout rl_home_item_detail;

	@ViewInject(R.id.home_item_detail_maintitle)
	private RelativeLayout home_item_detail_maintitle;

	/**
	 * 从首页列表Item传递过来的一些参数
	 */
	private String etItemId;
	private String itemTitle;
	private String itemDate;
	/**
	 * Not shown on this screen; it is only forwarded to the comment screen.
	 */
	private int itemCommentCount;
	private int itemd;//点赞的数量
	private int itemc;//反对的数量
	/**
	 * Vote state code as read by setDcText and onClick: "0" means neither vote, "1" an up vote and
	 * "2" a down vote.
	 */
	private String isGood;//是否点赞

	/**
	 * 收藏对象
	 */
	private CommenBean commenBean;

	/**
	 * 专栏列表对象
	 */
	private ColumnContentBean columnContentBean;

	/**
	 * 是否是从轮播图跳转过来
	 */
	private String isRoll;
	/**
	 * 从消息页跳转过来的值
	 */
	private String isMsg;
	/**
	 * Appended to the message-info URL when the screen is opened from a message.
	 */
	private String mesId;

	/**
	 * 上下文
	 */
	Context context;

	/**
	 * 意图
	 */
	Intent intent;

	/**
	 * 存放用户ID
	 */
	private String userId;
	/**
	 * Sent with userId in every request; both are re-read in onResume.
	 */
	private String userType;

	/**
	 * 自定义复杂型的webviewClient
	 */
	private MyWebChromeClient myWebChromeClient;

	/**
	 * Set by MyWebChromeClient when it enters full screen and used when it leaves, so the two
	 * callbacks must run in that order.
	 */
	private WebChromeClient.CustomViewCallback myCallBack = null;

	/**
	 * 错误码对象
	 */
	private ErrorCodeBean errorCodeBean;

	/**
	 * Shared by every getView call; it holds the holder of the row bound last.
	 */
	private ViewHolder vHolder;

	/**
	 * 从jpush跳转过来的参数
	 */
	private String jpushUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_item_detail);
		// Must run after setContentView so the @ViewInject fields can be found; until then every
		// view field is null.
		ViewUtils.inject(this);
		context = getApplicationContext();

		etItemId = getIntent().getStringExtra("etItemId");
		isRoll = getIntent().getStringExtra("isRoll");
		itemTitle = getIntent().getStringExtra("itemTitle");
		itemDate = getIntent().getStringExtra("itemDate");
		itemCommentCount = getIntent().getIntExtra("itemCommentCount", 0);
		itemd = getIntent().getIntExtra("itemd", 0);
		itemc = getIntent().getIntExtra("itemc", 0);
		isGood = getIntent().getStringExtra("isGood");

		jpushUrl = getIntent().getStringExtra("jpushUrl");

		isMsg = getIntent().getStringExtra("isMsg");
		mesId = getIntent().getStringExtra("mesId");

		// 获取用户id
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		// Both values are null when the user has not signed in.
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);

		iv_back.setVisibility(View.VISIBLE);//顶部控制条显示返回
		tv_main_title.setText("最新动态");

		// A carousel item whose id starts with "/" names a column; replace strips every slash, so
		// "/12" becomes "12" and is sent to getData as etItemId.
		if (isRoll != null && isRoll.equals("1")) {
			LogUtils.i("从轮播图跳转");
			ll_hid_bottom.setVisibility(View.GONE);//底部控制条隐藏
			if (etItemId.startsWith("/")) { //跳专栏
				etItemId = etItemId.replace("/", "");
				// A result of 0 means no connection, as in checkNetWork; the spinner is hidden
				// because nothing will load.
				if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
					fl_home_item_detail_process.setVisibility(View.GONE);
				} else {
					getData();
				}
			} else {//跳普通活动
				// Any other carousel id is loaded directly as a URL.
				loadWeb(etItemId);
			}
		} else if (!TextUtils.isEmpty(isMsg) && isMsg.equals("1")) { //来自消息
			fl_home_item_detail_process.setVisibility(View.GONE);
			ll_hid_bottom.setVisibility(View.GONE);//底部控制条隐藏
			iv_more.setVisibility(View.GONE);
			LogUtils.i("http://school.example/interface/ames/messageInfo?mesId=" + mesId + "---------------------------");
			loadWeb("http://school.example/interface/ames/messageInfo?mesId=" + mesId);
		} else if (jpushUrl != null) {
			LogUtils.i("从jpush跳转");
			ll_hid_bottom.setVisibility(View.GONE);//底部控制条隐藏
			if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
				Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				fl_home_item_detail_process.setVisibility(View.GONE);
			} else {
				ll_hid_bottom.setVisibility(View.GONE);//底部控制条隐藏
				jpushUrl = "http://school.example/interface/AschoolState/SchoolStateInfoUrl.do?id=" + jpushUrl;
				loadWeb(jpushUrl);
			}
		} else {
			// List path: the counts and vote state passed from the list are shown first, and
			// getData replaces them when its reply arrives.
			LogUtils.i("从列表跳转");
			iv_more.setVisibility(View.VISIBLE);//设置按钮控制条显示
			//获取网络数据
			getData();
			// These run before the asynchronous getData reply, so they show the list's values
			// until then.
			setDcValue(itemd, itemc);
			setDcText(isGood);
		}
	}

	/**
	 * 根据网络获取的数据设置赞踩的图标
	 * 
	 */
	public void setDcText(String isGood) {
		// Any value other than "0", "1" or "2" leaves both icons as they were.
		if (isGood.equals("0")) { //未赞未踩
			iv_hid_d.setBackgroundResource(R.drawable.up);
			iv_hid_c.setBackgroundResource(R.drawable.down);
		} else if (isGood.equals("1")) { //赞了 未踩
			iv_hid_d.setBackgroundResource(R.drawable.uped);
			iv_hid_c.setBackgroundResource(R.drawable.down);
		} else if (isGood.equals("2")) { //踩了 未赞
			iv_hid_d.setBackgroundResource(R.drawable.up);
			iv_hid_c.setBackgroundResource(R.drawable.downed);
		}
	}

	/**
	 * 根据网络获取的数据设置点击赞踩的数量
	 * 
	 * @param itemd
	 * @param itemc
	 */
	public void setDcValue(int itemd, int itemc) {
		tv_hid_dcount.setText(String.valueOf(itemd));
		tv_hid_ccount.setText(String.valueOf(itemc));
	}

	/**
	 * xUtils routes clicks on all five listed ids to this method.
	 */
	@OnClick({ R.id.ll_home_item_detail_d, R.id.ll_home_item_detail_c, R.id.ll_home_item_detail_comment,
			R.id.iv_back, R.id.iv_more })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_home_item_detail_comment:
			// The comment screen gets the same item extras, but not isGood.
			intent = new Intent(context, HomeItemCommentActivity.class);
			intent.putExtra("etItemId", etItemId);
			intent.putExtra("itemTitle", itemTitle);
			intent.putExtra("itemDate", itemDate);
			intent.putExtra("itemCommentCount", itemCommentCount);
			intent.putExtra("itemd", itemd);
			intent.putExtra("itemc", itemc);
			startActivity(intent);
			break;

		case R.id.ll_home_item_detail_d: //点赞
			if (!checkNetWork()) {
				Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				break;
			}
			// Only this up-vote path tags the login Intent with "login"; the down-vote path starts
			// LoginActivity without it.
			if (TextUtils.isEmpty(userId)) { //未登录跳到登录页
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				intent.putExtra("login", "home_reply");
				startActivity(intent);
				break;
			} else { //登录了
				// Each vote is a two-state toggle. From "0", dc adds an up vote; from "1", it
				// removes it; from "2", dc2 removes the down vote and then adds the up vote. For
				// example, with 5 up, 2 down and state "2", a click gives 6 up, 1 down and state
				// "1".
				if (isGood.equals("0")) { //未赞未踩
					LogUtils.i("赞");
					dc("0", "1", etItemId);
					itemd++;
					isGood = "1";
				} else if (isGood.equals("1")) { //赞了 未踩
					LogUtils.i("取消赞");
					dc("1", "1", etItemId);
					itemd--;
					isGood = "0";
				} else if (isGood.equals("2")) { //踩了 未赞
					LogUtils.i("取消踩 再赞");
					dc2("1", "2", etItemId, "0", "1");
					itemc--;
					itemd++;
					isGood = "1";
				}
				// The counters and icons change at once, whatever the server later replies.
				setDcValue(itemd, itemc);
				setDcText(isGood);
			}
			break;

		case R.id.ll_home_item_detail_c: //反对
			if (!checkNetWork()) {
				Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(userId)) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				break;
			} else {
				// Mirrors the up-vote case with statu "2". Moving from "1" to "2" first removes
				// the up vote through dc2, then adds the down vote.
				if (isGood.equals("0")) { //未赞未踩
					LogUtils.i("反对");
					dc("0", "2", etItemId);
					itemc++;
					isGood = "2";
				} else if (isGood.equals("1")) { //赞了 未踩
					LogUtils.i("取消赞再反对");
					dc2("1", "1", etItemId, "0", "2");
					itemd--;
					itemc++;
					isGood = "2";
				} else if (isGood.equals("2")) { //踩了 未赞
					LogUtils.i("取消反对");
					dc("1", "2", etItemId);
					itemc--;
					isGood = "0";
				}
				setDcValue(itemd, itemc);
				setDcText(isGood);
			}
			break;

		case R.id.iv_back:
			finish();//结束当前界面
			break;
		case R.id.iv_more: //点击设置弹出popupwindow
			collect();
			break;

		default:
			break;
		}
	}

	/**
	 * Re-reading the user fields here means that after returning from LoginActivity the next vote
	 * is sent as the signed-in user.
	 */
	@Override
	protected void onResume() {
		//获取用户id
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		super.onResume();
	}

	/**
	 * 弹出更多菜单
	 *
	 * --分享
	 * <br> --收藏 or 取消收藏
	 */
	public void collect() {
		// Only getData sets columnContentBean, so on the message, push and plain carousel paths
		// the menu never opens.
		if (columnContentBean == null) {
			return;
		}
		// An isCollection of 0 offers to collect and 1 offers to cancel; any other number leaves
		// only the share entry.
		final int i = Integer.parseInt(columnContentBean.isCollection);
		final List<String> popList = new ArrayList<String>();
		popList.add("分享");

		switch (i) {
		case 0:
			popList.add("收藏");
			break;
		case 1:
			popList.add("取消收藏");
			break;
		default:
			break;
		}
		View popview = View.inflate(getApplicationContext(), R.layout.popwindow, null);
		// The last argument makes the popup focusable, so a touch outside or the back key closes
		// it.
		final PopupWindow pw = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.eduinfo_more_bg));
		pw.setOutsideTouchable(true);
		pw.setAnimationStyle(android.R.style.Animation_Dialog);
		pw.update();
		pw.setTouchable(true);
		pw.setFocusable(true);
		pw.showAsDropDown(iv_more);
		ListView lv_pop_more = (ListView) popview.findViewById(R.id.lv_pop_more);
		lv_pop_more.setAdapter(new MyAdapter(getApplicationContext(), popList));
		lv_pop_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position, with 0 for share and 1 for the collection entry. i was
				// captured when the menu opened, so the action matches the label shown.
				switch (arg2) {
				case 0: //分享
					showShare();
					break;
				case 1: //收藏或者取消收藏
					switch (i) {
					case 0: //没有收藏
						addCollect(); //收藏
						pw.dismiss();
						return;
					case 1: //已收藏 ，是否取消
						cancelCollect(); //取消收藏
						pw.dismiss();
						return;
					default:
						pw.dismiss();
						return;
					}
				default:
					break;
				}
				pw.dismiss();
			}
		});

	}

	/**
	 * 收藏
	 */
	public void addCollect() {
		LogUtils.i("添加收藏");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tableId", etItemId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("type", "1");
		// type "1" and tableId identify the item being collected; the body is the same as in
		// cancelCollect and only the endpoint differs.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://school.example/interface/aCollection/saveCollectAV2.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null) {
							// Flipping isCollection locally lets the next menu offer the opposite
							// action without fetching the item again.
							commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
							if (commenBean.errorCode.equals("1")) {
								Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
								columnContentBean.isCollection = "1";
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 取消收藏
	 */
	public void cancelCollect() {
		LogUtils.i("取消收藏");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tableId", etItemId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("type", "1");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://school.example/interface/aCollection/deleteCollectAV2.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo.result != null) {
							commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
							if (commenBean.errorCode.equals("1")) {
								Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
								// Resetting to "0" makes the next menu offer to collect again.
								columnContentBean.isCollection = "0";
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * 调用系统分享
	 * @param url
	 */
	private void showSysShare(String url) {
		// Shares columnContentBean.url as plain text through the system chooser, titled with the
		// activity title.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享到");
		intent.putExtra(Intent.EXTRA_TEXT, columnContentBean.url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(Intent.createChooser(intent, getTitle()));
	}

	/**
	 * 实现分享的方法
	 */
	private void showShare() {
		// The same page URL is used as the title link, body text, link and site link.
		ShareSDK.initSDK(this);       //InitSDK的操作
		OnekeyShare oks = new OnekeyShare();		//创建分享对象
		oks.disableSSOWhenAuthorize();		//关闭SSO授权

		//内容信息
		oks.setTitle(getString(R.string.share));           //标题
		oks.setTitleUrl(columnContentBean.url);
		oks.setText(columnContentBean.url);             //正文
		oks.setImagePath("");                  //分享的图片  含有SDcard路径的路径
		oks.setUrl(columnContentBean.url); //微信的连接
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(columnContentBean.url);

		oks.show(this);		//启动分享
	}

	/**
	 * 检查网络连接状态
	 * @return
	 */
	private boolean checkNetWork() {
		// NetWorkUtil returns 0 when there is no connection; any other value counts as connected.
		if (NetWorkUtil.hasNetWork(context) == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 先发送取消原有投票的请求，成功后再发送新的投票请求
	 * @param tag
	 * @param statu
	 * @param infoId
	 * @param tag2
	 * @param statu2
	 */
	public void dc2(String tag, String statu, final String infoId, final String tag2, final String statu2) {
		// The two requests run one after the other: the second dc starts only in onSuccess of the
		// first. If the first fails, the failure is logged and the second is not sent.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tag", tag);
		params.addBodyParameter("statu", statu);
		params.addBodyParameter("infoId", infoId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://school.example/interface/AschoolState/addZambia.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						// infoId, tag2 and statu2 are final so this anonymous callback can read
						// them.
						dc(tag2, statu2, infoId);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i(msg);
					}
				});
	}

	/**
	 * 发送赞或者没赞的投票情况的网络请求方法
	 *
	 * @param tag
	 * @param statu
	 * @param infoId
	 */
	public void dc(String tag, String statu, String infoId) {
		// As used by onClick, a tag of "0" adds a vote and "1" removes one, while a statu of "1"
		// means up and "2" means down. The reply is only logged.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tag", tag);
		params.addBodyParameter("statu", statu);
		params.addBodyParameter("infoId", infoId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://school.example/interface/AschoolState/addZambia.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
					}

				});
	}

	/**
	 * 获取网络数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void getData() {
		// etItemId is the column id, with the slash already stripped on the carousel path. userId
		// and userType may be null for a guest.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("etItemId", etItemId);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://school.example/interface/AschoolState/jumpSchoolStateInfo.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						fl_home_item_detail_process.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "网络异常，请检查网络连接!", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						fl_home_item_detail_process.setVisibility(View.GONE);
						LogUtils.i(responseInfo.result);
						// The server's vote state and counts replace the values that came from the
						// Intent.
						columnContentBean = GsonUtil.jsonToBean(responseInfo.result, ColumnContentBean.class);
						isGood = columnContentBean.isGood;
						itemd = columnContentBean.latestTopCount; //将数据赋值（点赞的数量）
						itemc = columnContentBean.latestStepCount; //反对的数量
						//设置值
						setDcText(isGood);
						setDcValue(itemd, itemc);
						// The reply carries a path, not a full URL, so the host is prefixed here.
						// The stored value is then reused for sharing.
						columnContentBean.url = "http://school.example" + columnContentBean.url; //专栏详情的URL
						loadWeb(columnContentBean.url);
						// The more button appears only now because collect needs
						// columnContentBean.
						iv_more.setVisibility(View.VISIBLE);
					}

				});
	}

	/**
	 * webView跳转网页，并同时设置各个监听器，判断是否有进入全屏要求等等
	 *
	 * @param url 要加载的URl
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadWeb(String url) {
		// The settings and clients are applied again on each call, and each call creates a new
		// MyWebChromeClient.
		WebSettings settings = wv_home_item_detail.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		myWebChromeClient = new MyWebChromeClient();
		// Setting a plain WebViewClient keeps link clicks inside this WebView instead of handing
		// them to a browser.
		wv_home_item_detail.setWebViewClient(new WebViewClient());
		wv_home_item_detail.setWebChromeClient(myWebChromeClient);
		wv_home_item_detail.loadUrl(url);
		// The spinner is hidden as soon as loading starts, not when the page finishes.
		fl_home_item_detail_process.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Views are removed before destroy so the WebView is detached from its children before it
		// is released.
		wv_home_item_detail.removeAllViews();
		wv_home_item_detail.destroy();
		super.onDestroy();
	}

	/**
	 * 处理WebView中视频全屏播放的WebChromeClient
	 */
	public class MyWebChromeClient extends WebChromeClient {
		/**
		 * A non-null value means a full-screen view is currently shown in place of the WebView.
		 */
		private View myView = null;
		private CustomViewCallback myCallback = null;

		/**
		 * 进入全屏状态的回调方法,第一个参数是视频的view对象 ,第二个参数是视频播放器的回调对象
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second show request during full screen is refused at once through its own
			// callback.
			if (myView != null) {
				callback.onCustomViewHidden();
			} else {
				// The video view replaces the WebView in the same parent and the title bar is
				// hidden, which gives the full-screen effect.
				rl_home_item_detail.removeView(wv_home_item_detail);
				rl_home_item_detail.addView(view);
				myView = view;
				myCallBack = callback;
				home_item_detail_maintitle.setVisibility(View.GONE);
			}
		}

		/**
		 * 退出全屏的回调方法
		 */
		@Override
		public void onHideCustomView() {
			// Runs only when a view is shown. It restores the WebView and title bar, then tells
			// the player through the callback saved on entry.
			if (myView != null) {
				rl_home_item_detail.removeView(myView);
				myView = null;
				rl_home_item_detail.addView(wv_home_item_detail);
				myCallBack.onCustomViewHidden();
				home_item_detail_maintitle.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 定义用于展示pop窗口的adapter类
	 */
	public class MyAdapter extends MyBaseAdapter<String> {

		public MyAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row reuses the holder stored in its tag, so the row is inflated only
			// once.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.pop_item, null);
				vHolder.tv_pop_item = (TextView) convertView.findViewById(R.id.tv_pop_item);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			vHolder.tv_pop_item.setText(list.get(position));
			return convertView;
		}
	}

	/**
	 * ViewHolder
	 */
	public class ViewHolder {
		/**
		 * Filled in getView from the pop_item layout.
		 */
		public TextView tv_pop_item;
	}

}
