/*
 * Shows the comment list for one school status item and lets a signed-in user post a new comment
 * to it. onCreate fills a list header from the launching Intent's extras and reads the user's
 * stored profile. It then calls getData, which posts the item id to the server; processData parses
 * the reply into the shared items list that MyAdapter renders. The send button validates the text
 * and calls sendComment, and a success reply clears the input and calls getData again so the list
 * reloads.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.bean.HomeCommentBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.BitmapUtils;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 主页评论列表
 */
public class HomeItemCommentActivity extends Activity{

	/**
	 * ViewUtils.inject in onCreate fills the fields tagged with ViewInject, so they are null
	 * before that call.
	 */
	@ViewInject(R.id.iv_back)
    private ImageView iv_back;

	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	
	@ViewInject(R.id.lv_home_item_comment_list)
	private ListView lv_home_item_comment_list;
	
	@ViewInject(R.id.et_home_comment_item)
	private EditText et_home_comment_item;
	
	@ViewInject(R.id.btn_home_comment_item)
	private Button btn_home_comment_item;
	
	/**
	 * Created in onCreate and used by the adapter to load each comment's avatar from its URL.
	 */
	private BitmapUtils bitmapUtils;
	
	/**
	 * All rows share this one field, and getView reassigns it on every call before use, so it only
	 * ever holds the holder of the row being bound.
	 */
	private ViewHolder vHolder;

	/**
	 * 学校状态列表实体
	 */
	private HomeCommentBean homeCommentBean;
	
	/**
	 * 学校状态列表项条目
	 */
	private List<HomeCommentBean.HomeCommentItem> items = new ArrayList<HomeCommentBean.HomeCommentItem>();
	/**
	 * 学校状态id
	 */
	private String schoolStateId;
	
	private MyAdapter myAdapter;
	/**
	 * 学校状态标题
	 */
	private String itemTitle;
	/**
	 * 学校状态日期
	 */
	private String itemDate;
	/**
	 * 学校状态评论数
	 */
	private int itemCommentCount;

	/**
	 * Read from the Intent extras itemd and itemc (default 0), logged and shown only in the
	 * header.
	 */
	private int itemd;

	private int itemc;

	/**
	 * Holds the parsed reply of the latest comment post and is overwritten by each success
	 * callback.
	 */
	private ErrorCodeBean errorCodeBean;

	/**
	 * Read from SharedPreferences in onCreate and null when nothing is stored, which onClick
	 * treats as not logged in.
	 */
	private String userId;

	/**
	 * These profile values are read once in onCreate and sent as they are with every comment post.
	 */
	private String nickName;

	private String icon;

