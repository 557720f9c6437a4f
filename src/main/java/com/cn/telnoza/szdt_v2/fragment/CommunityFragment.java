/*
 * Shows the community tab: it reads the user's id, name, type and thumbnail width from shared
 * preferences, posts them to a community endpoint, and parses that one JSON response twice. The
 * first parse fills education items in listInfo and the second fills question items in listQues,
 * and the two no-data flags they set decide whether the nodata panel shows. Pull-to-refresh
 * repeats the same request, and row taps open detail activities with the row's fields in a Bundle.
 * Voice playback goes through msgHandler: playAudio finds a cached file or downloads it, stores
 * its path in tempAudioFile, then posts a message whose what chooses one of three MediaPlayers.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommNewQues;
import com.cn.telnoza.szdt_v2.bean.EduInfoBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.NewListView;
import com.cn.telnoza.szdt_zh.CommunityEduInfoActivity;
import com.cn.telnoza.szdt_zh.CommunityQuesActivity;
import com.cn.telnoza.szdt_zh.CommunityQuesDesActivity;
import com.cn.telnoza.szdt_zh.CommunityWishActivity;
import com.cn.telnoza.szdt_zh.CouponsActivity;
import com.cn.telnoza.szdt_zh.EduInfoDetailsActivity;
import com.cn.telnoza.szdt_zh.ImagePagerActivity;
import com.cn.telnoza.szdt_zh.R;
import com.cn.telnoza.szdt_zh.VoteListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends BaseFragment {
	private View commView;
	@ViewInject(R.id.rb_comm_edu)
	private RadioButton rb_edu;
	@ViewInject(R.id.rb_comm_ques)
	private RadioButton rb_ques;
	@ViewInject(R.id.rb_comm_wish)
	private RadioButton rb_wish;
	@ViewInject(R.id.rb_comm_vote)
	private RadioButton rb_comm_vote;
	@ViewInject(R.id.rb_comm_coupons)
	private RadioButton rb_comm_coupons;
	@ViewInject(R.id.list_news_ques)
	private NewListView listQues;
	@ViewInject(R.id.tv_newsinfo)
	private TextView tv_newsinfo;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_comm_title;
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	@ViewInject(R.id.list_news_info)
	private NewListView listInfo;
	@ViewInject(R.id.sl_comm)
	private PullToRefreshScrollView sl_comm;
	@ViewInject(R.id.textView2)
	private TextView textView2;
	/**
	 * Side length in pixels of each grid thumbnail, derived in initData from h minus a margin that
	 * grows with h.
	 */
	private int parseInt;
	private String imgWidth;
	/**
	 * Raw thumbnail width parsed from the stored imgWidth preference string.
	 */
	private int h;
	private ViewHolderInfo info;
	private ViewHolderInfo2 info2;
	private ViewHolderInfo3 info3;
	private ViewHolderInfo4 info4;
	@ViewInject(R.id.rg_comm_nav)
	private RadioGroup rg_comm_nav;
	@ViewInject(R.id.fl_co_f)
	private FrameLayout fl_co_f;
	/**
	 * Set by processData to 1 when the last response held no questions, else 0; the success
	 * callback reads it together with infos.
	 */
	private int ans;
	/**
	 * Set by getInfoData to 1 when the last response held no education items, else 0.
	 */
	private int infos;
	private int itemType;
	/**
	 * Backing list handed to infoAdapter; it is cleared and refilled in place, so
	 * notifyDataSetChanged is enough for the adapter to see new data.
	 */
	private List<EduInfoBean.EduInfo> eduInfos = new ArrayList<EduInfoBean.EduInfo>();
	private EduInfoAdapter infoAdapter;
	private EduInfoBean eduInfoBean;
	/**
	 * Last parsed question response; its imagePath and audioPath are prefixes joined to
	 * per-question file names when rows are drawn or tapped.
	 */
	private CommNewQues que;
	private String userId;
	/**
	 * Backing list of myAdapter, refilled in place like eduInfos.
	 */
	private List<CommNewQues.NewQue> items = new ArrayList<CommNewQues.NewQue>();
	private BitmapUtils bitmapUtils;
	private MyAdapter myAdapter;
	private String userName;
	private String userType;
	private List<String> gList;
	private MyGridViewAdapter myGridViewAdapter;
	/**
	 * Holder fields are scratch slots: each getView assigns them before reading, so no value
	 * carries over between rows.
	 */
	private viewHolder vHolder;
	private viewHolder2 vHolder2;
	private viewHolder3 vHolder3;
	private ViewHolder1 vHolder1;
	/**
	 * Message what 0 plays through tplayer, 1 through gplayer (question voice rows) and 2 through
	 * cplayer.
	 */
	private MediaPlayer tplayer;
	private MediaPlayer gplayer;
	private MediaPlayer cplayer;
	boolean isTPlaying = false;
	boolean isGPlaying = false;
	boolean isCPlaying = false;
	/**
	 * True when the voice row just tapped has the same myQsId as the previous tap, which turns a
	 * second tap into stop instead of restart.
	 */
	boolean isGSame = false;
	boolean isCSame = false;
	/**
	 * myQsId of the last tapped voice question; -1 means none yet, and real ids are compared
	 * against it.
	 */
	int gPosition = -1;
	int cPosition = -1;
	/**
	 * Local path of the audio the next handler message plays; it is written just before the
	 * message is sent.
	 */
	private String tempAudioFile = null;
	
	@Override
	public View initView(LayoutInflater inflater) {
		commView = inflater
				.inflate(R.layout.community_module, null);
		ViewUtils.inject(this, commView);// 注入view和事件
		tv_comm_title.setText("社区");
		return commView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils = new BitmapUtils(context);
		userId = SharedPreferencesUtil.getStringData(context, "userId", null);
		userName = SharedPreferencesUtil
				.getStringData(context, "userName", null);
		userType = SharedPreferencesUtil
				.getStringData(context, "userType", null);

		imgWidth = SharedPreferencesUtil.getStringData(getActivity(),
				"imgWidth", null);
		h = Integer.parseInt(imgWidth);
		if (h < 140) {
			parseInt = h - 5;
		} else if (h < 215) {
			parseInt = h - 20;
		} else {
			parseInt = h - 60;
		}
		// A hasNetWork result of 0 is treated as offline: the fl_co_f frame is hidden and nodata
		// is shown without making a request.
		if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_co_f.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		} else {
			getData();
		}
		// Only the pull-down gesture triggers a refresh; there is no pull-up paging.
		sl_comm.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		sl_comm.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
					Toast.makeText(getActivity(), "网络未连接",
							Toast.LENGTH_SHORT).show();
				} else {
					getData();
				}
				// The request runs asynchronously, so the spinner is closed after a fixed 1600 ms
				// whether or not the response has come back, and also when offline.
				sl_comm.postDelayed(new Runnable() {
					public void run() {
						sl_comm.onRefreshComplete();
					}
				}, 1600);
			}

		});
	}

	@Override
	public void onResume() {
		tv_newsinfo.setFocusable(true);
		tv_newsinfo.setFocusableInTouchMode(true);
		tv_newsinfo.requestFocus();
		super.onResume();
	}

	/**
	 * Parses the response into EduInfoBean and replaces eduInfos in place. The adapter is created
	 * on the first call and notified on later calls. consultData must be non-null; an empty list
	 * sets infos to 1.
	 */
	public void getInfoData(String result) {
		eduInfos.clear();
		eduInfoBean = GsonUtil.jsonToBean(result, EduInfoBean.class);
		if (eduInfoBean.consultData.size() > 0) {
			eduInfos.addAll(eduInfoBean.consultData);
			infos = 0;
		} else {
			infos = 1;
		}

		if (infoAdapter == null) {
			infoAdapter = new EduInfoAdapter(context, eduInfos);
			listInfo.setAdapter(infoAdapter);
		} else {
			infoAdapter.notifyDataSetChanged();
		}

		// The listener is set again on each call. It reads eduInfos at click time, so arg2 indexes
		// the current contents. The Bundle keys are what EduInfoDetailsActivity receives.
		listInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						EduInfoDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("etItemId", eduInfos.get(arg2).etItemId);
				bundle.putString("etItemTitle", eduInfos.get(arg2).etItemTitle);
				bundle.putString("etItemShortDes",
						eduInfos.get(arg2).etItemShortDes);
				bundle.putString("etItemDate", eduInfos.get(arg2).etItemDate);
				bundle.putInt("etItemUp", eduInfos.get(arg2).etItemUp);
				bundle.putInt("etItemDown", eduInfos.get(arg2).etItemDown);
				bundle.putInt("etItemComm", eduInfos.get(arg2).etItemComm);
				bundle.putString("isGood", eduInfos.get(arg2).isGood);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
	}

	@OnClick({ R.id.rb_comm_edu, R.id.rb_comm_ques, R.id.rb_comm_wish,
			R.id.rb_comm_vote, R.id.rb_comm_coupons })
	public void rbClick(View v) {
		switch (v.getId()) {
		case R.id.rb_comm_edu:
			Intent intent = new Intent(getActivity(),
					CommunityEduInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.rb_comm_ques:
			Intent intent2 = new Intent(getActivity(),
					CommunityQuesActivity.class);
			startActivity(intent2);
			break;
		case R.id.rb_comm_wish:
			Intent intent3 = new Intent(getActivity(),
					CommunityWishActivity.class);
			startActivity(intent3);
			break;
		case R.id.rb_comm_vote:
			Intent intent4 = new Intent(getActivity(), VoteListActivity.class);
			startActivity(intent4);
			break;
		case R.id.rb_comm_coupons:
			Intent intent5 = new Intent(getActivity(), CouponsActivity.class);
			startActivity(intent5);
			break;
		}
	}

	/**
	 * POSTs userId, userType and the school id. Null preference values are passed through as they
	 * are.
	 */
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.example/interface/aCommunity/jumpIcomm.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						fl_co_f.setVisibility(View.GONE);
						getInfoData(responseInfo.result);
						// Both parsers must run before the check below, because each one sets the
						// flag it reads. Example: no education items but three questions gives
						// infos=1 and ans=0, so nodata stays hidden. The panel shows only when
						// both are 1.
						processData(responseInfo.result);
						if (infos == 1 && ans == 1) {
							CommunityFragment.this.nodata
									.setVisibility(View.VISIBLE);
						} else {
							CommunityFragment.this.nodata
									.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						fl_co_f.setVisibility(View.GONE);
						Toast.makeText(getActivity(), "网络不稳定",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Parses the same response into CommNewQues. The adapter is created or notified only when at
	 * least one question came back.
	 */
	public void processData(String result) {
		items.clear();
		que = GsonUtil.jsonToBean(result, CommNewQues.class);
		if (que.questionData.size() > 0) {
			items.addAll(que.questionData);
			ans = 0;
			if (myAdapter == null) {
				myAdapter = new MyAdapter(context, items);
				listQues.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		} else {
			// 无问题的数据返回
			ans = 1;
		}

		listQues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						CommunityQuesDesActivity.class);
				Bundle bundle = new Bundle();
				// The tapped question goes over as a Serializable, along with que's image and
				// audio prefixes, so the description screen gets the same prefixes this list uses.
				bundle.putString("key", "0");
				bundle.putSerializable("items", items.get(arg2));
				bundle.putString("imgPath", que.imagePath);
				bundle.putString("audioPath", que.audioPath);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Handler with no Looper argument, so it runs on the thread that builds the fragment. Each
	 * case stops the other players and then toggles its own, and exceptions in case 0 are
	 * swallowed.
	 */
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// Stops gplayer and cplayer first so that tplayer never plays over them.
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
					// If tplayer is playing, the tap stops it; otherwise a fresh player is built
					// from tempAudioFile. prepare() is synchronous, so this handler blocks until
					// the file is ready.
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
						tplayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										isTPlaying = false;
									}
								});
					}
				} catch (Exception e) {}
		break;
			// Example with gPosition starting at -1: tapping question 7 sets isGSame false and
			// plays it; tapping 7 again while it plays makes isGSame true and stops it; a third
			// tap after it stops plays it again.
			case 1: //问题录音
				if (isTPlaying) {
					tplayer.stop();
					tplayer.reset();
				}
				if (isCPlaying) {
					cplayer.stop();
					cplayer.reset();
				}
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
			// Mirrors case 1 using cplayer and isCSame.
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
						isCPlaying = false;
						cplayer.reset();
					} else {
						playCAudio(tempAudioFile);
					}
				} else {
					playCAudio(tempAudioFile);
				}
				break;

			}
		}
	};

	/**
	 * Returns the text after the last slash: "a/b/c.amr" gives "c.amr". A string without a slash
	 * comes back whole, since lastIndexOf returns -1 and the start index becomes 0.
	 */
	public String getFileName(String file) {
		String fileName = file.substring(file.lastIndexOf("/") + 1,
				file.length());
		return fileName;
	}

	/**
	 * Cache path inside the headerImgPath directory, keyed only by file name, so URLs whose names
	 * match in different folders share one file.
	 */
	public String audioSavePath(String file) {
		return CommenUtil.headerImgPath() + "/" + getFileName(file);
	}

	/**
	 * Downloads url to its cache path. The true argument is xUtils' autoResume flag for a partial
	 * file, and flag is passed unchanged to the handler on success.
	 */
	public void downLoadAudio(final String url, final int flag) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, audioSavePath(url), true,
				new RequestCallBack<File>() {

					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// tempAudioFile is assigned before the message is sent, so the handler
						// reads the file just downloaded.
						tempAudioFile = audioSavePath(url);
						Message msg = msgHandler.obtainMessage(flag);
						msgHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), "读取录音文件失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Uses the cached copy when it exists, building the same path as audioSavePath, and downloads
	 * the file otherwise. Either way the handler receives flag as msg.what.
	 */
	public void playAudio(String audioUrl, int flag) {
		File file = new File(CommenUtil.headerImgPath() + "/"
				+ getFileName(audioUrl));
		if (file.exists()) {
			tempAudioFile = CommenUtil.headerImgPath() + "/"
					+ getFileName(audioUrl);
			Message msg = msgHandler.obtainMessage(flag);
			msgHandler.sendMessage(msg);
		} else {
			downLoadAudio(audioUrl, flag);
		}
	}

	/**
	 * Resets any previous cplayer, then builds, prepares and starts a new one. If setDataSource or
	 * prepare throws, the exception is swallowed and isCPlaying keeps its old value.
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
			cplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isCPlaying = false;
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Same sequence as playCAudio, applied to gplayer and isGPlaying.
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
			gplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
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
		// Stops every player whose flag says it is playing and resets it, so audio does not go on
		// once the fragment is no longer visible.
		super.onStop();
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
	 * Binds education items to home_item rows. etItemImg is a comma-separated list of image URLs:
	 * two or more show in the grid, one shows in the single ImageView, and an empty value hides
	 * both.
	 */
	public class EduInfoAdapter extends MyBaseAdapter<EduInfoBean.EduInfo> {
		private String[] splist;

		public EduInfoAdapter(Context context, List<EduInfoBean.EduInfo> list) {
			super(context, list);

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				vHolder1 = new ViewHolder1();
				convertView = View.inflate(context, R.layout.home_item, null);
				vHolder1.iv_hii = (ImageView) convertView
						.findViewById(R.id.iv_hii);
				vHolder1.iv_hii_comment = (ImageView) convertView
						.findViewById(R.id.iv_hii_comment);
				vHolder1.tv_hii_commentcount = (TextView) convertView
						.findViewById(R.id.tv_hii_commentcount);
				vHolder1.tv_hii_title = (TextView) convertView
						.findViewById(R.id.tv_hii_title);
				vHolder1.tv_hii_content = (TextView) convertView
						.findViewById(R.id.tv_hii_content);
				vHolder1.tv_hii_date = (TextView) convertView
						.findViewById(R.id.tv_hii_date);
				vHolder1.iv_hii_d = (ImageView) convertView
						.findViewById(R.id.iv_hii_d);
				vHolder1.tv_hii_d_num = (TextView) convertView
						.findViewById(R.id.tv_hii_d_num);
				vHolder1.iv_hii_c = (ImageView) convertView
						.findViewById(R.id.iv_hii_c);
				vHolder1.tv_hii_c_num = (TextView) convertView
						.findViewById(R.id.tv_hii_c_num);
				vHolder1.mgv_hii = (MyGridView) convertView
						.findViewById(R.id.mgv_hii);

				convertView.setTag(vHolder1);
			} else {
				vHolder1 = (ViewHolder1) convertView.getTag();
			}

			vHolder1.tv_hii_title.setText(list.get(position).etItemTitle);
			vHolder1.tv_hii_content.setText(list.get(position).etItemShortDes);
			vHolder1.tv_hii_d_num.setText(String.valueOf(list.get(position).etItemUp));
			vHolder1.tv_hii_c_num.setText(String.valueOf(list.get(position).etItemDown));
			vHolder1.tv_hii_date.setText(list.get(position).etItemDate);
			vHolder1.tv_hii_commentcount.setText(String.valueOf(list.get(position).etItemComm));
			// "0" draws both vote icons unselected, "1" selects the up icon, "2" selects the down
			// icon. Any other value leaves the icons as the recycled row had them, and a null
			// isGood throws.
			if (list.get(position).isGood.equals("0")) {
				vHolder1.iv_hii_d.setBackgroundResource(R.drawable.up);
				vHolder1.iv_hii_c.setBackgroundResource(R.drawable.down);
			} else if (list.get(position).isGood.equals("1")) { // 顶
				vHolder1.iv_hii_d.setBackgroundResource(R.drawable.uped);
				vHolder1.iv_hii_c.setBackgroundResource(R.drawable.down);
			} else if (list.get(position).isGood.equals("2")) { // 踩
				vHolder1.iv_hii_c.setBackgroundResource(R.drawable.downed);
				vHolder1.iv_hii_d.setBackgroundResource(R.drawable.up);
			}
			if (!TextUtils.isEmpty(list.get(position).etItemImg)) {
				String[] split = list.get(position).etItemImg.split(",");
				final List<String> imgs = new ArrayList<String>();
				for (String string : split) {
					imgs.add(string);
				}
				// Example: "a.jpg,b.jpg" has two entries and uses the grid; "a.jpg" has one and
				// uses the single image.
				if (imgs.size() > 1) {
					vHolder1.iv_hii.setVisibility(View.GONE);
					// The grid adapter is cleared before a new one is set, so a recycled row never
					// shows the images of its previous item.
					vHolder1.mgv_hii.setAdapter(null);
					myGridViewAdapter = new MyGridViewAdapter(context, imgs);
					vHolder1.mgv_hii.setAdapter(myGridViewAdapter);
					vHolder1.mgv_hii
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									// Splits etItemImg again at click time and opens the pager at
									// the tapped index.
									String[] split = list.get(position).etItemImg
											.split(",");
									Intent intent = new Intent(context,
											ImagePagerActivity.class);
									intent.putExtra("images", split);
									intent.putExtra("image_index", arg2);
									((Activity) context).startActivity(intent);
								}
							});
				} else {
					// Single-image branch: the grid is emptied for recycled rows, and the viewer
					// receives a one-element array with no index.
					vHolder1.mgv_hii.setAdapter(null);
					vHolder1.iv_hii.setVisibility(View.VISIBLE);
					bitmapUtils.display(vHolder1.iv_hii, imgs.get(0));
					String[] splits = list.get(position).etItemImg.split(",");
					final String[] uStrings = { splits[0] };
					vHolder1.iv_hii.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									ImagePagerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("images", uStrings);
							intent.putExtras(bundle);
							((Activity) context).startActivity(intent);
						}
					});
				}
			} else {
				// No images: both image views are cleared so that recycled content does not show.
				vHolder1.mgv_hii.setAdapter(null);
				vHolder1.iv_hii.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	public class ViewHolderInfo {
		private TextView tv_edu_title;
		private ImageView edu_item_img;
		private TextView tv_edu_contentdes;
		private TextView tv_edu_time;
		private TextView tv_edu_up;
		private ImageView imageView_up;
		private TextView tv_edu_down;
		private ImageView imageView_down;
		private TextView tv_edu_pl;
	}

	public class ViewHolderInfo2 {
		private TextView tv_edu_title2;
		private ImageView edu_item_img01;
		private ImageView edu_item_img02;
		private TextView tv_edu_contentdes2;
		private TextView tv_edu_time2;
		private TextView tv_edu_up2;
		private ImageView imageView_up3;
		private TextView tv_edu_down2;
		private ImageView imageView_down3;
		private TextView tv_edu_pl2;
	}

	public class ViewHolderInfo3 {
		private TextView tv_edu_title3;
		private TextView tv_edu_contentdes3;
		private TextView tv_edu_time3;
		private TextView tv_edu_up3;
		private ImageView imageView_up2;
		private TextView tv_edu_down3;
		private ImageView imageView_down2;
		private TextView tv_edu_pl3;
	}

	public class ViewHolderInfo4 {
		private TextView tv_edu_title4;
		private ImageView edu_item_img001;
		private ImageView edu_item_img002;
		private ImageView edu_item_img003;
		private TextView tv_edu_contentdes4;
		private TextView tv_edu_time4;
		private TextView tv_edu_up4;
		private ImageView imageView_up4;
		private TextView tv_edu_down4;
		private ImageView imageView_down4;
		private TextView tv_edu_pl4;
	}

	/**
	 * Cached child views of a home_item row, kept in the row's tag.
	 */
	public class ViewHolder1 {
		public ImageView iv_hii;
		public ImageView iv_hii_comment;
		public TextView tv_hii_commentcount;
		public TextView tv_hii_title;
		public TextView tv_hii_content;
		public TextView tv_hii_date;
		public ImageView iv_hii_d;
		public TextView tv_hii_d_num;
		public ImageView iv_hii_c;
		public TextView tv_hii_c_num;
		public MyGridView mgv_hii;
	}

	/**
	 * Shows each path as a square ImageView of parseInt pixels with CENTER_CROP. Recycled views
	 * are reused as they are and only get a new image load.
	 */
	public class MyGridViewAdapter extends MyBaseAdapter<String> {

		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						parseInt, parseInt));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}
			bitmapUtils.display(imageView, list.get(position));

			return imageView;
		}

	}

	/**
	 * Shows three row kinds for questions, each with its own layout and holder.
	 */
	public class MyAdapter extends MyBaseAdapter<CommNewQues.NewQue> {
		public MyAdapter(Context context, List<CommNewQues.NewQue> list) {
			super(context, list);
		}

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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			switch (getItemViewType(position)) {
			case 0:
				vHolder2 = new viewHolder2();
				convertView = View
						.inflate(context, R.layout.ques_list_item2, null);
				vHolder2.iv_userimg2 = (ImageView) convertView
						.findViewById(R.id.iv_userimg2);
				vHolder2.tv_username2 = (TextView) convertView
						.findViewById(R.id.tv_username2);
				vHolder2.tv_usercontent2 = (TextView) convertView
						.findViewById(R.id.tv_usercontent2);
				vHolder2.tv_list_item02 = (TextView) convertView
						.findViewById(R.id.tv_list_item02);
				vHolder2.tv_usertime2 = (TextView) convertView
						.findViewById(R.id.tv_usertime2);
				vHolder2.tv_userplcount2 = (TextView) convertView
						.findViewById(R.id.tv_userplcount2);
				vHolder2.ll_c2 = (LinearLayout) convertView
						.findViewById(R.id.ll_c2);
				convertView.setTag(vHolder2);
				break;
			case 1:
				vHolder = new viewHolder();
				convertView = View.inflate(context, R.layout.ques_list_item,
						null);
				vHolder.iv_userimg = (ImageView) convertView
						.findViewById(R.id.iv_userimg);
				vHolder.tv_qs_username = (TextView) convertView
						.findViewById(R.id.tv_qs_username);
				vHolder.tv_usercontent = (TextView) convertView
						.findViewById(R.id.tv_usercontent);
				vHolder.tv_list_item01 = (TextView) convertView
						.findViewById(R.id.tv_list_item01);
				vHolder.list_item_mygridview = (MyGridView) convertView
						.findViewById(R.id.list_item_mygridview);
				vHolder.tv_usertime = (TextView) convertView
						.findViewById(R.id.tv_usertime);
				vHolder.tv_userplcount = (TextView) convertView
						.findViewById(R.id.tv_userplcount);
				vHolder.ll_c = (LinearLayout) convertView
						.findViewById(R.id.ll_c);
				convertView.setTag(vHolder);
				break;
			case 2:
				vHolder3 = new viewHolder3();
				convertView = View
						.inflate(context, R.layout.ques_list_item3, null);
				vHolder3.iv_userimg3 = (ImageView) convertView
						.findViewById(R.id.iv_userimg3);
				vHolder3.tv_username3 = (TextView) convertView
						.findViewById(R.id.tv_username3);
				vHolder3.iv_usercontent3 = (ImageView) convertView
						.findViewById(R.id.iv_usercontent3);
				vHolder3.tv_list_item03 = (TextView) convertView
						.findViewById(R.id.tv_list_item03);
				vHolder3.tv_userplcount3 = (TextView) convertView
						.findViewById(R.id.tv_userplcount3);
				vHolder3.tv_usertime3 = (TextView) convertView
						.findViewById(R.id.tv_usertime3);
				vHolder3.tv_soundtime3 = (TextView) convertView
						.findViewById(R.id.tv_soundtime3);
				vHolder3.ll_c3 = (LinearLayout) convertView
						.findViewById(R.id.ll_c3);
				convertView.setTag(vHolder3);
				break;
			}
			switch (getItemViewType(position)) {
			case 0:
				vHolder2 = (viewHolder2) convertView.getTag();
				// With no icon the default header drawable becomes the background of ll_c2;
				// otherwise bitmapUtils loads the icon into that layout.
				if (TextUtils.isEmpty(list.get(position).icon)) {
					vHolder2.ll_c2.setBackgroundResource(R.drawable.uc_headerimg);
				} else {
					bitmapUtils.display(vHolder2.ll_c2,
							list.get(position).icon);
				}
				if (!TextUtils.isEmpty(list.get(position).name)) { // 用户名
					vHolder2.tv_username2.setText(list.get(position).name);
				} else {
					// An empty poster name falls back to the signed-in user's name from
					// preferences.
					vHolder2.tv_username2.setText(userName);
				}
				vHolder2.tv_usercontent2.setText(list.get(position).myQsCon);
				if (list.get(position).myQsIsSol.equals("0")) {
					vHolder2.tv_list_item02.setText("");
				} else {
					vHolder2.tv_list_item02.setText("");
				}
				vHolder2.tv_usertime2.setText(list.get(position).myQsDate);
				vHolder2.tv_userplcount2
						.setText(list.get(position).myQsReplyCount);
				break;
			case 1:
				vHolder = (viewHolder) convertView.getTag();
				if (TextUtils.isEmpty(list.get(position).icon)) {
					vHolder.ll_c.setBackgroundResource(R.drawable.uc_headerimg);
				} else {
					bitmapUtils.display(vHolder.ll_c, list.get(position).icon);
				}
				if (!TextUtils.isEmpty(list.get(position).name)) { // 用户名
					vHolder.tv_qs_username.setText(list.get(position).name);
				} else {
					vHolder.tv_qs_username.setText(userName);
				}
				vHolder.tv_usercontent.setText(list.get(position).myQsCon);
				if (list.get(position).myQsIsSol.equals("0")) {
					vHolder.tv_list_item01.setText("");
				} else {
					vHolder.tv_list_item01.setText("");
				}
				vHolder.tv_usertime.setText(list.get(position).myQsDate);
				vHolder.tv_userplcount.setText(list.get(position).myQsReplyCount);
				final String[] arr;
				// Thumbnails are que.imagePath plus each entry. For the viewer, the text from the
				// last underscore up to the last dot is removed: prefix "p/" with "x_s.jpg" gives
				// thumbnail "p/x_s.jpg" and full image "p/x.jpg". Each non-empty entry needs an
				// underscore, or substring throws, and empty entries stay null in s.
				String[] split = list.get(position).myQsThu.split(",");
				gList = new ArrayList<String>();
				for (String string : split) {
					String gridPath = que.imagePath + string;
					gList.add(gridPath);
				}
				myGridViewAdapter = new MyGridViewAdapter(context, gList);
				vHolder.list_item_mygridview.setAdapter(myGridViewAdapter);
				final String[] s = new String[split.length];
				for (int i = 0; i < split.length; i++) {
					if (!TextUtils.isEmpty(split[i])) {
						s[i] = gList.get(i);
						s[i] = s[i].substring(0, s[i].lastIndexOf("_"))
								+ s[i].substring(s[i].lastIndexOf("."));
					}
				}
				arr = s;
				vHolder.list_item_mygridview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								Intent intent = new Intent(getActivity(),
										ImagePagerActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("image_index", arg2);
								bundle.putStringArray("images", arr);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
				break;
			case 2:
				vHolder3 = (viewHolder3) convertView.getTag();
				if (TextUtils.isEmpty(list.get(position).icon)) {
					vHolder3.ll_c3.setBackgroundResource(R.drawable.uc_headerimg);
				} else {
					bitmapUtils.display(vHolder3.ll_c3,
							list.get(position).icon);
				}
				if (!TextUtils.isEmpty(list.get(position).name)) { // 用户名
					vHolder3.tv_username3.setText(list.get(position).name);
				} else {
					vHolder3.tv_username3.setText(userName);
				}
				vHolder3.tv_usertime3.setText(list.get(position).myQsDate);
				// The voice length is shown followed by a double-prime mark.
				vHolder3.tv_soundtime3
						.setText(list.get(position).myQsSoundTime + "″");
				if (list.get(position).myQsIsSol.equals("0")) {
					vHolder3.tv_list_item03.setText("");
				} else {
					vHolder3.tv_list_item03.setText("");
				}
				vHolder3.tv_userplcount3
						.setText(list.get(position).myQsReplyCount);
				// myQsId must parse as an int. Comparing it with gPosition before playAudio sets
				// isGSame, which lets handler case 1 tell a repeat tap from a new question.
				vHolder3.iv_usercontent3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (gPosition == Integer
								.parseInt(list.get(position).myQsId)) {
							isGSame = true;
						} else {
							gPosition = Integer.parseInt(list
									.get(position).myQsId);
							isGSame = false;
						}
						// The full URL is que.audioPath plus the file name, and flag 1 sends
						// playback to gplayer.
						String audioUrl = que.audioPath
								+ list.get(position).myQsSound;
						playAudio(audioUrl, 1);
						gPosition = Integer.parseInt(list.get(position).myQsId);
					}
				});
				break;
			}
			return convertView;
		}
	}

	/**
	 * Views of an image question row (ques_list_item).
	 */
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

	/**
	 * Views of a text-only question row (ques_list_item2).
	 */
	public class viewHolder2 {
		public ImageView iv_userimg2;
		public TextView tv_username2;
		public TextView tv_usercontent2;
		public TextView tv_list_item02;
		public TextView tv_usertime2;
		public TextView tv_userplcount2;
		public LinearLayout ll_c2;
	}

	/**
	 * Views of a voice question row (ques_list_item3); iv_usercontent3 starts playback.
	 */
	public class viewHolder3 {
		public ImageView iv_usercontent3;
		public ImageView iv_userimg3;
		public TextView tv_username3;
		public TextView tv_list_item03;
		public TextView tv_userplcount3;
		public TextView tv_usertime3;
		public TextView tv_soundtime3;
		public LinearLayout ll_c3;
	}

}
