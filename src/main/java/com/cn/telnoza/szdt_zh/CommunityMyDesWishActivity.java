/*
 * Shows one wish and its comments. onCreate reads the wish id and the audio and image URL prefixes
 * from the launching intent, along with the stored user id and avatar. getShakeData posts the id
 * and page number, and progressShake parses the reply into two lists, each shown through its own
 * adapter. Wish rows are laid out by content kind: tapping an image opens a pager, and tapping a
 * voice control plays audio. Playback goes through playAudio, which finds the file in the local
 * cache directory or downloads it there, records the path in tempAudioFile and posts a message
 * whose what value picks one of three MediaPlayer fields; msgHandler then stops the other players
 * and starts or toggles the chosen one.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ShakeCommentBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.NewListView;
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
 * 心愿详情
 */
public class CommunityMyDesWishActivity extends Activity {

	/**
	 * The views below are filled by ViewUtils.inject in onCreate, so they are null before that
	 * call.
	 */
	@ViewInject(R.id.tv_main_title)
	private TextView tv_title;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.mywish_new)
	private NewListView mywish_new;
	@ViewInject(R.id.mywish_plview)
	private ListView mywish_plview;

	/**
	 * Each adapter is created on the first successful response and only notified after that, so
	 * the list views keep the same adapter.
	 */
	private MyWishAdapter wishAdapter;
	private MyWishCommAdapter commAdapter;

	/**
	 * audioPath and imagePath come from the intent and are prefixes joined with each item's
	 * soundUrl or wishImage; userId and headerImg come from SharedPreferences and may be null.
	 */
	private String audioPath, imagePath, userId, headerImg,imgName;
	private BitmapUtils img;// 图片加载类
	private ShakeCommentBean shakeComm;
	private ShakeCommentBean.WishData wishData;
	/**
	 * type is overwritten by every getItemViewType call; currNo is the page number sent with the
	 * request and stays 1 in this class.
	 */
	private int type, currNo = 1;// 需要传递的参数

	private boolean isHeaderImgExist;// 用户头像是否存在

	/**
	 * Both lists are handed to the adapters by reference, and progressShake appends to them, so a
	 * second successful response adds another wish item and more comments instead of replacing
	 * them.
	 */
	private List<ShakeCommentBean.WishData> listData = new ArrayList<ShakeCommentBean.WishData>();
	private List<ShakeCommentBean.WishComm> listComm = new ArrayList<ShakeCommentBean.WishComm>();
	/**
	 * There is one player per audio source: t is driven by message 0, g by the wish voice (message
	 * 1) and c by message 2. Each is*Playing flag is set after start and cleared by that player's
	 * completion listener or when the handler stops it.
	 */
	MediaPlayer tplayer, gplayer, cplayer;// 音频文件播放
	boolean isTPlaying = false, isGPlaying = false, isCPlaying = false, isGSame = false, isCSame = false;
	/**
	 * gPosition holds the numeric wishId of the last tapped voice item, or -1 before any tap;
	 * isGSame tells message 1 whether the tap repeats that item, so it can toggle instead of
	 * restarting.
	 */
	int gPosition = -1, cPosition = -1;
	/**
	 * Local path of the file to play, set just before a message is sent to msgHandler; the handler
	 * reads this field, because the message does not carry the path.
	 */
	private String tempAudioFile = null;
	private String wishId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, since requesting a window feature after the
		// content is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_mywish_des);
		MyApplication.getInstance().addActivity(this);

		// 控件初始化
		ViewUtils.inject(this);
		tv_title.setText("愿望");
		iv_back.setVisibility(View.VISIBLE);

		// 点击返回按钮事件
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				if (isGPlaying) {// 如果新闻音频还在播放
					gplayer.stop();
					gplayer.reset();
				}
			}
		});

		img = new BitmapUtils(getApplicationContext());
		shakeComm = new ShakeCommentBean();
		wishData = shakeComm.new WishData();

		// 获取前一个界面传递的数据
		Bundle bdStr = this.getIntent().getExtras();
		wishId = bdStr.getString("wishId");
		audioPath = bdStr.getString("audioPath");
		imagePath = bdStr.getString("imagePath");
		// 从存储空间中获取数据
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		headerImg = SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null);
		// 判断用户头像是否存在
		imgName = "headerImg" + userId + ".jpg";
		File fileHeaderImg = new File(CommenUtil.headerImgPath() + "/" + imgName);
		if (fileHeaderImg.exists()) {// 如果头像文件存在
			isHeaderImgExist = true;
		}

		getShakeData();// 获取数据
	}

	/**
	 * 获取数据
	 */
	public void getShakeData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// 传递参数
		params.addQueryStringParameter("currNo", String.valueOf(currNo));
		params.addQueryStringParameter("wishId", wishId);

		httpUtils.send(HttpMethod.POST, "http://api.example/interface/aCommunity/wishComInfo.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 显示数据
				progressShake(responseInfo.result);
			}

			// Failures are ignored, so the lists stay empty and no message is shown.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 显示数据
	 * 
	 * @param result
	 */
	public void progressShake(String result) {

		// A reply with errorCode "1" carries one wishData and a wishComData list; any other code
		// only shows a toast. The parsed bean replaces the empty one built in onCreate.
		shakeComm = GsonUtil.jsonToBean(result, ShakeCommentBean.class);
		if (shakeComm.errorCode.equals("1")) {// 有數據
			listData.add(shakeComm.wishData);
			if (wishAdapter == null) {
				wishAdapter = new MyWishAdapter(this, listData);
				mywish_new.setAdapter(wishAdapter);
			} else {
				wishAdapter.notifyDataSetChanged();
			}
			listComm.addAll(shakeComm.wishComData);
			if (commAdapter == null) {
				commAdapter = new MyWishCommAdapter(this, listComm);
				mywish_plview.setAdapter(commAdapter);
			} else {
				commAdapter.notifyDataSetChanged();
			}

		} else {
			Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 解析路径，返回文件名
	 * 
	 * @param audioPath
	 * @return
	 */
	public String getFileName(String audioPath) {
		// Everything after the last slash is kept, for example "a/b/c.amr" gives "c.amr"; with no
		// slash, lastIndexOf returns -1 and the whole string comes back.
		String str = audioPath.substring(audioPath.lastIndexOf("/") + 1, audioPath.length());
		return str;
	}

	/**
	 * 音频文件存储路径
	 * 
	 * @param audioUrl
	 * @return
	 */
	public String audioSavePath(String audioUrl) {
		// Downloads go into the same directory as the avatar cache, and playAudio looks there, so
		// both must build the path the same way.
		return CommenUtil.headerImgPath() + "/" + getFileName(audioUrl);
	}

	/**
	 * 下載文件
	 */
	public void downLoadAudio(final String audioUrl, final int flag) {

		HttpUtils httpUtils = new HttpUtils();
		// The third argument asks xUtils to resume a partial download; the file is saved under the
		// name taken from the URL.
		httpUtils.download(audioUrl, audioSavePath(audioUrl), true, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);

			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// The path is set before the message is queued so the handler plays this file.
				tempAudioFile = audioSavePath(audioUrl);
				Message msg = msgHandler.obtainMessage(flag);
				msgHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "读取录音文件失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * This is the entry point for every playback request, and flag becomes msg.what, choosing the
	 * player in msgHandler (0, 1 or 2). A cached file is queued at once; otherwise downLoadAudio
	 * fetches it and sends the same message when done, so a failed download only shows a toast and
	 * plays nothing.
	 */
	public void playAudio(final String audioUrl, final int flag) {
		// 通过音频文件路径解析出文件名，再存在缓存空间再做查询比较
		File fileAudio = new File(CommenUtil.headerImgPath() + "/" + getFileName(audioUrl));
		if (fileAudio.exists()) {// 如果文件存在
			tempAudioFile = CommenUtil.headerImgPath() + "/" + getFileName(audioUrl);
			Message msg = msgHandler.obtainMessage(flag);
			msgHandler.sendMessage(msg);
		} else {// 在服务器
			// 开启异步下载文件,文件下载后再播放
			downLoadAudio(audioUrl, flag);
		}
	}

	/**
	 * 处理音频播放消息
	 */
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each case stops whatever else is playing before touching its own player, so one
			// source plays at a time.
			switch (msg.what) {
			case 0:// 播放提示音频
				try {
					if (isGPlaying) {// 新闻正在播放
						gplayer.stop();
						isGPlaying = false;
						gplayer.reset();
					}
					if (isCPlaying) {// 评论正在播放
						cplayer.stop();
						isCPlaying = false;
						cplayer.reset();
					}
					// Message 0 toggles: a request that arrives while the prompt is playing only
					// stops it.
					if (isTPlaying) {// 如果正在播放
						tplayer.stop();
						isTPlaying = false;
						tplayer.reset();
					} else {
						// The old player is reset before a new instance replaces it in the field.
						if (tplayer != null) {
							tplayer.reset();
						}
						tplayer = new MediaPlayer();
						// 本地文件
						tplayer.setDataSource(tempAudioFile);

						// prepare runs synchronously on a local path; an exception from
						// setDataSource or prepare is caught below and leaves isTPlaying false.
						tplayer.prepare();
						tplayer.start();
						isTPlaying = true;
						tplayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								isTPlaying = false;
							}
						});
					}
				} catch (Exception e) {

				}
				break;
			case 1:// 播放新闻音频
				if (isTPlaying) {// 如果提示音频还在播放
					tplayer.stop();
					tplayer.reset();
				}
				if (isCPlaying) {// 如果评论音频还在播放
					cplayer.stop();
					cplayer.reset();
				}

				// If the same item is tapped while playing, playback stops; if it is tapped while
				// idle, or a different item is tapped, playGAudio starts tempAudioFile. Example:
				// tapping voice item 7 twice plays it, then stops it.
				if (isGSame) {// 如果是同一文件
					if (isGPlaying) {// 如果新闻正在播放
						gplayer.stop();
						isGPlaying = false;
						gplayer.reset();
					} else {
						playGAudio(tempAudioFile);
					}
				} else {// 不是同一文件
					playGAudio(tempAudioFile);
				}

				break;
			case 2:// 播放成员音频
				if (isTPlaying) {// 如果提示音频还在播放
					tplayer.stop();
					tplayer.reset();
				}
				if (isGPlaying) {// 如果新闻音频还在播放
					gplayer.stop();
					gplayer.reset();
				}

				// This mirrors message 1 for the comment player, keyed by isCSame and isCPlaying.
				if (isCSame) {// 如果是同一文件
					if (isCPlaying) {// 如果正在播放
						cplayer.stop();
						isCPlaying = false;
						cplayer.reset();
					} else {
						playCAudio(tempAudioFile);
					}
				} else {// 不是同一文件
					playCAudio(tempAudioFile);
				}
				break;
			}
		}
	};

	/**
	 * 根据路径播放音频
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
			cplayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isCPlaying = false;
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 根据路径播放音频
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
			gplayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isGPlaying = false;
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 心愿适配器
	 */
	public class MyWishAdapter extends MyBaseAdapter<ShakeCommentBean.WishData> {

		public MyWishAdapter(Context context, List<ShakeCommentBean.WishData> list) {
			super(context, list);
		}

		@Override
		public int getItemViewType(int position) {
			// The layout is chosen by content kind, and an image takes precedence: image set gives
			// 0, otherwise sound set gives 1, otherwise text only gives 2. Example: an item with
			// both wishImage and soundUrl gets 0 and shows no voice control.
			if (!TextUtils.isEmpty(list.get(position).wishImage)) {
				type = 0;
			} else if (!TextUtils.isEmpty(list.get(position).soundUrl)) {
				type = 1; 
			} else {
				type = 2; 
			}
			return type;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, and convertView is not reused; the holder is
			// stored both in the activity field and as the view's tag, then read back in the
			// second switch.
			switch (getItemViewType(position)) {
			case 0:
				convertView = View.inflate(getApplicationContext(), R.layout.shake_item, null);
				holder = new ViewHolder();
				holder.iv_shakepic1 = (ImageView) convertView.findViewById(R.id.iv_shakepic1);
				holder.iv_shakeuser1 = (ImageView) convertView.findViewById(R.id.iv_shakeuser1);
				holder.textView = (TextView) convertView.findViewById(R.id.textView_shake);
				holder.tv_shakecontent1 = (TextView) convertView.findViewById(R.id.tv_shakecontent1);
				holder.tv_shaketime1 = (TextView) convertView.findViewById(R.id.tv_shaketime1);
				holder.tCommentCount1 = (TextView) convertView.findViewById(R.id.shake_txt_plcount);
				holder.ll_sk1 = (LinearLayout) convertView.findViewById(R.id.ll_sk1);
				convertView.setTag(holder);
				break;
			case 1:
				convertView = View.inflate(getApplicationContext(), R.layout.shake_item2, null);
				holder2 = new ViewHolder2();
				holder2.iv_shakeuser2 = (ImageView) convertView.findViewById(R.id.iv_shakeuser2);
				holder2.textView2 = (TextView) convertView.findViewById(R.id.textView2_shake);
				holder2.iv_shakecontent2 = (ImageView) convertView.findViewById(R.id.iv_shakecontent2);
				holder2.tv_shaketime2 = (TextView) convertView.findViewById(R.id.tv_shaketime2);
				holder2.tCommentCount2 = (TextView) convertView.findViewById(R.id.shake_txt_plcount2);
				holder2.tv_soundtime2 = (TextView) convertView.findViewById(R.id.tv_soundtime2);
				holder2.ll_sk2 = (LinearLayout) convertView.findViewById(R.id.ll_sk2);
				convertView.setTag(holder2);
				break;
			case 2:
				convertView = View.inflate(getApplicationContext(), R.layout.shake_item3, null);
				holder3 = new ViewHolder3();
				holder3.iv_shakeuser3 = (ImageView) convertView.findViewById(R.id.iv_shakeuser3);
				holder3.textView3 = (TextView) convertView.findViewById(R.id.textView3_shake);
				holder3.tv_shakecontent3 = (TextView) convertView.findViewById(R.id.tv_shakecontent3);
				holder3.tv_shaketime3 = (TextView) convertView.findViewById(R.id.tv_shaketime3);
				holder3.tCommentCount3 = (TextView) convertView.findViewById(R.id.shake_txt_plcount3);
				holder3.ll_sk3 = (LinearLayout) convertView.findViewById(R.id.ll_sk3);
				convertView.setTag(holder3);
				break;
			}
			switch (getItemViewType(position)) {
			case 0:
				holder = (ViewHolder) convertView.getTag();
				holder.textView.setVisibility(View.GONE);
				holder.tv_shakecontent1.setText(list.get(position).wishContent);
				holder.tv_shaketime1.setText(list.get(position).wishDate);
				holder.tCommentCount1.setText(list.get(position).tCommentCount);

				//图片判断显示
				if(!TextUtils.isEmpty(headerImg)){
					img.display(holder.ll_sk1,headerImg);
				}else{
					holder.ll_sk1.setBackgroundResource(R.drawable.uc_headerimg);
				}
				
				img.display(holder.iv_shakepic1, imagePath + list.get(position).wishImage);
				// A one-element final array lets the click listener capture the URL and pass it as
				// the "images" extra.
				final String[] uStrings = { imagePath + list.get(position).wishImage };
				// The full-size URL drops everything from the last underscore up to the extension,
				// so "p/abc_s.jpg" becomes "p/abc.jpg". The URL must contain both "_" and ".";
				// otherwise substring gets -1 and throws.
				uStrings[0] = uStrings[0].substring(0, uStrings[0].lastIndexOf("_")) + uStrings[0].substring(uStrings[0].lastIndexOf("."));
				holder.iv_shakepic1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),ImagePagerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArray("images", uStrings);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				break;
			case 1:
				holder2 = (ViewHolder2) convertView.getTag();
				holder2.textView2.setVisibility(View.GONE);

				if(!TextUtils.isEmpty(headerImg)){
					img.display(holder2.ll_sk2,headerImg);
				}else{
					holder2.ll_sk2.setBackgroundResource(R.drawable.uc_headerimg);
				}
				
				holder2.tv_shaketime2.setText(list.get(position).wishDate);
				holder2.tCommentCount2.setText(list.get(position).tCommentCount);
				holder2.tv_soundtime2.setText(list.get(position).soundTime + "″");

				holder2.iv_shakecontent2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// wishId must parse as an integer, or the tap throws
						// NumberFormatException. Comparing it with gPosition before the update
						// lets message 1 choose between toggling and restarting.
						if (gPosition == Integer.parseInt(list.get(position).wishId)) {// 选中的是同一个条目
							isGSame = true;
						} else {// 不同条目
							gPosition = Integer.parseInt(list.get(position).wishId);
							isGSame = false;
						}
						// The voice URL is the audioPath prefix plus the item's soundUrl; its last
						// path segment becomes the cache file name.
						String audioUrl = audioPath + list.get(position).soundUrl;// 新闻音频文件路径
						playAudio(audioUrl, 1);
						gPosition = Integer.parseInt(list.get(position).wishId);
					}
				});
				break;
			case 2:
				holder3 = (ViewHolder3) convertView.getTag();
				holder3.textView3.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(headerImg)){
					img.display(holder3.ll_sk3,headerImg);
				}else{
					holder3.ll_sk3.setBackgroundResource(R.drawable.uc_headerimg);
				}
				
				holder3.tv_shakecontent3.setText(list.get(position).wishContent);
				holder3.tv_shaketime3.setText(list.get(position).wishDate);
				holder3.tCommentCount3.setText(list.get(position).tCommentCount);
				break;
			}
			return convertView;
		}

	}

	/**
	 * These scratch references are reused by getView across rows and only hold one row's views
	 * during a single call; the view's tag keeps the holder for each row.
	 */
	private ViewHolder holder;
	private ViewHolder2 holder2;
	private ViewHolder3 holder3;

	/**
	 * Views of the image layout; textView is hidden for every bound row.
	 */
	public class ViewHolder {
		private TextView textView, tv_shakecontent1, tv_shaketime1, tCommentCount1;
		private ImageView iv_shakepic1, iv_shakeuser1;
		private LinearLayout ll_sk1;

	}

	/**
	 * Views of the voice layout; iv_shakecontent2 is the play control, and tv_soundtime2 shows
	 * soundTime followed by a seconds mark.
	 */
	public class ViewHolder2 {
		private TextView textView2, tv_shaketime2, tCommentCount2, tv_soundtime2;
		private ImageView iv_shakeuser2, iv_shakecontent2;
		private LinearLayout ll_sk2;

	}

	/**
	 * Views of the text-only layout, which shows content, date and comment count.
	 */
	public class ViewHolder3 {
		private TextView textView3, tv_shakecontent3, tv_shaketime3, tCommentCount3;
		private ImageView iv_shakeuser3;
		private LinearLayout ll_sk3;

	}

	/**
	 * 评论显示适配器
	 */
	public class MyWishCommAdapter extends MyBaseAdapter<ShakeCommentBean.WishComm> {

		public MyWishCommAdapter(Context context, List<ShakeCommentBean.WishComm> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Views are looked up once per inflated row and kept in its tag, so a recycled row
			// skips findViewById.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.shakewish_comment_item, null);
				holderComm = new ViewHolderWish();
				holderComm.iv_shake_comment = (ImageView) convertView.findViewById(R.id.iv_shake_comment);
				holderComm.text_shake_comment = (TextView) convertView.findViewById(R.id.text_shake_comment);
				holderComm.tv_shakecon_comment = (TextView) convertView.findViewById(R.id.tv_shakecon_comment);

				holderComm.ll_wish = (LinearLayout) convertView.findViewById(R.id.ll_wish);

				holderComm.tv_shaketime_comment = (TextView) convertView.findViewById(R.id.tv_shaketime_comment);
				convertView.setTag(holderComm);
			} else {
				holderComm = (ViewHolderWish) convertView.getTag();
			}

			// Every comment shows the fixed anonymous label. The avatar comes from the comment's
			// userImg, or falls back to the default background when that is empty.
			holderComm.text_shake_comment.setText("匿名");
			if(!TextUtils.isEmpty(list.get(position).userImg)){
				img.display(holderComm.ll_wish,list.get(position).userImg);
			}else{
				holderComm.ll_wish.setBackgroundResource(R.drawable.uc_headerimg);
			}
			holderComm.tv_shakecon_comment.setText(list.get(position).userComm);
			holderComm.tv_shaketime_comment.setText(list.get(position).commDate);

			return convertView;
		}
	}

	/**
	 * A shared scratch reference, like the wish holders, that is valid only inside one getView
	 * call.
	 */
	private ViewHolderWish holderComm;

	public class ViewHolderWish {
		private ImageView iv_shake_comment;// 頭像圖片
		private LinearLayout ll_wish;
		private TextView text_shake_comment, tv_shakecon_comment, tv_shaketime_comment;

	}

}
