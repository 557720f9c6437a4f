/*
 * Shows a two-tab question screen. onCreate inflates the layout, binds the annotated fields with
 * ViewUtils, reveals the header controls and loads the school fragment into fl_ww. The annotated
 * onClick switches between the school and all fragments, restyling both buttons and setting flag.
 * The search listener reads flag to tell SearchQuesActivity which tab is active.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.fragment.QuesAllFragment;
import com.cn.telnoza.szdt_v2.fragment.QuesSchoolFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@SuppressLint("NewApi")
public class CommunityQuesActivity extends FragmentActivity {

	@ViewInject(R.id.btn_comm_queschool)
	private Button btn_school;
	@ViewInject(R.id.btn_comm_quesall)
	private Button btn_all;
	private FragmentManager manager;
	private Fragment fragment;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.iv_shareques)
	private ImageView iv_shareques;
	@ViewInject(R.id.ll_search_ll)
	private LinearLayout ll_search_ll;
	@ViewInject(R.id.tv_question)
	private TextView tv_ques;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_title;
	/**
	 * Holds 0 while the school tab is shown and 1 for the all tab; only onClick changes it.
	 */
	private int flag=0;//0表示本校

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_ques);
		MyApplication.getInstance().addActivity(this);
		// Must run after setContentView, because the @ViewInject fields are looked up in the
		// inflated layout; until then they are null and the calls below would fail.
		ViewUtils.inject(this);
		tv_title.setText("你问我答");
		tv_ques.setVisibility(View.VISIBLE);
		iv_back.setVisibility(View.VISIBLE);
		iv_shareques.setVisibility(View.VISIBLE);
		//退出
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommunityQuesActivity.this.finish();
			}
		});
		//搜索
		ll_search_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent search =new Intent(CommunityQuesActivity.this, SearchQuesActivity.class);
				// flag is read when the search area is tapped, so the search matches whichever tab
				// is current at that moment.
				search.putExtra("flag", flag);
				startActivity(search);
			}
		});
		manager=getSupportFragmentManager();
		//本校
		fragment=new QuesSchoolFragment();
		// replace swaps out whatever fl_ww currently holds for this new instance.
		manager.beginTransaction().remove(fragment).replace(R.id.fl_ww, fragment).commit();

	}
/**
 * 
 * 点击替换fragment
 * 
 */
	@OnClick({R.id.btn_comm_queschool,R.id.btn_comm_quesall,R.id.tv_question})
	public void onClick(View v){
		// Each tab switch builds a new fragment instance, so a tab's earlier state is not reused.
		switch(v.getId()){
		//本机构
		case R.id.btn_comm_queschool :
			btn_school.setBackgroundResource(R.drawable.rencent1);
			btn_all.setBackgroundResource(R.drawable.person2);
			btn_school.setTextColor(Color.WHITE);
			// The selected tab gets white text and the other gets 0xff00a0e9; the all-tab case
			// mirrors this.
			btn_all.setTextColor(0xff00a0e9);
			//学校问答fragment;
			fragment=new QuesSchoolFragment();
			manager.beginTransaction().remove(fragment).replace(R.id.fl_ww, fragment).commit();
			flag=0;
			break;
			//综合问答
		case R.id.btn_comm_quesall :
				btn_school.setBackgroundResource(R.drawable.rencent2);
				btn_all.setBackgroundResource(R.drawable.person1);
				btn_school.setTextColor(0xff00a0e9);
				btn_all.setTextColor(Color.WHITE);
				//综合问答fragment
				fragment=new QuesAllFragment();
				manager.beginTransaction().remove(fragment).replace(R.id.fl_ww, fragment).commit();
				flag=1;
			break;
			//提问
		case R.id.tv_question :
			// No extras are passed, so the question screen opens the same way from either tab.
			Intent intent=new Intent(this, ReleaseActivity.class);
			startActivity(intent);
			break;
		}
	}

}
