/*
 * Shows one wish, fetched by the "wishId" intent extra, above a pageable list of its comments, and
 * lets a logged-in user post a comment. onCreate reads the extras and calls getShakeData. Its
 * reply adds one row to listWishData for the NewListView and fills listComm for the
 * pull-to-refresh list. Pulling up makes getS append the next page, and a successful post reloads
 * page 1 through getPl and newPl. Voice wishes are played from a local cache file: playAudio
 * downloads the file if it is absent, then messages msgHandler, which stops the other players and
 * toggles the wish player. The player flags, gPosition and tempAudioFile carry state between click
 * listeners, download callbacks and the handler.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ResultBean;
import com.cn.telnoza.szdt_v2.bean.ShakeCommentBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.NewListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Each of the three network methods posts to the same endpoint with "currNo" and "wishId". They
 * differ only in what they do with the reply: progressShake fills both lists, proS appends
 * comments, newPl replaces them.
 */
public class CommunityResShakeActivity extends Activity {
	@ViewInject(R.id.lv_shakewish)
	private NewListView newList;
	/**
	 * Reassigned on each getView call, so these holder fields only ever refer to the row bound
	 * most recently.
	 */
	private ViewHolder holder;
	private ViewHolder2 holder2;
	private ViewHolder3 holder3;
	/**
	 * Written by ShakeAdapter.getItemViewType as a side effect and returned from there.
	 */
	private int type;
	/**
	 * Read from the intent's int extra "index" (0 when the key is missing) and used as the index
	 * into head for every wish row background.
	 */
	private int index;
	/**
	 * Prefix joined directly to wishImage for display; the two strings are concatenated without
	 * any separator.
	 */
	private String imagePath;
	/**
	 * Prefix joined directly to soundUrl before the audio is cached and played.
	 */
	private String audioPath;
	private BitmapUtils img;
	private int[] head;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_title;
	private ShakeCommentBean shakeComm;
	private ShakeCommentBean.WishData wishData;
	/**
	 * Grows by one entry for each successful getShakeData reply; only onCreate calls getShakeData.
	 */
	private List<ShakeCommentBean.WishData> listWishData=new ArrayList<ShakeCommentBean.WishData>();
	/**
	 * Every ShakeCommentAdapter is built on this one list instance. The list is cleared and
	 * refilled in place, never reassigned.
	 */
	private final  List<ShakeCommentBean.WishComm> listComm=new ArrayList<ShakeCommentBean.WishComm>();
	@ViewInject(R.id.shakeres_mylv_pl)
	private PullToRefreshListView shakeres_mylv_pl;
	private ViewHolderComment holderComm;
	private ShakeAdapter sAdapter;
	private ShakeCommentAdapter commAdapter;
	@ViewInject(R.id.shakeres_btn_send)
	private Button shakeres_btn_send;
	@ViewInject(R.id.edittxt_shake_comment)
	private EditText edittxt_shake_comment;
	private String content;
	private String commDate;
	private String wishId;
	private String userId;
	private String userType;
	/**
	 * Page number sent as "currNo". It starts at 1, is raised by each pull-up, lowered again by a
	 * failed getS, and reset to 1 after a successful post.
	 */
	private int currNo=1;
	@ViewInject(R.id.fl_progress_s)
	private FrameLayout fl_progress_s;
	private ResultBean resultBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android throws if a window
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_shake_res);
		MyApplication.getInstance().addActivity(this);
		// Fills the @ViewInject fields and binds sendClick through @OnClick; tv_title, iv_back and
		// the other injected views are null before this line.
		ViewUtils.inject(this);
		tv_title.setText("摇一摇");
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
				// The guard keeps stop() away from gplayer when no wish audio was started, since
				// gplayer stays null until playGAudio runs.
				if (isGPlaying) {
					gplayer.stop();
					gplayer.reset();
				}
			}
		});
		// Null when no user is stored; sendClick treats an empty userId as logged out.
		userId=SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType=SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		img=new BitmapUtils(getApplicationContext());
		shakeComm=new ShakeCommentBean();
		wishData=shakeComm.new WishData();
		// getExtras() must be non-null here, so the activity expects to be started with extras.
		wishId=getIntent().getExtras().getString("wishId");
		audioPath=getIntent().getExtras().getString("audioPath");
		imagePath=getIntent().getExtras().getString("imagePath");
		index=getIntent().getExtras().getInt("index");
		head=new int[]{R.drawable.h1,R.drawable.h2,R.drawable.h3};
		
		// currNo is still 1 here, so the first load requests page 1.
		getShakeData();
		
		// Only the pull-up gesture is enabled; it loads the next comment page.
		shakeres_mylv_pl.setMode(Mode.PULL_UP_TO_REFRESH);
		shakeres_mylv_pl.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request because getS reads currNo when it builds its
				// parameters.
				currNo=currNo+1;
				if (NetWorkUtil.hasNetWork(getApplicationContext())==0) {
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
					fl_progress_s.setVisibility(View.GONE);
				} else{
					getS(); 
				}	
				// The refresh indicator is closed after a fixed 1600 ms, whatever the outcome of
				// getS.
				shakeres_mylv_pl.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						shakeres_mylv_pl.onRefreshComplete();
					}
				}, 1600);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		// Re-read on each resume, so a user who logs in through LoginActivity and returns here can
		// post without reopening the screen.
		userId=SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType=SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the three playback players; the null check skips any that were never created.
		for (MediaPlayer mp : new MediaPlayer[] { tplayer, gplayer, cplayer }) {
			if (mp != null) {
				mp.release();
			}
		}
		super.onDestroy();
	}

	/**
	 * Requests the page in currNo and hands the reply to proS, which appends it to the comment
	 * list.
	 */
	public void getS(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("currNo", String.valueOf(currNo));
		params.addBodyParameter("wishId", wishId);
		httpUtils.send(HttpMethod.POST, "http://app-server.example/interface/aCommunity/wishComInfo.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						proS(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Rolls back the increment made in onRefresh, but never below 1. For
						// example, a pull from page 2 sends 3; on failure currNo returns to 2, so
						// the next pull asks for 3 again.
						if(currNo>1){
							currNo=currNo-1;
						}
						Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * errorCode "1" marks success; on any other code the list is left unchanged. The adapter is
	 * created on the first reply and only notified after that.
	 */
	public void proS(String result){
		shakeComm=GsonUtil.jsonToBean(result, ShakeCommentBean.class);
		if (shakeComm.errorCode.equals("1")) {		
			listComm.addAll(shakeComm.wishComData);
			if (commAdapter==null) {
				commAdapter=new ShakeCommentAdapter(this, listComm);
				shakeres_mylv_pl.setAdapter(commAdapter);
			}else {
				commAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@OnClick(R.id.shakeres_btn_send)
	public void sendClick(View v){
		switch (v.getId()) {
		case R.id.shakeres_btn_send:
			if (NetWorkUtil.hasNetWork(getApplicationContext())==0) {
				Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			} else{
				if (!TextUtils.isEmpty(userId)) {
					 content=edittxt_shake_comment.getText().toString();
					 // The timestamp is sent alongside the comment, formatted by getCurrentDate.
					 commDate=getCurrentDate();
					 // Length is the EditText's character count, so 0 characters or 201 and more
					 // show a toast and nothing is sent.
					 if (edittxt_shake_comment.getText().length()<1||edittxt_shake_comment.getText().length()>200) {
						Toast.makeText(getApplicationContext(), "请输入1-200字符", Toast.LENGTH_SHORT).show();
					}else {
						HttpUtils httpUtilsComm=new HttpUtils();
						RequestParams para=new RequestParams();
						para.addBodyParameter("userType", userType);
						para.addBodyParameter("wishId", wishId);
            			para.addBodyParameter("userId", userId);
            			para.addBodyParameter("userComm", content);
            			para.addBodyParameter("commDate", commDate);
            			httpUtilsComm.send(HttpMethod.POST, "http://app-server.example/interface/aCommunity/talkWish.do",
            					para, new RequestCallBack<String>() {
	
									@Override
									public void onFailure(HttpException error,
											String msg) {
										
									}
	
									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										resultBean=GsonUtil.jsonToBean(responseInfo.result, ResultBean.class);
										// On success the input is cleared and paging restarts at
										// 1, so getPl reloads the first page and newPl later
										// replaces listComm.
										if (resultBean.errorCode.equals("1")) {
											edittxt_shake_comment.setText("");
											currNo=1;
											getPl();
											// Bound immediately to the current listComm, before
											// getPl's reply arrives; newPl binds another adapter
											// when the reply comes.
											commAdapter=new ShakeCommentAdapter(getApplicationContext(), listComm);
											shakeres_mylv_pl.setAdapter(commAdapter);
										}
									}
								});
					}
				}else{
					// The extra "login" = "shakewish" goes to LoginActivity; onResume re-reads
					// userId when this screen returns.
					Intent intent=new Intent(this, LoginActivity.class);
	                intent.putExtra("login", "shakewish");
	                startActivity(intent);
				}
			}
			break;

		default:
			break;
		}
	}
	/**
	 * java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it. The result has minute
	 * precision and no seconds.
	 */
	private String getCurrentDate(){
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
         Date curDate = new Date(System.currentTimeMillis());
         String str = formatter.format(curDate);
         return str;
	}
	/**
	 * First load, started from onCreate; it hides the progress overlay whether the request
	 * succeeds or fails.
	 */
	public void getShakeData(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("currNo", String.valueOf(currNo));
		params.addBodyParameter("wishId", wishId);
		httpUtils.send(HttpMethod.POST, "http://app-server.example/interface/aCommunity/wishComInfo.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						fl_progress_s.setVisibility(View.GONE);
						progressShake(responseInfo.result);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						fl_progress_s.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * On success the single wish becomes one more row of listWishData, and its first comment page
	 * is appended to listComm. Each adapter is created on its first use and notified afterwards.
	 */
	public void progressShake(String result){
		shakeComm=GsonUtil.jsonToBean(result, ShakeCommentBean.class);
		if (shakeComm.errorCode.equals("1")) {		
			listWishData.add(shakeComm.wishData);
			if (sAdapter==null) {
				sAdapter=new ShakeAdapter(this, listWishData);
				newList.setAdapter(sAdapter);
			}else {
				sAdapter.notifyDataSetChanged();
			}
			listComm.addAll(shakeComm.wishComData);
			if (commAdapter==null) {
				commAdapter=new ShakeCommentAdapter(this, listComm);
				shakeres_mylv_pl.setAdapter(commAdapter);
			}else {
				commAdapter.notifyDataSetChanged();
			}
		}else{
			Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Fetches the page in currNo, which sendClick has just reset to 1, and passes the reply to
	 * newPl.
	 */
	public void getPl(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("currNo", String.valueOf(currNo));
		params.addBodyParameter("wishId", wishId);
		httpUtils.send(HttpMethod.POST, "http://app-server.example/interface/aCommunity/wishComInfo.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						newPl(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
	}
	public void newPl(String result){
		// Cleared before the reply is checked, so a reply whose errorCode is not "1" leaves
		// listComm empty.
		listComm.clear();
		shakeComm=GsonUtil.jsonToBean(result, ShakeCommentBean.class);
		if (shakeComm.errorCode.equals("1")) {		
			listComm.addAll(shakeComm.wishComData);
			commAdapter=new ShakeCommentAdapter(this, listComm);
			shakeres_mylv_pl.setAdapter(commAdapter);
		}
	}
	
	 /**
	  * Binds wish rows and picks one of three layouts per row; the type is decided again in
	  * getView for each row.
	  */
	 public class ShakeAdapter extends MyBaseAdapter<ShakeCommentBean.WishData>{
	    	
	    	public ShakeAdapter(Context context, List<ShakeCommentBean.WishData> list) {
				super(context, list);
			}
	    	
	    	// 0: wish with image, 1: wish with voice, 2: text-only wish
	    	@Override
	    	public int getItemViewType(int position) {
	    		// Image is checked first, so a wish with both wishImage and soundUrl is shown as
	    		// type 0.
	    		if (!TextUtils.isEmpty(list.get(position).wishImage)) {
	    			type=0;
				}else if (!TextUtils.isEmpty(list.get(position).soundUrl)) {
					type=1;
				}else {
					type=2;
				}
	    		return type;
	    	}
	    	
	    	@Override
	    	public View getView(final int position, View convertView,  ViewGroup parent) {
	    		// The first switch inflates a fresh view on every call and ignores convertView, so
	    		// the tag always matches the current type. The second switch then binds the data.
	    		switch (getItemViewType(position)) {
				case 0:
					convertView=View.inflate(getApplicationContext(), R.layout.shake_item, null);
	    			 holder=new ViewHolder();
	    			 holder.iv_shakepic1=(ImageView) convertView.findViewById(R.id.iv_shakepic1);
	    			 holder.iv_shakeuser1=(ImageView) convertView.findViewById(R.id.iv_shakeuser1);
	    			 holder.textView=(TextView) convertView.findViewById(R.id.textView_shake);
	    			 holder.tv_shakecontent1=(TextView) convertView.findViewById(R.id.tv_shakecontent1);
	    			 holder.tv_shaketime1=(TextView) convertView.findViewById(R.id.tv_shaketime1);
	    			 holder.tCommentCount1=(TextView) convertView.findViewById(R.id.shake_txt_plcount);
	    			 holder.ll_sk1=(LinearLayout) convertView.findViewById(R.id.ll_sk1);
	    			 convertView.setTag(holder);
					break;
				case 1:
					convertView=View.inflate(getApplicationContext(), R.layout.shake_item2, null);
    				holder2=new ViewHolder2();
    				holder2.iv_shakeuser2=(ImageView) convertView.findViewById(R.id.iv_shakeuser2);
    				holder2.textView2=(TextView) convertView.findViewById(R.id.textView2_shake);
    				holder2.iv_shakecontent2=(ImageView) convertView.findViewById(R.id.iv_shakecontent2);
    				holder2.tv_shaketime2=(TextView) convertView.findViewById(R.id.tv_shaketime2);
    				holder2.tCommentCount2=(TextView) convertView.findViewById(R.id.shake_txt_plcount2);
    				holder2.tv_soundtime2=(TextView) convertView.findViewById(R.id.tv_soundtime2);
    				holder2.ll_sk2=(LinearLayout) convertView.findViewById(R.id.ll_sk2);
     				convertView.setTag(holder2);
 					break;
				case 2:
					convertView=View.inflate(getApplicationContext(), R.layout.shake_item3, null);
	    			holder3=new ViewHolder3();
	    			holder3.iv_shakeuser3=(ImageView) convertView.findViewById(R.id.iv_shakeuser3);
	    			holder3.textView3=(TextView) convertView.findViewById(R.id.textView3_shake);
	    			holder3.tv_shakecontent3=(TextView) convertView.findViewById(R.id.tv_shakecontent3);
	    			holder3.tv_shaketime3=(TextView) convertView.findViewById(R.id.tv_shaketime3);
	    			holder3.tCommentCount3=(TextView) convertView.findViewById(R.id.shake_txt_plcount3);
	    			holder3.ll_sk3=(LinearLayout) convertView.findViewById(R.id.ll_sk3);
	     			convertView.setTag(holder3);
					break;
				default:
					break;
				}
	    		switch (getItemViewType(position)) {
				case 0:
					holder=(ViewHolder) convertView.getTag();
					// head[index] sets the same background on every row of every type.
					holder.ll_sk1.setBackgroundResource(head[index]);
					holder.textView.setText("匿名");
	    			holder.tv_shakecontent1.setText(list.get(position).wishContent);
	    			holder.tv_shaketime1.setText(list.get(position).wishDate);
	    			holder.tCommentCount1.setText(list.get(position).tCommentCount);
	    			img.display(holder.iv_shakepic1,imagePath+list.get(position).wishImage);
	    			// The path is held in a final one-element array so the click listener below
	    			// can capture it.
	    			final String []uStrings={imagePath+list.get(position).wishImage};
	    			// Drops the text from the last "_" up to the last ".", keeping the extension.
	    			// For example, ".../abc_s.jpg" becomes ".../abc.jpg", and that path is passed
	    			// to ImagePagerActivity.
	    			uStrings[0]=uStrings[0].substring(0,uStrings[0].lastIndexOf("_"))+uStrings[0].substring(uStrings[0].lastIndexOf("."));
	    			holder.iv_shakepic1.setOnClickListener(new OnClickListener() {
	    				@Override
	    				public void onClick(View v) {
	    					Intent intent=new Intent(getApplicationContext(),ImagePagerActivity.class);
	    					Bundle bundle=new Bundle();
	    					bundle.putStringArray("images", uStrings);
	    					intent.putExtras(bundle);
	    					startActivity(intent);
	    				}
	    			});
					break;
				case 1:
					holder2=(ViewHolder2) convertView.getTag();
					holder2.ll_sk2.setBackgroundResource(head[index]);
					holder2.textView2.setText("匿名");
					holder2.tv_shaketime2.setText(list.get(position).wishDate);
	    			holder2.tCommentCount2.setText(list.get(position).tCommentCount);
	    			// soundTime is shown with a double-prime mark after it.
	    			holder2.tv_soundtime2.setText(list.get(position).soundTime+"″");
	    			
	    			holder2.iv_shakecontent2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Compares the numeric wishId with the last tapped one. The first tap
							// on a wish sets isGSame false, because gPosition starts at -1. A
							// second tap on the same wish sets it true, which makes the handler
							// stop the sound instead of restarting it.
							if (gPosition==Integer.parseInt(list.get(position).wishId)) {
								isGSame=true;
							}else{
								gPosition=Integer.parseInt(list.get(position).wishId);
								isGSame=false;
							}
							String audioUrl=audioPath+list.get(position).soundUrl;
							// Flag 1 routes the handler to the wish-audio (gplayer) branch.
							playAudio(audioUrl, 1);
							gPosition=Integer.parseInt(list.get(position).wishId);
						}
					});
					break;
				case 2:
					holder3=(ViewHolder3) convertView.getTag();
					holder3.ll_sk3.setBackgroundResource(head[index]);
					holder3.textView3.setText("匿名");
	    			holder3.tv_shakecontent3.setText(list.get(position).wishContent);
	    			holder3.tv_shaketime3.setText(list.get(position).wishDate);
	    			holder3.tCommentCount3.setText(list.get(position).tCommentCount);
					break;
				default:
					break;
				}		
	    		return convertView;
	    	}	    	
	    }
	 /**
	  * Binds comment rows, reusing convertView and its tagged holder when one is passed in.
	  */
	 public class ShakeCommentAdapter extends MyBaseAdapter<ShakeCommentBean.WishComm>{
		 
		 public ShakeCommentAdapter(Context context,List<ShakeCommentBean.WishComm> list) {
			 super(context, list);
		 }
		 
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
			 if (convertView==null) {
				 convertView=View.inflate(getApplicationContext(), R.layout.shakewish_comment_item, null);
				 holderComm=new ViewHolderComment();
				 holderComm.iv_shake_comment=(ImageView) convertView.findViewById(R.id.iv_shake_comment);
				 holderComm.text_shake_comment=(TextView) convertView.findViewById(R.id.text_shake_comment);
				 holderComm.tv_shakecon_comment=(TextView) convertView.findViewById(R.id.tv_shakecon_comment);
				 holderComm.ll_wish=(LinearLayout) convertView.findViewById(R.id.ll_wish);
				 holderComm.tv_shaketime_comment=(TextView) convertView.findViewById(R.id.tv_shaketime_comment);
				 convertView.setTag(holderComm);
			 }else {
				 holderComm=(ViewHolderComment) convertView.getTag();
			 }
			 holderComm.text_shake_comment.setText("匿名");
			 // A non-empty userImg is loaded by BitmapUtils into ll_wish; otherwise the default
			 // header drawable is set as its background.
			 if (!TextUtils.isEmpty(list.get(position).userImg)) {
				img.display(holderComm.ll_wish, list.get(position).userImg);
			}
			 else {
				holderComm.ll_wish.setBackgroundResource(R.drawable.uc_headerimg);
			}
			 holderComm.tv_shakecon_comment.setText(list.get(position).userComm);
			 holderComm.tv_shaketime_comment.setText(list.get(position).commDate);
			 return convertView;
		 }
	 }
	 
	 /**
	  * Holder for one comment row, stored as the row view's tag.
	  */
	 public class ViewHolderComment{
		 private ImageView iv_shake_comment;
		 private TextView text_shake_comment;
		 private TextView tv_shakecon_comment;
		 private LinearLayout ll_wish;
		 private TextView tv_shaketime_comment;
	 }
		/**
		 * Holder for a type 0 (image) wish row.
		 */
		public class ViewHolder{
	    	private ImageView iv_shakeuser1;
	    	private TextView textView;
	    	private TextView tv_shakecontent1;
	    	private TextView tv_shaketime1;
	    	private ImageView iv_shakepic1;
	    	private TextView tCommentCount1;
	    	private LinearLayout ll_sk1;
	    }
	    /**
	     * Holder for a type 1 (voice) wish row.
	     */
	    public class ViewHolder2{
	    	private ImageView iv_shakeuser2;
	    	private TextView textView2;
	    	private TextView  tv_soundtime2; 
	    	private ImageView iv_shakecontent2;
	    	private TextView tv_shaketime2;
	    	private TextView tCommentCount2;
	    	private LinearLayout ll_sk2;
	    }
	    /**
	     * Holder for a type 2 (text) wish row.
	     */
	    public class ViewHolder3{
	    	private ImageView iv_shakeuser3;
	    	private TextView textView3;
	    	private TextView tv_shakecontent3;
	    	private LinearLayout ll_sk3;
	    	private TextView tv_shaketime3;
	    	private TextView tCommentCount3;
	    }
	    
	    private MediaPlayer player;
	    private MediaPlayer tplayer;
	    private MediaPlayer gplayer;
	    private MediaPlayer cplayer;
	
	    /**
	     * Each isXPlaying flag is set right after start() and cleared by the completion listener
	     * or by an explicit stop in msgHandler.
	     */
	    boolean isTPlaying=false;
	    boolean isGPlaying=false;
	    boolean isCPlaying=false;
	    boolean isGSame=false;
	    boolean isCSame=false;
	    /**
	     * wishId of the last tapped voice wish; -1 before any tap.
	     */
	    int gPosition=-1;
	    int cPosition=-1;
	    /**
	     * Local file path written just before each message to msgHandler; the handler's branches
	     * read it as the data source.
	     */
	    private String tempAudioFile=null;
	   
	    public String getFileName(String file)
	    {
	        // Takes the text after the last "/": "a/b/c.amr" gives "c.amr". A string with no "/"
	        // is returned whole, since lastIndexOf gives -1 and the start becomes 0.
	        String fileName = file.substring(file.lastIndexOf("/")+1, file.length());
	        return fileName;
	    }
	    public String audioSavePath(String file){
	    	// Cache location for downloaded audio, keyed only by file name, so two URLs ending in
	    	// the same name share one file.
	    	return CommenUtil.headerImgPath() + "/" + getFileName(file);
	    }
	    /**
	     * Downloads to the cache path and, on success, sends message flag so the handler plays the
	     * file.
	     */
	    public void downLoadAudio(String url,final int flag){
	    	final String url2=url;
	    	HttpUtils httpUtils=new HttpUtils();
	   	    httpUtils.download(url, audioSavePath(url), true, new RequestCallBack<File>() {
				@Override
				public void onLoading(long total, long current,boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					// Must be set before the message is sent, because the handler reads it as the
					// file to play.
					tempAudioFile=audioSavePath(url2);
					// Playback is routed through msgHandler so it runs on the thread that created
					// the handler.
					Message msg =msgHandler.obtainMessage(flag);
 		              msgHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(getApplicationContext(), "读取录音文件失败", Toast.LENGTH_SHORT).show();
				}
			});
	    }
	    /**
	     * Plays from the cache, downloading first only when the file is missing. Both paths end in
	     * the same handler message with this flag.
	     */
	    public void playAudio(String audioUrl,final int flag){
	    	File file=new File((CommenUtil.headerImgPath() + "/" + getFileName(audioUrl)));
	    	// The check uses the same path that audioSavePath builds, so a file downloaded earlier
	    	// is found here.
	    	if (file.exists()) {
	    		tempAudioFile=CommenUtil.headerImgPath() + "/" + getFileName(audioUrl);
	    		Message msg =msgHandler.obtainMessage(flag);
	              msgHandler.sendMessage(msg);
			}else {
		    	downLoadAudio(audioUrl,flag);
		    }	
	    }
	    // what: 0 = tplayer, 1 = wish audio (gplayer), 2 = comment audio (cplayer); a second tap on the same item stops it
		Handler msgHandler=new Handler(){
	        public void handleMessage(Message msg){
	              switch (msg.what) { 
	              	case 0:
	              		try { 
	              			// Other players are stopped first, so only one sound plays at a time.
	              			if (isGPlaying) {
								gplayer.stop();
								isGPlaying=false;
								gplayer.reset();
							}
	              			if (isCPlaying) {
								cplayer.stop();
								isCPlaying=false;
								cplayer.reset();
							}
	              			if (isTPlaying) {
								tplayer.stop();
								isTPlaying=false;
								tplayer.reset();
							}else {
								if (tplayer!=null) {
									tplayer.reset();
								}
								// A new MediaPlayer is built for each play; prepare() runs
								// synchronously on the local file.
								tplayer=new MediaPlayer();
								tplayer.setDataSource(tempAudioFile);
								tplayer.prepare();
								tplayer.start();
								isTPlaying=true;
								// Clearing the flag on completion means the next tap starts
								// playback again rather than trying to stop it.
								tplayer.setOnCompletionListener(new OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										isTPlaying=false;
									}
								});
							}
								} catch (Exception e) {
									
								}
	                          break;
	              	case 1:
	              		if (isTPlaying) {
	              			tplayer.stop();
	              			tplayer.reset();
						}
	              		if (isCPlaying) {
	              			cplayer.stop();
	              			cplayer.reset();
						}
	              		// Toggle for the wish player. A first tap on wish 5 plays it. A second tap
	              		// while it plays stops it. A third tap, after stopping, plays it again,
	              		// because isGSame is true but isGPlaying is false.
	              		if (isGSame) {
	              			if (isGPlaying) {
								gplayer.stop();
								isGPlaying=false;
								gplayer.reset();
							}else {
								playGAudio(tempAudioFile);
							}
						}else {
							playGAudio(tempAudioFile);
						}
	              		break;
	              	case 2:
              			if (isTPlaying) {
              				tplayer.stop();
              				tplayer.reset();
						}
              			if (isGPlaying) {
              				gplayer.stop();
              				gplayer.reset();
						}
              			if (isCSame) {
							if (isCPlaying) {
								cplayer.stop();
								isCPlaying=false;
								cplayer.reset();
							}else {
								playCAudio(tempAudioFile);
							}
						}else {
							playCAudio(tempAudioFile);
						}	              		
              			break;
	              default:
	                          break;
	              }
	        }
	  };
	    
	    /**
	     * Plays a file on a new cplayer after resetting any previous one; isCPlaying is true from
	     * start() until completion or an explicit stop.
	     */
	    public void playCAudio(String audioPathStr){
			 try {
				 	if (cplayer!=null) {
				 		cplayer.reset();
					}
					cplayer=new MediaPlayer();
				    cplayer.setDataSource(audioPathStr);  
				    cplayer.prepare(); 
				    cplayer.start();
				    isCPlaying=true;
				    cplayer.setOnCompletionListener(new OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							isCPlaying=false;
						}
					});
				} catch (Exception e) {
					
				}
		}
	    /**
	     * Same steps as playCAudio, for gplayer and isGPlaying; it is called from handler branch 1
	     * when a new wish is tapped or a stopped one is tapped again.
	     */
	    public void playGAudio(String audioPathStr){
		    try {
		    	if (gplayer!=null) {
		    		gplayer.reset();
				}
		    	gplayer=new MediaPlayer();
				gplayer.setDataSource(audioPathStr);  
				gplayer.prepare(); 
				gplayer.start();
				isGPlaying=true;
				gplayer.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						isGPlaying=false;
					}
				});
			} catch (Exception e) {
				
			}
	}
}
