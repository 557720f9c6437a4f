/*
 * Shows the current user's own questions or answered questions as a paged pull-to-refresh list.
 * The intent extra "qs_ans" chooses the mode: "qs" selects questions, and any other value selects
 * answers. onCreate loads saved user fields and the thumbnail width, then picks the query and
 * delete URLs and a type code. Rows come from getData on the network or from getCache when
 * offline. Both paths end in processData, which caches the raw JSON, appends the page to items,
 * and creates or refreshes MyAdapter. A long press stores tempIndex and opens a popup whose
 * confirm button calls delQs. MyAdapter builds audio or text rows, and a text row's thumbnails
 * open ImagePagerActivity.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.MyQsBean;
import com.cn.telnoza.szdt_v2.bean.UserInfoBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.DeleteQsPopupWindow;
import com.cn.telnoza.szdt_v2.view.MyGridView;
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

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** 
 * 我的提问、我的回答 
 */
public class MyQsActivity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_question)
	private TextView tv_question;
	@ViewInject(R.id.rlv_myqs)
	private PullToRefreshListView rlv_myqs;
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	@ViewInject(R.id.fl_myqsans_process)
	private FrameLayout fl_myqsans_process;
	@ViewInject(R.id.inc_myqsans_pro)
	private View inc_myqsans_pro;
	private MyAdapter myAdapter;
	//我的提问列表信息
	private MyQsBean myQsBean;
	/**
	 * Shared list behind MyAdapter: processData appends each page to it, delQs removes from it by
	 * index, and an offline refresh clears it before reloading the cache.
	 */
	private List<MyQsBean.MyQsItem> items = new ArrayList<>();
	private BitmapUtils bitmapUtils;
	private UserInfoBean userInfoBean;
	private MyGridViewAdapter myGridViewAdapter;
	URL url = null;
	String urlStr;
	private String delUrl;
	Bitmap bitmap = null;
	private String flag;
	private String headerImg;
	String id = null;
	String type = null;
	private String userId;
	String userType = null;
	private String userInfo;
	/**
	 * Page number sent as pageNo; it starts at 1, goes up before each online refresh and goes back
	 * down on failure, but never below 1.
	 */
	int currNo = 1;
	/**
	 * List index of the long-pressed row, already shifted past the header; itemsOnClick reads it
	 * to pick the row to delete.
	 */
	private int tempIndex = 0;
	private String imgName;
	private boolean isHeaderImgExist;
	private DeleteQsPopupWindow deleteQsPopupWindow;
	private List<String> gList;
	private viewHolder vHolder;
	private viewHolder2 vHolder2;
	private String imgWidth;
	private int imageWidth;
	/**
	 * Side length in pixels of each grid thumbnail, derived from the stored imgWidth in onCreate.
	 */
	private int parseInt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_qs_ans);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		// Integer.parseInt on the next line throws if this preference is missing or not numeric,
		// so it must be saved before this screen opens.
		imgWidth = SharedPreferencesUtil.getStringData(getApplicationContext(), "imgWidth", null);
		imageWidth = Integer.parseInt(imgWidth);
		// The margin taken off grows with the width: 120 gives 110, 200 gives 170 and 300 gives
		// 240.
		if(imageWidth < 140) {
			parseInt = imageWidth - 10;
		} else if(imageWidth < 215){
			parseInt = imageWidth - 30;
		} else {
			parseInt = imageWidth - 60;
		}
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		userInfo = SharedPreferencesUtil.getStringData(getApplicationContext(), "userInfo", null);
		headerImg = SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null);
		if(!TextUtils.isEmpty(userInfo)){
			userInfoBean = GsonUtil.jsonToBean(userInfo, UserInfoBean.class);
		}
		bitmapUtils = new BitmapUtils(getApplicationContext());
		// The extra must be present, because flag.equals is called on it below.
		flag = getIntent().getStringExtra("qs_ans");
		System.out.println("flag:"+flag);
		if(flag.equals("qs")){//我的提问
			urlStr = "http://qa.example/interface/aquestion/queryQuestion.do";
			delUrl = "http://qa.example/interface/iquestion/delQuestion.do";
			// Both modes use the same query URL and differ only in this type code and the delete
			// URL; the type also forms part of the cache key, so each mode keeps its own cached
			// page.
			type = "-1";
			tv_main_title.setText("我的提问");
			tv_question.setVisibility(View.VISIBLE);
		} else {//我的回答
			urlStr = "http://qa.example/interface/aquestion/queryQuestion.do";
			delUrl = "http://qa.example/interface/iquestion/ignoreQuestion.do";
			type = "-2";
			tv_main_title.setText("我的回答");
		}
		// When offline, hide the progress view and show the last cached response instead.
		if(NetWorkUtil.hasNetWork(getApplicationContext())==0){//0:网络未连接
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_myqsans_process.setVisibility(View.GONE);
			getCache();
		}else{
			getData();
		}
		
		rlv_myqs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent = new Intent(getApplicationContext(), MyQsDetailActivity.class);
				Bundle bundle = new Bundle();
				// Position 0 belongs to the pull-to-refresh header, so tapping the first row gives
				// arg2 = 1 and items index 0.
				bundle.putSerializable("items", items.get(arg2-1));
				// The image and audio base paths come from the most recently parsed response,
				// which is set whenever rows exist.
				intent.putExtra("imgPath", myQsBean.imagePath);
				intent.putExtra("audioPath", myQsBean.audioPath);
				intent.putExtra("flag", flag);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		ListView refreshableView = rlv_myqs.getRefreshableView();
		refreshableView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// The same header offset applies here as in the click handler.
				tempIndex = arg2-1;
				deleteQsPopupWindow = new DeleteQsPopupWindow(MyQsActivity.this, itemsOnClick);
				// The popup's buttons report back through itemsOnClick.
				deleteQsPopupWindow.showAtLocation((View) findViewById(R.id.rlv_myqs),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return true;
			}
		});
		//设置刷新模式为上拉加载和下拉刷新
		rlv_myqs.setMode(PullToRefreshBase.Mode.BOTH);
		//实现下拉刷新和上拉加载更多的方法
		rlv_myqs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Offline, the list is cleared before reading the cache so the cached page is not
				// appended on top of rows already shown.
				if (NetWorkUtil.hasNetWork(getApplicationContext())==0) {
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
					items.clear();
					getCache();
				} else {
					// Both pull directions request the next page, which processData appends to the
					// end of items.
					currNo++;
					getData();
				} 
				// The refresh indicator is closed after a fixed 1300 ms, whether or not the
				// request has finished.
				rlv_myqs.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 刷新完成
						rlv_myqs.onRefreshComplete();
					}
				}, 1300);
			}
			
		});
		
		// isHeaderImgExist is set only here, when the cached header image file for this user
		// exists.
		imgName = "headerImg"+userId+".jpg";
		File file = new File(CommenUtil.headerImgPath()+"/"+imgName);
		if (file.exists()) {
			isHeaderImgExist = true;
		}
	}
	
	//删除问题
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup is closed first; only the unbind-id button goes on to delete the row at
			// tempIndex.
			deleteQsPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_alert_bindschool_unbind:
				//利用lists和索引进行删除
				delQs(items.get(tempIndex).myQsId, tempIndex);
				break;
			default:
				break;
			}
		}
	};

	
	
	@OnClick({R.id.iv_back,R.id.tv_question})
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_question:
			Intent intent = new Intent(getApplicationContext(),ReleaseActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	//取缓存
	public void getCache(){
		// This key matches the one written in processData: the query URL joined with the type
		// code.
		String cacheData = SharedPreferencesUtil.getStringData( getApplicationContext(), urlStr + type, null);
		if(!TextUtils.isEmpty(cacheData)){
			processData(cacheData);
		}
	}
	
	
	/** 
	 * 删除提问相关的信息 
	 * @param id 提问的id
	 */
	public void delQs(String id,final int position){
		// Question mode sends only the question id; answer mode sends the user id, the user type
		// and the question id as quesId.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		if(flag.equals("qs")){
			params.addBodyParameter("id", id);
		} else {
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("userType", userType);
			params.addBodyParameter("quesId", id);
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, delUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				CommenBean commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
				// A msg of "1" counts as success; any other value leaves the list unchanged.
				if(commenBean.msg.equals("1")){
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					// Removes the row by the position captured at long-press time, then builds a
					// new adapter over the same list.
					items.remove(position);
					myAdapter = new MyAdapter(getApplicationContext(), items);
					rlv_myqs.setAdapter(myAdapter);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("error:"+msg);
			}
		});
	}
	
	/** 
	 * 获取我的提问列表的数据 
	 */
	public void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The same user id is sent as both id and userId.
		params.addBodyParameter("id", userId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("pageNo", String.valueOf(currNo));
		params.addBodyParameter("type", type);
		httpUtils.send(HttpRequest.HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				fl_myqsans_process.setVisibility(View.GONE);
				processData(responseInfo.result);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				fl_myqsans_process.setVisibility(View.GONE);
				// Stepping back lets the next refresh retry the same page; on the first page the
				// number stays at 1.
				if(currNo > 1){
					currNo--;
				}
				Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
			}
 		});
	}

	public void processData(String result) {
		// Parses the response, caches it, and appends its rows, so it serves both network and
		// cached data.
		myQsBean = GsonUtil.jsonToBean(result, MyQsBean.class);
		
		// Each call overwrites the cache, so offline mode shows only the last page fetched.
		SharedPreferencesUtil.saveStringData(getApplicationContext(), urlStr + type, result);
		
		// An empty page with an adapter already set, such as the end of paging, leaves the list as
		// it is; an empty first result hides the list and shows the no-data view.
		if(myQsBean.data.size() > 0){
			items.addAll(myQsBean.data);
			if(myAdapter==null){
				myAdapter = new MyAdapter(getApplicationContext(), items);
				rlv_myqs.setAdapter(myAdapter);
			}else{
				myAdapter.notifyDataSetChanged();
			}
		}else{//数据为空
			if(myAdapter == null){
				inc_myqsans_pro.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
				rlv_myqs.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Row adapter that picks a layout per row: the audio layout when myQsSound is non-empty,
	 * otherwise the text layout with an optional thumbnail grid.
	 */
	public class MyAdapter extends MyBaseAdapter<MyQsBean.MyQsItem>{
		private String[] splits;
		public MyAdapter(Context context, List<MyQsBean.MyQsItem> list) {
			super(context, list);
		}
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("position:"+position);
			View inflate;
			
			// Each call inflates a new view and ignores convertView, since consecutive rows may
			// need different layouts.
			if(!TextUtils.isEmpty(list.get(position).myQsSound)){//语音提问
				vHolder2 = new viewHolder2();
				inflate = View.inflate(getApplicationContext(), R.layout.qs_item_audio, null);
				vHolder2.ll_qsa_header = (LinearLayout) inflate.findViewById(R.id.ll_qsa_header);
				vHolder2.tv_qsa_user = (TextView) inflate.findViewById(R.id.tv_qsa_user);
				vHolder2.iv_qsa_content = (ImageView) inflate.findViewById(R.id.iv_qsa_content);
				vHolder2.tv_qsa_issolved = (TextView) inflate.findViewById(R.id.tv_qsa_issolved);
				vHolder2.tv_qsa_date = (TextView) inflate.findViewById(R.id.tv_qsa_date);
				vHolder2.tv_qsa_commentcount = (TextView) inflate.findViewById(R.id.tv_qsa_commentcount);
				vHolder2.tv_qsa_audiotime = (TextView) inflate.findViewById(R.id.tv_qsa_audiotime);
				inflate.setTag(vHolder2);
			}else{//普通提问
				vHolder = new viewHolder();
				inflate = View.inflate(getApplicationContext(), R.layout.qs_item_commen, null);
				vHolder.ll_qsc_header = (LinearLayout) inflate.findViewById(R.id.ll_qsc_header);
				vHolder.mgv_qsc = (MyGridView) inflate.findViewById(R.id.mgv_qsc);
				vHolder.tv_qsc_user = (TextView) inflate.findViewById(R.id.tv_qsc_user);
				vHolder.tv_qsc_content = (TextView) inflate.findViewById(R.id.tv_qsc_content);
				vHolder.tv_qsc_issolved = (TextView) inflate.findViewById(R.id.tv_qsc_issolved);
				vHolder.tv_qsc_date = (TextView) inflate.findViewById(R.id.tv_qsc_date);
				vHolder.tv_qsc_commentcount = (TextView) inflate.findViewById(R.id.tv_qsc_commentcount);
				inflate.setTag(vHolder);
			}
			
			// The holder was filled just above, so getTag returns that same object.
			if(!TextUtils.isEmpty(list.get(position).myQsSound)){//语音提问
				bitmapUtils.display(vHolder2.ll_qsa_header, list.get(position).icon);
				// Appends a double-quote sign to the duration, so 12 shows as 12".
				vHolder2.tv_qsa_audiotime.setText(list.get(position).myQsSoundTime+"\"");
				vHolder2 = (viewHolder2) inflate.getTag();
				vHolder2.tv_qsa_user.setText(list.get(position).name);
				
				// "0" shows as unsolved; any other value shows as solved.
				if(list.get(position).myQsIsSol.equals("0")){
					vHolder2.tv_qsa_issolved.setText("未解决");
				}else{
					vHolder2.tv_qsa_issolved.setText("已解决");
				}
				
				vHolder2.tv_qsa_date.setText(list.get(position).myQsDate);
				vHolder2.tv_qsa_commentcount.setText(list.get(position).myQsReplyCount);
			}else{//普通提问
				bitmapUtils.display(vHolder.ll_qsc_header, list.get(position).icon);
				vHolder = (viewHolder) inflate.getTag();
				vHolder.tv_qsc_user.setText(list.get(position).name);
				vHolder.tv_qsc_content.setText(list.get(position).myQsCon);
				if(list.get(position).myQsIsSol.equals("0")){
					vHolder.tv_qsc_issolved.setText("未解决");
				}else{
					vHolder.tv_qsc_issolved.setText("已解决");
				}
				vHolder.tv_qsc_date.setText(list.get(position).myQsDate);
				vHolder.tv_qsc_commentcount.setText(list.get(position).myQsReplyCount);
				
				// myQsThu holds comma-separated file names; with base path P, "a.jpg,b.jpg"
				// becomes P+"a.jpg" and P+"b.jpg".
				if(!TextUtils.isEmpty(list.get(position).myQsThu)){
					splits = list.get(position).myQsThu.split(",");//用逗号把字符串分隔出来
					gList = new ArrayList<String>();
					for (String string : splits) {
						gList.add(myQsBean.imagePath+string);//拼接完整的图片路径
					}
					// The full URL array and the tapped index are passed to the pager so it opens
					// on that image.
					final String[] newSplits = gList.toArray(new String[gList.size()]);
					myGridViewAdapter = new MyGridViewAdapter(getApplicationContext(), gList);
					vHolder.mgv_qsc.setAdapter(myGridViewAdapter);
					
					vHolder.mgv_qsc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
							intent.putExtra("images", newSplits);
							intent.putExtra("image_index", position);
							startActivity(intent);
						}
					});
				}
			}
			return inflate;
		}
	}
	
	/**
	 * View references for the text question layout.
	 */
	public class viewHolder{
		public LinearLayout ll_qsc_header;
		public TextView tv_qsc_user;
		public TextView tv_qsc_content;
		public TextView tv_qsc_issolved;
		public TextView tv_qsc_date;
		public TextView tv_qsc_commentcount;
		public MyGridView mgv_qsc;
	}
	
	/**
	 * View references for the audio question layout.
	 */
	public class viewHolder2{
		public LinearLayout ll_qsa_header;
		public TextView tv_qsa_user;
		public ImageView iv_qsa_content;
		public TextView tv_qsa_issolved;
		public TextView tv_qsa_date;
		public TextView tv_qsa_commentcount;
		public TextView tv_qsa_audiotime;
	}
	
	/**
	 * Shows square thumbnails of parseInt by parseInt pixels, cropped to fill, and reuses
	 * convertView when one is given.
	 */
	public class MyGridViewAdapter extends MyBaseAdapter<String>{
		
		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(getApplicationContext());
				imageView.setLayoutParams(new AbsListView.LayoutParams(parseInt, parseInt));
				/*ScaleType
				CENTER	以原图的大小直接放置到容器控件中央，超出屏幕的部分不显示
				CENTER_CROP	放大缩小原图，使图片的短边和容器控件同步，居中显示图片，超出屏幕的部分不显示
				CENTER_INSIDE	缩小图片，使以原图完全显示出来*/
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//设置显示比例类型
			} else{
				imageView = (ImageView) convertView;//复用已有的ImageView
			}
			// Each position's string is a full image URL built in MyAdapter.
			bitmapUtils.display(imageView, list.get(position));
			return imageView;
		}
	}
}
