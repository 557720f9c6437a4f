/*
 * Shows one coupon's details from the values passed in the launching Intent and lets the user
 * confirm using it. onCreate reads the extras and picks one of three layouts by showType and a
 * voucher or discount sub-layout by type. If key is "gone", it shows a stamp image instead of the
 * buttons; otherwise it starts a background ticker that keeps the use button greyed out while the
 * start time is still ahead. When a network is present, getData posts the id to the query
 * endpoint, and getSure posts it to the status-update endpoint once the user confirms in a dialog.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.CouponsFunBean;
import com.cn.telnoza.szdt_v2.util.DateUtils;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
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

public class CouponsUserDetailActivty extends Activity {
	@ViewInject(R.id.tv_main_title)
	private TextView titleTextView;
	@ViewInject(R.id.iv_back)
	private ImageView backImageView;
	/**
	 * Coupon-user record id from the extras; getData and getSure both send it as the "id" body
	 * parameter.
	 */
	private int id;
	/**
	 * Only 0, 1 and 2 are handled; any other value runs none of the layout branches, so visibility
	 * stays as the layout file declares it.
	 */
	private int showType;
	private int money;
	/**
	 * Read only when key is "gone": 28 selects the hasgone stamp, and every other value selects
	 * hasuse.
	 */
	private int couStatus;
	private String key;
	private String content;
	/**
	 * Built in onCreate as an inner-class instance of couponsFunBean and not read again in this
	 * class.
	 */
	private CouponsFunBean.FunItem data;
	@ViewInject(R.id.tv_cou_u00)
	private TextView tv_cou_u00;
	@ViewInject(R.id.cou_u_textView111)
	private TextView cou_u_textView111;
	@ViewInject(R.id.tv_cou_u_moneyde00)
	private TextView tv_cou_u_moneyde00;
	@ViewInject(R.id.tv_cou_u_moneyde000)
	private TextView tv_cou_u_moneyde000;
	@ViewInject(R.id.tv_cou_u11)
	private TextView tv_cou_u11;
	@ViewInject(R.id.tv_cou_u_moneyde11)
	private TextView tv_cou_u_moneyde11;
	@ViewInject(R.id.tv_cou_u_moneyde111)
	private TextView tv_cou_u_moneyde111;
	@ViewInject(R.id.cou_u_textView222)
	private TextView cou_u_textView222;
	@ViewInject(R.id.tv_cou_u22)
	private TextView tv_cou_u22;
	@ViewInject(R.id.tv_cou_u_moneyde22)
	private TextView tv_cou_u_moneyde22;
	@ViewInject(R.id.tv_cou_u_moneyde222)
	private TextView tv_cou_u_moneyde222;
	@ViewInject(R.id.cou_u_textView333)
	private TextView cou_u_textView333;
	@ViewInject(R.id.tv_use_cou_datede0)
	private TextView tv_use_cou_datede0;
	@ViewInject(R.id.tv_use_cou_datede0_c0)
	private TextView tv_use_cou_datede0_c0;
	@ViewInject(R.id.tv_use_cou_datede0_c1)
	private TextView tv_use_cou_datede0_c1;
	@ViewInject(R.id.tv_use_cou_datede0_c2)
	private TextView tv_use_cou_datede0_c2;
	@ViewInject(R.id.tv_use_cou_datede1)
	private TextView tv_use_cou_datede1;
	@ViewInject(R.id.tv_use_cou_datede2)
	private TextView tv_use_cou_datede2;
	@ViewInject(R.id.tv_con_cou0)
	private TextView tv_con_cou0;
	@ViewInject(R.id.iv_cou_u0)
	private ImageView iv_cou_u0;
	@ViewInject(R.id.iv_cou_u1)
	private ImageView iv_cou_u1;
	@ViewInject(R.id.iv_cou_u2)
	private ImageView iv_cou_u2;
	@ViewInject(R.id.rl_de0)
	private RelativeLayout rl_de0;
	@ViewInject(R.id.rl_de1)
	private RelativeLayout rl_de1;
	@ViewInject(R.id.rl_de2)
	private RelativeLayout rl_de2;
	@ViewInject(R.id.rl_dy_de0)
	private RelativeLayout rl_dy_de0;
	@ViewInject(R.id.rl_zk_de0)
	private RelativeLayout rl_zk_de0;
	@ViewInject(R.id.rl_dy_de1)
	private RelativeLayout rl_dy_de1;
	@ViewInject(R.id.rl_zk_de1)
	private RelativeLayout rl_zk_de1;
	@ViewInject(R.id.rl_dy_de2)
	private RelativeLayout rl_dy_de2;
	@ViewInject(R.id.rl_zk_de2)
	private RelativeLayout rl_zk_de2;
	private CouponsFunBean couponsFunBean;
	@ViewInject(R.id.btn_cou_use0)
	private Button btn_cou_use0;
	@ViewInject(R.id.btn_cou_stop0)
	private Button btn_cou_stop0;
	/**
	 * Milliseconds from now until startTimeName, recomputed by the handler on every tick; a
	 * positive value means the coupon has not started yet.
	 */
	private long time;
	private String endTimeName;
	private String startTimeName;
	private long startMillis;
	private long nowMillis;
	private String dateString;
	private FrameLayout fl_cou_de;
	private int type;
	private String startDateShort;
	private String endDateShort;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupons_user_details);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		titleTextView.setText("优惠券详情");
		backImageView.setVisibility(View.VISIBLE);
		// The extras must be present and must carry every key read below; an absent int key reads
		// as 0, so showType and type then take their first branches.
		Bundle bundle=getIntent().getExtras();
		id=bundle.getInt("id");
		showType=bundle.getInt("showType");
		money=bundle.getInt("money");
		content=bundle.getString("content");
		couStatus=bundle.getInt("couStatus");
		key=bundle.getString("key");
		type=bundle.getInt("type");
		startTimeName=bundle.getString("startTimeName");
		endTimeName=bundle.getString("endTimeName");
		// Keeps everything before the last space, so a value of the form "A B" shows as "A". Both
		// time strings must contain a space, because lastIndexOf returns -1 otherwise and
		// substring(0, -1) throws.
		startDateShort=startTimeName.substring(0, startTimeName.lastIndexOf(" "));
		endDateShort=endTimeName.substring(0, endTimeName.lastIndexOf(" "));
		couponsFunBean=new CouponsFunBean();
		data=couponsFunBean.new FunItem();
		tv_con_cou0.setText(content);
		// Each of the three branches fills its own view set (suffix 0, 1 or 2) with the same
		// values, but all three hide or keep the same pair of buttons.
		if(showType==0){
			rl_de0.setVisibility(View.VISIBLE);
			rl_de1.setVisibility(View.GONE);
			rl_de2.setVisibility(View.GONE);
			tv_cou_u00.setText(content);
			tv_use_cou_datede0.setText(startDateShort);
			tv_use_cou_datede0_c0.setText(endDateShort);
			// type 0 shows the voucher block labelled 抵用券; any other type shows the discount block
			// labelled 折扣券. Both show money unformatted.
			if(type==0){
				rl_dy_de0.setVisibility(View.VISIBLE);
				rl_zk_de0.setVisibility(View.GONE);
				tv_cou_u_moneyde00.setText(String.valueOf(money));
				cou_u_textView111.setText("抵用券");
			}else {
				rl_dy_de0.setVisibility(View.GONE);
				rl_zk_de0.setVisibility(View.VISIBLE);
				tv_cou_u_moneyde000.setText(String.valueOf(money));
				cou_u_textView111.setText("折扣券");
			}
			// key must be non-null here. The "gone" value swaps the action buttons for a stamp
			// image showing the coupon's final state.
			if(key.equals("gone")){
				btn_cou_use0.setVisibility(View.GONE);
				btn_cou_stop0.setVisibility(View.GONE);
				iv_cou_u0.setVisibility(View.VISIBLE);
				if(couStatus==28){
					iv_cou_u0.setBackgroundResource(R.drawable.hasgone);
				}else {
					iv_cou_u0.setBackgroundResource(R.drawable.hasuse);
				}
			}else {
				if(startTimeName!=null){
					// Starts the ticker that drives the handler every 100 ms until onDestroy
					// clears countdown.
					new Thread(mRunnable).start();
				}
			}
		}
		else if(showType==1){
			rl_de1.setVisibility(View.VISIBLE);
			rl_de0.setVisibility(View.GONE);
			rl_de2.setVisibility(View.GONE);
			tv_cou_u11.setText(content);
			tv_use_cou_datede1.setText(startDateShort);
			tv_use_cou_datede0_c1.setText(endDateShort);
			if(type==0){
				rl_dy_de1.setVisibility(View.VISIBLE);
				rl_zk_de1.setVisibility(View.GONE);
				cou_u_textView222.setText("抵用券");
				tv_cou_u_moneyde11.setText(String.valueOf(money));
			}else {
				rl_dy_de1.setVisibility(View.GONE);
				rl_zk_de1.setVisibility(View.VISIBLE);
				cou_u_textView222.setText("折扣券");
				tv_cou_u_moneyde111.setText(String.valueOf(money));
			}
			if(key.equals("gone")){
				btn_cou_use0.setVisibility(View.GONE);
				btn_cou_stop0.setVisibility(View.GONE);
				iv_cou_u1.setVisibility(View.VISIBLE);
				if(couStatus==28){
					iv_cou_u1.setBackgroundResource(R.drawable.hasgone);
				}else {
					iv_cou_u1.setBackgroundResource(R.drawable.hasuse);
				}
			}else {
				if(startTimeName!=null){
					new Thread(mRunnable).start();
				}
			}
		}
		else if(showType==2){
			rl_de2.setVisibility(View.VISIBLE);
			rl_de0.setVisibility(View.GONE);
			rl_de1.setVisibility(View.GONE);
			tv_cou_u22.setText(content);
			tv_use_cou_datede2.setText(startDateShort);
			tv_use_cou_datede0_c2.setText(endDateShort);
			if(type==0){
				cou_u_textView333.setText("抵用券");
				rl_dy_de2.setVisibility(View.VISIBLE);
				rl_zk_de2.setVisibility(View.GONE);
				tv_cou_u_moneyde22.setText(String.valueOf(money));
			}else {
				cou_u_textView333.setText("折扣券");
				rl_dy_de2.setVisibility(View.GONE);
				rl_zk_de2.setVisibility(View.VISIBLE);
				tv_cou_u_moneyde222.setText(String.valueOf(money));
			}
			if(key.equals("gone")){
				btn_cou_use0.setVisibility(View.GONE);
				btn_cou_stop0.setVisibility(View.GONE);
				iv_cou_u2.setVisibility(View.VISIBLE);
				if(couStatus==28){
					iv_cou_u2.setBackgroundResource(R.drawable.hasgone);
				}else {
					iv_cou_u2.setBackgroundResource(R.drawable.hasuse);
				}
			}else {
				if(startTimeName!=null){
					new Thread(mRunnable).start();
				}
			}
		}
		// A return value of 0 is treated as offline: a toast is shown and no request is made.
		if(NetWorkUtil.hasNetWork(getApplicationContext())==0){
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
		}else{
			getData();
			}
	}
	/**
	 * Sends the id to the query endpoint. A successful body goes to getNoUse, and a failure is
	 * ignored.
	 */
	public void getData() {
		HttpUtils hUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("id", String.valueOf(id));
		hUtils.send(HttpRequest.HttpMethod.POST, "http://api.coupons.example/interface/acoupons/queryCouponsUserInfo.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				getNoUse(responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	protected void getNoUse(String result) {
		// Replaces the bean created in onCreate with the parsed reply.
		couponsFunBean=GsonUtil.jsonToBean(result, CouponsFunBean.class);
		if(result!=null&&couponsFunBean.errorCode.equals("1")){
			
		}
	}
	/**
	 * Created on the thread that constructs the activity, so handleMessage runs there and may
	 * touch views even though the ticker posts from a worker thread.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dateString=DateUtils.getCurrentDate();
			nowMillis=DateUtils.getStringToDate(dateString);
			startMillis=DateUtils.getStringToDate(startTimeName);
			// For example, a start 5000 ms later than the current time gives time = 5000 > 0, and
			// the button is made unclickable and grey. At zero or below nothing changes, so a
			// button greyed earlier stays greyed.
			time=startMillis-nowMillis;
			if(time>0){
				//设置按钮不可用,按钮灰色显示
				btn_cou_use0.setClickable(false);
				btn_cou_use0.setBackgroundColor(0xffcfcfcf);
			}
		}
	};
	/**
	 * Volatile so the ticker thread sees the false written by onDestroy and leaves its loop.
	 */
	private volatile boolean countdown = true;
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			while(countdown){
				try {
					Thread.sleep(100);
					handler.sendMessage(handler.obtainMessage());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the ticker; without this the thread would keep posting to the handler after the
		// activity is gone.
		countdown = false;
		super.onDestroy();
	}

	@OnClick({R.id.iv_back,R.id.btn_cou_use0,R.id.btn_cou_stop0})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Using the coupon needs a confirmation: only the positive button calls getSure, and the
		// negative one just closes the dialog.
		case R.id.btn_cou_use0:
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("温馨提示").setMessage("确认使用此优惠券？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getSure();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			})
			.show();
			break;
		// The stop button only closes the screen, the same as back.
		case R.id.btn_cou_stop0:
			finish();
			break;
		}
	}
	/**
	 * Posts the id to the status-update endpoint. Only a reply whose errorCode is "1" greys out
	 * the use button and opens the success screen; other replies and failures change nothing.
	 */
	public void getSure() {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("id", String.valueOf(id));
		//请求接口:返回优惠券情况
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.coupons.example/interface/acoupons/updateCouponsUserStatus.do",
				params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				couponsFunBean=GsonUtil.jsonToBean(responseInfo.result, CouponsFunBean.class);
				if(responseInfo.result!=null){
					if(couponsFunBean.errorCode.equals("1")){
						btn_cou_use0.setClickable(false);
						btn_cou_use0.setBackgroundColor(0xffcfcfcf);
						Intent intent=new Intent(getApplicationContext(),CouponsSuccessDeatilsActivity.class);
						startActivity(intent);
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	}
