/*
 * Favorites screen with three tabs, each a ColContentPager built with its tab index. The tab strip
 * drives the ViewPager, and a page loads its data only the first time it is shown, with getCache
 * also called when there is no network. The adapter only adds and removes each pager's root view,
 * which is reused across swipes.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.pager.ColContentPager;
import com.cn.telnoza.szdt_v2.pager.PagerSlidingTabStrip;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：资讯、话题、学校动态
 */
public class MyCollectionActivity extends Activity {
	private static final String[] TITLES = { "资讯", "话题", "学校动态" };

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tabs_mycol)
	private PagerSlidingTabStrip tabs_mycol;
	@ViewInject(R.id.vp_mycol)
	private ViewPager vp_mycol;

	private List<ColContentPager> pagerList = new ArrayList<ColContentPager>();
	/**
	 * One flag per tab, set once that tab has been loaded, so revisiting a tab does not reload it.
	 */
	private boolean[] loaded = new boolean[TITLES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollection);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("我的收藏");

		for (int i = 0; i < TITLES.length; i++) {
			// 页面里会 ((Activity) context).startActivity，传入 Activity
			pagerList.add(new ColContentPager(this, i));
		}
		vp_mycol.setAdapter(new ColPagerAdapter());
		// Selection callbacks are registered on the tab strip, which setViewPager binds to
		// vp_mycol further down.
		tabs_mycol.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		tabs_mycol.setTextColorResource(R.color.black);
		tabs_mycol.setDividerColorResource(R.color.white);
		tabs_mycol.setIndicatorColorResource(R.color.tab_txt);
		tabs_mycol.setSelectedTextColorResource(R.color.tab_txt);
		tabs_mycol.setViewPager(vp_mycol);
		// Loads the first tab up front, since it is shown without any swipe.
		showPage(0);
	}

	/**
	 * 页面第一次显示时加载数据，没有网络时读缓存
	 */
	public void showPage(int position) {
		// The flag is set before loading, so a second call for the same tab returns at once.
		if (loaded[position]) {
			return;
		}
		loaded[position] = true;
		ColContentPager pager = pagerList.get(position);
		pager.initData();
		// initData runs in every case; getCache is added only when no network is reported.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			pager.getCache();
		}
	}

	@OnClick(R.id.iv_back)
	public void onClick(View v) {
		finish();
	}

	private class ColPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same root view is added back each time, so destroyItem must have removed it
			// first, because a view that still has a parent can't be added again.
			View view = pagerList.get(position).getRootView();
			container.addView(view);
			return view;
		}
	}
}
