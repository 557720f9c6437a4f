/*
 * Shows a paged list of comments for one vote and lets a logged-in user post a new comment.
 * onCreate injects the views, reads the vote id from the intent and the user id and type from
 * shared preferences, then loads the first page. Pulling down resets to page 1 and clears the
 * list. Pulling up requests the next page, which is appended. getData posts voteId and pageNo, and
 * processData appends the parsed items to voteCommentItems, the list the adapter is built over. A
 * successful submit reloads from page 1.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.VoteCommentBean;
import com.cn.telnoza.szdt_v2.bean.VoteCommentBean.VoteCommentItem;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class VoteCommentListActivity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.rlv_vote_comment)
	private PullToRefreshListView rlv_vote_comment;
	@ViewInject(R.id.iv_vote_comment_bottom_header)
	private ImageView iv_vote_comment_bottom_header;
	@ViewInject(R.id.et_vote_comment_bottom_content)
	private EditText et_vote_comment_bottom_content;
	@ViewInject(R.id.tv_vote_comment_bottom_submit)
	private TextView tv_vote_comment_bottom_submit;
	
	private BitmapUtils bitmapUtils;
	private String userId;
	private String userType;
	private MyAdapter myAdapter;
	private ViewHolder vHolder;
	private VoteCommentBean voteCommentBean;
	/**
	 * Page requested by the next getData call. Pull-down sets it back to 1 and pull-up adds one,
	 * so after two pull-ups the request asks for page 3.
	 */
	private int pageNo=1;
	private String voteId;
	/**
	 * Holds every item fetched since the last reset. It is cleared before page 1 is reloaded, so a
	 * reload does not repeat earlier pages.
	 */
	private List<VoteCommentItem> voteCommentItems = new ArrayList<VoteCommentBean.VoteCommentItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vote_comment_list);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("评论");
		voteId = getIntent().getStringExtra("voteId");
		// Stays null when no user id is stored, and onClick uses that null to refuse submission.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		String imgName = "headerImg" + userId + ".jpg";
		CommenUtil.setHeaderImg(imgName,iv_vote_comment_bottom_header);
		// The first page is requested once here. Later loads come only from pull gestures or a
		// successful submit.
		getData();
		// BOTH enables pull-down and pull-up on the same list.
		rlv_vote_comment.setMode(Mode.BOTH);
		rlv_vote_comment.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo=1;
				// The list is cleared and the adapter notified before the request goes out, so the
				// old rows disappear at once instead of lingering until the new page arrives.
				voteCommentItems.clear();
				if(myAdapter!=null){
					myAdapter.notifyDataSetChanged();
				}
				getData();
				// The refresh indicator is dismissed after a fixed 1600 ms, whether or not the
				// request has returned.
				rlv_vote_comment.postDelayed(new Runnable() {
					@Override
					public void run() {
						rlv_vote_comment.onRefreshComplete();
					}
				}, 1600);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A page that comes back empty adds nothing in processData, but pageNo stays
				// raised, so the next pull-up asks for the page after it.
				pageNo++;
				getData();
				rlv_vote_comment.postDelayed(new Runnable() {
					@Override
					public void run() {
						rlv_vote_comment.onRefreshComplete();
					}
				}, 1600);
			}
		});
	}
	
	@OnClick({R.id.iv_back,R.id.tv_vote_comment_bottom_submit})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_vote_comment_bottom_submit:
			if(userId!=null){
				String comment = et_vote_comment_bottom_content.getText().toString();
				// Empty text is rejected. length() counts UTF-16 chars, so a 75-character comment
				// is sent and a 76-character one is refused.
				if(comment.equals("")){
					Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
				}else if(comment.length()>75){
					Toast.makeText(getApplicationContext(), "评论内容不能超过75个字符", Toast.LENGTH_SHORT).show();
				}else{
					submitComment(comment);
					// The input is cleared as soon as the request is sent, before any response
					// arrives.
					et_vote_comment_bottom_content.setText("");
				}
			}else{
				Toast.makeText(getApplicationContext(), "登录后才能发表评论", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	//提交评论
	public void submitComment(String comment){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("voteId", voteId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("content", comment);
		httpUtils.send(HttpMethod.POST, "http://a.votehub.example/interface/avote/comment.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				// On success, the list is reloaded from page 1 so the new comment shows. A failure
				// only logs the message and leaves the list as it is.
				pageNo=1;
				voteCommentItems.clear();
				if(myAdapter!=null){
					myAdapter.notifyDataSetChanged();
				}
				getData();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i(msg);
			}
		});
	}
	//获取评论数据
	public void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("voteId", voteId);
		// pageNo is read when the request is built, so a quick second pull-up sends the already
		// incremented value.
		params.addBodyParameter("pageNo",String.valueOf(pageNo));
		httpUtils.send(HttpMethod.POST, "http://a.votehub.example/interface/avote/loadCommentData.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				processData(responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	//处理数据
	public void processData(String result){
		// The last parsed response is kept because getView reads its basePath for every row.
		voteCommentBean = GsonUtil.jsonToBean(result, VoteCommentBean.class);
		// Only a non-empty page changes the list. The adapter is created on the first non-empty
		// page and then reused, with notifyDataSetChanged afterwards.
		if(voteCommentBean.data.size()>0){
			voteCommentItems.addAll(voteCommentBean.data);
			if(myAdapter==null){
				myAdapter = new MyAdapter(getApplicationContext(), voteCommentItems);
				rlv_vote_comment.setAdapter(myAdapter);;
			}else{
				myAdapter.notifyDataSetChanged();
			}
		}
	}
	
	//数据适配器
	public class MyAdapter extends MyBaseAdapter<VoteCommentItem>{
		public MyAdapter(Context context, List<VoteCommentItem> list) {
			super(context, list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// vHolder is an activity field that is overwritten on each call. The holder stored
				// in the row's tag lets recycled rows skip findViewById.
				vHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_vote_comment, null);
				vHolder.ll_item_vote_comment_header = (LinearLayout) convertView.findViewById(R.id.ll_item_vote_comment_header);
				vHolder.tv_item_vote_comment_name = (TextView) convertView.findViewById(R.id.tv_item_vote_comment_name);
				vHolder.tv_item_vote_comment_time = (TextView) convertView.findViewById(R.id.tv_item_vote_comment_time);
				vHolder.tv_item_vote_comment_content = (TextView) convertView.findViewById(R.id.tv_item_vote_comment_content);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder) convertView.getTag();
			}
			// An empty icon skips image loading. Otherwise the URL is basePath from the most
			// recent response with the icon appended.
			if(!list.get(position).icon.equals("")){
				bitmapUtils.display(vHolder.ll_item_vote_comment_header, voteCommentBean.basePath+list.get(position).icon);
			}
			vHolder.tv_item_vote_comment_name.setText(list.get(position).nickName);
			vHolder.tv_item_vote_comment_time.setText(list.get(position).formatDate);
			vHolder.tv_item_vote_comment_content.setText(list.get(position).content);
			return convertView;
		}
		
	}
	/**
	 * Caches the four views of one comment row so getView can fill recycled rows directly.
	 */
	public class ViewHolder{
		public LinearLayout ll_item_vote_comment_header;
		private TextView tv_item_vote_comment_name;
		private TextView tv_item_vote_comment_time;
		private TextView tv_item_vote_comment_content;
	}
}
