/*
 * Shows a paged, pull-to-refresh list of votes loaded by HTTP POST and opens a vote screen for the
 * tapped item. onCreate reads the user id and type from shared preferences and loads page 1
 * through getData, whose reply goes to processData; that method appends each page to
 * voteListItems, the list the adapter is built on. Pulling down resets pageNo and clears the list,
 * pulling up advances pageNo, and a failed load steps it back. A tap calls getItemDetail, and
 * processItemDetail parses the reply and picks the activity to start; itemClickable blocks further
 * taps until the screen resumes or the detail request fails.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.VoteItemDetailBean;
import com.cn.telnoza.szdt_v2.bean.VoteListBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class VoteListActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.rlv_vote_list)
	private PullToRefreshListView rlv_vote_list;
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	
	private Intent intent;
	private BitmapUtils bitmapUtils;
	private String userId;	//用户id
	private String userType; //用户类型
	/**
	 * Page number sent with each list request. Pull-down sets it to 1 and pull-up adds 1 before
	 * the request is sent, so the value always names the page being loaded.
	 */
	private int pageNo = 1; //分页
	private VoteListBean voteListBean;
	/**
	 * Holds every page loaded so far, in order. processData appends to it, pull-down clears it,
	 * and the adapter reads rows from it.
	 */
	private List<VoteListBean.VoteListItem> voteListItems = new ArrayList<VoteListBean.VoteListItem>();
	private List<VoteItemDetailBean.CommentList> commentLists = new ArrayList<VoteItemDetailBean.CommentList>();
	private List<VoteItemDetailBean.Options> options = new ArrayList<VoteItemDetailBean.Options>();
	private VoteItemDetailBean voteItemDetailBean;
	private MyAdapter myAdapter;
	/**
	 * Shared by getView for the row it is building; its value is only meaningful inside one
	 * getView call.
	 */
	private ViewHolder viewHolder;
	/**
	 * Set to false after a tap and back to true in onResume or when the detail request fails, so
	 * repeated taps cannot send several detail requests.
	 */
	private boolean itemClickable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vote_list);
		ViewUtils.inject(VoteListActivity.this);
		tv_main_title.setText("投票");
		iv_back.setVisibility(View.VISIBLE);
		
		bitmapUtils = new BitmapUtils(this.getApplicationContext());

		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
		
		// The first page is requested here; the reply arrives asynchronously after the listeners
		// below are set.
		getData();
		
		// BOTH allows pull-down to reload and pull-up to load the next page.
		rlv_vote_list.setMode(PullToRefreshBase.Mode.BOTH);
		rlv_vote_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				// Clearing before the request keeps page 1 from being appended after the old rows.
				voteListItems.clear();
				if(myAdapter!=null){
					myAdapter.notifyDataSetChanged();
				}
				getData();
				// The refresh indicator is closed after a fixed 1600 ms, whether or not the reply
				// has arrived.
				rlv_vote_list.postDelayed(new Runnable() {
		 			  @Override
		 			  public void run() {
		 				  rlv_vote_list.onRefreshComplete();
		 			  }
		 			 }, 1600);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo += 1;
				getData();
				rlv_vote_list.postDelayed(new Runnable() {
		 			  @Override
		 			  public void run() {
		 				  rlv_vote_list.onRefreshComplete();
		 			  }
		 			 }, 1600);
			}
			
		});
		
		rlv_vote_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(itemClickable){
					// 列表带刷新头，位置需减一
					getItemDetail(voteListItems.get(arg2-1).id);
				}
				// Runs even when the tap was ignored, so taps stay blocked until onResume or a
				// failed request.
				itemClickable = false;
			}
			
		});
		
	}
	
	protected void onResume() {
		// Returning from the vote screen re-enables taps on the list.
		itemClickable = true;
		super.onResume();
		
	};

	@OnClick({ R.id.iv_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		}
	}
	
	/**
	 * Posts the vote id with the stored user id and type; a reply goes to processItemDetail, and a
	 * failure only re-enables taps, with no message.
	 */
	public void getItemDetail(String voteId){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("voteId", voteId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.votes.example/interface/avote/voteInfo.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						
						processItemDetail(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						itemClickable = true;
					}

				});
	}
	// 根据投票类型和选项类型打开对应的投票页面
	public void processItemDetail(String result){
		voteItemDetailBean = GsonUtil.jsonToBean(result, VoteItemDetailBean.class);
		// votetype "0" is checked first and wins over optiontype. Otherwise optiontype "0" gives
		// type 1, "2" gives type 3, "1" opens the image screen with no type extra, and any other
		// value starts nothing. Example: votetype "1" with optiontype "2" opens VoteActivity with
		// type 3.
		if(voteItemDetailBean.votetype.equals("0")){
			intent = new Intent(getApplicationContext(),VoteActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("voteItemDetail", voteItemDetailBean);
			intent.putExtras(bundle);
			intent.putExtra("type", 0);
			startActivity(intent);
		}else if(voteItemDetailBean.optiontype.equals("0")){
			intent = new Intent(getApplicationContext(),VoteActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("voteItemDetail", voteItemDetailBean);
			intent.putExtras(bundle);
			intent.putExtra("type", 1);
			startActivity(intent);
		}else if(voteItemDetailBean.optiontype.equals("1")){	//图片
			intent = new Intent(getApplicationContext(),VoteImgActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("voteItemDetail", voteItemDetailBean);
			intent.putExtras(bundle);
			startActivity(intent);
		}else if(voteItemDetailBean.optiontype.equals("2")){
			intent = new Intent(getApplicationContext(),VoteActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("voteItemDetail", voteItemDetailBean);
			intent.putExtras(bundle);
			intent.putExtra("type", 3);
			startActivity(intent);
		}
	}

	/**
	 * Posts the school id and the current pageNo; the reply goes to processData.
	 */
	public void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("pageNo", String.valueOf(pageNo));

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.votes.example/interface/avote/voteList.do",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Undoes the pull-up increment so the next pull-up asks for the same page
						// again. Example: page 3 fails, so pageNo goes back to 2. Page 1 is never
						// lowered.
						if(pageNo>1){
							pageNo-=1;
						}
						Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
					}

				});
	}
	/**
	 * Parses one page and appends its items to the shown list.
	 */
	public void processData(String result){
		voteListBean = GsonUtil.jsonToBean(result, VoteListBean.class);
		if(voteListBean.data.size()>0){
			nodata.setVisibility(View.GONE);
			voteListItems.addAll(voteListBean.data);
			// The adapter is created on the first non-empty page; later pages only notify it of
			// the change.
			if(myAdapter==null){
				myAdapter = new MyAdapter(getApplicationContext(), voteListItems);
				rlv_vote_list.setAdapter(myAdapter);
			}else{
				myAdapter.notifyDataSetChanged();
			}
		}else{
			// The empty view shows only when page 1 is empty. An empty later page leaves the rows
			// as they are, and pageNo stays advanced.
			if(pageNo==1){
				nodata.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public class MyAdapter extends MyBaseAdapter<VoteListBean.VoteListItem>{

		public MyAdapter(Context context,
				List<VoteListBean.VoteListItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated only when there is no recycled one; otherwise its holder
			// is read back from the tag.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.votelist_item, null);
				viewHolder.iv_vli = (ImageView) convertView.findViewById(R.id.iv_vli);
				viewHolder.tv_vli_title = (TextView) convertView.findViewById(R.id.tv_vli_title);
				viewHolder.tv_vli_time = (TextView) convertView.findViewById(R.id.tv_vli_time);
				viewHolder.tv_vli_content = (TextView) convertView.findViewById(R.id.tv_vli_content);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// An empty image string shows the default drawable as the background; any other value
			// is loaded by BitmapUtils.
			if(!list.get(position).image.equals("")){
				bitmapUtils.display(viewHolder.iv_vli, list.get(position).image);
			}else{
				viewHolder.iv_vli.setBackgroundResource(R.drawable.defaultheader);
			}
			viewHolder.tv_vli_title.setText(list.get(position).title);
			viewHolder.tv_vli_time.setText(list.get(position).createTime);
			viewHolder.tv_vli_content.setText(list.get(position).descript);
			
			return convertView;
		}
		
	}
	
	public class ViewHolder{
		public ImageView iv_vli;
		public TextView tv_vli_title;
		public TextView tv_vli_time;
		public TextView tv_vli_content;
	}
}
