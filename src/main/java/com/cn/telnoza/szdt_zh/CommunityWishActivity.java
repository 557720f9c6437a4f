/*
 * Wish-wall home screen: three radio buttons open the make-wish, shake and my-wish screens, and a
 * back arrow closes this one. The stored user id is read from shared preferences in onCreate and
 * again on every resume. Only the my-wish button uses it, and it opens the login screen instead
 * when no id is stored.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 社区-许愿墙-主界面
 *
 */
public class CommunityWishActivity extends Activity {
	/**
	 * Null or empty when no user is stored, because it is read with a null default.
	 */
	private String userId;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_title;
	@ViewInject(R.id.rb_makewish)
	private RadioButton rb_mwish;
	@ViewInject(R.id.rb_shake)
	private RadioButton rb_shakewish;
	@ViewInject(R.id.rb_mywish)
	private RadioButton rb_mywish;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_wish);
		MyApplication.getInstance().addActivity(this);
		// The annotated view fields stay unset until this call, so the title and back arrow can
		// only be used after it.
		ViewUtils.inject(this);
		tv_title.setText("许愿墙");
		iv_back.setVisibility(View.VISIBLE);
		
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId",null);
	}

	/**
	 * One handler serves all three buttons and picks the target screen by the clicked view's id.
	 */
	@OnClick({R.id.rb_makewish,R.id.rb_shake,R.id.rb_mywish})
	public void click(View v){
		Intent intent =null;
		switch (v.getId()){
		case R.id.rb_makewish:
			intent  = new Intent(CommunityWishActivity.this,CommunityMakeWishActivity.class);
			startActivity(intent);
			break;
		case R.id.rb_shake:
			intent = new Intent(CommunityWishActivity.this,CommunityShakeActivity.class);
			startActivity(intent);
			break;
		case R.id.rb_mywish:
			if (!TextUtils.isEmpty(userId)){
				intent = new Intent(CommunityWishActivity.this,CommunityMyWishActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(CommunityWishActivity.this,
						LoginActivity.class);
				// Passes "wish" under the "login" key so the login screen receives where the
				// request came from.
				intent.putExtra("login", "wish");
				startActivity(intent);
			}
			
			
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		// Reads the id again so that, after logging in and returning, my-wish opens directly
		// instead of sending the user to login again.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId",null);
		super.onResume();
	}
}
