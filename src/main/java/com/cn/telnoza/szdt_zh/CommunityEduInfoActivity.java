/*
 * Builds a tabbed education-news screen whose tabs come from a list of columns returned by the
 * server. onCreate calls getData, which posts to the column endpoint. On success the JSON goes to
 * processData, which caches it, creates one EduInfoListPager per column, and then wires the
 * ViewPager adapter and the tab strip. The adapter reads the TiTleName array and pagerList that
 * processData fills, so it is created only after they are built. Each page loads its content
 * through initData when its tab is selected, and the first page loads at once.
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

import com.cn.telnoza.szdt_v2.base.BasePager;
import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.EduInfoItemBean;
import com.cn.telnoza.szdt_v2.bean.EduInfoItemBean.EduInfoItem;
import com.cn.telnoza.szdt_v2.pager.EduInfoListPager;
import com.cn.telnoza.szdt_v2.pager.PagerSlidingTabStrip;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 教育资讯界面
 *
 */
public class CommunityEduInfoActivity extends Activity{

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_title;
	@ViewInject(R.id.tabs)
	private PagerSlidingTabStrip tabs;
	@ViewInject(R.id.content_pager)
	private ViewPager content_pager;
	/**
	 * Index i here matches Title[i] and TiTleName[i]; the adapter and the page listener both use
	 * that index as the tab position.
	 */
	private List<BasePager> pagerList = new ArrayList<BasePager>();
	private EduInfoItemBean eduInfoItemBean;
	public List<EduInfoItem> eduInfoItems = new ArrayList<EduInfoItemBean.EduInfoItem>();
	private String[] Title = null;
	private String[] TiTleName = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edu_info);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		tv_title.setText("教育资讯");
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getData();
	}
	/**
	 * 获取教育资讯标题
	 */
	public void getData() {
		HttpUtils utils = new HttpUtils();
		// Only onSuccess does any work. On failure nothing is built, so no tabs or pages appear.
		utils.send(HttpRequest.HttpMethod.POST, "http://a.school-app.example/interface/aCommunity/jumpConsult.do", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processData(responseInfo.result);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	/**
	 * 处理数据
	 */
	public void processData(String result) {
		eduInfoItemBean = GsonUtil.jsonToBean(result, EduInfoItemBean.class);
		// The raw response is stored with the request URL string as its key. This happens before
		// the empty check, so an empty column list is cached too.
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "http://a.school-app.example/interface/aCommunity/jumpConsult.do", result);
		if (eduInfoItemBean.itemsData == null || eduInfoItemBean.itemsData.size() <= 0) {
			return;
		}
		// For example, three columns give Title and TiTleName a length of 3 and add three pagers,
		// each built with its column id converted to a string.
		Title = new String[eduInfoItemBean.itemsData.size()];
		TiTleName = new String[eduInfoItemBean.itemsData.size()];
		for (int i = 0; i < eduInfoItemBean.itemsData.size(); i++) {
			 Title [i] = String.valueOf(eduInfoItemBean.itemsData.get(i).columnId);
			 TiTleName [i] = eduInfoItemBean.itemsData.get(i).columnName;
			 pagerList.add(new EduInfoListPager(this, Title[i]));//传递的是columnID
		}
		//创建适配器，并设置适配器
		content_pager.setAdapter(new mPagerAdapter());
		
		// The listener is set on the tab strip rather than on the pager. On each selection it runs
		// initData for the pager at that position and binds the strip to the pager again.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				pagerList.get(position).initData();
				//绑定PagerSlidingTabStrip和ViewPager的关联
				tabs.setViewPager(content_pager);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Page 0 is shown without a selection event, so its data is loaded here directly.
		pagerList.get(0).initData();
		//设置样式
		tabs.setTextColorResource(R.color.black);
		tabs.setDividerColorResource(R.color.white);
		tabs.setIndicatorColorResource(R.color.tab_txt);
		tabs.setSelectedTextColorResource(R.color.tab_txt);
		// Binding happens after the adapter is set, so the strip can read the page count and the
		// titles from mPagerAdapter.
		tabs.setViewPager(content_pager);
	}
	
	/**
	 *封装资料：pagerAdapter适配器
	 */
	private class mPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// The count equals the number of columns. TiTleName stays null until processData fills
			// it.
			return TiTleName.length;
		}
		//指定返回view是否和instantiateItem中返回的key关联
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return TiTleName[position];
		}
		//销毁条目
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			//Object不仅仅是一个View，也可以是Fragment
		}
		//初始化条目
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same root view object is added and returned, so the identity check in
			// isViewFromObject matches it and destroyItem can remove it as a View.
			container.addView(pagerList.get(position).getRootView());
			return pagerList.get(position).getRootView();
		}
		
	}
	/**
	 * 请求数据
	 * @param httpMethod
	 * @param url
	 * @param params
	 * @param back
	 */
	public void loadData(HttpRequest.HttpMethod httpMethod, String url, RequestParams params, RequestCallBack<String> back){
		// Sends a request with the caller's method, URL, params and callback through a new
		// HttpUtils, without the caching that processData does.
		HttpUtils utils = new HttpUtils();
		utils.send(httpMethod, url, params, back);
	}
	
}
