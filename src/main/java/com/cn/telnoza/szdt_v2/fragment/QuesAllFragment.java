/*
 * Shows a pull-to-refresh list of questions that it fetches page by page from a server. When
 * offline it falls back to the last reply stored in shared preferences. initData sizes the
 * thumbnails, loads the first page or the cache, and wires the refresh and tap listeners. getData
 * posts a page request and passes the JSON to processData, which appends to the shared items list
 * that MyAdapter renders in one of three row layouts: images, voice clip, or neither. Tapping a
 * voice row goes through playAudio, which finds or downloads the clip and then signals msgHandler
 * to start or stop one of three MediaPlayer instances.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.annotation.SuppressLint;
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
 * 全部问吧
 */
public class QuesAllFragment extends BaseFragment {
	private BitmapUtils bitmapUtils;
	@ViewInject(R.id.rlv_myqs_all)
	private PullToRefreshListView rlv_myqs_all;
	private MyAdapter myAdapter;
	private MyQsBean myQsBean;
	/**
	 * Backing list shared with MyAdapter; processData appends each page to it, and getData's
	 * success path clears it only when page 1 arrives.
	 */
	private List<MyQsBean.MyQsItem> items = new ArrayList<MyQsBean.MyQsItem>();
	String urlStr;
	private String userId;
	private String userType = null;
	private String userName;
	/**
	 * Page number sent as pageNo; it starts at 1, is reset to 1 by pull-down, is incremented by
	 * pull-up and steps back by one when a later-page request fails.
	 */
	private int currNo = 1;
	@ViewInject(R.id.fl_myqsans_process_all)
	private FrameLayout fl_myqsans_process_all;
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	private String imgWidth;
	private int imgWidthPx;
	/**
	 * Edge length in pixels of each square grid thumbnail, derived from imgWidth in initData.
	 */
	private int thumbSizePx;

	//	语音播放
	boolean isTPlaying = false;
	/**
	 * Each flag is set when its player starts and cleared by its completion listener or when the
	 * player is stopped; onStop and msgHandler read them to decide which player to stop.
	 */
	boolean isGPlaying = false;
	boolean isCPlaying = false;
	/**
	 * Set by the voice-row click when the tapped question id equals gPosition, so msgHandler can
	 * treat a second tap as stop rather than restart.
	 */
	boolean isGSame = false;
	boolean isCSame = false;
	/**
	 * Id of the last question whose clip was tapped, parsed from myQsId; -1 before any tap.
	 */
	int gPosition = -1;
	int cPosition = -1;
	private MediaPlayer mpMediaPlayer;
	/**
	 * Local path of the clip to play next, written by playAudio or the download callback just
	 * before a message goes to msgHandler.
	 */
	private String tempAudioFile = null;
	private MediaPlayer gplayer;
	private MediaPlayer cplayer;
	private MediaPlayer tplayer;
	private String audioSaveString;

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.quesall, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		bitmapUtils = new BitmapUtils(context);
		userId = SharedPreferencesUtil.getStringData(context, "userId", null);
		userType = SharedPreferencesUtil.getStringData(context, "userType", null);
		userName = SharedPreferencesUtil.getStringData(context, "userName", null);
		imgWidth = SharedPreferencesUtil.getStringData(getActivity(), "imgWidth", null);
		// The stored width must be present and numeric, or parseInt throws.
		imgWidthPx = Integer.parseInt(imgWidth);
		// The margin grows with the width: 120 gives 110, 200 gives 170 and 300 gives 240.
		if (imgWidthPx < 140) {
			thumbSizePx = imgWidthPx - 10;
		} else if (imgWidthPx < 215) {
			thumbSizePx = imgWidthPx - 30;
		} else {
			thumbSizePx = imgWidthPx - 60;
		}

		urlStr = "http://questions.example/interface/aquestion/queryQuestion.do";

		// A zero state counts as offline, so the loading overlay is hidden at once because no
		// request will run to hide it.
		int networkState = NetWorkUtil.hasNetWork(getActivity());
		if (networkState == 0) {
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_myqsans_process_all.setVisibility(View.GONE);
			getCache();
		} else {
			getData();
		}

