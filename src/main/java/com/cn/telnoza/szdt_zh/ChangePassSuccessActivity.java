/*
 * Shows the success screen after a password change or recovery and routes the user onward from it.
 * onCreate reads the "flag" extra once and keeps it in a field. onClick reads that same field
 * later to pick the destination, so the text shown and the route taken follow one value. Both
 * routes into MainActivity first write the "rb_nav" preference and then call the application's
 * exit.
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
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ChangePassSuccessActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_gt_uc)
	private TextView tv_gt_uc;
	@ViewInject(R.id.tv_backhome)
	private TextView tv_backhome;
	@ViewInject(R.id.tv_cgs_1)
	private TextView tv_cgs_1;
	private String flag;
	private Intent intent;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cgpass_success);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		//这里通过flag标识计入下一界面,0表示前往个人中心,1表示进入登录页面
		flag = getIntent().getStringExtra("flag");
		// A flag other than "0" or "1" leaves the layout's default texts in place, while the click
		// handler treats it like "1".
		if (flag.equals("0")) {
			tv_cgs_1.setText("恭喜，您的密码修改成功");
			tv_gt_uc.setText("进入个人中心");
		}else if (flag.equals("1")) {
			tv_cgs_1.setText("恭喜，您的密码找回成功");
			tv_gt_uc.setText("进入登陆页");
		}
		

	}

	@OnClick({ R.id.iv_back,R.id.tv_gt_uc,R.id.tv_backhome })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_gt_uc:
			if (flag.equals("0")) {
				// "4" is written before MainActivity is started, so that screen finds the new
				// value when it reads the preference; "ctflag" 5 travels as an extra alongside it.
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "rb_nav", "4");
				intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.putExtra("ctflag", "5");
				startActivity(intent);
				MyApplication.getInstance().exit();
			}else{
				// This route calls no exit and no finish, so this screen stays on the back stack
				// under the login page.
				intent = new Intent(getApplicationContext(),LoginActivity.class);
				intent.putExtra("login", "uc");
				startActivity(intent);
			}
			break;
		case R.id.tv_backhome:
			// The home button follows the same write, start and exit order as the personal-center
			// route, but saves "0" instead of "4" and adds no extra.
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "rb_nav", "0");
			intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			MyApplication.getInstance().exit();
			break;
		default: 
			break;
			
		}
	}
}
