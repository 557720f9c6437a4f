/*
 * Hosts the score screen as a row of subject tabs over a ViewPager, with one ScoreChangedFragment
 * per subject. initData checks network, login and school binding; with a bound student it posts
 * for the subject summary, and scorePro turns each returned subject into a tab title and a subject
 * id. initView(String[], String[]) builds the pages and radio buttons, then setListener keeps the
 * tab row and the pager in step both ways. The pages live in the fragment manager that holds this
 * fragment, so onDestroyView removes them when this fragment is removed.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.bean.ScoreBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_zh.BindSchoolActivity;
import com.cn.telnoza.szdt_zh.R;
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

/*
*成绩详情fragment
*/
public class ScoreFragment extends BaseFragment{
	
	@ViewInject(R.id.radioGroup)
	private RadioGroup radioGroup;
	@ViewInject(R.id.ScrollView)
	private HorizontalScrollView scrollView;
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	@ViewInject(R.id.fl_score_ch)
	private FrameLayout fl_score_ch;
	@ViewInject(R.id.fl_score_data)
	private FrameLayout fl_score_data;
	/**
	 * Static, so every instance shares one array and it can be read without an instance; each
	 * scorePro call replaces it.
	 */
	public static String[] tabTitle =null;
	private String[] subjectId=null;
	private String stuId;
	private String userId;
	private String userType;
	private String isBinding;
	/**
	 * Left offset of the last checked tab, used as the start point of the next tab animation.
	 */
	private int tageDistance = 0;
	private TabFragmentPagerAdapter adapter;
	private List<Fragment> fragments;
	private ScoreBean scoreBean;
	private List<ScoreBean.ScoreItem> list=new ArrayList<ScoreBean.ScoreItem>();
	private Fragment fragment;
	private FragmentManager manager;
	private String imgWidth;
	private int imageWidth;
	private int initWidth;
	private LayoutInflater inflater;
	
	
	/* (non-Javadoc)
	 * @see com.cn.telnoza.szdt_v2.base.BaseFragment#initView(android.view.LayoutInflater)
	 */
	@Override
	public View initView(LayoutInflater inflater) {
		View root = inflater.inflate(R.layout.score, null);
		ViewUtils.inject(this,root);
		return root;
		}