		//设置模式
		rlv_myqs_all.setMode(PullToRefreshBase.Mode.BOTH);
		rlv_myqs_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(getActivity(), CommunityQuesDesActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("key", "1");
				// Subtracts one so that position 1 maps to items[0]; the refreshable list reports
				// positions offset by its own header row.
				bundle.putSerializable("items", items.get(position - 1));
				// These paths come from the most recently parsed reply; rows exist only after
				// processData has set myQsBean.
				bundle.putString("imgPath", myQsBean.imagePath);
				bundle.putString("audioPath", myQsBean.audioPath);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		rlv_myqs_all.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
					getCache();
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				} else {
					// Resetting to page 1 does not empty the list yet: getData's success callback
					// clears it when the reply arrives, so a failed refresh keeps the old rows
					// visible.
					currNo = 1;
					getData();
				}
				// Ends the refresh spinner after 1600 ms whatever the request outcome; the spinner
				// is not tied to the HTTP callbacks.
				rlv_myqs_all.postDelayed(new Runnable() {
					@Override
					public void run() {
						rlv_myqs_all.onRefreshComplete();
					}
				}, 1600);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
					// When rows are already shown, getCache returns without changes, so an offline
					// pull-up only shows the toast.
					getCache();
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				} else {
					// Advances before the request; onFailure steps it back, so the next pull-up
					// retries the same page.
					currNo++;
					getData();
				}
				rlv_myqs_all.postDelayed(new Runnable() {
					@Override
					public void run() {
						rlv_myqs_all.onRefreshComplete();
					}
				}, 1600);
			}
		});
	}

	//获得网络缓存数据
	public void getCache() {
		if (items.size() > 0) {//列表已有数据时不再追加缓存
			return;
		}
		// The cache key is the request URL itself, and processData overwrites it on every reply,
		// so it holds only the most recently fetched page, not the whole list.
		String cacheData = SharedPreferencesUtil.getStringData(getActivity(), urlStr, null);
		if (!TextUtils.isEmpty(cacheData)) {
			processData(cacheData);
		} else {
			// With no cached reply and no rows, only the empty-state view is left to show.
			nodata.setVisibility(View.VISIBLE);
		}
	}

	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Form body fields; pageNo carries the value of currNo at send time, and the user fields
		// come from shared preferences.
		params.addBodyParameter("id", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("pageNo", String.valueOf(currNo));
		params.addBodyParameter("type", "1");

		httpUtils.send(HttpRequest.HttpMethod.POST, urlStr, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						fl_myqsans_process_all.setVisibility(View.GONE);
						if (currNo == 1) {//刷新：回复到达时再清空
							items.clear();
						}
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						fl_myqsans_process_all.setVisibility(View.GONE);
						// Rolls back the increment from onPullUpToRefresh; page 1 is never
						// decremented, so currNo stays at least 1.
						if (currNo > 1) {
							currNo--;
						}
						Toast.makeText(getActivity(), "网络不稳定", Toast.LENGTH_SHORT).show();
					}
				});

	}

	public void processData(String result) {
		// Parses the whole reply; the adapter and the detail screen later use the bean's imagePath
		// and audioPath as URL prefixes.
		myQsBean = GsonUtil.jsonToBean(result, MyQsBean.class);
		//本地存储
		SharedPreferencesUtil.saveStringData(getActivity(), urlStr, result);
		// Appends rather than replaces, so pages accumulate in order; the adapter is created on
		// the first non-empty page and only notified after that.
		if (myQsBean.data.size() > 0) {
			items.addAll(myQsBean.data);
			if (myAdapter == null) {
				myAdapter = new MyAdapter(context, items);
				rlv_myqs_all.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		} else if (currNo == 1) {
			nodata.setVisibility(View.VISIBLE);
		}

	}

	public String getFileName(String file) {
		String fileName = file.substring(file.lastIndexOf("/") + 1,
				file.length());
		return fileName;
	}

	/**
	 * Same path playAudio checks for an existing clip and the download writes to, so a clip
	 * already saved under that file name is reused instead of fetched again.
	 */
	public String audioSavePath(String file) {
		return CommenUtil.headerImgPath() + "/"
				+ getFileName(file);
	}

	//音频下载到本地
	public void downLoadAudio(final String url, final int flag) {
		HttpUtils httpUtils = new HttpUtils();
		// The true argument asks xUtils to resume a partial download; tempAudioFile is set before
		// the message is sent, so the handler reads the new path.
		httpUtils.download(url, audioSavePath(url), true, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				tempAudioFile = audioSavePath(url);
				// The flag becomes msg.what, which selects the player branch of msgHandler.
				Message msg = msgHandler.obtainMessage(flag);
				msgHandler.sendMessage(msg);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getActivity(), "读取录音文件失败",Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Plays an existing local file at once; otherwise it fetches the clip first and plays it from
	 * the download callback.
	 */
	public void playAudio(String audioUrl, int flag) {
		File file = new File(CommenUtil.headerImgPath() + "/" + getFileName(audioUrl));
		if (file.exists()) {
			tempAudioFile = CommenUtil.headerImgPath() + "/" + getFileName(audioUrl);
			Message msg = msgHandler.obtainMessage(flag);
			msgHandler.sendMessage(msg);
		} else {
			downLoadAudio(audioUrl, flag);
		}
	}

	/**
	 * Resets the previous cplayer, then creates a new one and plays from a local path; prepare
	 * blocks until the player is ready. Any exception is swallowed and leaves isCPlaying as it
	 * was.
	 */
	public void playCAudio(String audioPathStr) {
		try {
			if (cplayer != null) {
				cplayer.reset();
			}
			cplayer = new MediaPlayer();
			cplayer.setDataSource(audioPathStr);
			cplayer.prepare();
			cplayer.start();
			isCPlaying = true;
			// Clearing the flag on completion makes the next tap on the same item start playback
			// again instead of trying to stop it.
			cplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					isCPlaying = false;
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Same sequence as playCAudio but for gplayer, which the voice rows reach through msgHandler
	 * case 1.
	 */
	public void playGAudio(String audioPathStr) {
		try {
			if (gplayer != null) {
				gplayer.reset();
			}
			gplayer = new MediaPlayer();
			gplayer.setDataSource(audioPathStr);
			gplayer.prepare();
			gplayer.start();
			isGPlaying = true;
			//语音播放结束之后
			gplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					isGPlaying = false;
				}
			});
		} catch (Exception e) {

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops whatever is still flagged as playing when the fragment stops. A flag is only set
		// after its player has been assigned, so these calls never reach a null player.
		if (isGPlaying) {
			gplayer.stop();
			isGPlaying = false;
			gplayer.reset();
		}
		if (isCPlaying) {
			cplayer.stop();
			isCPlaying = false;
			cplayer.reset();
		}
		if (isTPlaying) {
			tplayer.stop();
			isTPlaying = false;
			tplayer.reset();
		}
	}

	/**
	 * 问题列表适配器
	 */
	public class MyAdapter extends MyBaseAdapter<MyQsBean.MyQsItem> {
		/**
		 * Image thumbnails take priority, so an item with both myQsThu and myQsSound is type 1;
		 * the values 0, 1 and 2 pick the row layouts in getView.
		 */
		@Override
		public int getItemViewType(int position) {
			int itemType;
			if (!TextUtils.isEmpty(list.get(position).myQsThu)) {
				itemType = 1;
			} else if (!TextUtils.isEmpty(list.get(position).myQsSound)) {
				itemType = 2;
			} else {
				itemType = 0;
			}
			return itemType;
		}

		public MyAdapter(Context context, List<MyQsBean.MyQsItem> list) {
			super(context, list);
		}

		/**
		 * Each call inflates a fresh row for the item's type and ignores convertView, so the tag
		 * read in the second switch is always the holder stored in the first. The holders are
		 * shared fragment fields and hold this row only during this call.
		 */
		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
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
			default:
				break;
			}

			// The second pass fills the views of the holder that the first pass created.
			switch (getItemViewType(position)) {
			case 0:
				vHolder2 = (viewHolder2) convertView.getTag();
				if (TextUtils.isEmpty(list.get(position).icon)) {
					vHolder2.ll_c2.setBackgroundResource(R.drawable.uc_headerimg);
				} else {
					bitmapUtils.display(vHolder2.ll_c2, list.get(position).icon);
				}
				if (!TextUtils.isEmpty(list.get(position).name)) {
					vHolder2.tv_username2.setText(list.get(position).name);
				} else {
					// Falls back to the logged-in user's name when the item carries none.
					vHolder2.tv_username2.setText(userName);
				}
				vHolder2.tv_usercontent2.setText(list.get(position).myQsCon);
				// "0" shows unsolved; any other value shows solved.
				if ((list.get(position).myQsIsSol).equals("0")) {
					vHolder2.tv_list_item02.setText("未解决");
				} else {
					vHolder2.tv_list_item02.setText("已解决");
				}
				vHolder2.tv_usertime2.setText(list.get(position).myQsDate);
				vHolder2.tv_userplcount2.setText(list.get(position).myQsReplyCount);
				break;
			case 1:
				vHolder = (viewHolder) convertView.getTag();
				if (TextUtils.isEmpty(list.get(position).icon)) {
					vHolder.ll_c.setBackgroundResource(R.drawable.uc_headerimg);
				} else {
					bitmapUtils.display(vHolder.ll_c, list.get(position).icon);
				}
				if (!TextUtils.isEmpty(list.get(position).name)) {
					vHolder.tv_qs_username.setText(list.get(position).name);
				} else {
					vHolder.tv_qs_username.setText(userName);
				}
				vHolder.tv_usercontent.setText(list.get(position).myQsCon);
				if ((list.get(position).myQsIsSol).equals("0")) {
					vHolder.tv_list_item01.setText("未解决");
				} else {
					vHolder.tv_list_item01.setText("已解决");
				}
				vHolder.tv_usertime.setText(list.get(position).myQsDate);
				vHolder.tv_userplcount.setText(list.get(position).myQsReplyCount);

				// myQsThu is a comma-separated list of file names, each prefixed with the reply's
				// imagePath, so "p_1.jpg,q_1.jpg" gives two grid URLs.
				String[] split = list.get(position).myQsThu.split(",");
				gList = new ArrayList<String>();
				for (String s : split) {
					gList.add(myQsBean.imagePath + s);
				}
				// Each row gets a new grid adapter bound to its own URL list; the shared gList
				// field is replaced every time.
				myGridViewAdapter = new MyGridViewAdapter(context, gList);
				vHolder.list_item_mygridview.setAdapter(myGridViewAdapter);
				// Declared final so the click listener below captures this row's array.
				final String[] imageUrls = new String[split.length];
				for (int i = 0; i < split.length; i++) {
					// Cuts from the last underscore up to the extension, so ".../p_1.jpg" becomes
					// ".../p.jpg"; each name needs an underscore and a later dot for these
					// substrings.
					imageUrls[i] = gList.get(i);
					// 去掉缩略图文件名中最后一个"_"之后的后缀，得到原图地址
					imageUrls[i] = imageUrls[i].substring(0, imageUrls[i].lastIndexOf("_")) + imageUrls[i].substring(imageUrls[i].lastIndexOf("."));
				}

				vHolder.list_item_mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						Intent imageIntent = new Intent(getActivity(), ImagePagerActivity.class);
						Bundle bundle = new Bundle();
						// This position is the tapped thumbnail's index, shadowing the row
						// position, and it opens the pager at that image.
						bundle.putInt("image_index", position);
						bundle.putStringArray("images", imageUrls);
						imageIntent.putExtras(bundle);
						startActivity(imageIntent);
					}
				});
				break;
			case 2:
				vHolder3 = (viewHolder3) convertView.getTag();
				if (TextUtils.isEmpty(list.get(position).icon)) {
					vHolder3.ll_c3.setBackgroundResource(R.drawable.uc_headerimg);
				} else {
					bitmapUtils.display(vHolder3.ll_c3, list.get(position).icon);
				}
				if (!TextUtils.isEmpty(list.get(position).name)) {
					vHolder3.tv_username3.setText(list.get(position).name);
				} else {
					vHolder3.tv_username3.setText(userName);
				}
				vHolder3.tv_usertime3.setText(list.get(position).myQsDate);
				vHolder3.tv_soundtime3.setText(list.get(position).myQsSoundTime + "″");
				if ((list.get(position).myQsIsSol).equals("0")) {
					vHolder3.tv_list_item03.setText("未解决");
				} else {
					vHolder3.tv_list_item03.setText("已解决");
				}
				vHolder3.tv_userplcount3.setText(list.get(position).myQsReplyCount);
				vHolder3.iv_usercontent3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets isGSame by comparing with the previous tap's question id: a repeat
						// tap on the same question stops its clip in msgHandler if it is still
						// playing, and any other question starts gplayer on the new clip.
						if (gPosition == Integer.parseInt(list.get(position).myQsId)) {
							isGSame = true;
						} else {
							gPosition = Integer.parseInt(list.get(position).myQsId);
							isGSame = false;
						}
						String audioUrl = myQsBean.audioPath + list.get(position).myQsSound;
						// Flag 1 sends the message to the gplayer branch of msgHandler.
						playAudio(audioUrl, 1);
						gPosition = Integer.parseInt(list.get(position).myQsId);
					}
				});
				break;
			default:
				break;
			}
			return convertView;
		}
	}

	public class MyGridViewAdapter extends MyBaseAdapter<String> {
		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;

			if (convertView == null) {
				imageView = new ImageView(context);
				// Square cells sized from thumbSizePx; centre-crop fills the square whatever the
				// image's aspect ratio.
				imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSizePx, thumbSizePx));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}
			// Binding on every call, recycled views included, replaces any earlier image in a
			// reused cell.
			bitmapUtils.display(imageView, list.get(position));
			return imageView;
		}
	}


	public class viewHolder {
		public ImageView iv_userimg;
		public TextView tv_qs_username;
		public TextView tv_usercontent;
		public TextView tv_list_item01;
		public MyGridView list_item_mygridview;
		public TextView tv_usertime;
		public TextView tv_userplcount;
		public LinearLayout ll_c;
	}

	public class viewHolder2 {
		public ImageView iv_userimg2;
		public TextView tv_username2;
		public TextView tv_usercontent2;
		public TextView tv_list_item02;
		public TextView tv_usertime2;
		public TextView tv_userplcount2;
		public LinearLayout ll_c2;
	}

	public class viewHolder3 {
		public ImageView iv_userimg3;
		public TextView tv_username3;
		public ImageView iv_usercontent3;
		public TextView tv_list_item03;
		public TextView tv_usertime3;
		public TextView tv_userplcount3;
		public TextView tv_soundtime3;
		public LinearLayout ll_c3;
	}

	/**
	 * Scratch fields that getView reassigns for each row it builds.
	 */
	private List<String> gList;

	private viewHolder vHolder;

	private viewHolder2 vHolder2;

	private viewHolder3 vHolder3;

	private MyGridViewAdapter myGridViewAdapter;

	//语音播放
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.what is the flag passed to playAudio: 0 toggles tplayer, 1 toggles gplayer and 2
			// toggles cplayer, and each branch first stops the players flagged as playing.
			switch (msg.what) {
			case 0:
				try {
					if (isGPlaying) {
						gplayer.stop();
						isGPlaying = false;
						gplayer.reset();
					}
					if (isCPlaying) {
						cplayer.stop();
						isCPlaying = false;
						cplayer.reset();
					}
					// If tplayer is playing, this message stops it; otherwise a new tplayer plays
					// tempAudioFile, so case 0 acts as a play/stop toggle.
					if (isTPlaying) {
						tplayer.stop();
						isTPlaying = false;
						tplayer.reset();
					} else {
						if (tplayer != null) {
							tplayer.reset();
						}
						tplayer = new MediaPlayer();
						tplayer.setDataSource(tempAudioFile);
						tplayer.prepare();
						tplayer.start();
						isTPlaying = true;
						tplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer arg0) {
								isTPlaying = false;
							}
						});
					}

				} catch (Exception e) {
				}
				break;
			case 1: //实例化MediaPlayer播放语音
				// Silences the other two players before gplayer is touched, so only one clip is
				// heard.
				if (isTPlaying) {
					tplayer.stop();
					tplayer.reset();
				}
				if (isCPlaying) {
					cplayer.stop();
					cplayer.reset();
				}
				// When the same question is tapped again, a playing clip stops and a finished one
				// replays; a different question always starts a new gplayer.
				if (isGSame) {
					if (isGPlaying) {
						gplayer.stop();
						isGPlaying = false;
						gplayer.reset();
					} else {
						playGAudio(tempAudioFile);
					}
				} else {
					playGAudio(tempAudioFile);
				}
				break;
			case 2: //实例化MediaPlayer播放语音
				if (isTPlaying) {
					tplayer.stop();
					tplayer.reset();
				}
				if (isGPlaying) {
					gplayer.stop();
					gplayer.reset();
				}
				// Mirrors case 1 for cplayer, with isCSame deciding between toggle and restart.
				if (isCSame) {
					if (isCPlaying) {
						cplayer.stop();
						isCPlaying = false;
						cplayer.reset();
					} else {
						playCAudio(tempAudioFile);
					}
				} else {
					playCAudio(tempAudioFile);
				}
				break;
			default:
				break;
			}
		}
	};
}
