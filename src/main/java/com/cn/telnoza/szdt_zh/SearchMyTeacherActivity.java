/*
 * Sets up a search screen for the user's teachers: it hides the processing overlay, titles the
 * screen, shows the confirm button labelled as cancel and shows a back button that closes the
 * activity. The search button's handler creates an HttpUtils instance.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 点击我的老师搜索跳转到的界面
 */
public class SearchMyTeacherActivity extends Activity {


	@ViewInject(R.id.et_search_myteacher)
	private EditText et_search_myteacher;
	@ViewInject(R.id.tv_sure)
	private TextView tv_sure;
	@ViewInject(R.id.tv_searchmyteacher)
	private TextView tv_searchmyteacher;
	@ViewInject(R.id.fl_myteacher_process_search)
	private FrameLayout fl_myteacher_process_search;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchmyteacher);
		// Registers this activity with the application singleton's activity list.
		MyApplication.getInstance().addActivity(this);
		// Binds the annotated fields; it needs the layout set above so the view ids resolve.
		ViewUtils.inject(this);
		fl_myteacher_process_search.setVisibility(View.GONE);//隐藏'处理中'
		tv_main_title.setText("搜索");
		tv_sure.setVisibility(View.VISIBLE);
		tv_sure.setText("取消");
		iv_back.setVisibility(View.VISIBLE);
		//点击返回键关闭该activity
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchMyTeacherActivity.this.finish();
			}
		});
		tv_searchmyteacher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HttpUtils hu = new HttpUtils();
			}
		});
		
	}
}
