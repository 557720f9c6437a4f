/*
 * Shows the wishes posted by the user whose id is stored in preferences, as a list that loads one
 * page at a time and has a swipe menu for deleting a wish. getData posts the page number and user
 * fields to the server. ProcessedData parses the reply, appends it to listItem and wires the
 * row-click and delete listeners. Voice wishes go through playAudio, which uses a cached file or
 * downloads one, stores its path in tempAudioFile, and then posts a message to msgHandler; the
 * message's what value picks which MediaPlayer handles it. listItem is the same list object the
 * adapter renders, so each add, remove or clear must be followed by notifyDataSetChanged.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.swu.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import cn.swu.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView.IXListViewListener;
import cn.swu.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView.OnMenuItemClickListener;
import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.MyWishBean;
import com.cn.telnoza.szdt_v2.bean.ResultBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的愿望
 */
@SuppressLint("SimpleDateFormat")
public class CommunityMyWishActivity extends Activity {
	/**
	 * These fields are filled by ViewUtils.inject in onCreate and are null until it runs.
	 */
	@ViewInject(R.id.tv_main_title)
	private TextView tv_title;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.smlv_mywish)
	private PullToRefreshSwipeMenuListView swipelistview;
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	@ViewInject(R.id.fl_mywish_pb)
	private FrameLayout fl_mywish_pb;
	/**
	 * Each player is paired with its isXPlaying flag. The flag is set true after start and cleared
	 * by the completion listener or by an explicit stop. msgHandler case 0 uses tplayer, case 1
	 * uses gplayer and case 2 uses cplayer.
	 */
	private MediaPlayer gplayer,cplayer,tplayer;//播放器
	private MyAdapter myAdpter;
	private String userId,userImg,userType;
	private BitmapUtils bitmapUtils;
	/**
	 * The adapter holds this exact list by reference. Pages are appended to it, deletions remove
	 * from it and refresh clears it.
	 */
	private List<MyWishBean.MyWishItem> listItem = new ArrayList<MyWishBean.MyWishItem>();
	private MyWishBean myWishBean;
	private ResultBean resultBean;
	/**
	 * One-based page number sent as currNo. Load-more increments it before fetching and refresh
	 * resets it to 1.
	 */
	private int currNo =1;
	boolean isTPlaying = false;
	boolean isGPlaying = false;
	boolean isCPlaying = false;
	boolean isGSame = false;//是否同一条语音
	boolean isCSame = false;//是否同一条语音
	/**
	 * gPosition holds the wishId of the last voice wish tapped, not a list index, and -1 means
	 * none yet.
	 */
	int gPosition = -1,cPosition = -1;
	/**
	 * Written just before a play message is posted, because msgHandler reads the path from here
	 * rather than from the message.
	 */
	private String tempAudioFile = null;//文件路径
	private Handler mHandler;
	private String imgName; //头像名称
	private boolean isHeaderImgExist;//头像是否存在
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.community_mywish);
        MyApplication.getInstance().addActivity(this);
        // Must run before any use of the injected views below.
        ViewUtils.inject(this);
        tv_title.setText("我的愿望");
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only gplayer is stopped here, and only while isGPlaying is true.
				finish();
				if(isGPlaying){
					gplayer.stop();
					gplayer.reset();
				}
			}
		});
        // Pull-down refresh is disabled and only pull-up load-more is enabled.
        swipelistview.setPullRefreshEnable(false); //设置上啦刷新还是下拉刷新
        swipelistview.setPullLoadEnable(true);
        bitmapUtils = new BitmapUtils(this);
        // All three values default to null when absent and are sent or displayed as read.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
        userImg = SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null);
        // For example, userId "42" gives the file name headerImg42.jpg inside
        // CommenUtil.headerImgPath().
        imgName =  "headerImg" + userId + ".jpg";
		File f = new File(CommenUtil.headerImgPath()+"/"+imgName);
		if(f.exists()){
			isHeaderImgExist = true;
		}
		// A result of 0 is treated as offline, so the progress overlay is hidden and the first
		// page is never requested.
		if(NetWorkUtil.hasNetWork(getApplicationContext()) == 0){
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_mywish_pb.setVisibility(View.GONE);
		}else{
			getData();
		}
        swipelistview.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// The request starts after a 2000 ms delay. stopRefresh runs as soon as the
				// request is sent, not when its reply arrives.
				swipelistview.postDelayed(new Runnable() {
					@Override
					public void run() {
						listItem.clear();
						currNo = 1;
						getData();
						swipelistview.stopRefresh();
					}
				}, 2000);

			}
			@Override
			public void onLoadMore() {
				swipelistview.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The page number is advanced before the request, so the next fetch asks
						// for the following page.
						currNo++;
						getData();
						swipelistview.stopLoadMore();
					}
				}, 2000);
			}
		});

        // Gives every row a single red delete item 90 dp wide. Its tap is handled by the menu
        // listener set in ProcessedData.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        swipelistview.setMenuCreator(creator);
    }

	/**
	 * applyDimension multiplies by the screen density and the result is truncated. For example, 90
	 * dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	//获取数据。
	public void getData(){
		// The reply is passed to ProcessedData. onFailure is empty, so on a failed request the
		// progress overlay stays visible and nothing is added.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currNo", String.valueOf(currNo));
		params.addBodyParameter("userId",userId);
		params.addBodyParameter("userType",userType);
		httpUtils.send(HttpMethod.POST,
				"http://api.wishapp.example/interface/aCommunity/myWish.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						fl_mywish_pb.setVisibility(View.GONE);
						ProcessedData(responseInfo.result);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Acts only when errorCode is "1". The adapter is created once, from the first non-empty page,
	 * and takes audioPath and imagePath from that reply. Later pages only notify it. An empty
	 * first page shows the no-data view, while an empty later page changes nothing.
	 */
	public void ProcessedData(String result){
		myWishBean = GsonUtil.jsonToBean(result, MyWishBean.class);
		if(myWishBean.errorCode.equals("1")){
			if(myWishBean.wishData.size() >0){
				listItem.addAll(myWishBean.wishData);
				if(myAdpter == null){
					myAdpter = new MyAdapter(CommunityMyWishActivity.this,listItem,myWishBean.audioPath,myWishBean.imagePath);
					swipelistview.setAdapter(myAdpter);
				}else{
					myAdpter.notifyDataSetChanged();
				}
			}else if(currNo == 1){
				nodata.setVisibility(View.VISIBLE);
			}

			// Both listeners are set again after every successful reply, each replacing the
			// previous one.
			swipelistview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					Intent i = new Intent(CommunityMyWishActivity.this,CommunityMyDesWishActivity.class);
					Bundle b = new Bundle();
					// The click position is one higher than the index in listItem, so row position
					// 1 maps to listItem.get(0).
					b.putString("wishId", listItem.get(arg2-1).wishId);
					b.putString("audioPath", myWishBean.audioPath);
					b.putString("imagePath", myWishBean.imagePath);
					i.putExtras(b);
					startActivity(i);
				}
			});
			swipelistview.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(final int position, SwipeMenu menu,int index) {
					//删除愿望
					HttpUtils h = new HttpUtils();
					RequestParams rp = new RequestParams();
					// Unlike the row click, the menu position is used directly as the listItem
					// index.
					rp.addBodyParameter("wishId", listItem.get(position).wishId);
					h.send(HttpMethod.POST,
							"http://api.wishapp.example/interface/aCommunity/deleteWish.do", rp,
							new RequestCallBack<String>() {
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									resultBean = GsonUtil.jsonToBean(responseInfo.result, ResultBean.class);
									if(resultBean.errorCode.equals("1")){
										// The row is removed only after the server answers
										// errorCode "1". position is the value captured when the
										// menu item was tapped.
										listItem.remove(position);
										myAdpter.notifyDataSetChanged();
									}
								}
								@Override
								public void onFailure(HttpException error, String msg) {
								}
							});

				}
			});
		}
	}

	public String getFileName(String file){
		String fileName = file.substring(file.lastIndexOf("/")+1,file.length());
		return fileName;
	}

	//下载录音文件保存路径
	public String audioSavePath(String file){
		String audioSavePath = CommenUtil.headerImgPath() + "/"
				+ getFileName(file);
		return audioSavePath;
	}
	//下载录音文件
	public void downLoadAudio(final String url, final int flag) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, audioSavePath(url), true,new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current,boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						// The path is stored before the message is sent so the handler plays the
						// file that was just downloaded.
						tempAudioFile = audioSavePath(url);
						Message msg = msgHandler.obtainMessage(flag);
				        msgHandler.sendMessage(msg);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getApplicationContext(), "读取录音文件失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * flag becomes the message's what value and decides which player branch in msgHandler runs.
	 */
	public void playAudio(String audioUrl,int flag){
		File file = new File(CommenUtil.headerImgPath() + "/"+ getFileName(audioUrl));
		if (file.exists()) {
			tempAudioFile=CommenUtil.headerImgPath() + "/"+ getFileName(audioUrl);
			Message msg = msgHandler.obtainMessage(flag);
	        msgHandler.sendMessage(msg);
		} else {
			downLoadAudio(audioUrl,flag);
		}
	}
	/**
	 * Handles play requests on the main thread. Cases 1 and 2 first stop the other players, then
	 * either toggle the same wish off or start a new player on tempAudioFile.
	 */
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try{
					if(isGPlaying){//如果当前录音gplayer正在播放，停止播放并重置
						gplayer.stop();
						isGPlaying = false;
						gplayer.reset();
					}
					if(isCPlaying){//如果当前录音cplayer正在播放，停止播放并重置
						cplayer.stop();
						isCPlaying = false;
						cplayer.reset();
					}
					// Case 0 is a plain toggle: a playing tplayer is stopped, otherwise a new
					// tplayer is created and started.
					if(isTPlaying){//如果当前录音tplayer正在播放，停止播放。
						tplayer.stop();
						isTPlaying = false;
						tplayer.reset();
					}else{
						//开始播放
						if(tplayer !=null){
							tplayer.reset();
						}
						tplayer = new MediaPlayer();
						tplayer.setDataSource(tempAudioFile);
						tplayer.prepare();
						tplayer.start();
						isTPlaying = true;
						tplayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer arg0) {
								isTPlaying = false;
							}
						});
					}
				}catch (Exception e) {
				}
				break;
			case 1:
				if (isTPlaying) {//如果当前录音tplayer正在播放，停止播放并重置
					tplayer.stop();
					tplayer.reset();
				}
				if(isCPlaying){//如果当前录音cplayer正在播放，停止播放并重置
					cplayer.stop();
					cplayer.reset();
				}
				// isGSame is set by the adapter's click before playAudio. Tapping the same wish
				// while it plays stops it, and any other tap starts it from the beginning.
				if(isGSame){
					if (isGPlaying) {
						gplayer.stop();
						isGPlaying = false;
						gplayer.reset();
					} else {
						playGAudio(tempAudioFile);
					}
				}else{
					playGAudio(tempAudioFile);
				}
				break;
			case 2:
				if (isTPlaying) {//如果当前录音tplayer正在播放，停止播放并重置
					tplayer.stop();
					tplayer.reset();
				}
				if(isGPlaying){//如果当前录音gplayer正在播放，停止播放并重置
					gplayer.stop();
					gplayer.reset();
				}
				if(isCSame){
					if (isCPlaying) {
						cplayer.stop();
						isCPlaying = false;
						cplayer.reset();
					} else {
						playCAudio(tempAudioFile);
					}
				}else{
					playCAudio(tempAudioFile);
				}
				break;
			}
		}
	};

	/**
	 * Any previous player is reset and then replaced by a new instance. prepare blocks until the
	 * file is ready. Exceptions are swallowed, so a failure before start leaves isCPlaying false.
	 */
	public void playCAudio(String audioPathStr) {
		try {
			if(cplayer !=null){
				cplayer.reset();
			}
			cplayer = new MediaPlayer();
			cplayer.setDataSource(audioPathStr);
			cplayer.prepare();
			cplayer.start();
			isCPlaying = true;
			cplayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					isCPlaying = false;
				}
			});
		} catch (Exception e) {
		}
	}
	/**
	 * Works the same way as playCAudio, but for gplayer and isGPlaying.
	 */
	public void playGAudio(String audioPathStr) {
		try{
			if(gplayer !=null){
				gplayer.reset();
			}
			gplayer = new MediaPlayer();
			gplayer.setDataSource(audioPathStr);
			gplayer.prepare();
			gplayer.start();
			isGPlaying = true;
			gplayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					isGPlaying = false;
				}
			});
		}catch (Exception e) {
		}
	}
	/**
	 * audioPath and imagePath are base prefixes that are joined with each item's relative soundUrl
	 * or wishImage.
	 */
	public class MyAdapter extends MyBaseAdapter<MyWishBean.MyWishItem> {
		private String audioPath,imagePath;
		public MyAdapter(Context context, List<MyWishBean.MyWishItem> list,String audioPath,String imagePath) {
			super(context, list);
			this.audioPath = audioPath;
			this.imagePath = imagePath;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when nothing is recycled, and its views are cached in a
			// ViewHolder stored as the row's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mywish_item1, null);
				holder = new ViewHolder();
				holder.tv_mywish_content1 = (TextView) convertView.findViewById(R.id.tv_mywish_content1);
				holder.tv_mywish_time1 = (TextView) convertView.findViewById(R.id.tv_mywish_time1);
				holder.tv_mywish_plcount1 = (TextView) convertView.findViewById(R.id.tv_mywish_plcount1);
				holder.ll_myw1 = (LinearLayout) convertView.findViewById(R.id.ll_myw1);
				holder.img_myWish_001 = (ImageView)convertView.findViewById(R.id.img_myWish_001);
				holder.r_au=(RelativeLayout) convertView.findViewById(R.id.r_au);
				holder.iv_mywish_content_a2=(ImageView) convertView.findViewById(R.id.iv_mywish_content_a2);
				holder.tv_mywish_soundtime_a2=(TextView) convertView.findViewById(R.id.tv_mywish_soundtime_a2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_mywish_time1.setText(list.get(position).wishDate);
			holder.tv_mywish_plcount1.setText(list.get(position).tCommentCount);
			// The same avatar, from preferences, is shown on every row, with a drawable fallback
			// when it is empty.
			if(!TextUtils.isEmpty(userImg)){
				bitmapUtils.display(holder.ll_myw1, userImg);
			}else{
			    holder.ll_myw1.setBackgroundResource(R.drawable.uc_headerimg);
			}
			// Rows have three shapes: voice, image with text, and text only. Each branch sets the
			// visibility of all three widgets because a recycled row may still show the previous
			// shape.
			if (!TextUtils.isEmpty(list.get(position).soundUrl)) {
				//有语音的情况下
				holder.r_au.setVisibility(View.VISIBLE);
				holder.tv_mywish_content1.setVisibility(View.GONE);
				holder.img_myWish_001.setVisibility(View.GONE);
		        holder.tv_mywish_soundtime_a2.setText(list.get(position).soundTime+"″");
				holder.iv_mywish_content_a2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// wishId must be numeric, because Integer.parseInt throws otherwise.
						if(gPosition == Integer.parseInt(list.get(position).wishId)){
							isGSame = true;//是同一条语音
						}else{
							gPosition = Integer.parseInt(list.get(position).wishId);
							isGSame = false;//不是同一条语音
						}
						String audioUrl = audioPath+list.get(position).soundUrl;
					    playAudio(audioUrl, 1);
					    gPosition = Integer.parseInt(list.get(position).wishId);
					}
				});
			}else {
				if(!TextUtils.isEmpty(list.get(position).wishImage)){
					//如果没有语音，把语音控件集合隐藏起来
					  holder.tv_mywish_content1.setText(list.get(position).wishContent);
					  holder.r_au.setVisibility(View.GONE);
					  holder.tv_mywish_content1.setVisibility(View.VISIBLE);
					  holder.img_myWish_001.setVisibility(View.VISIBLE);
					  bitmapUtils.display(holder.img_myWish_001, imagePath+list.get(position).wishImage);
					  // The full-size image URL is built by dropping the part between the last '_'
					  // and the extension. For example, "a/p_s.jpg" becomes "a/p.jpg". The file
					  // name must contain '_', or substring throws.
					  final String[] uStrings = new String[]{imagePath+list.get(position).wishImage};
					  String suffix = uStrings[0].substring(uStrings[0].lastIndexOf("."));
					  uStrings[0] = uStrings[0].substring(0, uStrings[0].lastIndexOf("_"));
					  uStrings[0] = uStrings[0]+suffix;
					  holder.img_myWish_001.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(),ImagePagerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("images", uStrings);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}else {
					  holder.tv_mywish_content1.setText(list.get(position).wishContent);
					  holder.tv_mywish_content1.setVisibility(View.VISIBLE);
					  holder.r_au.setVisibility(View.GONE);
					  holder.img_myWish_001.setVisibility(View.GONE);
				}
			 }
			 return convertView;
		 }
	}
	/**
	 * Caches one row's views so that getView avoids repeated findViewById calls.
	 */
	public class ViewHolder{
		private TextView tv_mywish_content1, tv_mywish_time1,tv_mywish_name1,tv_mywish_plcount1;
		private ImageView iv_mywish_img1,img_myWish_001,iv_mywish_content_a2;
		private LinearLayout ll_myw1;
		private RelativeLayout r_au;
		private TextView tv_mywish_soundtime_a2;
	}
	public class ViewHolder2{
		private TextView tv_mywish_time2,tv_mywish_name2,tv_mywish_plcount2,tv_mywish_soundtime2;
		private ImageView iv_mywish_content2,iv_mywish_img2;
		private LinearLayout ll_myw2;
	}
}
