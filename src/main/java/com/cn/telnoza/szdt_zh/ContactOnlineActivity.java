/*
 * Shows an online-contact screen whose frame switches between a contact-person fragment and a
 * RongIM conversation-list fragment, driven by two tab buttons. On create and on every resume it
 * re-posts a customer-service query and registers itself as RongIM's user-info provider. The
 * response fills the shared contactPersons list in processData, with the local user appended from
 * stored preferences, and getUserInfo answers RongIM lookups from that list. A progress overlay is
 * shown or hidden depending on the stored "TK" preference and on whether loading failed.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.ContactPersonBean;
import com.cn.telnoza.szdt_v2.bean.PersonBean;
import com.cn.telnoza.szdt_v2.fragment.ContactPersonFragment;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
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

public class ContactOnlineActivity extends FragmentActivity implements RongIM.UserInfoProvider{
	private Fragment fragment;
	private FragmentManager supportFragmentManager;
	private ImageView iv_back;
	private String url;
	@ViewInject(R.id.rb_recent)
	private Button rb_recent;
	@ViewInject(R.id.rb_contactperson)
	private Button rb_contactperson;
	/**
	 * Shared between processData, which rebuilds it on each response, and getUserInfo, which
	 * searches it; until the first response arrives it is empty.
	 */
	public ArrayList<ContactPersonBean.ContactPersonTtem> contactPersons=new ArrayList<ContactPersonBean.ContactPersonTtem>();
	public ArrayList<PersonBean.PersonItem> persons = new ArrayList<PersonBean.PersonItem>();
	@ViewInject(R.id.fl_progress_co)
	private FrameLayout fl_progress_co;
	private String stuId,vc,headerImg;
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_online);
		MyApplication.getInstance().addActivity(this);
		supportFragmentManager = getSupportFragmentManager();
		// Fills the @ViewInject fields and binds the @OnClick handler; it needs the layout set
		// first and must run before rb_recent or fl_progress_co is used below.
		ViewUtils.inject(this);
		
		TextView tv = (TextView) this.findViewById(R.id.tv_main_title);
		tv.setText("在线沟通");
		
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		
		getData();
		// Registering lets RongIM ask this activity for names and avatars of the user ids it
		// displays.
		RongIM.setUserInfoProvider(this,true);
		iv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		SharedPreferencesUtil.getStringData(getApplicationContext(), "online","1");
		// With any stored "TK" value the overlay stays up and no fragment is loaded; only when the
		// key is absent is the contact-person tab selected and shown.
		if (SharedPreferencesUtil.getStringData(getApplicationContext(), "TK", null)!= null){
			fl_progress_co.setVisibility(View.VISIBLE);
			LogUtils.i("token没获取到不给进在线咨询啦啦啦啦啦");
		} else {
			fl_progress_co.setVisibility(View.GONE);
			// The selected tab gets white text and the other gets the opaque ARGB colour
			// 0xff00A0EA; the background drawables swap the same way in click.
			rb_recent.setBackgroundResource(R.drawable.person2);
			rb_contactperson.setBackgroundResource(R.drawable.rencent1);
			rb_recent.setTextColor(0xff00A0EA);
			rb_contactperson.setTextColor(0xffffffff);
			fragment = new ContactPersonFragment();
			// replace swaps whatever fragment sits in fl_contactonline for the new one; commit
			// only schedules the transaction, so it runs later on the main thread.
			supportFragmentManager.beginTransaction().remove(fragment).replace(R.id.fl_contactonline, fragment).commit();
		}
	}
	
	
	@SuppressLint("NewApi")
	@OnClick({R.id.rb_recent,R.id.rb_contactperson})
	public void click(View view){
		try{
			// With no network the tabs keep their current look and fragment and only a toast
			// appears.
			if (!checkNetWork()) {
				Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT)
						.show();
			} else{
				switch(view.getId()){
				case R.id.rb_recent:
					if(!checkNetWork()){
						Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
					} else{
						rb_recent.setBackgroundResource(R.drawable.person1);
						rb_contactperson.setBackgroundResource(R.drawable.rencent2);
						rb_recent.setTextColor(0xffffffff);
						rb_contactperson.setTextColor(0xff00A0EA);
						// A new conversation-list fragment is built on every tap, so no list state
						// carries over between switches.
						fragment = initConversationListFragment();
						supportFragmentManager.beginTransaction().remove(fragment).replace(R.id.fl_contactonline, fragment).commit();
					}
					break;
				case R.id.rb_contactperson:
					rb_recent.setBackgroundResource(R.drawable.person2);
					rb_contactperson.setBackgroundResource(R.drawable.rencent1);
					rb_recent.setTextColor(0xff00A0EA);
					rb_contactperson.setTextColor(0xffffffff);
					fragment = new ContactPersonFragment();
					supportFragmentManager.beginTransaction().remove(fragment).replace(R.id.fl_contactonline, fragment).commit();
					break;
				}
			}
		}catch (Exception e){
			// Any exception while switching tabs raises the progress overlay over the frame in
			// addition to the toast.
			fl_progress_co.setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 初始化最近联系人列表数据
	 */
	private Fragment initConversationListFragment(){
		// The URI built below tells the list fragment which conversation types to show; each of
		// the four types is added as a query key, named by getName(), with the value "false".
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
		// Stays null when the list is empty or no entry matches, so RongIM gets no info for that
		// id.
		UserInfo userInfo = null;
		
		if (contactPersons != null && contactPersons.size() > 0) {
			for (ContactPersonBean.ContactPersonTtem contactPersonItem : contactPersons) { 
				// Scans in list order and stops at the first match, so with duplicate ids the
				// earlier server entry wins over the appended local user.
				if (contactPersonItem.userId!=null&&contactPersonItem.userId.equals(userid)) {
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
		// onResume also follows onCreate on first launch, so the query is sent twice at start;
		// later resumes refresh the list and make this activity the provider again.
		getData();
		RongIM.setUserInfoProvider(this, true);
	}

	private void getData() {
		try{
			HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("pageNo", "0");
		String url="http://api.example/interface/rongcloud/queryCustomerService.do";
		// send returns at once; the result is handled in the callback, which processData relies on
		// running on the main thread because it changes view visibility.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				processData(arg0.result);
				LogUtils.e("person:"+arg0.result);
			}
		});
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	private void processData(String json) {
		// Cleared before parsing, so a response that fails to parse leaves the list empty rather
		// than stale.
		contactPersons.clear();
		try{
			ContactPersonBean contactPersonBean = GsonUtil.jsonToBean(json, ContactPersonBean.class);
			// A non-empty "TK" value keeps the overlay visible and leaves the list empty.
			if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getApplicationContext(), "TK", null))){
				LogUtils.i("token没获取到不给进在线咨询啦啦啦啦啦211");
				fl_progress_co.setVisibility(View.VISIBLE);
				
			} else {
				fl_progress_co.setVisibility(View.GONE);
				// If data is empty the local user is not appended either; if data is null the
				// exception path below shows the overlay.
				if (contactPersonBean.data.size()>0){
					contactPersons.addAll(contactPersonBean.data);
				
					// Example: three server entries give a list of four, with the local user last,
					// built from the "userIdtoken" and "nickNametoken" preferences.
					ContactPersonBean.ContactPersonTtem cpi = new ContactPersonBean().new ContactPersonTtem();
					cpi.userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userIdtoken",null);
					cpi.username = SharedPreferencesUtil.getStringData(getApplicationContext(), "nickNametoken", null);
					if (SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null)==null){
						// Without a stored header image the local user's icon falls back to a
						// bundled asset path.
						headerImg="assets/contactpersonhead.png";
					} else {
						headerImg = SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null);
					}
					cpi.icon = headerImg;
					contactPersons.add(cpi);
				}
				
			}
		}catch (Exception e){
			fl_progress_co.setVisibility(View.VISIBLE);
		}
		
	}
	
	@SuppressWarnings("unused")
	private boolean checkNetWork() {
		// Only a result of exactly 0 from hasNetWork counts as offline; any other value counts as
		// connected.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			return false;
		}
		return true;
	}
}
