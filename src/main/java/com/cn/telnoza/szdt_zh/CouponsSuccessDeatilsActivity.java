/*
 * Shows a coupon detail screen with a custom header, and routes taps either back or on to
 * CouponsUserInfoActivity with a "flg" extra of "2".
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CouponsSuccessDeatilsActivity extends Activity{
	// 标题
	@ViewInject(R.id.tv_main_title)
	private TextView title;

	@ViewInject(R.id.iv_back)
	private ImageView back;
	//跳转
	@ViewInject(R.id.btn_cou_suc_jump)
	private Button btn_cou_suc_jump;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.succ_detail_cou);
		MyApplication.getInstance().addActivity(this);
		// Runs after setContentView so the annotated fields can be found in the inflated layout;
		// title and back would be null before it.
		ViewUtils.inject(this);
		title.setText("优惠券详情");
		back.setVisibility(View.VISIBLE);
	}

	@OnClick({R.id.iv_back,R.id.btn_cou_suc_jump})
	public void click(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_cou_suc_jump:
			Intent intent=new Intent(getApplicationContext(),CouponsUserInfoActivity.class);
			// The flag is passed as the string "2", not an int.
			intent.putExtra("flg", "2");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