	private String userType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_item_comment_list);
		// Binds the annotated fields and the OnClick handler, so it must follow setContentView for
		// the ids to resolve.
		ViewUtils.inject(this);
		
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("评论");
		
		// This id is the key that both server calls send as schoolStateId.
		schoolStateId = (getIntent().getStringExtra("etItemId"));
		itemTitle = getIntent().getStringExtra("itemTitle");
		itemDate = getIntent().getStringExtra("itemDate");
		// Missing numeric extras default to 0, so the header then shows "0".
		itemCommentCount = getIntent().getIntExtra("itemCommentCount", 0);
		itemd = getIntent().getIntExtra("itemd", 0);
		itemc = getIntent().getIntExtra("itemc", 0);
		LogUtils.i("itemd:"+itemd);
		LogUtils.i("itemc:"+itemc);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		
		// The header is built once and added before processData sets the adapter, because older
		// Android versions only accept a header before an adapter is set.
		View hearderView = View.inflate(getApplicationContext(), R.layout.home_item_comment_header, null);
		TextView tv_hich_title = (TextView) hearderView.findViewById(R.id.tv_hich_title);
		TextView tv_hich_date = (TextView) hearderView.findViewById(R.id.tv_hich_date);
		TextView tv_hich_commentnum = (TextView) hearderView.findViewById(R.id.tv_hich_commentnum);
		TextView tv_hich_d = (TextView) hearderView.findViewById(R.id.tv_hich_d);
		TextView tv_hich_c = (TextView) hearderView.findViewById(R.id.tv_hich_c);
		tv_hich_title.setText(itemTitle);
		tv_hich_date.setText(itemDate);
		tv_hich_commentnum.setText(String.valueOf(itemCommentCount));
		tv_hich_d.setText(String.valueOf(itemd));
		tv_hich_c.setText(String.valueOf(itemc));
		lv_home_item_comment_list.addHeaderView(hearderView);
		//取出用户头像
		icon = SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null);
		//取出用户昵称
		nickName = SharedPreferencesUtil.getStringData(getApplicationContext(), "nickName", null);
		//取出存储的用户身份
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		// 取出存储的用户id
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);

		
		// Asynchronous, so the list stays empty until the server reply arrives.
		getData();
		et_home_comment_item.requestFocus();
		//弹出软键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it to show.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@OnClick({ R.id.iv_back,R.id.btn_home_comment_item})
    private void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
        	this.finish();
            break;
        case R.id.btn_home_comment_item:
        	String commentStr = et_home_comment_item.getText().toString();
        	// The network check comes first, and a return of 0 means no connection, so login and
        	// text are not checked.
        	if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
				Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				break;
			} 
        	if (!TextUtils.isEmpty(userId)) {
	        	commentStr = commentStr.trim();
	        	// Length is checked after trimming, so "  hi  " becomes "hi" (2 characters) and
	        	// passes, while blank text or more than 200 characters gets the 1-200 toast.
	        	if (!TextUtils.isEmpty(commentStr) && commentStr.length() <= 200) {
	        		sendComment(commentStr);
	        		// The button stays unclickable while the post is in flight, which blocks
	        		// duplicate posts, and both callbacks re-enable it.
	        		btn_home_comment_item.setClickable(false);
				}else {
					Toast.makeText(getApplicationContext(), "评论内容的长度限制为1-200个字符", Toast.LENGTH_SHORT).show();
				}
        	} else {
				Toast.makeText(getApplicationContext(), "登录后才能发表评论", Toast.LENGTH_SHORT).show();
			}
            break;
        }
    }

	/**
	 * 发送评论
	 * @param string
	 */
		public void sendComment(String string) {
		// The values go as form body fields, and null profile values are passed unchanged.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("enrollId", userId);
		params.addBodyParameter("icon", icon);
		LogUtils.i(icon+"icon:---------------------------------");
		params.addBodyParameter("nickName", nickName);
		params.addBodyParameter("content", string);
		params.addBodyParameter("schoolStateId", schoolStateId);
		params.addBodyParameter("type", userType);
		
		String uurl = "http://api.example/interface/AschoolState/addSchoolStateComm.do";

		httpUtils.send(HttpRequest.HttpMethod.POST, uurl, params, new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				errorCodeBean = GsonUtil.jsonToBean(responseInfo.result, ErrorCodeBean.class);
				// The server signals success with errorCode "1", and any other value counts as
				// failure.
				if (errorCodeBean.errorCode.equals("1")) {
					Toast.makeText(getApplicationContext(), "评论发表成功", Toast.LENGTH_SHORT).show();
					et_home_comment_item.setText("");
					// Reloads the whole first page so the new comment appears.
					getData();
				}else {
					Toast.makeText(getApplicationContext(), "评论发表失败", Toast.LENGTH_SHORT).show();
				}
				btn_home_comment_item.setClickable(true);
			}

			// On a network failure only the button is re-enabled; no toast is shown and the typed
			// text is kept.
			public void onFailure(HttpException error, String msg) {
				btn_home_comment_item.setClickable(true);
			}
		});
	}

	/**
	 * 从服务器获取评论数据
	 */
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("schoolStateId", schoolStateId);
		// Only page "1" is ever requested.
		params.addBodyParameter("currNo", "1"); 
		
		String uurl = "http://api.example/interface/AschoolState/querySchoolStateComm.do";

		httpUtils.send(HttpRequest.HttpMethod.POST, uurl, params, new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				processData(responseInfo.result);
			}

			// A failure is ignored, and the list keeps its previous content.
			public void onFailure(HttpException error, String msg) {
				
			}
		});

	}
	
	/**
	 * 解析json
	 * @param result
	 */
	public void processData(String result){
		// Clearing first replaces the list instead of appending, so a non-"1" code or an empty
		// commentData leaves it empty.
		items.clear();
		homeCommentBean = GsonUtil.jsonToBean(result, HomeCommentBean.class);
		if (homeCommentBean.errorCode.equals("1") && homeCommentBean.commentData.size() > 0) {
			items.addAll(homeCommentBean.commentData);
		}
		// The adapter is created on the first reply and wraps this same items list, so later
		// replies only need to notify it.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(getApplicationContext(), items);
			lv_home_item_comment_list.setAdapter(myAdapter);
		}else {
			myAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Binds each HomeCommentItem to a home_comment_item row; the list field it reads comes from
	 * MyBaseAdapter.
	 */
	public class MyAdapter extends MyBaseAdapter<HomeCommentBean.HomeCommentItem>{

		public MyAdapter(Context context, List<HomeCommentBean.HomeCommentItem> list) {
			super(context, list);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the view is inflated and its children looked up only when
			// there is no reusable view, and the holder is kept in the view's tag.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.home_comment_item, null);
				vHolder.iv_home_comment_item_header = (ImageView) convertView.findViewById(R.id.iv_home_comment_item_header);
				vHolder.tv_home_comment_item_name = (TextView) convertView.findViewById(R.id.tv_home_comment_item_name);
				vHolder.tv_home_comment_item_date = (TextView) convertView.findViewById(R.id.tv_home_comment_item_date);
				vHolder.tv_home_comment_item_content = (TextView) convertView.findViewById(R.id.tv_home_comment_item_content);
				vHolder.ll_home_comment_item = (LinearLayout) convertView.findViewById(R.id.ll_home_comment_item);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// 头像显示功能
			if (TextUtils.isEmpty(list.get(position).userIcon)) {
				vHolder.ll_home_comment_item.setBackgroundResource(R.drawable.defaultheader);
			} else {
				bitmapUtils.display(vHolder.ll_home_comment_item, list.get(position).userIcon);
			}
			// 评论人名字
			vHolder.tv_home_comment_item_name.setText(list.get(position).userName);
			LogUtils.i(list.get(position).userName+"---------------------------------------");
			
			// 评论发表时间
			vHolder.tv_home_comment_item_date.setText(list.get(position).commDate);
			// 评论内容
			vHolder.tv_home_comment_item_content.setText(list.get(position).userComm);
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches the child views of one row so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		// 头像
		public ImageView iv_home_comment_item_header;
		// 名字
		public TextView tv_home_comment_item_name;
		// 发表时间
		public TextView tv_home_comment_item_date;
		// 评论内容
		public TextView tv_home_comment_item_content;
		// 容器
		public LinearLayout ll_home_comment_item;

	}

}
