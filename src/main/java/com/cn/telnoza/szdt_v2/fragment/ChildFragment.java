/*
 * Shows the child section screen: it inflates its layout, sets a fixed title, and swaps one of
 * four pages into the content frame whenever the user picks a radio button. initData registers the
 * radio listener and then checks the first button, so the first page appears as soon as data setup
 * runs. initData uses the views bound in initView, so initView has to have run first. A separate
 * pager adapter reads from the fragment list that initFragment builds.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_zh.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的孩子
 *
 */
public class ChildFragment extends BaseFragment{
	@ViewInject(R.id.rg_child_nav)
	private RadioGroup mGroup;
	@ViewInject(R.id.fl_child_content)
	private FrameLayout fl_child_content;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_child_title;
	@ViewInject(R.id.rb_child_comm)
	private RadioButton rb_child_comm;
	private Fragment fragment;
	private View childView;
	private List<Fragment> fragments;
	private FragmentManager manager;
	@Override
	public View initView(LayoutInflater inflater) {
		// ViewUtils.inject fills every @ViewInject field from this inflated view. It must run
		// before the setText call, or tv_child_title would still be null.
		this.childView = inflater.inflate(R.layout.child_module, null);
		ViewUtils.inject(this, this.childView);
		tv_child_title.setText("孩子动态");
		return childView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The manager is stored once here and reused by each tab switch in the listener below.
		this.manager = getFragmentManager();
		mGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(RadioGroup group,int checkedId) {
						switch(checkedId){
							//联系本
						case R.id.rb_child_comm:
							// Each check creates a fresh page instance, and replace drops whatever
							// page was shown before, so a page's state is lost when the user
							// switches tabs.
							fragment = new VisitFragment();
							manager
							.beginTransaction()
							.remove(fragment)
							.replace(R.id.fl_child_content, fragment)
							.commit();
							break;
							//课程表
						case R.id.rb_child_tabl:
							fragment = new ScheduleFragment();
							manager
							.beginTransaction()
							.remove(fragment)
							.replace(R.id.fl_child_content, fragment)
							.commit();
							break;
							//作业
						case R.id.rb_child_hw:
							fragment = new ChildHomeWorkFragment();
							manager
							.beginTransaction()
							.remove(fragment)
							.replace(R.id.fl_child_content, fragment)
							.commit();
							break;
							//成绩
						case R.id.rb_child_score:
							fragment = new ScoreFragment();
							manager
							.beginTransaction()
							.remove(fragment)
							.replace(R.id.fl_child_content, fragment)
							.commit();
							break;
						}
					}
				});
		// This call comes after the listener is registered, so it fires the rb_child_comm case and
		// loads the first page. If it came earlier, the content frame would start empty.
		rb_child_comm.setChecked(true);
	}
	
	//初始化FragmentPagerAdapter
	public void initFragment() {
		this.fragments = new ArrayList<Fragment>();
		//联系本
		Fragment fragment1 = new VisitFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("key", 0);
		fragment1.setArguments(bundle1);
		//课程表
		Fragment fragment2 = new ScheduleFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putInt("key", 1);
		fragment2.setArguments(bundle2);
		//作业
		Fragment fragment3 = new ChildHomeWorkFragment();
		bundle2.putInt("key", 2);
		fragment3.setArguments(bundle2);
		//成绩
		Fragment fragment4 = new ScoreFragment();
		Bundle bundle4 = new Bundle();
		bundle4.putInt("key", 3);
		fragment4.setArguments(bundle4);
		
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);
		fragments.add(fragment4);
		
		
	}
	
	/**
	 * The adapter serves pages straight from the fragments list, so valid positions run from 0 to
	 * fragments.size() minus 1, for example 0 to 3 after initFragment.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter{
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		} 
		
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
