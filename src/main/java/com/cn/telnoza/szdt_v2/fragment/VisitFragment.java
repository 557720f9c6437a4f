/*
 * Shows a paged, pull-to-refresh list of visit records for the stored student id, and lets the
 * user reply, give a one-time rating, open details or images, and play voice clips. getVisitData
 * posts the page number, proVisit parses the JSON into VisitBean and appends to listItem, and
 * VisitAdapter builds each row with a nested ListAdapter for replies and a VisitGvAdapter for
 * image thumbnails. Voice clips go through playAudio, which uses a cached file or downloads one,
 * then sends msgHandler a message whose what value picks one of three MediaPlayers. Before
 * starting its own player, each case stops any other player marked as playing. The flg field is
 * shared by every row and the list's item click to track whether the reply bar rl_ctd is open.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ResultBean;
import com.cn.telnoza.szdt_v2.bean.VisitBean;
import com.cn.telnoza.szdt_v2.bean.VisitBean.VisitItem;
import com.cn.telnoza.szdt_v2.bean.VisitBean.VisitItem.ReContent;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.NewListView;
import com.cn.telnoza.szdt_zh.BindSchoolActivity;
import com.cn.telnoza.szdt_zh.ImagePagerActivity;
import com.cn.telnoza.szdt_zh.R;
import com.cn.telnoza.szdt_zh.VisitDesActivity;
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
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VisitFragment extends BaseFragment {
	
	/**
	 * Pull-to-refresh list of records; its item click subtracts one from the position to skip the
	 * header row the pull-to-refresh list adds.
	 */
	@ViewInject(R.id.comm_visit_lv)
	private PullToRefreshListView comm_visit_lv;
	
	/**
	 * Loading overlay; hidden when a page load succeeds or when there is no network at start.
	 */
	@ViewInject(R.id.fl_progress_cv)
	private FrameLayout fl_progress_cv;
	
	private String userId;
	private String stuId;
	/**
	 * Copy of stuId, refreshed whenever stuId is re-read; sent as pId with replies and passed to
	 * the detail screen.
	 */
	private String pId;
	private String userType;
	private BitmapUtils bitmapUtils;
	private ViewHolder2 holder2;
	private String isBinding;
	private VisitBean visitBean;
	/**
	 * Records gathered across all loaded pages; rows and click handlers index into it by adapter
	 * position.
	 */
	private List<VisitItem> listItem=new ArrayList<VisitBean.VisitItem>();
	private List<ReContent> listContent=new ArrayList<VisitBean.VisitItem.ReContent>();
	/**
	 * Current page, starting at 1; pull-down resets it to 1 and pull-up adds one before
	 * requesting.
	 */
	private int pageNo=1;
	private ViewHolder4 holder4;
	/**
	 * tplayer plays a record's own voice (message 0), gplayer plays reply voices (message 1), and
	 * cplayer is driven by message 2.
	 */
	private MediaPlayer tplayer;
	private MediaPlayer gplayer;
	private MediaPlayer cplayer;
	private List<String> listStrings=new ArrayList<String>();
	/**
	 * Each flag turns true right after its player starts, and false when the player completes or
	 * is stopped by the handler.
	 */
	boolean isTPlaying=false;
	boolean isGPlaying=false;
	boolean isCPlaying=false;
	
	/**
	 * isGSame is set by click handlers that compare gPosition with the clicked record's contactId,
	 * so every clip of one record counts as the same.
	 */
	boolean isGSame=false;//是否回复列表播放同一个语音
	boolean isCSame=false;//是否评论列表播放同一个语音
	int gPosition=-1;
	int cPosition=-1;
	/**
	 * Local path of the clip to play; set just before a message is sent, and read by the handler
	 * when the message arrives.
	 */
	private String tempAudioFile=null;
	/**
	 * Runs on the thread that created the fragment and serialises playback requests; msg.what
	 * selects which player to toggle.
	 */
	Handler msgHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 0:
				//播放回访的语音
				try {
					// Stop the other two players first, so that starting this one leaves a single
					// clip playing.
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
					
					// Case 0 ignores isGSame: if the record player is running, any tap on a
					// record's voice only stops it; otherwise a new player is prepared
					// synchronously from tempAudioFile and started.
					if (!isTPlaying) {
						if (tplayer!=null) {
							tplayer.reset();
						}
						
						tplayer = new MediaPlayer();
						tplayer.setDataSource(tempAudioFile);
						tplayer.prepare();
						tplayer.start();
						isTPlaying=true;
						tplayer.setOnCompletionListener(new OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								isTPlaying=false;
							}
						});
					}else {
						tplayer.stop();
						isTPlaying=false;
						tplayer.reset();
					}
					
					
				} catch (Exception e) {
				}
				break;
			case 1:
				//播放回复列表中的语音
				if (isTPlaying) {
					tplayer.stop();
					isTPlaying=false;
					tplayer.reset();
				}
				if (isCPlaying) {
					cplayer.stop();
					isCPlaying=false;
					cplayer.reset();
				}
				
				// Example: the first tap on a reply clip of record 12 finds gPosition -1, so
				// isGSame is false and playback starts; a second tap finds gPosition 12 while
				// playing, so it stops.
				if (isGSame) {
					if (!isGPlaying) {
						playGAudio(tempAudioFile);
					}else {
						gplayer.stop();
						isGPlaying=false;
						gplayer.reset();
					}
				
				}else {
					playGAudio(tempAudioFile);
				}
				break;
			case 2:
				//播放评论的语音
				if (isTPlaying) {
					tplayer.stop();
					isTPlaying=false;
					tplayer.reset();
				}
				if (isGPlaying) {
					gplayer.stop();
					isGPlaying=false;
					gplayer.reset();
				}
				// Same toggle as case 1, but using the comment player and isCSame.
				if (isCSame) {
					if (!isCPlaying) {
						playCAudio(tempAudioFile);
					}else {
						cplayer.stop();
						isCPlaying=false;
						cplayer.reset();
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
	 * Reply bar: et_ct_re holds the text, btn_ctd_send is rebound to the row whose reply link
	 * opened the bar, and rl_ctd is shown or hidden as a whole.
	 */
	@ViewInject(R.id.et_ct_re)
	private EditText et_ct_re;
	@ViewInject(R.id.btn_ctd_send)
	private Button btn_ctd_send;
	@ViewInject(R.id.rl_ctd)
	private RelativeLayout rl_ctd;
	private ResultBean rBean;
	
	private List<String> lStrings=new ArrayList<String>();
	/**
	 * True while the reply bar is closed; the row reply link and the list item click both flip it.
	 */
	private boolean flg=true;
	private VisitAdapter vAdapter;
	/**
	 * Mode handed to each ListAdapter: 0 shows only the first four replies, 1 shows all of them.
	 */
	private int flags=0;
	private ListAdapter listAdapter;
	private VisitGvAdapter gvAdapter;
	private List<String> gList;
	@ViewInject(R.id.fl_nodata)
	private FrameLayout fl_nodata;
	/**
	 * imgWidth is read from preferences as text; h is its integer value and parseInt is the side
	 * length of each square thumbnail.
	 */
	private String imgWidth;
	private int h;
	private int parseInt;
	@Override
	public View initView(LayoutInflater inflater) {
		View view=inflater.inflate(R.layout.comm_visit, null);
		// Binds the @ViewInject fields to views in the inflated layout, so no such field can be
		// used before initView has run.
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		
		bitmapUtils=new BitmapUtils(context);
		userId=SharedPreferencesUtil.getStringData(getActivity(), "userId", null);
		stuId=SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
		userType=SharedPreferencesUtil.getStringData(getActivity(), "userType", null);
		isBinding=SharedPreferencesUtil.getStringData(getActivity(), "isBinding", null);
		// imgWidth must be stored as a number, because Integer.parseInt throws on null or
		// non-numeric text.
		imgWidth = SharedPreferencesUtil.getStringData(context,"imgWidth", null);
		h=Integer.parseInt(imgWidth);
		// Margin shrinks the thumbnail by width band: 120 gives 115, 200 gives 190, and 300 gives
		// 280.
		if (h<140) {
			parseInt=h-5;
		}else if (h<215) {
			parseInt=h-10;
		}else {
			parseInt=h-20;
		}
		// A result of 0 from hasNetWork means no connection: a toast is shown, the overlay is
		// hidden and no request is made.
		if (NetWorkUtil.hasNetWork(getActivity())==0) {
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_progress_cv.setVisibility(View.GONE);
		}else {
			// Without a userId nothing loads and no prompt appears; with a userId but no stuId,
			// the no-data view and a prompt leading to BindSchoolActivity are shown.
			if (!TextUtils.isEmpty(userId)) {
				if (!TextUtils.isEmpty(stuId)) {
					pId=stuId;
					getVisitData(pageNo);
				}else {
					fl_nodata.setVisibility(View.VISIBLE);
					new android.app.AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("您还未绑定学校账号")
					.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent(getActivity(), BindSchoolActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
				}
			}
			
		}
		
		// BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
		comm_visit_lv.setMode(Mode.BOTH);
		comm_visit_lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getActivity())==0) {
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				}else {
					// Clear the records and notify the adapter before the request, so stale rows
					// are gone while the first page loads; stuId is re-read in case the binding
					// changed.
					listContent.clear();
					listItem.clear();
					if (vAdapter!=null) {
						vAdapter.notifyDataSetChanged();
					}
					pageNo=1;
					stuId=SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
					pId=stuId;
					getVisitData(pageNo);
				}
				// The refresh indicator is closed after a fixed 1600 ms, whether or not the
				// request has finished.
				comm_visit_lv.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						comm_visit_lv.onRefreshComplete();
					}
				}, 1600);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getActivity())==0) {
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				}else {
					stuId=SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
					pId=stuId;
					// pageNo advances before the request and is not moved back if that page comes
					// back empty.
					pageNo++;
					getVisitData(pageNo);
				}
				comm_visit_lv.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						comm_visit_lv.onRefreshComplete();
					}
				}, 1600);
			}
		});
	}
	@Override
	public void onResume() {
		// Only when no student id was known yet: re-read it and load the current page, which picks
		// up a binding saved by another screen.
		if (stuId==null) {
			stuId=SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
			pId=stuId;
			getVisitData(pageNo);
		}
		super.onResume();
	}
	//提交回复
	public void submitData(final int position, final int pageNo) {
		// Reply text must be 1 to 70 characters; anything else only shows a toast.
		if (et_ct_re.getText().length()>=1&&et_ct_re.getText().length()<=70) {
			HttpUtils http=new HttpUtils();
			RequestParams p=new RequestParams();
			// position indexes listItem, so it must come from the row that opened the reply bar.
			p.addBodyParameter("contactId", listItem.get(position).contactId);
			p.addBodyParameter("pId", pId);
			p.addBodyParameter("type",0+"");
			p.addBodyParameter("teachId", listItem.get(position).contactTId);
			p.addBodyParameter("contactRDes", et_ct_re.getText().toString());
			http.send(HttpMethod.POST, "http://api.visit.example/interface/acallback/replyV2.do", p, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					rl_ctd.setVisibility(View.GONE);
					// The list is emptied and then only the given pageNo is fetched, so afterwards
					// it holds that single page.
					listItem.clear();
					vAdapter.notifyDataSetChanged();
					et_ct_re.setText("");
					// Hide the soft keyboard using the window token of the activity's decor view.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
			         imm.hideSoftInputFromWindow(getActivity().getWindow().peekDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
			         
					getVisitData(pageNo);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			});
		}else {
			Toast.makeText(getActivity(), "请输入1-70字符", Toast.LENGTH_SHORT).show();
		}
	}
	//获取数据
	public void getVisitData(final int pageNo) {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams  params=new RequestParams();
		// The request sends stuId, not pId; both hold the same value after every assignment in
		// this class.
		params.addBodyParameter("pId", stuId);
		params.addBodyParameter("pageNo",String.valueOf(pageNo));
		httpUtils.send(HttpMethod.POST, "http://api.visit.example/interface/acallback/callBackListV2.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				fl_progress_cv.setVisibility(View.GONE);
				proVisit(responseInfo.result);
			}

			// A failed request changes nothing, so the loading overlay stays as it was.
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	public void proVisit(String result) {
		// Parses the response into VisitBean; a non-empty data list is appended to listItem.
		visitBean=GsonUtil.jsonToBean(result, VisitBean.class);
		if (visitBean.data.size()>0) {
			fl_nodata.setVisibility(View.GONE);
			listItem.addAll(visitBean.data);
			// The adapter is created and attached only once; later pages only notify it.
			if (vAdapter==null) {
				vAdapter=new VisitAdapter(context, listItem);
				comm_visit_lv.setAdapter(vAdapter);
			}else {
				vAdapter.notifyDataSetChanged();
			}
			// The listener is set again on every non-empty load; each new one replaces the
			// previous.
			comm_visit_lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// If the reply bar is open, a row tap only closes it; otherwise it opens
					// VisitDesActivity with the record's ids.
					if (!flg) {
						rl_ctd.setVisibility(View.GONE);
						flg=true;
					}else {
						//回访详情
						Intent intent=new Intent(context, VisitDesActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("contactTId", listItem.get(arg2-1).contactTId);
						bundle.putString("contactId", listItem.get(arg2-1).contactId);
						bundle.putString("pId", pId);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
		} else {
			// An empty page after page 1, with rows already shown, means the end of the list, so
			// the no-data view stays hidden.
			if (pageNo>1&&vAdapter!=null) {
				fl_nodata.setVisibility(View.GONE);
			}else {
				fl_nodata.setVisibility(View.VISIBLE);
			}
		}
	}
	

	 //根据完整的地址取出文件名
    public String getFileName(String file){
    	// Takes the text after the last slash, so "a/b/c.amr" gives "c.amr"; text with no slash is
    	// returned whole, since lastIndexOf returns -1.
    	String fileName=file.substring(file.lastIndexOf("/")+1, file.length());
    	return fileName;
    }
    //拼接存储文件
    public String audioSavePath(String file){
    	// Cached clips sit flat under CommenUtil.headerImgPath(), so two URLs ending in the same
    	// file name map to the same local file.
    	String audioSavePath = CommenUtil.headerImgPath()+"/"+getFileName(file);
		return audioSavePath;
    }

	public void downLoadAudio(final String url, final int flag) {
		HttpUtils httpUtils=new HttpUtils();
		// The third argument lets xUtils resume a partly downloaded target file; on success the
		// handler is told to play the file.
		httpUtils.download(url, audioSavePath(url), true, new RequestCallBack<File>() {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				tempAudioFile=audioSavePath(url);
				Message msg=msgHandler.obtainMessage(flag);
				msgHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getActivity(), "读取录音文件失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Plays from the local cache when the file exists and downloads it otherwise; either way the
	 * same flag reaches msgHandler.
	 */
	public void playAudio(String audioUrl, int flag) {
		File file=new File(CommenUtil.headerImgPath()+"/"+getFileName(audioUrl));
		if (file.exists()) {
			tempAudioFile=CommenUtil.headerImgPath()+"/"+getFileName(audioUrl);
			Message msg=msgHandler.obtainMessage(flag);
			msgHandler.sendMessage(msg);
		}else {
			downLoadAudio( audioUrl,flag);
		}
	}
	
    /**
     * Resets any previous comment player, then builds, prepares synchronously and starts a new
     * one; errors are swallowed.
     */
    public void playCAudio(String audioPathStr) {
    	try {
    			if (cplayer!=null) {
    				cplayer.reset();
				}
    			cplayer = new MediaPlayer();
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
		}catch (Exception e) {
		}
	}
    
    /**
     * Same sequence as playCAudio, for the reply player and isGPlaying.
     */
    public void playGAudio(String audioPathStr) {
    	try {
    			if (gplayer!=null) {
    				gplayer.reset();
				}
    			gplayer = new MediaPlayer();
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
		}catch (Exception e) {
		}
	}
	/**
	 * Builds one visit row: header, rating, reply link, nested replies, and either a voice clip or
	 * text with images.
	 */
	public class VisitAdapter extends MyBaseAdapter<VisitItem>{

		public VisitAdapter(Context context, List<VisitItem> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view and holder are made on every call, and the row's listeners capture this
			// holder and position.
			final ViewHolder holder=new ViewHolder();
			View view=LayoutInflater.from(getActivity()).inflate(R.layout.comm_item, null);
			holder.comm_gv=(MyGridView) view.findViewById(R.id.comm_gv);
			holder.et_comm=(TextView) view.findViewById(R.id.et_comm);
			holder.iv_img_yy_content1=(ImageView) view.findViewById(R.id.iv_img_yy_content1);
			holder.iv_user_comm=(ImageView) view.findViewById(R.id.iv_user_comm);
			holder.lv_pl_list_comm=(NewListView) view.findViewById(R.id.lv_pl_list_comm);
			holder.ratingBar1=(RatingBar) view.findViewById(R.id.ratingBar1);
			holder.rl_vvv=(RelativeLayout) view.findViewById(R.id.rl_vvv);
			holder.tv_content_comm=(TextView) view.findViewById(R.id.tv_content_comm);
			holder.tv_content_comm_tiem1=(TextView) view.findViewById(R.id.tv_content_comm_tiem1);
			holder.tv_time_comm=(TextView) view.findViewById(R.id.tv_time_comm);
			holder.tv_user_comm=(TextView) view.findViewById(R.id.tv_user_comm);
			holder.txt_pl_down=(TextView) view.findViewById(R.id.txt_pl_down);
			holder.ll_vv_vis=(LinearLayout) view.findViewById(R.id.ll_vv_vis);
			
			holder.tv_user_comm.setText(list.get(position).contactTName);
			holder.tv_time_comm.setText(list.get(position).contactTime);
			if (!TextUtils.isEmpty(list.get(position).contactImg)) {
				bitmapUtils.display(holder.ll_vv_vis, list.get(position).contactImg);
			}else {
				holder.ll_vv_vis.setBackgroundResource(R.drawable.uc_headerimg);
			}
			
			// A record that already has a mark shows it, and a touch listener that returns true
			// stops it from being changed.
			if (!TextUtils.isEmpty(list.get(position).contactMark)) {
				holder.ratingBar1.setRating(Float.parseFloat(list.get(position).contactMark)); 
				holder.ratingBar1.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}else {
				// An unrated record asks for confirmation; confirming posts the rating cast to
				// int, so 3.5 is sent as "3".
				holder.ratingBar1.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					
					@Override
					public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
						if (rating>0) {
							new AlertDialog.Builder(context).setTitle("温馨提示:确定后无法更改").setMessage("您确定选择"+rating+"分吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									HttpUtils hp=new HttpUtils();
									RequestParams pRequestParams=new RequestParams();
									pRequestParams.addBodyParameter("contactId", list.get(position).contactId);
									pRequestParams.addBodyParameter("rating", String.valueOf((int)rating));
									hp.send(HttpMethod.POST, "http://api.visit.example/interface/acallback/callBackRateV2.do", pRequestParams, new RequestCallBack<String>() {

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											rBean=GsonUtil.jsonToBean(responseInfo.result, ResultBean.class);
											// Only errorCode "0" counts as success, and then the
											// bar is locked the same way as for records already
											// rated.
											if (rBean.errorCode.equals("0")) {
												Toast.makeText(context, "评分成功", Toast.LENGTH_SHORT).show();
												holder.ratingBar1.setOnTouchListener(new OnTouchListener() {
													
													@Override
													public boolean onTouch(View v, MotionEvent event) {
														return true;
													}
												});
											}else {
												Toast.makeText(context, "评分失败", Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											
										}
									});
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// Resetting to 0 fires this listener again with rating 0,
									// which takes the else branch and shows the not-rated toast.
									holder.ratingBar1.setRating(0);
									dialog.cancel();
								}
							}).show();
						}else {
							Toast.makeText(context, "您未评分,可以进行评分", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			
			
			holder.et_comm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the reply bar with focus and keyboard, and binds send to this row, so
					// a reply goes to the row that opened the bar last.
					if (flg) {
						rl_ctd.setVisibility(View.VISIBLE);
						et_ct_re.setFocusable(true);
						et_ct_re.setFocusableInTouchMode(true);
						et_ct_re.requestFocus();
						InputMethodManager inputManager = (InputMethodManager)et_ct_re.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);       
				        inputManager.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN);
						btn_ctd_send.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								submitData(position, pageNo);
							}
						});
						flg=false;
					}else {
						rl_ctd.setVisibility(View.GONE);
						flg=true;
					}
				}
			});
			
			listContent.clear();
			if (list.get(position).contactRContent.size()>0) {
				listContent.addAll(list.get(position).contactRContent);
				// With more than four replies the list starts collapsed, and the link switches
				// between collapsed and full by checking its own current label.
				if (list.get(position).contactRContent.size()>4) {
					holder.txt_pl_down.setVisibility(View.VISIBLE);
					flags=0;
					listAdapter=new ListAdapter(getActivity(), list.get(position).contactRContent,list.get(position),flags);
					holder.lv_pl_list_comm.setAdapter(listAdapter);
					holder.txt_pl_down.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if (holder.txt_pl_down.getText().equals("全部评论")) {
								//展开全部评论
								flags=1;
								listAdapter=new ListAdapter(getActivity(), list.get(position).contactRContent,list.get(position),flags);
								holder.lv_pl_list_comm.setAdapter(listAdapter);
								holder.txt_pl_down.setText("收起评论");
							}else {
								flags=0;
								listAdapter=new ListAdapter(getActivity(), list.get(position).contactRContent,list.get(position),flags);
								holder.lv_pl_list_comm.setAdapter(listAdapter);
								holder.txt_pl_down.setText("全部评论");
							}
						}
					});
				}else {
					//不超过4条
					holder.txt_pl_down.setVisibility(View.GONE);
					// With four or fewer replies all are shown; mode 0 is avoided here because
					// ListAdapter.getCount returns a fixed 4.
					flags=1;
					listAdapter=new ListAdapter(getActivity(), list.get(position).contactRContent,list.get(position),flags);
					holder.lv_pl_list_comm.setAdapter(listAdapter);
				}
				
			}else {
				//0条评论
				holder.txt_pl_down.setVisibility(View.GONE);
			}
			
			
			// A record with a voice clip shows the player row and hides its text and images; the
			// duration is shown with a ″ mark.
			if (!TextUtils.isEmpty(list.get(position).contactSound)) {
				holder.rl_vvv.setVisibility(View.VISIBLE);
				holder.tv_content_comm.setVisibility(View.GONE);
				holder.comm_gv.setVisibility(View.GONE);
				holder.tv_content_comm_tiem1.setText(list.get(position).contactSoundTime+"″");
				holder.iv_img_yy_content1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// contactId must be numeric because Integer.parseInt reads it; the same
						// gPosition is shared with reply clips.
						if (gPosition==Integer.parseInt(list.get(position).contactId)) {
							isGSame=true;
						}else {
							gPosition=Integer.parseInt(list.get(position).contactId);
							isGSame=false;
						}
						String audioUrl=list.get(position).contactSound;
						playAudio(audioUrl,0);
						gPosition=Integer.parseInt(list.get(position).contactId);
					}
				});
				
				
			}else {
				holder.rl_vvv.setVisibility(View.GONE);
				holder.tv_content_comm.setVisibility(View.VISIBLE);
				holder.tv_content_comm.setText(list.get(position).contactDes);
				//显示图片
				
				if (!TextUtils.isEmpty(list.get(position).contactDesImg)) {
					holder.comm_gv.setVisibility(View.VISIBLE);
					// Image URLs are comma-separated, so "a.jpg,b.jpg" gives two thumbnails;
					// iStrings passes the same URLs to ImagePagerActivity with the index of the
					// one tapped.
					String[] split = list.get(position).contactDesImg.split(",");
					gList=new ArrayList<String>();
					for (String string : split) {
						gList.add(string);
					}
					gvAdapter=new VisitGvAdapter(context, gList);
					holder.comm_gv.setAdapter(gvAdapter);
					final String[] iStrings = new String[split.length];
					for (int i = 0; i < iStrings.length; i++) {
						iStrings[i]=gList.get(i);
					}
					holder.comm_gv.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		                    Bundle bundle = new Bundle();
		                    bundle.putInt("image_index", arg2);
		                    bundle.putStringArray("images", iStrings);
		                    intent.putExtras(bundle);
		                    startActivity(intent);
						}
					});
				}else {
					holder.comm_gv.setVisibility(View.GONE);
				}
				
			}
			
			return view;
		}
	}

	/**
	 * View references for one visit row, read by that row's listeners.
	 */
	public class ViewHolder{
		private ImageView iv_user_comm;
		private TextView tv_user_comm;
		private TextView tv_time_comm;
		private TextView tv_sub_comm;
		private MyGridView comm_gv;
		private TextView tv_content_comm;
		private RatingBar ratingBar1;
		private NewListView lv_pl_list_comm;
		private TextView txt_pl_down;
		private TextView et_comm;
		private RelativeLayout rl_vvv;
		private TextView tv_content_comm_tiem1;
		private ImageView iv_img_yy_content1;
		private LinearLayout ll_vv_vis;
	}
	public class ViewHolder2{
		private ImageView iv_user_comm2;
		private TextView tv_user_comm2;
		private TextView tv_time_comm2;
		private TextView tv_sub_comm2;
	
		private TextView tv_content_comm_tiem2;
		private ImageView iv_img_yy_content;
		private RatingBar ratingBar2;
		private NewListView lv_pl_list_comm2;
		private TextView txt_pl_down2;
		private TextView et_comm2;
	}
	public class ViewHolder4{
		@ViewInject(R.id.tv_visit_sound)
		private TextView tv_visit_sound;
		@ViewInject(R.id.tv_soundtime_vi)
		private TextView tv_soundtime_vi;
		@ViewInject(R.id.iv_sound_vi)
		private ImageView iv_sound_vi;
	}
	/**
	 * View references for one reply row built by ListAdapter.
	 */
	public class ViewHolder3{
		private TextView t;
		private LinearLayout lt_sound;
		private ImageView iv_sound_vi1;
		private TextView tv_soundtime_vi1;
		private TextView tv_v_list_des_con;
	}
	/**
	 * Lists the replies of one visit; visit's contactId keys the reply clips in gPosition.
	 */
	public class ListAdapter extends MyBaseAdapter<ReContent>{

		private int flgs;
		private VisitItem visit;

		public ListAdapter(Context context, List<ReContent> list,VisitItem visit, int flgs) {
			super(context, list);
			this.visit = visit;
			this.flgs = flgs;
		}

		//收起状态只显示4条
		@Override
		public int getCount() {
			// Returns a fixed 4 in collapsed mode, so the list must hold at least four replies
			// when flgs is 0.
			return flgs==0?4:list.size();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=LayoutInflater.from(getActivity()).inflate(R.layout.list_visit_des_item, null);
			ViewHolder3 holder3=new ViewHolder3();
			holder3.t=(TextView) view.findViewById(R.id.txt_list_des_visit);
			holder3.lt_sound=(LinearLayout) view.findViewById(R.id.lt_sound);
			holder3.iv_sound_vi1=(ImageView) view.findViewById(R.id.iv_sound_vi1);
			holder3.tv_soundtime_vi1=(TextView) view.findViewById(R.id.tv_soundtime_vi1);
			holder3.tv_v_list_des_con=(TextView) view.findViewById(R.id.tv_v_list_des_con);
			
			
			if (!TextUtils.isEmpty(list.get(position).voice)) {
				holder3.lt_sound.setVisibility(View.VISIBLE);
				holder3.tv_v_list_des_con.setVisibility(View.GONE);
				// fromto "1" labels the reply as student to teacher; any other value labels it as
				// teacher to student.
				if (list.get(position).fromto.equals("1")) {
					holder3.t.setText(list.get(position).stuName+"回复"+list.get(position).teachName+"：");
					holder3.iv_sound_vi1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Reply clips compare the parent record's contactId, not the reply's,
							// then send message 1 for the reply player.
							if (gPosition==Integer.parseInt(visit.contactId)) {
								isGSame=true;
							}else {
								gPosition=Integer.parseInt(visit.contactId);
								isGSame=false;
							}
							String audioUrl=list.get(position).voice;
							playAudio(audioUrl,1);
							gPosition=Integer.parseInt(visit.contactId);
						}
					});
					holder3.tv_soundtime_vi1.setText(list.get(position).soundTime+"″");
				}else {
					holder3.t.setText(list.get(position).teachName+"回复"+list.get(position).stuName+"："); 
					holder3.iv_sound_vi1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (gPosition==Integer.parseInt(visit.contactId)) {
								isGSame=true;
							}else {
								gPosition=Integer.parseInt(visit.contactId);
								isGSame=false;
							}
							String audioUrl=list.get(position).voice;
							playAudio(audioUrl,1);
							gPosition=Integer.parseInt(visit.contactId);
						}
					});
					holder3.tv_soundtime_vi1.setText(list.get(position).soundTime+"″");
				}
			}else {
				// Replies without voice show their text content instead of the sound row.
				holder3.lt_sound.setVisibility(View.GONE);
				holder3.tv_v_list_des_con.setVisibility(View.VISIBLE);
				if (list.get(position).fromto.equals("1")) {
					holder3.t.setText(list.get(position).stuName+"回复"+list.get(position).teachName+"："); 
					holder3.tv_v_list_des_con.setText(list.get(position).content);
				}else {
					holder3.t.setText(list.get(position).teachName+"回复"+list.get(position).stuName+"：");
					holder3.tv_v_list_des_con.setText(list.get(position).content);
				}
			}
			
			return view;
		}
	}
	//图片适配
	public class VisitGvAdapter extends MyBaseAdapter<String>{

		public VisitGvAdapter(Context context, List<String> list) {
			super(context, list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			  // Recycles convertView; new cells are parseInt by parseInt squares with centre-crop
			  // scaling.
			  if (convertView == null) {
	                img = new ImageView(context);
	                img.setLayoutParams(new AbsListView.LayoutParams(parseInt, parseInt));
	                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
	               
	            } else {
	                img = (ImageView) convertView;
	            }
			  // BitmapUtils loads the URL into the cell, including recycled cells that still show
			  // an earlier image.
			  bitmapUtils.display(img, list.get(position));
			return img;
		}
		
		
	}
}
