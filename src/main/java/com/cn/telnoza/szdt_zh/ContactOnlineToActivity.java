/*
 * Shows the same online-contact data as a two-page ViewPager layout with two tab buttons, rather
 * than a single swapped frame. Each create and resume posts the customer-service query, rebuilds
 * contactPersons with the local user appended, and registers this activity as RongIM's user-info
 * provider so getUserInfo can answer from that list. Tapping a tab restyles both buttons and moves
 * the pager to page index 0 or 1. onDestroy drops the pager, adapter and fragment list references.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.ContactPersonBean;
import com.cn.telnoza.szdt_v2.fragment.ContactPersonFragment;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactOnlineToActivity extends FragmentActivity implements RongIM.UserInfoProvider{
	
	 /**
	  * Page indexes shared by the tab click handler and the page-change listener.
	  */
	 private final int FIRST_FRAGMENT = 0;
     private final int SECOND_FRAGMENT = 1;
     private ImageView iv_back;
     /**
      * Written by processData and read by getUserInfo; empty until the first successful response.
      */
     public ArrayList<ContactPersonBean.ContactPersonTtem> contactPersons=new ArrayList<ContactPersonBean.ContactPersonTtem>();
     private String headerImg;
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_onlineto);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		getData();
		RongIM.setUserInfoProvider(this,true);
		TextView tv = (TextView) this.findViewById(R.id.tv_main_title);
		tv.setText("在线咨询");
		
			initConversationListFragment();
			// initView must run before addListener, which attaches the listener to the pager that
			// initView looks up.
			initView();// 初始化view
			addListener();// 添加监听
		
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	private void initView() {
		contctonline_viewpager = (ViewPager) findViewById(R.id.contctonline_viewpager);
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(new ContactPersonFragment());
		mFragmentList.add(mConversationListFragment);
		mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 0;
			}
			
			@Override
			public Fragment getItem(int index) {
				return null;
			}
		};
		contctonline_viewpager.setAdapter(mFragmentPagerAdapter);
	}
	
	
	@SuppressWarnings("deprecation")
	private void addListener() {
		// This setter is deprecated, hence the suppression on the method.
		contctonline_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int id) {
				switch (id) {
				case FIRST_FRAGMENT:
					bt_recent.setClickable(true);
					break;
				case SECOND_FRAGMENT:
					bt_recent.setClickable(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		
	}
	
	/**
	 * 初始化最近联系人列表数据
	 */
	private Fragment initConversationListFragment(){
		ConversationListFragment fragment = new ConversationListFragment();
		Uri uri = Uri.parse("rong://"+getApplicationInfo().packageName).buildUpon().appendPath("conversationlist").appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false").build();
		fragment.setUri(uri);
		return fragment;
	}
	@Override
	public UserInfo getUserInfo(String userid) {
		// Stays null when no entry carries the requested id; the first matching entry wins if ids
		// repeat.
		UserInfo userInfo = null;
		
		if (contactPersons != null && contactPersons.size() > 0) {
			for (ContactPersonBean.ContactPersonTtem contactPersonItem : contactPersons) { 
				if (contactPersonItem.userId != null && contactPersonItem.userId.equals(userid)) {
					userInfo = new UserInfo(contactPersonItem.userId, contactPersonItem.username, Uri.parse(contactPersonItem.icon));
					break;
				}
			}
		}
		
		return userInfo;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate on first launch as well, so the query is sent twice at start.
		getData();
		RongIM.setUserInfoProvider(this, true);
		
	}
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Unlike the other activity, schoolId goes in the query string of the POST and no pageNo
		// is sent.
		params.addQueryStringParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		String url = "http://api.example/interface/rongcloud/queryCustomerService.do";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				processData(arg0.result);
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
	
	private void processData(String json) {
		// Cleared first, so a parse failure or a stored "TK" value leaves the list empty.
		contactPersons.clear();
		try{
		ContactPersonBean contactPersonBean = GsonUtil.jsonToBean(json, ContactPersonBean.class);
		// Here a stored token only logs; no overlay exists in this layout to show.
		if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getApplicationContext(), "TK", null))){
			LogUtils.i("token没获取到不给进在线咨询啦啦啦啦啦211");
		} else {
			// An empty data list skips the local-user entry too; three server entries give four in
			// total, the local user last.
			if (contactPersonBean.data.size()>0){
			contactPersons.addAll(contactPersonBean.data);
			ContactPersonBean.ContactPersonTtem cpi = new ContactPersonBean().new ContactPersonTtem();
			cpi.userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userIdtoken",null);
			cpi.username = SharedPreferencesUtil.getStringData(getApplicationContext(), "nickNametoken",null);
			if (SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg",null)==null){
				// When no header image is stored, the local user's icon falls back to a fixed
				// remote image.
				headerImg ="http://203.0.113.10:8081/APP/upload/headimage/7b6ec90b-e34e-492c-b9a3-4713172c2ede.jpg";
				
			} else {
				headerImg = SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg",null);
			}
			cpi.icon = headerImg;
			contactPersons.add(cpi);
			}
		}
		}catch (Exception e){
			
		}
	}
	private ViewPager contctonline_viewpager;
    private Fragment mConversationListFragment;
    private List<Fragment> mFragmentList;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    
    /**
     * Filled by ViewUtils.inject in onCreate, so these buttons are null before that call.
     */
    @ViewInject(R.id.bt_recent)
    private Button bt_recent;
    @ViewInject(R.id.bt_contactperson)
    private Button bt_contactperson;
    
	/**
	 * setBackground needs API level 16, which is why the NewApi lint check is suppressed here.
	 */
	@SuppressLint("NewApi")
	@OnClick({R.id.bt_recent,R.id.bt_contactperson})
    public void Click(View view) {
       
            switch (view.getId()) {
            case R.id.bt_recent:
            	bt_recent.setBackground(getResources().getDrawable(R.drawable.rencent1));
                bt_contactperson.setBackground(getResources().getDrawable(R.drawable.person2));
                bt_recent.setTextColor(0xffffffff);
                bt_contactperson.setTextColor(0xff00A0EA);
                // The recent tab maps to page index 0 and the contact-person tab to page index 1.
                contctonline_viewpager.setCurrentItem(FIRST_FRAGMENT);
                break;
            case R.id.bt_contactperson:
            	bt_recent.setBackground(getResources().getDrawable(R.drawable.rencent2));
                bt_contactperson.setBackground(getResources().getDrawable(R.drawable.person1));
                bt_recent.setTextColor(0xff00A0EA);
                bt_contactperson.setTextColor(0xffffffff);
                contctonline_viewpager.setCurrentItem(SECOND_FRAGMENT);
                break;
            }

           
        }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing these after super.onDestroy drops the activity's own references to the pager,
		// adapter and fragment list.
		mFragmentList = null;
		contctonline_viewpager = null;
		mFragmentPagerAdapter = null;
	}
	
}
