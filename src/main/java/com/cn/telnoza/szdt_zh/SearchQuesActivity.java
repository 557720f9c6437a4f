/*
 * Searches questions by keyword: the search button posts the entered key, the user's id and type
 * and a page number to a fixed endpoint, and processData parses the reply and appends its rows to
 * a pull-to-refresh list that pages in both directions. Every processed reply is also saved in
 * shared preferences under the endpoint URL, and that saved reply is read back when there is no
 * network. The shared items list, the currNo page counter and myQsBean, the latest parsed reply,
 * tie the search, paging and row binding together. MyAdapter draws each question as a text,
 * image-grid or audio row, and audio files are downloaded to local storage before a tap can play
 * them.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.MyQsBean;
import com.cn.telnoza.szdt_v2.bean.UserInfoBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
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
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchQuesActivity extends Activity {
	@ViewInject(R.id.tv_search_back)
	private TextView tv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_search_ques)
	private TextView tv_search_ques;
	@ViewInject(R.id.et_search_ques)
	private EditText et_search_ques;
	@ViewInject(R.id.rlv_myqs_search)
	private PullToRefreshListView rlv_myqs_search;
	@ViewInject(R.id.fl_myqsans_process_search)
	private FrameLayout fl_myqsans_process_search;//加载进度
	/**
	 * Rebuilt for each image row in getView; holds full thumbnail URLs, each formed as
	 * myQsBean.imagePath plus one name from the row's comma-separated list.
	 */
	private List<String> gList;
	private BitmapUtils bitmapUtils;
	private UserInfoBean userInfoBean;
	/**
	 * Replaced by every processData call, so rows and the item-click handler always read the image
	 * and audio prefixes of the most recent reply, not of the page a row came from.
	 */
	private MyQsBean myQsBean;
	private MyAdapter myAdapter;
	private MyGridViewAdapter myGridViewAdapter;
	private String userId;//用户登录id
	private String userType;//用户类型
	private String userName;//用户登录名
	private String urlStr;//访问接口地址
	private String schoolId;//用户学校id
	private String type;
	/**
	 * The adapter is built on this same list object, so appending here and calling
	 * notifyDataSetChanged is enough to show new pages; a new search or a pull-down empties it
	 * first.
	 */
	private List<MyQsBean.MyQsItem> items = new ArrayList<MyQsBean.MyQsItem>();
	/**
	 * Page numbers start at 1; pull-up raises this before fetching and a failed request lowers it
	 * again.
	 */
	private int currNo = 1;//当前页数
	/**
	 * Read from the launching intent's "flag" extra and sent to the server as the "type"
	 * parameter.
	 */
	private int flag;//查询类型，由启动方传入

	/**
	 * Holds only the most recently created player; each tap makes a new one, and each player
	 * releases itself when playback completes.
	 */
	private MediaPlayer mpMediaPlayer;
	private String audioSaveString;

	/**
	 * Reacts only to messages whose arg1 is 0, showing the not-found toast and hiding the progress
	 * overlay.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				Toast.makeText(getApplicationContext(), "您搜索的问题不存在",
						Toast.LENGTH_SHORT).show();
				fl_myqsans_process_search.setVisibility(View.GONE);
				break;

			}
		}
	};

	/**
	 * Starts empty and is refreshed on every edit, so getData sends whatever text the box holds
	 * when the search button is tapped.
	 */
	private String key = "";//搜索关键字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_ques);
		// 将该Activity添加到应用的Activity列表
		MyApplication.getInstance().addActivity(this);

		// Fills every @ViewInject field from the layout just set; it has to run after
		// setContentView and before any of those views is used below, or they are still null.
		ViewUtils.inject(this);
		tv_title.setText("搜索");
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bitmapUtils = new BitmapUtils(this);
		// Each of these is null when nothing was saved under the key, and is then sent to the
		// server as it is.
		userId = SharedPreferencesUtil.getStringData(this, "userId", null);
		userType = SharedPreferencesUtil.getStringData(this, "userType", null);
		userName = SharedPreferencesUtil.getStringData(this, "userName", null);
		// Used both as the request address and as the shared-preferences key under which the last
		// reply is cached.
		urlStr = "http://app.example/interface/aquestion/queryQuestion.do";
		// The launching intent must carry extras; getInt falls back to 0 when "flag" itself is
		// absent.
		flag = getIntent().getExtras().getInt("flag");

		// The progress overlay stays hidden until a search actually goes to the network.
		fl_myqsans_process_search.setVisibility(View.GONE);

		et_search_ques.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the box itself rather than the callback argument; the resulting text is
				// the same.
				key = et_search_ques.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		tv_search_ques.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the list and resetting the page first makes a new search replace
				// earlier results instead of appending to them.
				items.clear();
				currNo = 1;
				// A return value of 0 is treated as no connection; because items was just cleared,
				// getCache will load the cached reply.
				if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
					Toast.makeText(getApplicationContext(), "网络未连接",
							Toast.LENGTH_SHORT).show();
					fl_myqsans_process_search.setVisibility(View.GONE);
					getCache();
				} else {
					fl_myqsans_process_search
							.setVisibility(View.VISIBLE);
					getData();
				}
			}
		});

	}

	/**
	 * Loads the cached reply only into an empty list, so an offline pull-up over shown results
	 * adds nothing; the cache is keyed by URL alone, so it holds the last reply processed,
	 * whatever keyword or page produced it.
	 */
	public void getCache() {
		if (items.size() > 0) {// 列表已有数据时不再追加缓存
			return;
		}
		String cacheData = SharedPreferencesUtil.getStringData(
				getApplicationContext(), urlStr, null);
		if (!TextUtils.isEmpty(cacheData))
			processData(cacheData);
	}

	/**
	 * Sends one page request built from the current key, currNo and flag; the reply goes to
	 * processData, which appends it to whatever items already holds.
	 */
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The school id sent here comes from BaseApi, not from the schoolId field.
		params.addBodyParameter("id", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("pageNo", String.valueOf(currNo));
		params.addBodyParameter("type", String.valueOf(flag));
		params.addBodyParameter("key", key);
		httpUtils.send(HttpRequest.HttpMethod.POST, urlStr, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						fl_myqsans_process_search.setVisibility(View.GONE);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						fl_myqsans_process_search.setVisibility(View.GONE);
						// Undoes the increment a pull-up made, so the next pull-up asks for the
						// same page again; for example a failed page 3 leaves currNo at 2, and
						// page 1 is never pushed below 1.
						if (currNo > 1) {
							currNo--;
						}
						Toast.makeText(getApplicationContext(), "网络不稳定",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void processData(String result) {
		// Every processed reply is cached, including one that was itself just read from the cache.
		myQsBean = GsonUtil.jsonToBean(result, MyQsBean.class);
		SharedPreferencesUtil.saveStringData(getApplicationContext(), urlStr,
				result);
		// Only a non-empty page changes the list; the adapter is created on the first such page
		// and only notified afterwards.
		if (myQsBean.data.size() > 0) {
			items.addAll(myQsBean.data);
			if (myAdapter == null) {
				myAdapter = new MyAdapter(this, items);
				rlv_myqs_search.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
			// Pulling in both directions is enabled only once there are results to refresh or
			// extend.
			rlv_myqs_search.setMode(PullToRefreshBase.Mode.BOTH);
			// Each non-empty page sets these listeners again, and each call replaces the previous
			// listener.
			rlv_myqs_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(SearchQuesActivity.this,
							CommunityQuesDesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("key", "1");
					// PullToRefreshListView puts its refresh header at list position 0, so a tap
					// on position n belongs to items entry n - 1.
					bundle.putSerializable("items", items.get(arg2 - 1));
					bundle.putString("imgPath", myQsBean.imagePath);
					bundle.putString("audioPath", myQsBean.audioPath);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			rlv_myqs_search
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
								getCache();
								Toast.makeText(getApplicationContext(),
										"网络未连接", Toast.LENGTH_SHORT).show();
							} else {
								items.clear();
								currNo = 1;
								getData();
							}
							// The refresh indicator is closed after a fixed 1600 ms, whether or
							// not the request has finished by then.
							rlv_myqs_search.postDelayed(new Runnable() {

								@Override
								public void run() {
									rlv_myqs_search.onRefreshComplete();
								}
							}, 1600);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
								getCache();
								Toast.makeText(getApplicationContext(),
										"网络未连接", Toast.LENGTH_SHORT).show();
							} else {
								// Pull-up asks for the next page and keeps the rows already
								// loaded; a failure rolls the counter back in getData.
								currNo += 1;
								getData();
							}
							rlv_myqs_search.postDelayed(new Runnable() {

								@Override
								public void run() {
									rlv_myqs_search.onRefreshComplete();
								}
							}, 1600);
						}

					});
		} else {
			// An empty reply is reported only for the first page, so running past the last page on
			// pull-up shows no toast.
			if (currNo == 1) {
				Toast.makeText(getApplicationContext(), "您搜索的问题不存在",
						Toast.LENGTH_SHORT).show();
			}
			fl_myqsans_process_search.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses among three row layouts: type 1 when the item has image names, otherwise type 2 when
	 * it has a sound, otherwise type 0; an item with both images and a sound is drawn as an image
	 * row.
	 */
	public class MyAdapter extends MyBaseAdapter<MyQsBean.MyQsItem> {
		@Override
		public int getItemViewType(int position) {
			int itemType = 0;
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
		 * Inflates a new row on every call instead of reusing convertView, then binds that row in
		 * a second switch; the activity-level holder fields are only scratch space for the current
		 * call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("position:" + position);
			switch (getItemViewType(position)) {
			case 0:
				vHolder2 = new viewHolder2();
				convertView = View.inflate(context, R.layout.ques_list_item2,
						null);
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
				convertView = View
						.inflate(context, R.layout.ques_list_item, null);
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
				convertView = View.inflate(context, R.layout.ques_list_item3,
						null);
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
				// The avatar is shown as the background of the ll_c2 layout, with a built-in
				// drawable when the item has no icon URL.
				if (TextUtils.isEmpty(list.get(position).icon)) {
					vHolder2.ll_c2.setBackgroundResource(R.drawable.uc_headerimg);
				} else {
					bitmapUtils.display(vHolder2.ll_c2, list.get(position).icon);
				}

				// Rows without a poster name show the logged-in user's name.
				if (!TextUtils.isEmpty(list.get(position).name)) {
					vHolder2.tv_username2.setText(list.get(position).name);
				} else {
					vHolder2.tv_username2.setText(userName);
				}
				vHolder2.tv_usercontent2.setText(list.get(position).myQsCon);
				// A myQsIsSol value of "0" gives the unsolved label; any other value gives the
				// solved label.
				if (list.get(position).myQsIsSol.equals("0")) {
					vHolder2.tv_list_item02.setText("未解决");
				} else {
					vHolder2.tv_list_item02.setText("已解决");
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

				if (!TextUtils.isEmpty(list.get(position).name)) {
					vHolder.tv_qs_username.setText(list.get(position).name);
				} else {
					vHolder.tv_qs_username.setText(userName);
				}
				vHolder.tv_usercontent.setText(list.get(position).myQsCon);
				if (list.get(position).myQsIsSol.equals("0")) {
					vHolder.tv_list_item01.setText("未解决1");
				} else {
					vHolder.tv_list_item01.setText("已解决1");
				}
				vHolder.tv_usertime.setText(list.get(position).myQsDate);
				vHolder.tv_userplcount
						.setText(list.get(position).myQsReplyCount);
				// myQsThu holds comma-separated image names; each becomes one grid cell by
				// prefixing the reply's imagePath.
				String[] split = list.get(position).myQsThu.split(",");
				gList = new ArrayList<String>();
				for (String stringId : split) {
					gList.add(myQsBean.imagePath + stringId);
				}
				myGridViewAdapter = new MyGridViewAdapter(context, gList);
				vHolder.list_item_mygridview.setAdapter(myGridViewAdapter);
				// 去掉文件名中最后一个“_”到扩展名之间的部分，得到大图地址
				final String[] s = new String[split.length];
				// Each name must contain an "_" before its final "."; for example ".../p1_200.jpg"
				// becomes ".../p1.jpg", the address handed to the pager.
				for (int j = 0; j < split.length; j++) {
					s[j] = gList.get(j);
					s[j] = s[j].substring(0, s[j].lastIndexOf("_"))
							+ s[j].substring(s[j].lastIndexOf("."));
				}
				vHolder.list_item_mygridview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View v, int position, long id) {
								Intent intent = new Intent(
										getApplicationContext(),
										ImagePagerActivity.class);
								Bundle bundle = new Bundle();
								// The grid cell's position indexes straight into the array of
								// full-size addresses, which is in the same order as the
								// thumbnails.
								bundle.putInt("image_index", position);
								bundle.putStringArray("images", s);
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
					bitmapUtils.display(vHolder3.ll_c3, list.get(position).icon);
				}

				if (!TextUtils.isEmpty(list.get(position).name)) {
					vHolder3.tv_username3.setText(list.get(position).name);
				} else {
					vHolder3.tv_username3.setText(userName);
				}
				vHolder3.tv_usertime3.setText(list.get(position).myQsDate);
				vHolder3.tv_soundtime3
						.setText(list.get(position).myQsSoundTime + "″");
				if (list.get(position).myQsIsSol.equals("0")) {
					vHolder3.tv_list_item03.setText("未解决");
				} else {
					vHolder3.tv_list_item03.setText("已解决");
				}
				vHolder3.tv_userplcount3
						.setText(list.get(position).myQsReplyCount);

				// The local copy is named by the last path segment of this URL and stored in the
				// CommenUtil.headerImgPath directory, the same path audioSavePath builds.
				final String audioString = myQsBean.audioPath
						+ list.get(position).myQsSound;
				File file = new File(CommenUtil.headerImgPath() + "/"
						+ getFileName(audioString));
				if (!file.exists()) {
					// Until the download succeeds the freshly inflated audio icon has no click
					// listener, so tapping it does nothing.
					downLoadAudio(audioString, vHolder3.iv_usercontent3);
				} else {
					vHolder3.iv_usercontent3
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Each tap creates and starts its own player; any exception
									// from setting the source, preparing or starting is only
									// printed.
									mpMediaPlayer = new MediaPlayer();
									try {
										mpMediaPlayer
												.setDataSource(CommenUtil
														.headerImgPath()
														+ "/"
														+ getFileName(audioString));
										mpMediaPlayer.prepare();
										mpMediaPlayer.start();
										mpMediaPlayer
												.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

													@Override
													public void onCompletion(
															MediaPlayer mp) {
														mp.release();
													}
												});
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (SecurityException e) {
										e.printStackTrace();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							});
				}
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
			ImageView iv;
			// Unlike MyAdapter, this adapter reuses convertView and only creates a new cell when
			// none is offered.
			if (convertView == null) {
				iv = new ImageView(context);
				// Cells are 160 by 160 raw pixels and center-cropped, so thumbnails fill the
				// square.
				iv.setLayoutParams(new AbsListView.LayoutParams(160, 160));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				iv = (ImageView) convertView;
			}

			bitmapUtils.display(iv, list.get(position));
			return iv;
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
		public TextView tv_list_item02;
		public TextView tv_usercontent2;
		public TextView tv_usertime2;
		public TextView tv_userplcount2;
		public LinearLayout ll_c2;
	}

	public class viewHolder3 {
		public ImageView iv_userimg3;
		public TextView tv_username3;
		public ImageView iv_usercontent3;
		public TextView tv_list_item03;
		public TextView tv_soundtime3;
		public TextView tv_usertime3;
		public TextView tv_userplcount3;
		public LinearLayout ll_c3;
	}

	/**
	 * Shared by every getView call; each call overwrites the holder matching the row type it
	 * draws.
	 */
	private viewHolder vHolder;
	private viewHolder2 vHolder2;
	private viewHolder3 vHolder3;

	/**
	 * Returns the text after the last "/", for example "a/b/c.amr" gives "c.amr"; with no "/" the
	 * index becomes 0 and the whole string is returned.
	 */
	public String getFileName(String file) {
		String fileName = file.substring(file.lastIndexOf("/") + 1,
				file.length());
		return fileName;
	}

	/**
	 * Gives the same local path that getView checks for an existing file, so a downloaded file is
	 * found on later binds.
	 */
	public String audioSavePath(String file) {
		return CommenUtil.headerImgPath() + "/" + getFileName(file);
	}

	/**
	 * Downloads one audio file to its local path and, only on success, makes the given icon play
	 * it when tapped; a failed download leaves the icon without a listener.
	 */
	public void downLoadAudio(final String url, final ImageView iv_usercontent3) {
		HttpUtils uuHttpUtils = new HttpUtils();
		uuHttpUtils.download(url, audioSavePath(url),
				new RequestCallBack<File>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						audioSaveString = audioSavePath(url);
						iv_usercontent3
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mpMediaPlayer = new MediaPlayer();
										try {
											mpMediaPlayer
													.setDataSource(audioSavePath(url));
											mpMediaPlayer.prepare();
											mpMediaPlayer.start();
											mpMediaPlayer
													.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

														@Override
														public void onCompletion(
																MediaPlayer mp) {
															mp.release();
														}
													});
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (SecurityException e) {
											e.printStackTrace();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								});
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}
}
