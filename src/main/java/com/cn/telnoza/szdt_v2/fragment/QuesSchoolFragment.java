/*
 * Shows a paged, pull-to-refresh list of questions fetched by POST for the school id, with each
 * row laid out as plain text, text plus an image grid, or a voice clip. initData reads user and
 * width settings, then loads page 1, or, when offline, replays the last response cached in
 * SharedPreferences under the request URL. getData, getCache and the refresh callbacks all end in
 * processData, which parses the JSON, caches it and appends to the shared items list that
 * MyAdapter renders. Tapping a voice row resolves the clip to a local file, downloading it if
 * absent, then posts a message so msgHandler toggles playback on one of three MediaPlayers. onStop
 * halts whichever player is still playing.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.MyQsBean;
import com.cn.telnoza.szdt_v2.bean.UserInfoBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_zh.CommunityQuesDesActivity;
import com.cn.telnoza.szdt_zh.ImagePagerActivity;
import com.cn.telnoza.szdt_zh.R;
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
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 问题列表，分纯文字、文字+图片、语音三种布局
 */
public class QuesSchoolFragment extends BaseFragment{
	
	@ViewInject(R.id.rlv_myqs_school)
	private PullToRefreshListView rlv_myqs_school;
	@ViewInject(R.id.fl_myqsans_process_school)
	private FrameLayout fl_myqsans_process_school;
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	
	private BitmapUtils bitmapUtils;
	
	/**
	 * Backing list shared by reference with MyAdapter, so notifyDataSetChanged after addAll or
	 * clear is enough to refresh the rows.
	 */
	private List<MyQsBean.MyQsItem> items = new ArrayList<MyQsBean.MyQsItem>();
	
	private MyAdapter myAdapter;
	private MyGridViewAdapter myGridViewAdapter;
	
	private String userId;
	private String userName;
	private String userType;
	
	/**
	 * Page number sent as pageNo; 1 means a fresh load and is the only value that clears items
	 * when the reply arrives.
	 */
	private int currNo = 1;
	
	/**
	 * Last parsed response; its imagePath and audioPath prefixes are joined with the file names of
	 * every row, including rows added from earlier pages.
	 */
	private MyQsBean myQsBean;
	
	String urlStr;
	
	private viewHolder vHolder;
	private viewHolder2 vHolder2;
	private viewHolder3 vHolder3;
	
	private UserInfoBean userInfoBean;
	
	boolean isTPlaying = false;
	boolean isGPlaying = false;//控制G按钮的音频流是否在播放状态
	boolean isCPlaying = false;
	/**
	 * True when the tapped voice row has the same question id as the previous tap, so msgHandler
	 * treats the tap as play/stop on the same clip.
	 */
	boolean isGSame = false;
	boolean isCSame = false;
	/**
	 * Question id of the last tapped voice row, or -1 before any tap.
	 */
	int gPosition = -1;
	int cPosition = -1;
	
	private MediaPlayer mpMediaPlayer;//播放器
	private MediaPlayer tplayer;
	private MediaPlayer gplayer;
	private MediaPlayer cplayer;
	
	private String imgWidth;
	private int imgWidthPx;
	private List<String> gList;
	
	/**
	 * Written by playAudio or the download callback just before a message is posted, and read by
	 * msgHandler when it plays.
	 */
	private String tempAudioFile = null;//录音或播放时，短暂存放地址，供主线程使用
	private String schoolId;
	private String type;

