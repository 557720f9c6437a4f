/*
 * Hosts one list page per education column in a swipeable ViewPager with a tab indicator. initData
 * builds an EduInfoItemPager for each entry of eduInfoItems and attaches MyPagerAdapter, which
 * hands each page's root view to the ViewPager. It then calls initData on the first two pages.
 * When the tab changes, initData is called on the selected page and on the page after it.
 */
package com.cn.telnoza.szdt_v2.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cn.telnoza.szdt_v2.base.BasePager;
import com.cn.telnoza.szdt_v2.bean.EduInfoItemBean;
import com.cn.telnoza.szdt_v2.pagerindicator.TabPageIndicator;
import com.cn.telnoza.szdt_zh.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class EduInfoPager extends BasePager
{
	protected static final String tag = "EduInfoPager";
	// 教育资讯title
	@ViewInject(R.id.edu_info_indicator)
	private TabPageIndicator edu_info_indicator;
	// 教育资讯ViewPager
	@ViewInject(R.id.edu_info_pager)
	private ViewPager edu_info_pager;
	// 备用参数
	private List<String> titleList;
	// 主要的view
	private View inflate;
	// 自己建立的适配器
	private MyPagerAdapter mPagerAdapter;
	// 教育信息条目
	public List<EduInfoItemBean.EduInfoItem> eduInfoItems = new ArrayList<EduInfoItemBean.EduInfoItem>();
	/**
	 * Filled in the same order as eduInfoItems, so index i in both refers to the same column, and
	 * MyPagerAdapter relies on that.
	 */
	private List<BasePager> pagerList = new ArrayList<BasePager>();

	public EduInfoPager(Context context)
	{
		super(context);
	}

	/**
	 * 构造方法: 参数: eduInfoItem 教育资讯的条目
	 */
	public EduInfoPager(Context context, List<EduInfoItemBean.EduInfoItem> eduInfoItem)
	{
		super(context);
		// The list is stored as passed; getCount and getPageTitle read it directly.
		this.eduInfoItems = eduInfoItem;
	}

	@Override
	public View initView()
	{
		inflate = View.inflate(context, R.layout.edu_info_content, null);
		ViewUtils.inject(this, inflate);
		return inflate;
	}

	@Override
	public void initData()
	{
		// 清空页面列表
		pagerList.clear();
		// 为每个栏目创建页面
		for (int i = 0; i < eduInfoItems.size(); i++)
		{
			// 加入到list中
			pagerList.add(new EduInfoItemPager(context, eduInfoItems.get(i).columnId));
		}
		// The adapter is created only once; later initData calls bring in the rebuilt pagerList
		// through notifyDataSetChanged.
		if (mPagerAdapter == null)
		{
			// 创建MyPagerAdapter
			mPagerAdapter = new MyPagerAdapter();
			// 设置适配器
			edu_info_pager.setAdapter(mPagerAdapter);
		}
		else
		{
			// 通知刷新适配
			mPagerAdapter.notifyDataSetChanged();
		}
		// 监听ViewPager
		edu_info_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Selecting position 1 of four pages also calls initData on position 2, while the
				// last page has no next page to load.
				pagerList.get(position).initData();
				// 预加载下一页
				if (position < pagerList.size() - 1)
				{
					pagerList.get(position + 1).initData();
				}
				edu_info_indicator.setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		// These checks keep a column list of zero or one entry from indexing past its end.
		if (pagerList.size() > 0)
		{
			pagerList.get(0).initData();
		}
		// 预加载第二页
		if (pagerList.size() > 1)
		{
			pagerList.get(1).initData();
		}
		edu_info_indicator.setViewPager(edu_info_pager);
	}

	/**
	 * 自定义PagerAdapter的类
	 */
	public class MyPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return eduInfoItems.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// Each page's key object is its own view, as returned by instantiateItem, so a match
			// is decided by identity.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// 添加View
			container.addView(pagerList.get(position).getRootView());
			return pagerList.get(position).getRootView();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// 返回标题名
			return eduInfoItems.get(position).columnName;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// 移除当前View
			container.removeView((View)object);
		}
	}
}