	/* (non-Javadoc)
	 * @see com.cn.telnoza.szdt_v2.base.BaseFragment#initData(android.os.Bundle)
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		Bundle bundle=getArguments();
		stuId=SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
		userId=SharedPreferencesUtil.getStringData(getActivity(), "userId", null);
		userType=SharedPreferencesUtil.getStringData(getActivity(), "userType", null);
		isBinding=SharedPreferencesUtil.getStringData(getActivity(), "isBinding", null);
		imgWidth=SharedPreferencesUtil.getStringData(getActivity(), "imgWidth", null);
		// imgWidth must be stored as a decimal integer string, or Integer.parseInt throws.
		imageWidth=Integer.parseInt(imgWidth);
		int net=NetWorkUtil.hasNetWork(getActivity());
		// Offline: hide fl_score_ch and build no tabs. With no userId, nothing is requested at
		// all.
		if(net==0){
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_score_ch.setVisibility(View.GONE);
		}else if(!TextUtils.isEmpty(userId)){
			if(!TextUtils.isEmpty(stuId)){
				getData();
			}else{
				fl_score_ch.setVisibility(View.GONE);
				fl_score_data.setVisibility(View.VISIBLE);
				new AlertDialog.Builder(getActivity())
				.setTitle("温馨提示")
				.setMessage("您还未绑定学校账号")
				.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent=new Intent(getActivity(), BindSchoolActivity.class);
						startActivity(intent);
					}
				})
				.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
			}
		}
		
	}	
	@Override
	public void onDestroyView() {
		// support-v4 r7 has no child FragmentManager: the subject pages sit in the activity's, so they go with this tab
		if (isRemoving() && fragments != null) {
			// One transaction removes every page before the view goes; a plain view rebuild,
			// without removal, keeps them attached.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			for (Fragment f : fragments) {
				ft.remove(f);
			}
			ft.commit();
		}
		super.onDestroyView();
	}
	@Override
	public void onResume() {
		// stuId is null when initData found no binding; once one is stored, e.g. after
		// BindSchoolActivity, it is read again here and the subjects are fetched.
		if(stuId==null){
			stuId=SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
			getData();
		}
		super.onResume();
	}
	public void getData() {
		HttpUtils http= new HttpUtils();
		RequestParams params=new RequestParams();
		String urlStr="https://a.telnoza.com.cn/interface/astudent/queryResultsChange.do";
		params.addBodyParameter("stuId", stuId); 
		
		http.send(HttpRequest.HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The request has returned, so fl_score_ch is hidden before the tabs are built.
				fl_score_ch.setVisibility(View.GONE);
				scorePro(responseInfo.result);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				System.err.println("msg==========");
			}
		});
	}
	
	public void scorePro(String result){
		scoreBean=GsonUtil.jsonToBean(result, ScoreBean.class);
		// Titles and ids are parallel arrays: index i of both comes from data item i and becomes
		// tab i and page i. An empty result shows fl_score_data instead.
		if(scoreBean.data.size()>0){
			tabTitle=new String[scoreBean.data.size()];
			subjectId=new String[scoreBean.data.size()];
			list.clear();
			list.addAll(scoreBean.data);
			for(int i=0;i<list.size();i++){
				tabTitle[i]=list.get(i).subject;
				subjectId[i]=list.get(i).subjectId;
			}
			// initView runs before setListener, so radioGroup.check(0) inside it fires no listener
			// and the first tab shows without animation or scroll.
			initView(tabTitle,subjectId);
			setListener();
		}else{
			fl_score_data.setVisibility(View.VISIBLE);
		}
		
	}

	private void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// A swipe selects the matching tab by clicking it, which fires onCheckedChanged;
				// that in turn sets the pager to the page already shown.
				if (radioGroup != null) {
					if (radioGroup.getChildCount() > arg0) {
						((RadioButton) radioGroup.getChildAt(arg0)).performClick();
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {//arg0位置 arg1百分百arg2像素偏移量
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {//arg0状态
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {//checkId选中的单选按钮id
				// Tab ids equal their index, as set in initNavigationHSV, so checkId serves as
				// both child index and page number.
				if (radioGroup.getChildAt(checkId) != null) {
					TranslateAnimation animation = new TranslateAnimation(tageDistance,
							((RadioButton)radioGroup.getChildAt(checkId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(400);
					animation.setFillAfter(true);
					viewPager.setCurrentItem(checkId);
					tageDistance = ((RadioButton) radioGroup.getChildAt(checkId)).getLeft();
					
					// Scrolls so the checked tab lands where tab 1 sits: with 300 px tabs, tab 3
					// (left 900) minus tab 1 (left 300) scrolls to 600. Tabs 0 and 1 give a
					// negative target, which HorizontalScrollView clamps to 0.
					int w = 0;
					if (checkId > 1) {
						w = ((RadioButton) radioGroup.getChildAt(checkId)).getLeft();
					}
					
					int move = w - ((RadioButton) radioGroup.getChildAt(1)).getLeft();
					scrollView.smoothScrollTo(move, 0);
				}
				
			}
		});
	}
	
	private void initView(String[] tabTitle,  String[] subjectId) {
		 fragments=new ArrayList<Fragment>();
		 Bundle bundle=new Bundle();
		 for(int i=0;i<tabTitle.length;i++){
		 // Each page gets its own Bundle with the "key" and "subjectId" that ScoreChangedFragment
		 // reads in initData.
		 Fragment fragment=new ScoreChangedFragment();
		 bundle=new Bundle();
		 bundle.putString("key", tabTitle[i]);
		 bundle.putString("subjectId", subjectId[i]);
		 fragment.setArguments(bundle);
		 fragments.add(fragment);
		}
		 // Tab width comes from the stored image width, e.g. 500 gives (500+100)/2 = 300 px.
		 initWidth = (imageWidth+100)/2;
		 inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 initNavigationHSV(tabTitle);
		 // Uses the fragment manager holding this fragment, the same one onDestroyView clears.
		 adapter = new TabFragmentPagerAdapter(getFragmentManager());
		 viewPager.setAdapter(adapter);
		 
	}
	
	private void initNavigationHSV(String[] tabTitle) {
		// Rebuilt from scratch on each scorePro call so tabs for old subjects do not remain.
		radioGroup.removeAllViews();
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.radio_item, null);
			rb.setId(i);
			rb.setText(tabTitle[i]);
			rb.setLayoutParams(new ViewGroup.LayoutParams(initWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			radioGroup.addView(rb);
		}
		radioGroup.check(0);
	}

	/**
	 * Serves the prebuilt fragments list by position; FragmentPagerAdapter asks for each page once
	 * and then keeps it in the fragment manager.
	 */
	public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}