	/**
	 * Side length in pixels of each square thumbnail in MyGridViewAdapter.
	 */
	private int thumbSize;// 用于加载图片的宽度

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.quesschool, null);
		// Fills the @ViewInject fields from the inflated layout, so the list and overlays are
		// usable only after initView has run.
		ViewUtils.inject(this,view);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		bitmapUtils = new BitmapUtils(context);
		//获取userId
		userId = SharedPreferencesUtil.getStringData(context,"userId",null);
		userType = SharedPreferencesUtil.getStringData(context,"userType",null);
		userName = SharedPreferencesUtil.getStringData(context,"userName",null);
		
		imgWidth = SharedPreferencesUtil.getStringData(getActivity(),"imgWidth",null);
		// Needs a stored numeric "imgWidth"; a missing or non-numeric value makes parseInt throw
		// here.
		imgWidthPx = Integer.parseInt(imgWidth);
		// Wider cells lose a larger margin: 100 gives 90, 200 gives 170, 300 gives 240.
		if(imgWidthPx < 140){
			thumbSize = imgWidthPx - 10;
		}else if(imgWidthPx < 215){
			thumbSize = imgWidthPx - 30;
		}else{
			thumbSize = imgWidthPx - 60;
		}

		// Besides being the request address, this string is the SharedPreferences key that
		// processData writes the raw response under and getCache reads back.
		urlStr = "http://api.example/interface/aquestion/queryQuestion.do";
		
		//加载数据
		boolean isConn = (NetWorkUtil.hasNetWork(getActivity())==0)?false:true;
		// When offline the progress overlay is hidden at once, because no request callback will
		// arrive to hide it.
		if(!isConn){//网络未连接，但看缓存
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_myqsans_process_school.setVisibility(View.GONE);
			getCache();
		}else{
			getData();
		}
		
		//初始化refreshlistview
		rlv_myqs_school.setMode(PullToRefreshBase.Mode.BOTH);
		rlv_myqs_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), CommunityQuesDesActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("key", "1");
				// The pull-to-refresh list puts its header at position 0, so the adapter index is
				// one less than the clicked position.
				bundle.putSerializable("items", items.get(position-1));
				bundle.putString("imgPath", myQsBean.imagePath);
				bundle.putString("audioPath", myQsBean.audioPath);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		rlv_myqs_school.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {//下拉刷新，上拉加载更多

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(NetWorkUtil.hasNetWork(getActivity())==0){
					getCache();
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				}else{
					// Pull-down resets to page 1; the old rows stay until the reply arrives and
					// onSuccess clears them.
					currNo = 1;
					getData();
				}
				
				// The refresh indicator is closed after a fixed 1600 ms whether or not the request
				// has finished.
				rlv_myqs_school.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						rlv_myqs_school.onRefreshComplete();
					}
				}, 1600);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(NetWorkUtil.hasNetWork(getActivity())==0){
					getCache();
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				}else{
					// Advanced before the request, so onFailure steps it back and the next pull-up
					// asks for the same page again.
					currNo++;
					getData();
				}
				
				rlv_myqs_school.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						rlv_myqs_school.onRefreshComplete();
					}
				}, 1600);
			}
			
		});
	}
	
	/**
	 * 获取缓存数据
	 */
	public void getCache(){
		// Cached JSON is only a fallback for an empty list; appending it to rows already shown
		// would duplicate them.
		if(items.size() > 0){//列表已有数据时不再追加缓存
			return;
		}
		String cacheData = SharedPreferencesUtil.getStringData(getActivity(), urlStr, null);
		if(!TextUtils.isEmpty(cacheData)){
			processData(cacheData);
		}
	}
	
	/**
	 * 加载数据
	 */
	public void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id",String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("userType",userType);
		params.addBodyParameter("userId",userId);
		params.addBodyParameter("pageNo",String.valueOf(currNo));
		params.addBodyParameter("type","0");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				fl_myqsans_process_school.setVisibility(View.GONE);
				// Clearing here rather than before the request keeps the current rows on screen
				// while page 1 loads; without it a refresh would append page 1 after the rows
				// already shown.
				if(currNo==1){//刷新：回复到达时再清空
					items.clear();
				}
				processData(responseInfo.result);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				fl_myqsans_process_school.setVisibility(View.GONE);
				// Undoes the increment from a failed pull-up; page 1 is never stepped below 1.
				if(currNo>1){
					currNo--;
				}
				Toast.makeText(getActivity(), "网络不稳定", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 解析并设置数据
	 * @param result
	 */
	public void processData(String result){
		// The cache is overwritten with every parsed response, so it always holds only the most
		// recently loaded page, not the whole list.
		myQsBean = GsonUtil.jsonToBean(result, MyQsBean.class);
		SharedPreferencesUtil.saveStringData(getActivity(), urlStr, result);//存cache
		if(myQsBean.data.size() > 0){
			items.addAll(myQsBean.data);
			// The adapter is created on the first non-empty page and reused afterwards, since it
			// already holds a reference to items.
			if(myAdapter==null){
				myAdapter = new MyAdapter(context, items);
				rlv_myqs_school.setAdapter(myAdapter);
			}else{
				myAdapter.notifyDataSetChanged();
			}
		}else{
			// An empty later page just means no more results, so the no-data view is shown only
			// for an empty first page.
			if(currNo==1){
				nodata.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 根据文件全路径获取文件名称
	 * @param file
	 * @return String
	 */
	public String getFileName(String file){
		// Returns everything after the last slash: "a/b/audio_1.aac" gives "audio_1.aac"; with no
		// slash lastIndexOf is -1, so the whole string is returned.
		String fileName = file.substring(file.lastIndexOf("/")+1, file.length());
		return fileName;
	}
	
	/**
	 * 截取audioName并拼装录音的保存在本地卡的完整路径，audioName:"audio_1436978103336.aac"
	 * @param file
	 * @return String
	 */
	public String audioSavePath(String file){
		// Local copies are keyed by file name alone, so two URLs ending in the same name share one
		// local file.
		String audioSavePath = CommenUtil.headerImgPath()+"/"+getFileName(file);
		return audioSavePath;
	}
	
	/**
	 * 下载录音文件
	 * @param url
	 */
	public void downLoadAudio(final String url,final int flag){
		HttpUtils httpUtils = new HttpUtils();
		// The target path is the same one playAudio checks, so a clip downloaded once is played
		// from disk on later taps.
		httpUtils.download(url, audioSavePath(url), true, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
			//下载录音文件完成，设置tempAudioFile,并让主线程播放音频
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// The field is set before the message is sent, so the handler reads this clip's
				// path.
				tempAudioFile = audioSavePath(url);
				Message msg = msgHandler.obtainMessage(flag);
				msgHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getActivity(), "读取录音文件失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Either branch ends with a message carrying flag, which picks the player branch in
	 * msgHandler; a cached file skips the network entirely.
	 */
	public void playAudio(String audioUrl,int flag){
		
		File file = new File(CommenUtil.headerImgPath()+"/"+getFileName(audioUrl));
		
		if(file.exists()){//本地有，直接播放
			tempAudioFile = CommenUtil.headerImgPath()+"/"+getFileName(audioUrl);
			
			Message msg = msgHandler.obtainMessage(flag);
			msgHandler.sendMessage(msg);
		}else{//本地没有，先从网上拉下来
			downLoadAudio(audioUrl,flag);
		}
	}
	
	/**
	 * 列表适配器
	 */
	public class MyAdapter extends MyBaseAdapter<MyQsBean.MyQsItem>{

		public MyAdapter(Context context, List<MyQsBean.MyQsItem> list) {
			super(context, list);
		}
		
		@Override
		public int getItemViewType(int position) {
			// An item with images is type 1 even if it also has sound; one with neither is type 0.
			int itemType = 0;
			if(!TextUtils.isEmpty(list.get(position).myQsThu)){
				itemType = 1;//有图
			}else if(!TextUtils.isEmpty(list.get(position).myQsSound)){
				itemType = 2;//有音频
			}
			return itemType;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// The first switch inflates a new view on every call and tags it with its holder; the
			// second switch reads that holder back and binds the item.
			switch(getItemViewType(position)){
				case 0:
					vHolder2 = new viewHolder2();
					convertView = View.inflate(context, R.layout.ques_list_item2, null);
					vHolder2.iv_userimg2 = (ImageView) convertView.findViewById(R.id.iv_userimg2);
					vHolder2.tv_username2 = (TextView) convertView.findViewById(R.id.tv_username2);
					vHolder2.tv_usercontent2 = (TextView) convertView.findViewById(R.id.tv_usercontent2);
					vHolder2.tv_list_item02 = (TextView) convertView.findViewById(R.id.tv_list_item02);
					vHolder2.tv_usertime2 = (TextView) convertView.findViewById(R.id.tv_usertime2);
					vHolder2.tv_userplcount2 = (TextView) convertView.findViewById(R.id.tv_userplcount2);
					vHolder2.ll_c2 = (LinearLayout) convertView.findViewById(R.id.ll_c2);
					
					convertView.setTag(vHolder2);
					break;
				case 1:
					vHolder = new viewHolder();
					
					convertView = View.inflate(context, R.layout.ques_list_item, null);
					
					vHolder.iv_userimg = (ImageView) convertView.findViewById(R.id.iv_userimg);
					vHolder.tv_qs_username = (TextView) convertView.findViewById(R.id.tv_qs_username);
					vHolder.tv_usercontent = (TextView) convertView.findViewById(R.id.tv_usercontent);
					vHolder.tv_list_item01 = (TextView) convertView.findViewById(R.id.tv_list_item01);
					vHolder.list_item_mygridview = (MyGridView) convertView.findViewById(R.id.list_item_mygridview);
					vHolder.tv_usertime = (TextView) convertView.findViewById(R.id.tv_usertime);
					vHolder.tv_userplcount = (TextView) convertView.findViewById(R.id.tv_userplcount);
					vHolder.ll_c = (LinearLayout) convertView.findViewById(R.id.ll_c);
					
					convertView.setTag(vHolder);
					break;
				case 2:
					vHolder3 = new viewHolder3();
					
					convertView = View.inflate(context, R.layout.ques_list_item3, null);
					
					vHolder3.iv_userimg3 = (ImageView) convertView.findViewById(R.id.iv_userimg3);
					vHolder3.tv_username3 = (TextView) convertView.findViewById(R.id.tv_username3);
					vHolder3.iv_usercontent3 = (ImageView) convertView.findViewById(R.id.iv_usercontent3);
					vHolder3.tv_list_item03 = (TextView) convertView.findViewById(R.id.tv_list_item03);
					vHolder3.tv_userplcount3 = (TextView) convertView.findViewById(R.id.tv_userplcount3);
					vHolder3.tv_usertime3 = (TextView) convertView.findViewById(R.id.tv_usertime3);
					vHolder3.tv_soundtime3 = (TextView) convertView.findViewById(R.id.tv_soundtime3);
					vHolder3.ll_c3 = (LinearLayout) convertView.findViewById(R.id.ll_c3);
					
					convertView.setTag(vHolder3);
					break;
			}
			
			switch(getItemViewType(position)){
				case 0:
					vHolder2 = (viewHolder2) convertView.getTag();
					
					//用户头像设置
					if(!TextUtils.isEmpty(list.get(position).icon)){
						bitmapUtils.display(vHolder2.ll_c2, list.get(position).icon);
					}else{
						vHolder2.ll_c2.setBackgroundResource(R.drawable.uc_headerimg);
					}
					
					//用户名
					if(!TextUtils.isEmpty(list.get(position).name)){
						vHolder2.tv_username2.setText(list.get(position).name);
					}else{
						vHolder2.tv_username2.setText(userName);
					}
					
					//问题描述
					vHolder2.tv_usercontent2.setText(list.get(position).myQsCon);
					//是否已解决
					if(list.get(position).myQsIsSol.equals("0")){
						vHolder2.tv_list_item02.setText("未解决");
					}else{
						vHolder2.tv_list_item02.setText("已解决");
					}
					//时间
					vHolder2.tv_usertime2.setText(list.get(position).myQsDate);
					//评论（答复）数量
					vHolder2.tv_userplcount2.setText(list.get(position).myQsReplyCount);
					break;
				case 1:
					vHolder = (viewHolder) convertView.getTag();
					
					//用户头像设置
					if(!TextUtils.isEmpty(list.get(position).icon)){
						bitmapUtils.display(vHolder.ll_c, list.get(position).icon);
					}else{
						vHolder.ll_c.setBackgroundResource(R.drawable.uc_headerimg);
					}
					//用户名
					if(!TextUtils.isEmpty(list.get(position).name)){
						vHolder.tv_qs_username.setText(list.get(position).name);
					}else{
						vHolder.tv_qs_username.setText(userName);
					}
					
					//问题描述
					vHolder.tv_usercontent.setText(list.get(position).myQsCon);
					//是否已解决
					if(list.get(position).myQsIsSol.equals("0")){
						vHolder.tv_list_item01.setText("未解决");
					}else{
						vHolder.tv_list_item01.setText("已解决");
					}
					//时间
					vHolder.tv_usertime.setText(list.get(position).myQsDate);
					//评论（答复）数量
					vHolder.tv_userplcount.setText(list.get(position).myQsReplyCount);
					//图片处理
					String[] s = list.get(position).myQsThu.split(",");
					gList = new ArrayList<String>();
					for(String s1: s){
						gList.add(myQsBean.imagePath + s1);//图片全路径存到gList中
					}
					
					myGridViewAdapter = new MyGridViewAdapter(context, gList);
					vHolder.list_item_mygridview.setAdapter(myGridViewAdapter);
					//点击图片预览
					final String[] s0 = new String[s.length];
					for(int j=0;j<s.length;j++){
						s0[j] = gList.get(j);
						// Drops the text from the last underscore up to the extension to get the
						// full-size image URL, e.g. "p/x_s.jpg" becomes "p/x.jpg"; a name with no
						// underscore makes substring throw.
						s0[j] = s0[j].substring(0, s0[j].lastIndexOf("_"))+s0[j].substring(s0[j].lastIndexOf("."));
					}
					vHolder.list_item_mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
							Bundle bundle = new Bundle();
							// This position is the tapped cell in the image grid, not the list
							// row, and it indexes into s0.
							bundle.putInt("image_index", position);
							bundle.putStringArray("images", s0);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					break;
				case 2:
					vHolder3 = (viewHolder3) convertView.getTag();
					
					//用户头像设置
					if(!TextUtils.isEmpty(list.get(position).icon)){
						bitmapUtils.display(vHolder3.ll_c3, list.get(position).icon);
					}else{
						vHolder3.ll_c3.setBackgroundResource(R.drawable.uc_headerimg);
					}
					//用户名
					if(!TextUtils.isEmpty(list.get(position).name)){
						vHolder3.tv_username3.setText(list.get(position).name);
					}else{
						vHolder3.tv_username3.setText(userName);
					}
					//时间
					vHolder3.tv_usertime3.setText(list.get(position).myQsDate);
					//音频时间
					vHolder3.tv_soundtime3.setText(list.get(position).myQsSoundTime+"″");
					//是否已解决
					if(list.get(position).myQsIsSol.equals("0")){
						vHolder3.tv_list_item03.setText("未解决");
					}else{
						vHolder3.tv_list_item03.setText("已解决");
					}
					//评论（答复）数量
					vHolder3.tv_userplcount3.setText(list.get(position).myQsReplyCount);
					vHolder3.iv_usercontent3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Compares the row's question id with the previous tap to set isGSame;
							// myQsId must parse as an int.
							if(gPosition == Integer.parseInt(list.get(position).myQsId)){
								isGSame = true;
							}else{
								gPosition = Integer.parseInt(list.get(position).myQsId);
								isGSame = false;
							}
							String audioUrl = myQsBean.audioPath+list.get(position).myQsSound;
							// Flag 1 routes to the G player branch of msgHandler.
							playAudio(audioUrl,1);
							gPosition = Integer.parseInt(list.get(position).myQsId);
						}
					});
					
					break;
			}
			return convertView;
		}
	}
	
	/**
	 * 图片显示
	 * 适配器类
	 */
	public class MyGridViewAdapter extends MyBaseAdapter<String>{

		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if(convertView == null){
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else{
				imageView = (ImageView)convertView;
			}
			bitmapUtils.display(imageView, list.get(position));  
			return imageView;
		}

	}
	
	
	
	public class viewHolder{
		public ImageView iv_userimg;//用户头像
		public TextView tv_qs_username;//用户名
		public TextView tv_usercontent;//问题描述
		public TextView tv_list_item01;//是否已解决
		public MyGridView list_item_mygridview;//问题图片
		public TextView tv_usertime;//时间
		public TextView tv_userplcount;//评论（答复）数量
		public LinearLayout ll_c;//用户头像
	}
	
	public class viewHolder2{
		public ImageView iv_userimg2;//用户头像
		public TextView tv_username2;//用户名
		public TextView tv_usercontent2;//问题描述
		public TextView tv_list_item02;//是否已解决
		public TextView tv_usertime2;//时间
		public TextView tv_userplcount2;//评论（答复）数量
		public LinearLayout ll_c2;//用户头像
	}
	
	public class viewHolder3{
		public ImageView iv_userimg3;//用户头像
		public TextView tv_username3;//用户名
		public ImageView iv_usercontent3;//语音问题，点击播放
		public TextView tv_list_item03;//是否已解决
		public TextView tv_usertime3;//时间
		public TextView tv_userplcount3;//评论（答复）数量
		public LinearLayout ll_c3;//用户头像
		public TextView tv_soundtime3;//音频时间
	}
	
	/**
	 * 音频播放 
	 * @param audioPathStr
	 */
	public void playCAudio(String audioPathStr){
		try {
			if(cplayer != null){
				cplayer.reset();
			}
			cplayer = new MediaPlayer();
			cplayer.setDataSource(audioPathStr);
			cplayer.prepare();
			cplayer.start();
			// Set only after start succeeds; an exception leaves the flag unchanged, and the
			// completion listener clears it when the clip ends.
			isCPlaying = true;
			cplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					isCPlaying = false;
				}
			});
		}catch (Exception e) {
		}
	}
	
	/**
	 * Same as playCAudio but for the G player and isGPlaying.
	 */
	public void playGAudio(String audioPathStr){
		try {
			if(gplayer != null){
				gplayer.reset();
			}
			gplayer = new MediaPlayer();
			gplayer.setDataSource(audioPathStr);
			gplayer.prepare();
			gplayer.start();
			isGPlaying = true;
			gplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					isGPlaying = false;
				}
			});
		}catch (Exception e) {
		}
	}
	
	/**
	 * 采用Handler机制，主线程播放语音
	 */
	Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Flag 0 stops the G and C players, then toggles the T player: stop it if playing,
			// otherwise start tempAudioFile on a new player.
			case 0://T按钮
				try {
					
					if(isGPlaying){
						gplayer.stop();
		        		isGPlaying = false;
		        		gplayer.reset();
					}
					if(isCPlaying){
						cplayer.stop();
		        		isCPlaying = false;
		        		cplayer.reset();
					}
					if(isTPlaying){
	        			tplayer.stop();
	        			isTPlaying = false;
	        			tplayer.reset();
	        		}else{
	        			
	        			if(tplayer!=null)
	        			{
	        				tplayer.reset();
	        			}
	        			tplayer = new MediaPlayer();
	        			tplayer.setDataSource(tempAudioFile);
	    				tplayer.prepare();
	    				tplayer.start();
	    				isTPlaying = true;
	    				tplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    					@Override
	    					public void onCompletion(MediaPlayer mp) {
	    						isTPlaying = false;
	    					}
	    				});
	        		}
			    } catch (Exception e) {
			    }
				break;
			// Flag 1 stops the T and C players, then stops the G player when the same row was
			// tapped while it plays; in any other case it starts tempAudioFile on a new G player.
			case 1://语音文字
				if(isTPlaying){
        			tplayer.stop();
    				tplayer.reset();
        		}
				if(isCPlaying){
            		cplayer.stop();
            		cplayer.reset();
        		}
            	if(isGSame){
            		if(isGPlaying){
                		gplayer.stop();
                		isGPlaying = false;
                		gplayer.reset();
                	}else{
                		playGAudio(tempAudioFile);
                	}
            	}else{
            		playGAudio(tempAudioFile);
            	}
				break;
			// Flag 2 does the same as flag 1 with the C and G roles swapped, using isCSame.
			case 2://语音
				if(isTPlaying){
        			tplayer.stop();
    				tplayer.reset();
        		}
				if(isGPlaying){
            		gplayer.stop();
            		gplayer.reset();
        		}
            	if(isCSame){
            		if(isCPlaying){
                		cplayer.stop();
                		isCPlaying = false;
                		cplayer.reset();
                	}else{
                		playCAudio(tempAudioFile);
                	}
            	}else{
            		playCAudio(tempAudioFile);
            	}
				break;
			}
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Stops each player whose flag is set, so no clip keeps playing after the fragment is no
		// longer visible.
		super.onStop();
		if(isGPlaying){
    		gplayer.stop();
    		isGPlaying = false;
    		gplayer.reset();
		}
		if(isCPlaying){
    		cplayer.stop();
    		isCPlaying = false;
    		cplayer.reset();
		}
		if(isTPlaying){
			tplayer.stop();
			isTPlaying = false;
			tplayer.reset();
		}
	}
}
