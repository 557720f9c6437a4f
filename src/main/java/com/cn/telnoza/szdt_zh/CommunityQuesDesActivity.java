/*
 * Shows one community question with its answers and the replies under each answer. The intent
 * supplies the question, and its "key" extra decides which bean type holds it. That question fills
 * a header view. getData then fetches the answers, and processData turns them into groups of an
 * ExpandableListView. Each answer's child list becomes that group's children. Audio clips for the
 * question, answers and replies are cached to local files by playAudio/downLoadAudio and played
 * through msgHandler, which holds one MediaPlayer per level. Answer votes go through cz, cz2 and
 * cz3, adoption through adopt, and sharing and collecting through the popup menu that processData
 * attaches to iv_more.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommNewQues;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.CommenMsg;
import com.cn.telnoza.szdt_v2.bean.MyQsBean;
import com.cn.telnoza.szdt_v2.bean.MyQsDetailBean2;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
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

public class CommunityQuesDesActivity extends Activity {
	/**
	 * Every field marked ViewInject is filled by ViewUtils.inject in onCreate, so these views are
	 * null until that call has run.
	 */
	@ViewInject(R.id.elv_qs_detail)
	private ExpandableListView elv_qs_detail;

	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;

	@ViewInject(R.id.fl_myqsdetail_process)
	private FrameLayout fl_myqsdetail_process;

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	@ViewInject(R.id.iv_more)
	private ImageView iv_more;

	@ViewInject(R.id.rl_qsdetail_btm)
	private RelativeLayout rl_qsdetail_btm;

	/**
	 * Read from shared preferences in both onCreate and onResume. An empty userId is treated as
	 * logged out. A user counts as the question's owner only when both userId and userType match
	 * myQsUserId and myQsUserType.
	 */
	private String userType, userId;
	/**
	 * Read from the "isCollection" preference and sent only by addCollection as the newFlag body
	 * parameter.
	 */
	private String newFlag;
	/**
	 * Sent only by cz, together with each new vote.
	 */
	private String isZambia;
	private String isGood;
	/**
	 * Holds the parsed reply of the most recent addCollection or cancelCollect request.
	 */
	private CommenBean commenBean;
	private String imgWidth;
	/**
	 * imgWidthPx is parsed from the "imgWidth" preference, and parseInt is derived from it in
	 * onCreate. parseInt is the edge length in pixels of each square thumbnail cell built by
	 * MyGridViewAdapter.
	 */
	private int imgWidthPx;
	private int parseInt;

	private BitmapUtils bitmapUtils;
	private View headerView;
	private LinearLayout ll_qdesa, ll_qdesp;
	private ImageView iv_qsa_header, iv_qsa_content, iv_qsc_header;
	private TextView tv_qsa_user;
	private TextView tv_qsa_issolved, tv_qsa_date, tv_qsa_commentcount, tv_qsa_comment, tv_qsa_soundtime_d;
	private ImageView iv_qsa_commentcount_d;
	private MyGridView mgv_qsc;
	private ImageView iv_qsc_commentcount_de;
	private TextView tv_qsc_user, tv_qsc_content, tv_qsc_comm, tv_qsc_issolved, tv_qsc_date, tv_qsc_commentcount,
			tv_qsc_comment;
	/**
	 * Only one of myQsItem and newQue is set, depending on the "key" extra. Both supply the same
	 * question fields to the header.
	 */
	private MyQsBean.MyQsItem myQsItem;
	private CommNewQues.NewQue newQue;
	private MyQsDetailBean2 myQsDetailBean;
	private MyQsDetailBean2.QsDetailItem2 qsDetailItem;
	/**
	 * Reassigned on every getChildView call, so it only holds the child list of the group rendered
	 * last.
	 */
	private List<MyQsDetailBean2.QsDetailItemChild2> itemChilds;
	/**
	 * Group data for MyAdapter. processData clears and refills it from the server reply, and the
	 * vote and adopt handlers edit its entries in place before refreshing the list.
	 */
	private List<MyQsDetailBean2.QsDetailItem2> items = new ArrayList<MyQsDetailBean2.QsDetailItem2>();

	private PopupWindow pw;

	/**
	 * These holder fields are shared by every row and overwritten on each getView, getGroupView
	 * and getChildView call. Each row's own holder lives in its view tag.
	 */
	private Holder holder;

	private viewHolder vHolder;

	private viewHolder2 vHolder2;

	/**
	 * 0 means the question is not collected and 1 means it is. The value is parsed from
	 * myQsDetailBean.isCollection each time the popup opens, and keeps its previous value,
	 * starting at 0, when that string is empty.
	 */
	private int collectState;

	private MyGridViewAdapter myGridViewAdapter;
	/**
	 * Full image URLs, imgPath plus each name, for the header thumbnail grid.
	 */
	private List<String> lists;

	private String myQsId;

	/**
	 * Must be present in the extras. "0" means the "items" extra is a CommNewQues.NewQue; any
	 * other value means it is a MyQsBean.MyQsItem.
	 */
	private String key;

	private String myQsUserId;

	private String myQsUserType;

	private MyAdapter myAdapter;

	/**
	 * Prefix placed before every relative thumbnail name. audioPath plays the same role for sound
	 * file names.
	 */
	private String imgPath;

	private String audioPath;

	/**
	 * Built once at the end of onCreate from myQsId and the package name, and passed to
	 * showSysShare.
	 */
	private String shareUrl;

	/**
	 * Shared Intent field reused by several click handlers; each handler assigns a new Intent
	 * before using it.
	 */
	Intent intent;

	/**
	 * Rebuilt each time the more button is tapped: "share" first, then a collect or uncollect
	 * entry chosen by collectState.
	 */
	private List<String> popList;

	private ListView lv_pop_more;
	private View popview;

	/**
	 * Builds the header from the intent's question and adds it to the list, reads the login and
	 * layout preferences, and starts the first answer request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws once the
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myqs_detail);
		// Injection searches the content view for the ids, so it must follow setContentView.
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("提问详情");

		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		newFlag = SharedPreferencesUtil.getStringData(getApplicationContext(), "isCollection", null);
		isZambia = SharedPreferencesUtil.getStringData(getApplicationContext(), "isZambia", null);
		imgWidth = SharedPreferencesUtil.getStringData(getApplicationContext(), "imgWidth", null);
		// imgWidth must hold a numeric string, because a null or non-numeric value makes parseInt
		// throw. For example, 100 gives 90, 200 gives 170 and 300 gives 240 as the cell size.
		imgWidthPx = Integer.parseInt(imgWidth);
		if (imgWidthPx < 140) {
			parseInt = imgWidthPx - 10;
		} else if (imgWidthPx < 215) {
			parseInt = imgWidthPx - 30;
		} else {
			parseInt = imgWidthPx - 60;
		}
		key = getIntent().getExtras().getString("key");

		// Both prefixes are read before any branch below, because the click listeners capture them
		// to build full URLs.
		imgPath = getIntent().getStringExtra("imgPath");
		audioPath = getIntent().getStringExtra("audioPath");

		// The key "0" branch and the else branch repeat the same header setup field for field,
		// only reading from different bean types. A change to one usually needs the same change in
		// the other.
		if (key.equals("0")) {
			newQue = (CommNewQues.NewQue) getIntent().getSerializableExtra("items");
			myQsId = newQue.myQsId;
			myQsUserId = newQue.myQsUserId;
			myQsUserType = newQue.myQsUserType;

			// A non-empty sound name selects the audio header layout. Otherwise the
			// text-and-thumbnails layout is used.
			if (!TextUtils.isEmpty(newQue.myQsSound)) {
				headerView = View.inflate(getApplicationContext(), R.layout.qs_des_item_audio, null);

				iv_qsa_header = (ImageView) headerView.findViewById(R.id.iv_qsa_header_d);

				ll_qdesa = (LinearLayout) headerView.findViewById(R.id.ll_qdesa_d);

				tv_qsa_user = (TextView) headerView.findViewById(R.id.tv_qsa_user_d);

				iv_qsa_content = (ImageView) headerView.findViewById(R.id.iv_qsa_content_d);

				tv_qsa_issolved = (TextView) headerView.findViewById(R.id.tv_qsa_issolved_d);
				tv_qsa_date = (TextView) headerView.findViewById(R.id.tv_qsa_date_d);
				tv_qsa_commentcount = (TextView) headerView.findViewById(R.id.tv_qsa_comment_dcount_d);
				tv_qsa_comment = (TextView) headerView.findViewById(R.id.tv_qsa_comment_d);

				tv_qsa_soundtime_d = (TextView) headerView.findViewById(R.id.tv_qsa_soundtime_d);
				iv_qsa_commentcount_d = (ImageView) headerView.findViewById(R.id.iv_qsa_commentcount_d);

				// Only "0" shows the unsolved label; any other value, empty included, shows the
				// solved label.
				if (newQue.myQsIsSol.equals("0")) {
					tv_qsa_issolved.setText("未解决");
				} else {
					tv_qsa_issolved.setText("已解决");
				}

				// With no icon URL, the header falls back to the bundled default avatar
				// background.
				if (!TextUtils.isEmpty(newQue.icon)) {
					bitmapUtils.display(ll_qdesa, newQue.icon);
				} else {
					ll_qdesa.setBackgroundResource(R.drawable.uc_headerimg);
				}

				tv_qsa_user.setText(newQue.name);

				tv_qsa_commentcount.setText(newQue.myQsReplyCount);

				tv_qsa_date.setText(newQue.myQsDate);

				// The sound length is shown with a trailing ″ mark, as in 12″.
				tv_qsa_soundtime_d.setText(newQue.myQsSoundTime + "″");

				// flag 0 routes the cached file to msgHandler case 0, which toggles the question
				// player.
				iv_qsa_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String audioUrl = audioPath + newQue.myQsSound;

						playAudio(audioUrl, 0);
					}
				});

				// A logged-in non-owner goes to ReplyQsActivity. answerId "0" is sent for a reply
				// to the question itself, whereas replies to an answer send that answer's ansId.
				// The owner gets a toast instead, and a logged-out user is sent to LoginActivity.
				iv_qsa_commentcount_d.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(userId)) {
							if (userId.equals(myQsUserId) && userType.equals(myQsUserType)) {
								Toast.makeText(getApplicationContext(), "无法回答自己的问题", Toast.LENGTH_SHORT).show();
							} else {
								intent = new Intent(getApplicationContext(), ReplyQsActivity.class);
								intent.putExtra("answerId", "0");
								intent.putExtra("questionId", myQsId);
								startActivity(intent);
							}

						} else {
							intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "quesdes");
							startActivity(intent);
						}
					}
				});

			} else {
				headerView = View.inflate(getApplicationContext(), R.layout.qs_des_item_commen, null);

				iv_qsc_header = (ImageView) headerView.findViewById(R.id.iv_qsc_header);

				ll_qdesp = (LinearLayout) headerView.findViewById(R.id.ll_qdesp_de);

				mgv_qsc = (MyGridView) headerView.findViewById(R.id.mgv_qsc_de);

				tv_qsc_user = (TextView) headerView.findViewById(R.id.tv_qsc_user_de);

				tv_qsc_content = (TextView) headerView.findViewById(R.id.tv_qsc_content_de);

				tv_qsc_issolved = (TextView) headerView.findViewById(R.id.tv_qsc_issolved_de);
				tv_qsc_date = (TextView) headerView.findViewById(R.id.tv_qsc_date_de);
				tv_qsc_commentcount = (TextView) headerView.findViewById(R.id.tv_qsc_comment_decount_de);
				tv_qsc_comment = (TextView) headerView.findViewById(R.id.tv_qsc_comment_de);

				iv_qsc_commentcount_de = (ImageView) headerView.findViewById(R.id.iv_qsc_commentcount_de);

				if (newQue.myQsIsSol.equals("0")) {
					tv_qsc_issolved.setText("未解决");
				} else {
					tv_qsc_issolved.setText("已解决");
				}

				if (!TextUtils.isEmpty(newQue.icon)) {
					bitmapUtils.display(ll_qdesp, newQue.icon);
				} else {
					ll_qdesp.setBackgroundResource(R.drawable.uc_headerimg);
				}

				tv_qsc_user.setText(newQue.name);

				tv_qsc_content.setText(newQue.myQsCon);

				tv_qsc_commentcount.setText(newQue.myQsReplyCount);

				tv_qsc_date.setText(newQue.myQsDate);
				// myQsThu is a comma-separated list of names. Each name loses the part from its
				// last "_" up to its last ".", so "abc_s.jpg" becomes "abc" + ".jpg" = "abc.jpg".
				// Every name needs both characters, with the "_" before the ".". A missing "_"
				// gives index -1 and substring throws.
				if (!TextUtils.isEmpty(newQue.myQsThu)) {
					String[] split = newQue.myQsThu.split(",");
					for (int i = 0; i < split.length; i++) {
						int dotPosition = split[i].lastIndexOf("_");
						int dianPosition = split[i].lastIndexOf(".");

						split[i] = split[i].substring(0, dotPosition) + split[i].substring(dianPosition);
					}

					lists = new ArrayList<String>();
					for (String string : split) {
						lists.add(imgPath + string);
					}
					// Copied into a final array so the item-click listener can pass every URL to
					// the image pager.
					final String[] newLists = lists.toArray(new String[lists.size()]);

					myGridViewAdapter = new MyGridViewAdapter(getApplicationContext(), lists);
					mgv_qsc.setAdapter(myGridViewAdapter);

					// ImagePagerActivity gets every thumbnail URL plus the tapped position, so it
					// can open on that image.
					mgv_qsc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
							intent.putExtra("images", newLists);
							intent.putExtra("image_index", position);
							startActivity(intent);
						}
					});
				}

				iv_qsc_commentcount_de.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(userId)) {
							if (userId.equals(myQsUserId) && userType.equals(myQsUserType)) {
								Toast.makeText(getApplicationContext(), "无法回答自己的问题", Toast.LENGTH_SHORT).show();
							} else {
								intent = new Intent(getApplicationContext(), ReplyQsActivity.class);
								intent.putExtra("answerId", "0");
								intent.putExtra("questionId", myQsId);
								startActivity(intent);
							}

						} else {
							intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "quesdes");
							startActivity(intent);
						}
					}
				});

			}
		} else {
			// Same header construction as the key "0" branch, reading from a MyQsBean.MyQsItem
			// instead.
			myQsItem = (MyQsBean.MyQsItem) getIntent().getSerializableExtra("items");
			myQsId = myQsItem.myQsId;
			myQsUserId = myQsItem.myQsUserId;
			myQsUserType = myQsItem.myQsUserType;

			if (!TextUtils.isEmpty(myQsItem.myQsSound)) {
				headerView = View.inflate(getApplicationContext(), R.layout.qs_des_item_audio, null);

				iv_qsa_header = (ImageView) headerView.findViewById(R.id.iv_qsa_header_d);

				ll_qdesa = (LinearLayout) headerView.findViewById(R.id.ll_qdesa_d);

				tv_qsa_user = (TextView) headerView.findViewById(R.id.tv_qsa_user_d);

				iv_qsa_content = (ImageView) headerView.findViewById(R.id.iv_qsa_content_d);

				tv_qsa_issolved = (TextView) headerView.findViewById(R.id.tv_qsa_issolved_d);
				tv_qsa_date = (TextView) headerView.findViewById(R.id.tv_qsa_date_d);
				tv_qsa_commentcount = (TextView) headerView.findViewById(R.id.tv_qsa_comment_dcount_d);
				tv_qsa_comment = (TextView) headerView.findViewById(R.id.tv_qsa_comment_d);

				tv_qsa_soundtime_d = (TextView) headerView.findViewById(R.id.tv_qsa_soundtime_d);
				iv_qsa_commentcount_d = (ImageView) headerView.findViewById(R.id.iv_qsa_commentcount_d);

				if (myQsItem.myQsIsSol.equals("0")) {
					tv_qsa_issolved.setText("未解决");
				} else {
					tv_qsa_issolved.setText("已解决");
				}

				if (!TextUtils.isEmpty(myQsItem.icon)) {
					bitmapUtils.display(ll_qdesa, myQsItem.icon);
				} else {
					ll_qdesa.setBackgroundResource(R.drawable.uc_headerimg);
				}

				tv_qsa_user.setText(myQsItem.name);

				tv_qsa_commentcount.setText(myQsItem.myQsReplyCount);

				tv_qsa_date.setText(myQsItem.myQsDate);

				tv_qsa_soundtime_d.setText(myQsItem.myQsSoundTime + "″");

				iv_qsa_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String audioUrl = audioPath + myQsItem.myQsSound;
						playAudio(audioUrl, 0);
					}
				});

				iv_qsa_commentcount_d.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(userId)) {
							if (userId.equals(myQsUserId) && userType.equals(myQsUserType)) {
								Toast.makeText(getApplicationContext(), "无法回答自己的问题", Toast.LENGTH_SHORT).show();
							} else {
								intent = new Intent(getApplicationContext(), ReplyQsActivity.class);
								intent.putExtra("answerId", "0");
								intent.putExtra("questionId", myQsId);
								startActivity(intent);
							}

						} else {
							intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "quesdes");
							startActivity(intent);
						}
					}
				});

			} else {
				headerView = View.inflate(getApplicationContext(), R.layout.qs_des_item_commen, null);

				iv_qsc_header = (ImageView) headerView.findViewById(R.id.iv_qsc_header);

				ll_qdesp = (LinearLayout) headerView.findViewById(R.id.ll_qdesp_de);

				mgv_qsc = (MyGridView) headerView.findViewById(R.id.mgv_qsc_de);

				tv_qsc_user = (TextView) headerView.findViewById(R.id.tv_qsc_user_de);

				tv_qsc_content = (TextView) headerView.findViewById(R.id.tv_qsc_content_de);

				tv_qsc_issolved = (TextView) headerView.findViewById(R.id.tv_qsc_issolved_de);
				tv_qsc_date = (TextView) headerView.findViewById(R.id.tv_qsc_date_de);
				tv_qsc_commentcount = (TextView) headerView.findViewById(R.id.tv_qsc_comment_decount_de);
				tv_qsc_comment = (TextView) headerView.findViewById(R.id.tv_qsc_comment_de);

				iv_qsc_commentcount_de = (ImageView) headerView.findViewById(R.id.iv_qsc_commentcount_de);

				if (myQsItem.myQsIsSol.equals("0")) {
					tv_qsc_issolved.setText("未解决");
				} else {
					tv_qsc_issolved.setText("已解决");
				}

				if (!TextUtils.isEmpty(myQsItem.icon)) {
					bitmapUtils.display(ll_qdesp, myQsItem.icon);
				} else {
					ll_qdesp.setBackgroundResource(R.drawable.uc_headerimg);
				}

				tv_qsc_user.setText(myQsItem.name);

				tv_qsc_content.setText(myQsItem.myQsCon);

				tv_qsc_commentcount.setText(myQsItem.myQsReplyCount);

				tv_qsc_date.setText(myQsItem.myQsDate);
				// Same name rewrite as the key "0" branch, so the grid and the pager both use the
				// shortened names.
				if (!TextUtils.isEmpty(myQsItem.myQsThu)) {
					String[] split = myQsItem.myQsThu.split(",");
					for (int i = 0; i < split.length; i++) {
						int dotPosition = split[i].lastIndexOf("_");
						int dianPosition = split[i].lastIndexOf(".");

						split[i] = split[i].substring(0, dotPosition) + split[i].substring(dianPosition);
					}

					lists = new ArrayList<String>();
					for (String string : split) {
						lists.add(imgPath + string);
					}
					final String[] newList = lists.toArray(new String[lists.size()]);

					myGridViewAdapter = new MyGridViewAdapter(getApplicationContext(), lists);
					mgv_qsc.setAdapter(myGridViewAdapter);

					mgv_qsc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
							intent.putExtra("images", newList);
							intent.putExtra("image_index", position);
							startActivity(intent);
						}
					});
				}

				iv_qsc_commentcount_de.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(userId)) {
							if (userId.equals(myQsUserId) && userType.equals(myQsUserType)) {
								Toast.makeText(getApplicationContext(), "无法回答自己的问题", Toast.LENGTH_SHORT).show();
							} else {
								intent = new Intent(getApplicationContext(), ReplyQsActivity.class);
								intent.putExtra("answerId", "0");
								intent.putExtra("questionId", myQsId);
								startActivity(intent);
							}

						} else {
							intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "quesdes");
							startActivity(intent);
						}
					}
				});

			}
		}

		// The header is added before processData calls setAdapter; older Android versions throw if
		// addHeaderView comes after the adapter is set.
		elv_qs_detail.addHeaderView(headerView);

		// A return value of 0 from hasNetWork means no connection, so the toast is shown and the
		// progress frame hidden. onResume calls getData right after onCreate either way.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_myqsdetail_process.setVisibility(View.GONE);
		} else {
			getData();
		}

		// The query embeds myQsId, so this URL always refers to the question loaded in onCreate.
		shareUrl = "http://api.qaportal.example/interface/iquestion/shareHtml.do?questionId=" + myQsId + "&appSrc=" + getPackageName() + "&type=android&downloadPath=http://api.qaportal.example/download/downloadPage.do?schoolId=18";
	}

	/**
	 * Re-reads the login preferences and reloads the answers each time the screen returns. A login
	 * in LoginActivity or a reply posted in ReplyQsActivity therefore shows up without restarting
	 * this activity.
	 */
	@Override
	protected void onResume() {
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		newFlag = SharedPreferencesUtil.getStringData(getApplicationContext(), "isCollection", null);
		isZambia = SharedPreferencesUtil.getStringData(getApplicationContext(), "isZambia", null);

		getData();
		super.onResume();
	}

	/**
	 * Thumbnail grid adapter used by the header and by every text-layout answer and reply. The
	 * URLs come from the list held by MyBaseAdapter.
	 */
	public class MyGridViewAdapter extends MyBaseAdapter<String> {

		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		/**
		 * A recycled cell is reused as-is. Only new cells get the parseInt-by-parseInt square size
		 * and center-crop scaling, and either way bitmapUtils loads the URL for this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView == null) { // if it's not recycled, initialize some
				// attributes
				iv = new ImageView(getApplicationContext());
				iv.setLayoutParams(new AbsListView.LayoutParams(parseInt, parseInt));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				iv = (ImageView) convertView;
			}
			bitmapUtils.display(iv, list.get(position));
			return iv;
		}
	}

	/**
	 * Playback state shared by msgHandler and the click handlers. The T flags belong to the
	 * question, G to answers and C to replies. isGSame and isCSame are set just before playAudio
	 * and tell the handler whether the same clip was tapped again.
	 */
	boolean isTPlaying = false;
	boolean isGPlaying = false;
	boolean isCPlaying = false;
	boolean isGSame = false;
	boolean isCSame = false;
	/**
	 * Hold the ansId of the answer or reply tapped last. -1 means none yet.
	 */
	int gPosition = -1;
	int cPosition = -1;
	/**
	 * Only ever set to true in this class. Once any answer is adopted, adopt buttons stay hidden
	 * for the rest of the activity.
	 */
	boolean hasAdopt = false;

	private MediaPlayer gplayer;
	private MediaPlayer cplayer;
	private MediaPlayer tplayer;
	/**
	 * Local path of the clip to play. It is written just before a message is sent, and msgHandler
	 * reads it when the message runs.
	 */
	private String tempAudioFile = null;
	/**
	 * msg.what is the flag passed to playAudio: 0 for the question, 1 for an answer, 2 for a
	 * reply. Each case first stops the players of the other two levels, so at most one clip plays
	 * at a time.
	 */
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// An exception from setDataSource or prepare ends the case with nothing playing
				// and isTPlaying still false.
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
					// A tap while the question clip plays stops it. A tap while it is stopped
					// builds a new player on tempAudioFile, after resetting any old one.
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
						// prepare runs synchronously, which works here because the source is
						// already a local file.
						tplayer.prepare();
						tplayer.start();
						isTPlaying = true;
						// Clearing the flag on completion makes the next tap start the clip again
						// rather than try to stop it.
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
			case 1:
				if (isTPlaying) {
					tplayer.stop();
					isTPlaying = false;
					tplayer.reset();
				}
				if (isCPlaying) {
					cplayer.stop();
					isCPlaying = false;
					cplayer.reset();
				}
				// Tapping the answer that is currently playing stops it. Tapping a different
				// answer, or the same one after it finished, starts playback. For example, tapping
				// answer 12 twice while it plays gives isGSame true on the second tap, which stops
				// it.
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
			case 2:
				if (isTPlaying) {
					tplayer.stop();
					isTPlaying = false;
					tplayer.reset();
				}
				if (isGPlaying) {
					gplayer.stop();
					isGPlaying = false;
					gplayer.reset();
				}
				// Same toggle logic as case 1, applied to replies and the cplayer.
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

	/**
	 * Looks for a cached copy named after the last path segment of audioUrl in the
	 * CommenUtil.headerImgPath() directory. If the copy exists, the message for flag is sent at
	 * once. Otherwise the file is downloaded first, and the same message is sent when the download
	 * succeeds.
	 */
	public void playAudio(String audioUrl, final int flag) {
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
	 * Takes everything after the last "/". For ".../sound/x.mp3" that is "x.mp3", and a string
	 * with no "/" is returned whole, since -1 + 1 is 0.
	 */
	public String getFileName(String file) {
		String fileName = file.substring(file.lastIndexOf("/") + 1, file.length());
		return fileName;
	}

	/**
	 * Builds the same path that playAudio checks, so a downloaded file is found by the next
	 * lookup.
	 */
	public String audioSavePath(String file) {
		return CommenUtil.headerImgPath() + "/" + getFileName(file);
	}

	/**
	 * 下载mp3
	 * 
	 * @param url
	 * @param flag
	 */
	public void downLoadAudio(final String url, final int flag) {
		// The third argument asks xUtils to resume a partial download. onSuccess sends the flag
		// message only after the file is fully saved. onFailure does nothing, so the tap plays no
		// sound.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, audioSavePath(url), true, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				tempAudioFile = audioSavePath(url);
				Message msg = msgHandler.obtainMessage(flag);
				msgHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 播放回答下的子回复mp3
	 * 
	 * @param audioPathStr
	 */
	public void playCAudio(String audioPathStr) {
		// Resets the old reply player, builds a new one on the given path, and plays it
		// synchronously. isCPlaying stays true until completion or an explicit stop. Exceptions
		// are swallowed, leaving isCPlaying unchanged.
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
	 * 播放回答的mp3
	 * 
	 * @param audioPathStr
	 */
	public void playGAudio(String audioPathStr) {
		// Works the same way as playCAudio, but for answer clips through gplayer and isGPlaying.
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

	/**
	 * Posts myQsId together with the current userId and userType, which are null when logged out.
	 * The reply is handed to processData. On success the progress frame is hidden and the more
	 * button is revealed, so the popup only appears once data exists for it.
	 */
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("myQsId", myQsId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.qaportal.example/interface/aquestion/queryAllAnswerByQues.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				fl_myqsdetail_process.setVisibility(View.GONE);
				iv_more.setVisibility(View.VISIBLE);

				processData(responseInfo.result);

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				fl_myqsdetail_process.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Replaces items with the answers from result and sets hasAdopt if any answer has isAdopt 1.
	 * It then attaches the more-button listener and builds a fresh adapter with every group
	 * expanded. The parsed bean must carry a non-null data list, because size() is called on it
	 * directly.
	 */
	public void processData(String result) {
		items.clear();

		myQsDetailBean = GsonUtil.jsonToBean(result, MyQsDetailBean2.class);

		if (myQsDetailBean.data.size() > 0) {
			items.addAll(myQsDetailBean.data);

			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).isAdopt == 1) {
					hasAdopt = true;
					break;
				}
			}

		}

		// Installed again on every load, replacing the previous listener, so the popup always
		// reads the latest myQsDetailBean.
		iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popList = new ArrayList<String>();
				popList.add("分享");

				// For example, an isCollection of "1" gives collectState 1 and the menu "share",
				// "uncollect". An empty string keeps whatever collectState held before.
				if (!myQsDetailBean.isCollection.equals("")) {
					collectState = Integer.parseInt(myQsDetailBean.isCollection);
				}
				switch (collectState) {
				case 0:
					popList.add("收藏");
					break;

				case 1:
					popList.add("取消收藏");
					break;

				default:
					break;
				}

				popview = View.inflate(getApplicationContext(), R.layout.popwindow, null);

				// The background drawable is set because PopupWindow on older Android only
				// dismisses on outside touches when it has one.
				pw = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.eduinfo_more_bg));

				pw.setOutsideTouchable(true);
				pw.setAnimationStyle(android.R.style.Animation_Dialog);
				pw.update();
				pw.setTouchable(true);
				pw.setFocusable(true);
				pw.showAsDropDown(iv_more);

				lv_pop_more = (ListView) popview.findViewById(R.id.lv_pop_more);

				lv_pop_more.setAdapter(new MyAdapterMore(getApplicationContext(), popList));

				lv_pop_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						// Position 0 shares. Position 1 collects or uncollects, depending on the
						// collectState computed when the popup opened. Every inner case dismisses
						// the popup and returns, so nothing falls through to the default.
						switch (position) {
						case 0:
							showSysShare(shareUrl);
							break;
						case 1:
							switch (collectState) {
							case 0:
								addCollection();

								pw.dismiss();
								return;

							case 1:
								cancelCollect();

								pw.dismiss();
								return;

							default:
								pw.dismiss();
								return;
							}

						default:
							break;
						}
						pw.dismiss();
					}
				});
			}
		});

		// A new adapter is built on each load instead of notifying the old one, so the groups are
		// re-expanded below.
		myAdapter = new MyAdapter();
		elv_qs_detail.setAdapter(myAdapter);

		// expand every group
		for (int i = 0; i < items.size(); i++) {
			// Expansion has to follow setAdapter, because the groups only exist once the adapter
			// is attached.
			elv_qs_detail.expandGroup(i);
		}

		elv_qs_detail.setGroupIndicator(null);
		// Returning true consumes group clicks, which keeps every group expanded.
		elv_qs_detail.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				return true;
			}
		});

	}

	/**
	 * finish only schedules the activity to close, so the player stops below still run. The flags
	 * are left as they are because the activity is ending.
	 */
	@OnClick(R.id.iv_back)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			if (isGPlaying) {
				gplayer.stop();
				gplayer.reset();
			}
			if (isCPlaying) {
				cplayer.stop();
				cplayer.reset();
			}
			if (isTPlaying) {
				tplayer.stop();
				tplayer.reset();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Switches an existing vote. It first cancels statu, the old vote, and only after that request
	 * succeeds does it cast statu2 through cz. For example, changing up to down calls cz3("1", id,
	 * "2"). If the cancel fails, no new vote is sent.
	 */
	public void cz3(final String statu, String infoId, final String statu2) {
		HttpUtils h = new HttpUtils();
		RequestParams p = new RequestParams();
		p.addBodyParameter("statu", statu);
		p.addBodyParameter("infoId", infoId);
		p.addBodyParameter("userId", userId);
		p.addBodyParameter("userType", userType);

		h.send(HttpRequest.HttpMethod.POST, "http://api.qaportal.example/interface/aquestion/cancelZambia.do", p, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				cz(statu2, infoId);
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * Cancels a vote ("1" up, "2" down) without changing to another. The response is ignored.
	 */
	public void cz2(String statu, String infoId) {
		HttpUtils h = new HttpUtils();
		RequestParams p = new RequestParams();
		p.addBodyParameter("statu", statu);
		p.addBodyParameter("infoId", infoId);
		p.addBodyParameter("userId", userId);
		p.addBodyParameter("userType", userType);

		h.send(HttpRequest.HttpMethod.POST, "http://api.qaportal.example/interface/aquestion/cancelZambia.do", p, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * Casts a new vote ("1" up, "2" down), also sending the isZambia preference. The response is
	 * ignored, so the counts that callers change locally are not adjusted to the server's answer.
	 */
	public void cz(String statu, String infoId) {
		HttpUtils h = new HttpUtils();
		RequestParams p = new RequestParams();
		p.addBodyParameter("isZambia", isZambia);
		p.addBodyParameter("statu", statu);
		p.addBodyParameter("infoId", infoId);
		p.addBodyParameter("userId", userId);
		p.addBodyParameter("userType", userType);

		h.send(HttpRequest.HttpMethod.POST, "http://api.qaportal.example/interface/aquestion/zambia.do", p, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * On success the reply must carry a non-empty data list, because get(0) is read directly. Any
	 * msg other than "0" counts as adopted: hasAdopt is set, the answer at position is marked, and
	 * the refresh hides every adopt button and shows that answer's badge.
	 */
	public void adopt(final String qsId, final int position) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("answerId", qsId);
		params.addBodyParameter("questionId", myQsId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.qaportal.example/interface/aquestion/adopt.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				List<CommenMsg.CommenMsgItem> msgItems = new ArrayList<>();

				CommenMsg msg = GsonUtil.jsonToBean(responseInfo.result, CommenMsg.class);
				if (msg.data != null) {
					msgItems.addAll(msg.data);
					if (!msgItems.get(0).msg.equals("0")) {
						Toast.makeText(getApplicationContext(), "采纳成功", Toast.LENGTH_SHORT).show();

						hasAdopt = true;

						items.get(position).isAdopt = 1;
						myAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Groups are the answers in items, and children are each answer's child replies. Rows are
	 * built straight from items by position, so getGroup, getChild and the ids are not used to
	 * render them.
	 */
	public class MyAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return items.size();
		}

		/**
		 * The child list of every answer must be non-null, because size() is called on it
		 * directly.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return items.get(groupPosition).child.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * convertView is ignored and a new row is inflated on each call. The layout is chosen by
		 * whether the answer has a sound, and a fresh holder is tagged on it, so every setting
		 * below starts from the layout defaults.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			final View view;
			if (!TextUtils.isEmpty(items.get(groupPosition).ansSound)) {
				vHolder2 = new viewHolder2();
				view = View.inflate(getApplicationContext(), R.layout.qsd_g_audio, null);

				vHolder2.iv_qsd_g_aisadopt = (ImageView) view.findViewById(R.id.iv_qsd_g_aisadopt);

				vHolder2.iv_qsd_g_ad = (ImageView) view.findViewById(R.id.iv_qsd_g_ad);

				vHolder2.iv_qsd_g_ac = (ImageView) view.findViewById(R.id.iv_qsd_g_ac);

				vHolder2.iv_qsd_g_acontent = (ImageView) view.findViewById(R.id.iv_qsd_g_acontent);

				vHolder2.tv_qsd_g_auser = (TextView) view.findViewById(R.id.tv_qsd_g_auser);

				vHolder2.tv_qsd_g_adate = (TextView) view.findViewById(R.id.tv_qsd_g_adate);

				vHolder2.tv_qsd_g_aask = (TextView) view.findViewById(R.id.tv_qsd_g_aask);

				vHolder2.tv_qsd_g_aadopt = (TextView) view.findViewById(R.id.tv_qsd_g_aadopt);

				vHolder2.tv_qsd_g_ad = (TextView) view.findViewById(R.id.tv_qsd_g_ad);

				vHolder2.tv_qsd_g_ac = (TextView) view.findViewById(R.id.tv_qsd_g_ac);

				vHolder2.tv_qsd_g_aaudiotime = (TextView) view.findViewById(R.id.tv_qsd_g_aaudiotime);

				vHolder2.ll_qsd_g_aheader = (LinearLayout) view.findViewById(R.id.ll_qsd_g_aheader);
				view.setTag(vHolder2);
			} else {
				vHolder = new viewHolder();
				view = View.inflate(getApplicationContext(), R.layout.qsd_g_commen, null);

				vHolder.iv_qsd_g_isadopt = (ImageView) view.findViewById(R.id.iv_qsd_g_isadopt);

				vHolder.iv_qsd_g_d = (ImageView) view.findViewById(R.id.iv_qsd_g_d);

				vHolder.iv_qsd_g_c = (ImageView) view.findViewById(R.id.iv_qsd_g_c);

				vHolder.mgv_qsd_g = (MyGridView) view.findViewById(R.id.mgv_qsd_g);

				vHolder.tv_qsd_g_user = (TextView) view.findViewById(R.id.tv_qsd_g_user);

				vHolder.tv_qsd_g_content = (TextView) view.findViewById(R.id.tv_qsd_g_content);

				vHolder.tv_qsd_g_date = (TextView) view.findViewById(R.id.tv_qsd_g_date);

				vHolder.tv_qsd_g_ask = (TextView) view.findViewById(R.id.tv_qsd_g_ask);

				vHolder.tv_qsd_g_adopt = (TextView) view.findViewById(R.id.tv_qsd_g_adopt);

				vHolder.tv_qsd_g_d = (TextView) view.findViewById(R.id.tv_qsd_g_d);

				vHolder.tv_qsd_g_c = (TextView) view.findViewById(R.id.tv_qsd_g_c);

				vHolder.ll_qsd_g_header = (LinearLayout) view.findViewById(R.id.ll_qsd_g_header);
				view.setTag(vHolder);
			}

			if (!TextUtils.isEmpty(items.get(groupPosition).ansSound)) {

				vHolder2 = (viewHolder2) view.getTag();

				// Only the question's owner sees the adopt button. When logged out, the layout's
				// default visibility stays.
				if (!TextUtils.isEmpty(userId)) {
					if (userId.equals(myQsUserId) && userType.equals(myQsUserType)) {
						vHolder2.tv_qsd_g_aadopt.setVisibility(View.VISIBLE);
					} else {
						vHolder2.tv_qsd_g_aadopt.setVisibility(View.GONE);
					}
				}

				// Once any answer is adopted, the adopt button is hidden for everyone and only the
				// adopted answer shows its badge.
				if (hasAdopt) {
					vHolder2.tv_qsd_g_aadopt.setVisibility(View.GONE);
					if (items.get(groupPosition).isAdopt == 1) {
						vHolder2.iv_qsd_g_aisadopt.setVisibility(View.VISIBLE);
					}
				}

				if (!TextUtils.isEmpty(items.get(groupPosition).ansUserImg)) {
					bitmapUtils.display(vHolder2.ll_qsd_g_aheader, items.get(groupPosition).ansUserImg);
				} else {
					vHolder2.ll_qsd_g_aheader.setBackgroundResource(R.drawable.uc_headerimg);
				}

				vHolder2.tv_qsd_g_auser.setText(items.get(groupPosition).name);
				vHolder2.tv_qsd_g_ad.setText(String.valueOf(items.get(groupPosition).ansAgree));
				vHolder2.tv_qsd_g_ac.setText(String.valueOf(items.get(groupPosition).ansAgainst));
				vHolder2.tv_qsd_g_adate.setText(items.get(groupPosition).ansDate);
				vHolder2.tv_qsd_g_aaudiotime.setText(items.get(groupPosition).ansSoundTime + "″");

				vHolder2.iv_qsd_g_acontent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ansId must be numeric, because parseInt throws otherwise. Comparing with
						// the last tapped answer sets isGSame before playAudio runs, so msgHandler
						// case 1 knows whether to stop or start playback.
						if (gPosition == Integer.parseInt(items.get(groupPosition).ansId)) {
							isGSame = true;
						} else {
							gPosition = Integer.parseInt(items.get(groupPosition).ansId);
							isGSame = false;
						}

						String audioUrl = audioPath + items.get(groupPosition).ansSound;

						playAudio(audioUrl, 1);

						gPosition = Integer.parseInt(items.get(groupPosition).ansId);
					}
				});

				// Compares only ansUserId with userId, so the ask button is hidden on the viewer's
				// own answers.
				if (!TextUtils.isEmpty(userId)) {
					if (items.get(groupPosition).ansUserId.equals(userId)) {
						vHolder2.tv_qsd_g_aask.setVisibility(View.GONE);
					} else {
						vHolder2.tv_qsd_g_aask.setVisibility(View.VISIBLE);
					}
				}

				vHolder2.tv_qsd_g_aask.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(userId)) {
							intent = new Intent(getApplicationContext(), ReplyQsActivity.class);
							intent.putExtra("answerId", items.get(groupPosition).ansId);
							intent.putExtra("questionId", myQsId);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "quesdes");
							startActivity(intent);
						}
					}
				});

				vHolder2.tv_qsd_g_aadopt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(userId)) {
							adopt(items.get(groupPosition).ansId, groupPosition);
						} else {
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "quesdes");
							startActivity(intent);
						}
					}
				});

				// isGood is "0" for no vote, "1" for up and "2" for down. The icons are picked to
				// match, and any other value leaves the layout's icons.
				if (items.get(groupPosition).isGood.equals("0")) {
					vHolder2.iv_qsd_g_ad.setBackgroundResource(R.drawable.up);
					vHolder2.iv_qsd_g_ac.setBackgroundResource(R.drawable.down);
				} else if (items.get(groupPosition).isGood.equals("1")) {
					vHolder2.iv_qsd_g_ad.setBackgroundResource(R.drawable.uped);
					vHolder2.iv_qsd_g_ac.setBackgroundResource(R.drawable.down);
				} else if (items.get(groupPosition).isGood.equals("2")) {
					vHolder2.iv_qsd_g_ad.setBackgroundResource(R.drawable.up);
					vHolder2.iv_qsd_g_ac.setBackgroundResource(R.drawable.downed);
				}

				// Counts and state change locally before any request answers. From "0", an up tap
				// sends cz("1") and adds 1 to the agree count. From "1", it cancels through cz2
				// and subtracts 1. From "2", it switches through cz3: against -1, agree +1, state
				// "1".
				vHolder2.iv_qsd_g_ad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(userId)) {
							if (items.get(groupPosition).isGood.equals("0")) {

								cz("1", items.get(groupPosition).ansId);
								items.get(groupPosition).isGood = "1";
								items.get(groupPosition).ansAgree += 1;

								myAdapter.notifyDataSetChanged();
							} else if (items.get(groupPosition).isGood.equals("1")) {

								cz2("1", items.get(groupPosition).ansId);
								items.get(groupPosition).isGood = "0";
								items.get(groupPosition).ansAgree -= 1;

								myAdapter.notifyDataSetChanged();
							} else if (items.get(groupPosition).isGood.equals("2")) {

								cz3("2", items.get(groupPosition).ansId, "1");
								items.get(groupPosition).ansAgainst -= 1;
								items.get(groupPosition).isGood = "1";
								items.get(groupPosition).ansAgree += 1;

								myAdapter.notifyDataSetChanged();
							}
						} else {
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "quesdes");
							startActivity(intent);
						}
					}
				});

				// Mirror of the up handler. From "0" it votes down with cz("2"). From "1" it
				// switches through cz3: agree -1, against +1, state "2". From "2" it cancels
				// through cz2 and subtracts 1 from against.
				vHolder2.iv_qsd_g_ac.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(userId)) {
							if (items.get(groupPosition).isGood.equals("0")) {

								cz("2", items.get(groupPosition).ansId);
								items.get(groupPosition).isGood = "2";
								items.get(groupPosition).ansAgainst += 1;

								myAdapter.notifyDataSetChanged();
							} else if (items.get(groupPosition).isGood.equals("1")) {

								cz3("1", items.get(groupPosition).ansId, "2");
								items.get(groupPosition).ansAgree -= 1;
								items.get(groupPosition).isGood = "2";
								items.get(groupPosition).ansAgainst += 1;

								myAdapter.notifyDataSetChanged();
							} else if (items.get(groupPosition).isGood.equals("2")) {

								cz2("2", items.get(groupPosition).ansId);
								items.get(groupPosition).ansAgainst -= 1;
								items.get(groupPosition).isGood = "0";

								myAdapter.notifyDataSetChanged();
							}
						} else {
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "quesdes");
							startActivity(intent);
						}
					}
				});

			} else {
				// Text-layout answer. Adopt, ask and voting behave exactly as in the audio branch
				// above; only the content is text plus a thumbnail grid.
				vHolder = (viewHolder) view.getTag();

				if (!TextUtils.isEmpty(userId)) {
					if (userId.equals(myQsUserId) && userType.equals(myQsUserType)) {
						vHolder.tv_qsd_g_adopt.setVisibility(View.VISIBLE);
					} else {
						vHolder.tv_qsd_g_adopt.setVisibility(View.GONE);
					}
				}

				if (hasAdopt) {
					vHolder.tv_qsd_g_adopt.setVisibility(View.GONE);
					if (items.get(groupPosition).isAdopt == 1) {
						vHolder.iv_qsd_g_isadopt.setVisibility(View.VISIBLE);
					}
				}

				vHolder.tv_qsd_g_user.setText(items.get(groupPosition).name);
				vHolder.tv_qsd_g_content.setText(items.get(groupPosition).ansContent);
				vHolder.tv_qsd_g_d.setText(String.valueOf(items.get(groupPosition).ansAgree));
				vHolder.tv_qsd_g_c.setText(String.valueOf(items.get(groupPosition).ansAgainst));
				vHolder.tv_qsd_g_date.setText(items.get(groupPosition).ansDate);

				if (!TextUtils.isEmpty(items.get(groupPosition).ansUserImg)) {
					bitmapUtils.display(vHolder.ll_qsd_g_header, items.get(groupPosition).ansUserImg);
				} else {
					vHolder.ll_qsd_g_header.setBackgroundResource(R.drawable.uc_headerimg);
				}

				// The grid shows imgPath plus each name as given, while the pager array s gets the
				// names with the last "_" segment removed. For example, "p_s.jpg" shows as imgPath
				// + "p_s.jpg" and opens as imgPath + "p.jpg". The "_" search runs on the full URL
				// here.
				if (!TextUtils.isEmpty(items.get(groupPosition).ansThu)) {
					String[] split = items.get(groupPosition).ansThu.split(",");
					List<String> imgs = new ArrayList<String>();
					imgs.clear();

					for (String string : split) {
						imgs.add(imgPath + string);
					}

					// Overwrites the shared myGridViewAdapter field; each row's grid keeps its own
					// adapter instance.
					myGridViewAdapter = new MyGridViewAdapter(getApplicationContext(), imgs);
					vHolder.mgv_qsd_g.setAdapter(myGridViewAdapter);

					final String[] s = new String[split.length];
					for (int i = 0; i < split.length; i++) {
						s[i] = imgs.get(i);
						int dotPosition = s[i].lastIndexOf("_");
						int dianPosition = s[i].lastIndexOf(".");

						s[i] = s[i].substring(0, dotPosition) + s[i].substring(dianPosition);
					}

					vHolder.mgv_qsd_g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("image_index", position);
							bundle.putStringArray("images", s);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}

				if (!TextUtils.isEmpty(userId)) {
					if (items.get(groupPosition).ansUserId.equals(userId)) {
						vHolder.tv_qsd_g_ask.setVisibility(View.GONE);
					} else {
						vHolder.tv_qsd_g_ask.setVisibility(View.VISIBLE);
					}
				}

				vHolder.tv_qsd_g_ask.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(userId)) {
							intent = new Intent(getApplicationContext(), ReplyQsActivity.class);
							intent.putExtra("answerId", items.get(groupPosition).ansId);
							intent.putExtra("questionId", myQsId);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "quesdes");
							startActivity(intent);
						}
					}
				});

				vHolder.tv_qsd_g_adopt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(userId)) {
							adopt(items.get(groupPosition).ansId, groupPosition);
						} else {
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "quesdes");
							startActivity(intent);
						}
					}
				});

				if (items.get(groupPosition).isGood.equals("0")) {
					vHolder.iv_qsd_g_d.setBackgroundResource(R.drawable.up);
					vHolder.iv_qsd_g_c.setBackgroundResource(R.drawable.down);
				} else if (items.get(groupPosition).isGood.equals("1")) {
					vHolder.iv_qsd_g_d.setBackgroundResource(R.drawable.uped);
					vHolder.iv_qsd_g_c.setBackgroundResource(R.drawable.down);
				} else if (items.get(groupPosition).isGood.equals("2")) {
					vHolder.iv_qsd_g_d.setBackgroundResource(R.drawable.up);
					vHolder.iv_qsd_g_c.setBackgroundResource(R.drawable.downed);
				}

				vHolder.iv_qsd_g_d.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(userId)) {
							if (items.get(groupPosition).isGood.equals("0")) {

								cz("1", items.get(groupPosition).ansId);
								items.get(groupPosition).isGood = "1";
								items.get(groupPosition).ansAgree += 1;

								myAdapter.notifyDataSetChanged();
							} else if (items.get(groupPosition).isGood.equals("1")) {

								cz2("1", items.get(groupPosition).ansId);
								items.get(groupPosition).isGood = "0";
								items.get(groupPosition).ansAgree -= 1;

								myAdapter.notifyDataSetChanged();
							} else if (items.get(groupPosition).isGood.equals("2")) {

								cz3("2", items.get(groupPosition).ansId, "1");
								items.get(groupPosition).ansAgainst -= 1;
								items.get(groupPosition).isGood = "1";
								items.get(groupPosition).ansAgree += 1;

								myAdapter.notifyDataSetChanged();
							}
						} else {
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "quesdes");
							startActivity(intent);
						}
					}
				});

				vHolder.iv_qsd_g_c.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(userId)) {
							if (items.get(groupPosition).isGood.equals("0")) {

								cz("2", items.get(groupPosition).ansId);
								items.get(groupPosition).isGood = "2";
								items.get(groupPosition).ansAgainst += 1;

								myAdapter.notifyDataSetChanged();
							} else if (items.get(groupPosition).isGood.equals("1")) {

								cz3("1", items.get(groupPosition).ansId, "2");
								items.get(groupPosition).ansAgree -= 1;
								items.get(groupPosition).isGood = "2";
								items.get(groupPosition).ansAgainst += 1;

								myAdapter.notifyDataSetChanged();
							} else if (items.get(groupPosition).isGood.equals("2")) {

								cz2("2", items.get(groupPosition).ansId);
								items.get(groupPosition).ansAgainst -= 1;
								items.get(groupPosition).isGood = "0";

								myAdapter.notifyDataSetChanged();
							}
						} else {
							Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
							intent.putExtra("login", "quesdes");
							startActivity(intent);
						}
					}
				});

			}

			return view;
		}

		/**
		 * Replies reuse the answer layouts. The avatar is made INVISIBLE, which keeps its space,
		 * and vote, ask and adopt controls are GONE, so replies offer only playback or thumbnails.
		 * itemChilds is reassigned per call, which is why the click handler below reads the reply
		 * from items again.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			itemChilds = items.get(groupPosition).child;
			final View view;
			if (!TextUtils.isEmpty(itemChilds.get(childPosition).ansSound)) {
				vHolder2 = new viewHolder2();
				view = View.inflate(getApplicationContext(), R.layout.qsd_g_audio, null);
				vHolder2.iv_qsd_g_aisadopt = (ImageView) view.findViewById(R.id.iv_qsd_g_aisadopt);

				vHolder2.iv_qsd_g_ad = (ImageView) view.findViewById(R.id.iv_qsd_g_ad);

				vHolder2.iv_qsd_g_ac = (ImageView) view.findViewById(R.id.iv_qsd_g_ac);

				vHolder2.iv_qsd_g_acontent = (ImageView) view.findViewById(R.id.iv_qsd_g_acontent);

				vHolder2.tv_qsd_g_auser = (TextView) view.findViewById(R.id.tv_qsd_g_auser);

				vHolder2.tv_qsd_g_adate = (TextView) view.findViewById(R.id.tv_qsd_g_adate);

				vHolder2.tv_qsd_g_aask = (TextView) view.findViewById(R.id.tv_qsd_g_aask);

				vHolder2.tv_qsd_g_aadopt = (TextView) view.findViewById(R.id.tv_qsd_g_aadopt);

				vHolder2.tv_qsd_g_ad = (TextView) view.findViewById(R.id.tv_qsd_g_ad);

				vHolder2.tv_qsd_g_ac = (TextView) view.findViewById(R.id.tv_qsd_g_ac);

				vHolder2.tv_qsd_g_aaudiotime = (TextView) view.findViewById(R.id.tv_qsd_g_aaudiotime);

				vHolder2.ll_qsd_g_aheader = (LinearLayout) view.findViewById(R.id.ll_qsd_g_aheader);
				view.setTag(vHolder2);
			} else {
				vHolder = new viewHolder();
				view = View.inflate(getApplicationContext(), R.layout.qsd_g_commen, null);

				vHolder.iv_qsd_g_isadopt = (ImageView) view.findViewById(R.id.iv_qsd_g_isadopt);

				vHolder.iv_qsd_g_d = (ImageView) view.findViewById(R.id.iv_qsd_g_d);

				vHolder.iv_qsd_g_c = (ImageView) view.findViewById(R.id.iv_qsd_g_c);

				vHolder.mgv_qsd_g = (MyGridView) view.findViewById(R.id.mgv_qsd_g);

				vHolder.tv_qsd_g_user = (TextView) view.findViewById(R.id.tv_qsd_g_user);

				vHolder.tv_qsd_g_content = (TextView) view.findViewById(R.id.tv_qsd_g_content);

				vHolder.tv_qsd_g_date = (TextView) view.findViewById(R.id.tv_qsd_g_date);

				vHolder.tv_qsd_g_ask = (TextView) view.findViewById(R.id.tv_qsd_g_ask);

				vHolder.tv_qsd_g_adopt = (TextView) view.findViewById(R.id.tv_qsd_g_adopt);

				vHolder.tv_qsd_g_d = (TextView) view.findViewById(R.id.tv_qsd_g_d);

				vHolder.tv_qsd_g_c = (TextView) view.findViewById(R.id.tv_qsd_g_c);

				vHolder.ll_qsd_g_header = (LinearLayout) view.findViewById(R.id.ll_qsd_g_header);
				view.setTag(vHolder);
			}

			if (!TextUtils.isEmpty(itemChilds.get(childPosition).ansSound)) {
				vHolder2 = (viewHolder2) view.getTag();
				vHolder2.ll_qsd_g_aheader.setVisibility(View.INVISIBLE);
				vHolder2.iv_qsd_g_ad.setVisibility(View.GONE);
				vHolder2.tv_qsd_g_ad.setVisibility(View.GONE);
				vHolder2.iv_qsd_g_ac.setVisibility(View.GONE);
				vHolder2.tv_qsd_g_ac.setVisibility(View.GONE);
				vHolder2.tv_qsd_g_aask.setVisibility(View.GONE);
				vHolder2.tv_qsd_g_aadopt.setVisibility(View.GONE);
				vHolder2.tv_qsd_g_auser.setText(itemChilds.get(childPosition).name);

				vHolder2.tv_qsd_g_adate.setText(itemChilds.get(childPosition).ansDate);
				vHolder2.tv_qsd_g_aaudiotime.setText(itemChilds.get(childPosition).ansSoundTime + "″");

				vHolder2.iv_qsd_g_acontent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same tapped-again test as for answers, using cPosition and isCSame, and
						// flag 2 routes the clip to msgHandler case 2.
						if (cPosition == Integer.parseInt(items.get(groupPosition).child.get(childPosition).ansId)) {
							isCSame = true;
						} else {
							isCSame = false;
							cPosition = Integer.parseInt(items.get(groupPosition).child.get(childPosition).ansId);
						}

						String audioUrl = audioPath + items.get(groupPosition).child.get(childPosition).ansSound;

						playAudio(audioUrl, 2);
					}
				});

			} else {
				vHolder = (viewHolder) view.getTag();
				vHolder.ll_qsd_g_header.setVisibility(View.INVISIBLE);
				vHolder.iv_qsd_g_d.setVisibility(View.GONE);
				vHolder.tv_qsd_g_d.setVisibility(View.GONE);
				vHolder.iv_qsd_g_c.setVisibility(View.GONE);
				vHolder.tv_qsd_g_c.setVisibility(View.GONE);
				vHolder.tv_qsd_g_ask.setVisibility(View.GONE);
				vHolder.tv_qsd_g_adopt.setVisibility(View.GONE);

				vHolder.tv_qsd_g_user.setText(itemChilds.get(childPosition).name);
				vHolder.tv_qsd_g_content.setText(itemChilds.get(childPosition).ansContent);
				vHolder.tv_qsd_g_date.setText(itemChilds.get(childPosition).ansDate);

				// Same thumbnail handling as answers: the grid uses the names as given, and the
				// pager gets the shortened names.
				if (!TextUtils.isEmpty(itemChilds.get(childPosition).ansThu)) {
					String[] split = itemChilds.get(childPosition).ansThu.split(",");

					List<String> imgs = new ArrayList<String>();
					imgs.clear();
					for (String string : split) {
						imgs.add(imgPath + string);
					}
					myGridViewAdapter = new MyGridViewAdapter(getApplicationContext(), imgs);
					vHolder.mgv_qsd_g.setAdapter(myGridViewAdapter);

					final String[] s = new String[split.length];
					for (int i = 0; i < split.length; i++) {
						s[i] = imgs.get(i);
						int dotPosition = s[i].lastIndexOf("_");
						int dianPosition = s[i].lastIndexOf(".");

						s[i] = s[i].substring(0, dotPosition) + s[i].substring(dianPosition);
					}

					vHolder.mgv_qsd_g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("image_index", position);
							bundle.putStringArray("images", s);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
			}

			return view;
		}

		/**
		 * Replies do not react to selection; only their inner views handle taps.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * Views of the audio row layout, shared by audio answers and audio replies.
	 */
	public class viewHolder2 {
		public TextView tv_qsd_g_aaudiotime;
		public TextView tv_qsd_g_auser;
		public LinearLayout ll_qsd_g_aheader;
		public ImageView iv_qsd_g_aisadopt;
		public ImageView iv_qsd_g_ad;
		public ImageView iv_qsd_g_ac;
		public ImageView iv_qsd_g_acontent;
		public TextView tv_qsd_g_adate;
		public TextView tv_qsd_g_aask;
		public TextView tv_qsd_g_aadopt;
		public TextView tv_qsd_g_ad;
		public TextView tv_qsd_g_ac;
	}

	/**
	 * Views of the text row layout, shared by text answers and text replies.
	 */
	public class viewHolder {
		public TextView tv_qsd_g_user;
		public LinearLayout ll_qsd_g_header;
		public ImageView iv_qsd_g_isadopt;
		public ImageView iv_qsd_g_d;
		public ImageView iv_qsd_g_c;
		public TextView tv_qsd_g_content;
		public TextView tv_qsd_g_date;
		public TextView tv_qsd_g_ask;
		public TextView tv_qsd_g_adopt;
		public MyGridView mgv_qsd_g;
		public TextView tv_qsd_g_d;
		public TextView tv_qsd_g_c;
	}

	/**
	 * Initialises ShareSDK on every call, then opens the OnekeyShare dialog. The question URL
	 * serves as title link, text, target and site link. disableSSOWhenAuthorize makes
	 * authorisation skip single sign-on through installed client apps.
	 */
	private void showSysShare(String url) {

		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl(url);
		oks.setText(url);
		oks.setImagePath("");
		oks.setUrl(url);
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(this);

	}

	/**
	 * Only a null userId counts as logged out here, unlike the empty-string checks elsewhere. An
	 * errorCode of "1" sets isCollection to "1", so the next popup offers the uncollect entry.
	 */
	public void addCollection() {
		if (userId != null) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("newFlag", newFlag);
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("tableId", myQsId);
			params.addBodyParameter("type", "0");
			params.addBodyParameter("userType", userType);

			httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.qaportal.example/interface/aCollection/saveCollectAV2.do", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);

					if (commenBean.errorCode.equals("1")) {
						Toast.makeText(getApplicationContext(), "收藏成功", Integer.MIN_VALUE).show();

						myQsDetailBean.isCollection = "1";

					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("login", "quesdes");
			startActivity(intent);
		}
	}

	/**
	 * Mirror of addCollection, without the newFlag parameter. Success sets isCollection to "0", so
	 * the next popup offers collecting again.
	 */
	public void cancelCollect() {
		if (userId != null) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("tableId", myQsId);
			params.addBodyParameter("type", "0");
			params.addBodyParameter("userType", userType);

			httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.qaportal.example/interface/aCollection/deleteCollectAV2.do", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);

					if (commenBean.errorCode.equals("1")) {
						Toast.makeText(getApplicationContext(), "取消收藏成功", Integer.MIN_VALUE).show();

						myQsDetailBean.isCollection = "0";

					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		} else {
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("login", "quesdes");
			startActivity(intent);
		}
	}

	/**
	 * Rows of the more popup. Recycled rows reuse the Holder stored in their tag, and each row
	 * shows the popList string at its position.
	 */
	class MyAdapterMore extends MyBaseAdapter<String> {

		public MyAdapterMore(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(getApplicationContext(), R.layout.pop_item, null);
				holder.tv_pop_item = (TextView) convertView.findViewById(R.id.tv_pop_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.tv_pop_item.setText(list.get(position));

			return convertView;
		}

	}

	/**
	 * Caches the single text view of a popup row.
	 */
	public class Holder {

		public TextView tv_pop_item;

	}
}
