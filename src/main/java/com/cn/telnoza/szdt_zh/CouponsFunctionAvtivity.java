/*
 * Shows one coupon-grab event chosen by the intent's "id" extra: it counts down to the start, lets
 * the user grab a coupon while the event is open, and then draws the won coupon in one of three
 * layouts. onCreate reads the event id and the stored user id and type, then getData POSTs them
 * and hands the JSON to getProData. getProData keeps the parsed event and starts a worker thread
 * that posts a message to handler every 100 ms. On each message, handler compares the event's
 * start and end times with now and sets the button from the server's flag. A grab tap calls
 * getAdd, whose reply getProAdd turns into coupon views; the volatile countdown flag, cleared in
 * onDestroy, stops the worker loop.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.CouponsFunBean;
import com.cn.telnoza.szdt_v2.bean.QiangCouPons;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.DateUtils;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class CouponsFunctionAvtivity extends Activity {

	// Milliseconds left until data.endTime; it is only recomputed on ticks where the start time
	// has already passed.
	private long untilEnd;
	// Milliseconds left until data.startTime; a positive value means the event has not begun.
	private long untilStart;
	// Event id taken from the intent extras; it is sent with both requests and put in the share
	// link.
	private int id;
	private String userId;
	// Holds an empty FunItem until getProData replaces it with the parsed event, whose startTime
	// and endTime the handler reads on each tick.
	private CouponsFunBean.FunItem data;
	private CouponsFunBean couponsFunBean;
	private QiangCouPons qiangCouPons;
	private QiangCouPons.ResultItem results;

	// Overlay over the page that is hidden when there is no network, when the query fails, or 500
	// ms after it succeeds.
	@ViewInject(R.id.fl_cou_qiang)
	private FrameLayout fl_cou_qiang;
	@ViewInject(R.id.cou_rl_dao)
	private RelativeLayout cou_rl_dao;
	@ViewInject(R.id.rl_de0s)
	private RelativeLayout rl_de0s;
	@ViewInject(R.id.rl_de1s)
	private RelativeLayout rl_de1s;
	@ViewInject(R.id.rl_de2s)
	private RelativeLayout rl_de2s;
	@ViewInject(R.id.rl_dy_de0s)
	private RelativeLayout rl_dy_de0s;
	@ViewInject(R.id.rl_zk_de0s)
	private RelativeLayout rl_zk_de0s;
	@ViewInject(R.id.rl_dy_de1s)
	private RelativeLayout rl_dy_de1s;
	@ViewInject(R.id.rl_zk_de1s)
	private RelativeLayout rl_zk_de1s;
	@ViewInject(R.id.rl_dy_de2s)
	private RelativeLayout rl_dy_de2s;
	@ViewInject(R.id.rl_zk_de2s)
	private RelativeLayout rl_zk_de2s;
	@ViewInject(R.id.cou_content_con)
	private TextView cou_content;
	@ViewInject(R.id.cou_dao_time)
	private TextView cou_dao_time;
	@ViewInject(R.id.cou_btn_fun)
	private Button cou_btn_fun;

	@ViewInject(R.id.tv_use_cou_datede1s)
	private TextView tv_use_cou_datede1s;

	@ViewInject(R.id.tv_use_cou_datede2s)
	private TextView tv_use_cou_datede2s;

	@ViewInject(R.id.tv_cou_status)
	private TextView tv_cou_status;
	@ViewInject(R.id.tv_cou_u00s)
	private TextView tv_cou_u00s;

	@ViewInject(R.id.tvv_datec0)
	private TextView tvv_datec0;
	@ViewInject(R.id.tvv_datec1)
	private TextView tvv_datec1;
	@ViewInject(R.id.tvv_datec2)
	private TextView tvv_datec2;

	@ViewInject(R.id.tv_cou_u22s)
	private TextView tv_cou_u22s;
	@ViewInject(R.id.tv_cou_u11s)
	private TextView tv_cou_u11s;

	@ViewInject(R.id.cou_u_textView111s)
	private TextView cou_u_textView111s;

	@ViewInject(R.id.cou_u_textView222s)
	private TextView cou_u_textView222s;
	@ViewInject(R.id.cou_u_textView333s)
	private TextView cou_u_textView333s;
	@ViewInject(R.id.rl_c_bg)
	private RelativeLayout rl_c_bg;

	@ViewInject(R.id.tv_cou_u_moneyde00s)
	private TextView tv_cou_u_moneyde00s;

	@ViewInject(R.id.tv_cou_u_moneyde11s)
	private TextView tv_cou_u_moneyde11s;

	@ViewInject(R.id.tv_cou_u_moneyde111s)
	private TextView tv_cou_u_moneyde111s;

	@ViewInject(R.id.tv_cou_u_moneyde22s)
	private TextView tv_cou_u_moneyde22s;
	@ViewInject(R.id.tv_cou_u_moneyde222s)
	private TextView tv_cou_u_moneyde222s;

	@ViewInject(R.id.tv_cou_u_moneyde000s)
	private TextView tv_cou_u_moneyde000s;
	@ViewInject(R.id.iv_back)
	private ImageView back;
	@ViewInject(R.id.tv_main_title)
	private TextView title;
	@ViewInject(R.id.tv_use_cou_datede0s)
	private TextView tv_use_cou_datede0s;

	// Picks what a button tap does: true sends the grab request, false opens the user-info screen
	// and sets it back to true.
	private boolean isGrabReady = true;
	@ViewInject(R.id.iv_shareque)
	private ImageView iv_shareque;
	private String userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.function);
		MyApplication.getInstance().addActivity(this);
		// Fills the @ViewInject fields and binds the @OnClick method; it must run after
		// setContentView and before any view field is used below.
		ViewUtils.inject(this);

		title.setText("抢优惠券");
		back.setVisibility(View.VISIBLE);
		iv_shareque.setVisibility(View.VISIBLE);
		// Bundle.getInt returns 0 when the "id" key is absent, so the request would then carry id
		// 0.
		Bundle bundle = getIntent().getExtras();
		id = bundle.getInt("id");
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);

		// These objects give the fields values before any response arrives; the outer.new syntax
		// is needed because FunItem and ResultItem are inner classes.
		couponsFunBean = new CouponsFunBean();
		data = couponsFunBean.new FunItem();
		qiangCouPons = new QiangCouPons();
		results = qiangCouPons.new ResultItem();
		// A result of 0 is treated as no connection: the toast shows, the overlay is hidden, and
		// no request or countdown starts.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT)
					.show();

			fl_cou_qiang.setVisibility(View.GONE);
		} else {
			getData();
		}

	}

	@Override
	protected void onResume() {
		// Read again on each resume, so a login finished in LoginActivity is used by the next grab
		// request.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Ends the worker loop, which checks the flag once per 100 ms pass, so at most one more
		// message can be posted afterwards.
		countdown = false;
		super.onDestroy();
	}

	// Sends userId, userType and id as POST body fields. The success path renders at once and
	// hides the overlay half a second later; the failure path hides it at once and shows a toast.
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);

		params.addBodyParameter("id", String.valueOf(id));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.coupons.example/interface/acoupons/queryCouponsInfo.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								fl_cou_qiang.setVisibility(View.GONE);
							}
						}, 500); // 毫秒
						getProData(responseInfo.result);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						fl_cou_qiang.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
					}

				});

	}

	// Renders and starts the ticker only when the reply parsed into a bean with a non-null data
	// item; otherwise the page keeps its layout defaults.
	protected void getProData(String jsonString) {

		couponsFunBean = GsonUtil.jsonToBean(jsonString, CouponsFunBean.class);

		if (jsonString != null && couponsFunBean.data != null) {
			data = couponsFunBean.data;
			cou_content.setText(data.content);
			new Thread(mRunnable).start();
		}

	}

	// Created at field setup in the activity, so messages are handled on the main thread and may
	// touch views. Each tick redraws the button and status from the current time.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Now is taken as a date string and converted back to milliseconds, both through
			// DateUtils, so that format's precision limits the countdown.
			dateString = DateUtils.getCurrentDate();
			nowMillis = DateUtils.getStringToDate(dateString);

			untilStart = data.startTime - nowMillis;
			long hour;
			long min;
			long second;
			if (untilStart > 0) {
				cou_rl_dao.setVisibility(View.VISIBLE);
				cou_btn_fun.setBackgroundResource(R.drawable.qiang_cou1);
				cou_btn_fun.setText("尚未开始");
				cou_btn_fun.setTextColor(Color.WHITE);
				cou_btn_fun.setClickable(false);
				// Example: untilStart = 3,723,000 ms gives hour 1, min 2, second 3, shown as
				// "1:2:3" with no zero padding.
				hour = untilStart / (1000 * 60 * 60);
				min = untilStart % (1000 * 60 * 60) / (1000 * 60);
				second = (untilStart % (1000 * 60 * 60)) % (1000 * 60) / (1000);
				cou_dao_time.setText(hour + ":" + min + ":" + second);
			} else {
				untilEnd = data.endTime - nowMillis;
				if (untilEnd > 0) {

					// If flag holds none of the three strings checked here, the button is left as
					// the last tick set it.
					if (couponsFunBean.flag.equals("已抢过")) {
						cou_rl_dao.setVisibility(View.GONE);
						cou_btn_fun.setBackgroundResource(R.drawable.qiang_cou1);
						cou_btn_fun.setText("已抢过");
						cou_btn_fun.setTextColor(Color.WHITE);
						cou_btn_fun.setClickable(false);
						tv_cou_status.setVisibility(View.VISIBLE);
						tv_cou_status.setText("抱歉，你已抢过了");
					} else if (couponsFunBean.flag.equals("开始抢")) {
						cou_rl_dao.setVisibility(View.GONE);
						cou_btn_fun.setBackgroundResource(R.drawable.qiang_cou0);
						// Only the not-yet-started label is replaced, so labels set by getProAdd,
						// such as "人数达到上限" or "去个人中心看看", survive the ticks that follow.
						if (cou_btn_fun.getText().equals("尚未开始")) {
							cou_btn_fun.setText("抢优惠券");
						}
						// A new listener is set on every tick while the event is open; the view
						// keeps only the latest one.
						cou_btn_fun.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The grab request goes out only when the flag is ready and the
								// label reads "抢优惠券"; after a win the label changes, so the next
								// tap opens the user-info screen.
								if (isGrabReady && cou_btn_fun.getText().equals("抢优惠券")) {
									getAdd();
									isGrabReady = false;
								} else {
									Intent intent = new Intent(getApplicationContext(),
											CouponsUserInfoActivity.class);
									startActivity(intent);
									isGrabReady = true;
								}
							}
						});
					} else if (couponsFunBean.flag.equals("已抢光")) {
						cou_rl_dao.setVisibility(View.GONE);
						cou_btn_fun.setBackgroundResource(R.drawable.qiang_cou1);
						cou_btn_fun.setText("已抢光");
						cou_btn_fun.setTextColor(Color.WHITE);
						cou_btn_fun.setClickable(false);
						tv_cou_status.setVisibility(View.VISIBLE);
						tv_cou_status.setText("抱歉，优惠券已被抢完了");
					}

				} else {
					cou_rl_dao.setVisibility(View.GONE);
					cou_btn_fun.setBackgroundResource(R.drawable.qiang_cou1);
					cou_btn_fun.setText("活动已结束");
					cou_btn_fun.setTextColor(Color.WHITE);
					cou_btn_fun.setClickable(false);
					tv_cou_status.setVisibility(View.VISIBLE);
					tv_cou_status.setText("抱歉，活动已结束");
				}

			}

		}
	};// Handler

	// Used only inside handleMessage, as scratch values for the current tick.
	private long nowMillis;

	private String dateString;
	// Volatile so the worker thread sees the false value written by onDestroy on the main thread.
	private volatile boolean countdown = true;
	// Loops for as long as countdown is true, sleeping 100 ms before each message; an interrupt is
	// printed and the loop keeps going.
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			while (countdown) {
				try {
					Thread.sleep(100);
					handler.sendMessage(handler.obtainMessage());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};// Runnable

	// An empty or null userId opens LoginActivity with the "login" extra set to "conponf" instead
	// of sending a request. The failure callback is empty, so a failed grab leaves the page
	// unchanged.
	protected void getAdd() {
		if (!TextUtils.isEmpty(userId)) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("userType", userType);
			params.addBodyParameter("id", String.valueOf(id));
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.coupons.example/interface/acoupons/addCouponsUser.do", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							getProAdd(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}

					});
		} else {
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.putExtra("login", "conponf");
			startActivity(intent);
		}
	}

	// Only messageType "10007" (limit reached) and "10001" (coupon won) change the page; any other
	// code leaves it as it was.
	protected void getProAdd(String jsonString) {
		qiangCouPons = GsonUtil.jsonToBean(jsonString, QiangCouPons.class);
		if (jsonString != null) {
			if (qiangCouPons.messageType.equals("10007")) {
				cou_btn_fun.setText("人数达到上限");
				cou_btn_fun.setTextColor(0xffee0000);
			} else if (qiangCouPons.messageType.equals("10001")) {
				tv_cou_status.setVisibility(View.VISIBLE);
				tv_cou_status.setText("恭喜你获得一张优惠券！");
				cou_btn_fun.setText("去个人中心看看");
				cou_btn_fun.setTextColor(0xffee0000);
				rl_c_bg.setBackgroundResource(R.drawable.gif_coupon_03);
				results = qiangCouPons.result;
				// showType 0, 1 or 2 picks one of three coupon layouts and hides the other two.
				// Within it, type 0 shows the "抵用券" money view and any other type the "折扣券" view.
				if (results.showType == 0) {
					rl_de0s.setVisibility(View.VISIBLE);
					rl_de1s.setVisibility(View.GONE);
					rl_de2s.setVisibility(View.GONE);
					tv_cou_u00s.setText(results.content);
					tv_use_cou_datede0s.setText(results.startTimeName);
					tvv_datec0.setText(results.endTimeName);
					if (results.type == 0) {
						rl_dy_de0s.setVisibility(View.VISIBLE);
						rl_zk_de0s.setVisibility(View.GONE);
						tv_cou_u_moneyde00s.setText(String.valueOf(results.money));
						cou_u_textView111s.setText("抵用券");
					} else {
						rl_dy_de0s.setVisibility(View.GONE);
						rl_zk_de0s.setVisibility(View.VISIBLE);
						tv_cou_u_moneyde000s.setText(String.valueOf(results.money));
						cou_u_textView111s.setText("折扣券");
					}

				} else if (results.showType == 1) {
					rl_de1s.setVisibility(View.VISIBLE);
					rl_de0s.setVisibility(View.GONE);
					rl_de2s.setVisibility(View.GONE);

					tv_cou_u11s.setText(results.content);
					tv_use_cou_datede1s.setText(results.startTimeName);
					tvv_datec1.setText(results.endTimeName);
					if (results.type == 0) {
						rl_dy_de1s.setVisibility(View.VISIBLE);
						rl_zk_de1s.setVisibility(View.GONE);
						cou_u_textView222s.setText("抵用券");
						tv_cou_u_moneyde11s.setText(String.valueOf(results.money));
					} else {
						rl_dy_de1s.setVisibility(View.GONE);
						rl_zk_de1s.setVisibility(View.VISIBLE);
						cou_u_textView222s.setText("折扣券");
						tv_cou_u_moneyde111s.setText(String.valueOf(results.money));
					}
				} else if (results.showType == 2) {
					rl_de2s.setVisibility(View.VISIBLE);
					rl_de0s.setVisibility(View.GONE);
					rl_de1s.setVisibility(View.GONE);
					tv_cou_u22s.setText(results.content);
					tv_use_cou_datede2s.setText(results.startTimeName);
					tvv_datec2.setText(results.endTimeName);
					if (results.type == 0) {
						cou_u_textView333s.setText("抵用券");
						rl_dy_de2s.setVisibility(View.VISIBLE);
						rl_zk_de2s.setVisibility(View.GONE);
						tv_cou_u_moneyde22s.setText(String.valueOf(results.money));
					} else {
						cou_u_textView333s.setText("折扣券");
						rl_dy_de2s.setVisibility(View.GONE);
						rl_zk_de2s.setVisibility(View.VISIBLE);
						tv_cou_u_moneyde222s.setText(String.valueOf(results.money));

					}

				}

			}
		}
	}

	// Bound to the back and share icons by ViewUtils.inject.
	@OnClick({ R.id.iv_back, R.id.iv_shareque })
	public void click(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_shareque:
				// The share link carries the school id from BaseApi and this event's id.
				String couponsUrl = "http://api.coupons.example/interface/acoupons/jumpAppCoupons.do&schoolId="
						+ String.valueOf(BaseApi.SCHOOL_ID) + "&id=" + String.valueOf(id);
				shareCoupons(couponsUrl);
				break;
		}
	}

	/** 执行分享 */
	private void shareCoupons(String couponsUrl) {

		// The SDK is set up before OnekeyShare is built; the title link, text, url and site url
		// all use the same coupon link.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(couponsUrl);
		// text是分享文本
		oks.setText(couponsUrl);
		// imagePath是图片的本地路径
		oks.setImagePath("");
		// url是分享链接
		oks.setUrl(couponsUrl);
		// comment是我对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(couponsUrl);
		// 启动分享GUI
		oks.show(this);
	}
}
