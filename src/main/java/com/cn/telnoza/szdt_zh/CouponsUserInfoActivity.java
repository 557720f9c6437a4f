/*
 * Hosts the "my coupons" list and switches one container, fl_coupons_user, between an
 * unused-coupons fragment and a gone-coupons fragment. The starting tab comes from the "flg"
 * extra, and the two tab buttons swap their backgrounds and text colours so the active one stands
 * out. Each switch builds a fresh fragment and replaces the container's content with it.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.fragment.CouponsUserGoneFragment;
import com.cn.telnoza.szdt_v2.fragment.CouponsUserNoFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * View.setBackground, used for the tab styling, needs API level 16, and this annotation silences
 * the lint check for it.
 */
@SuppressLint("NewApi")
public class CouponsUserInfoActivity extends FragmentActivity
{
	@ViewInject(R.id.iv_back)
	private ImageView backImageView;
	@ViewInject(R.id.tv_main_title)
	private TextView titleTextView;
	@ViewInject(R.id.btn_cou_user_no)
	private Button btn_cou_user_no;
	@ViewInject(R.id.btn_cou_user_gone)
	private Button btn_cou_user_gone;
	private Fragment fragment;
	private FragmentManager manager;
	private String flg;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cou_user);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		titleTextView.setText("我的优惠券");
		backImageView.setVisibility(View.VISIBLE);
		flg=getIntent().getStringExtra("flg");
		manager=getSupportFragmentManager();
		// Comparing with the literal first keeps a missing flg (null) safe and sends it to the
		// default unused-coupons tab.
		if("2".equals(flg)){
			if(flg.equals("2")){
				btn_cou_user_no.setBackground(getResources().getDrawable(R.drawable.rencent2));
				btn_cou_user_gone.setBackground(getResources().getDrawable(R.drawable.person1));
				btn_cou_user_no.setTextColor(0xff00a0e9);
				btn_cou_user_gone.setTextColor(0xffffffff);
				//如果标志为2,显示已过期
				fragment=new CouponsUserGoneFragment();
				// Any fragment already in the container is swapped out by replace, so only one
				// list is shown at a time.
				manager.beginTransaction()
				.remove(fragment)	
				.replace(R.id.fl_coupons_user,fragment)
				.commit();
			}
		}else {
			//默认fragment是未使用
			fragment=new CouponsUserNoFragment();
			manager.beginTransaction()
			.remove(fragment)
			.replace(R.id.fl_coupons_user,fragment)
			.commit();
		}
	}
	@OnClick({R.id.iv_back,R.id.btn_cou_user_no,R.id.btn_cou_user_gone})
	public void click(View view)
	{
		switch (view.getId())
		{
		case R.id.iv_back:
			finish();
			break;
		// Styles the unused tab as active, with a white label, and the gone tab as inactive, then
		// shows a new unused-coupons list.
		case R.id.btn_cou_user_no:
			btn_cou_user_no.setBackground(getResources().getDrawable(R.drawable.rencent1));
			btn_cou_user_gone.setBackground(getResources().getDrawable(R.drawable.person2));
			btn_cou_user_no.setTextColor(0xffffffff);
			btn_cou_user_gone.setTextColor(0xff00a0e9);
			fragment=new CouponsUserNoFragment();
			manager.beginTransaction()
			.remove(fragment)
			.replace(R.id.fl_coupons_user,fragment)
			.commit();
			break;
		// This is the mirror of the unused-tab case, using the same drawables and colours that
		// onCreate applies when flg is "2".
		case R.id.btn_cou_user_gone:
			btn_cou_user_no.setBackground(getResources().getDrawable(R.drawable.rencent2));
			btn_cou_user_gone.setBackground(getResources().getDrawable(R.drawable.person1));
			btn_cou_user_no.setTextColor(0xff00a0e9);
			btn_cou_user_gone.setTextColor(0xffffffff);
			fragment=new CouponsUserGoneFragment();
			manager.beginTransaction()
			.remove(fragment)
			.replace(R.id.fl_coupons_user,fragment)
			.commit();
			break;
		}
	}
}
