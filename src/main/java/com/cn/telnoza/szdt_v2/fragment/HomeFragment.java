/*
 * Builds the home screen: a pull-to-refresh news list whose ListView carries two header views, a
 * rotating image banner and an icon grid of up to eight column menus. initData either requests
 * page currNo from the server or, when offline, replays the JSON cached in SharedPreferences. Both
 * paths end in processData, which parses the response into HomeBean and rebuilds the banner, the
 * grid, the list and their click listeners. The isUp and isDown flags set by the refresh listener
 * tell processData whether to append a page or replace the list. Nested adapters render the grid,
 * the list rows and each row's thumbnail grid, sharing the fragment's BitmapUtils and thumbnail
 * size.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.HomeBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.RollViewPager;
import com.cn.telnoza.szdt_zh.HomeItemActivity;
import com.cn.telnoza.szdt_zh.HomeItemDetailActivity;
import com.cn.telnoza.szdt_zh.ImagePagerActivity;
import com.cn.telnoza.szdt_zh.MoreColumnActivity;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

	private View headerView;
	/**
	 * The holders are kept in fragment fields, but each getView call reassigns them before use, so
	 * they carry no state from one row to the next.
	 */
	private ViewHolder vHolder;
	private ViewHolder2 vHolder2;
	private BitmapUtils bitmapUtils;
	/**
	 * Set by the refresh listener: isUp after a pull-up (next page) and isDown after a pull-down
	 * (reload from page 1). Both stay false on the initial load. Each keeps its value until the
	 * opposite pull, so processData reads the last gesture.
	 */
	private boolean isUp = false;
	private boolean isDown = false;

	@ViewInject(R.id.top_news_viewpager)
	private LinearLayout top_news_viewpager; // 头条

	@ViewInject(R.id.dots_ll)
	private LinearLayout dots_ll;
	@ViewInject(R.id.top_news_title)
	private TextView top_news_title;
	/**
	 * Parallel lists rebuilt from the banner data: imgUrlList holds one URL per roll image, and
	 * dotList holds one indicator view per URL, in the same order.
	 */
	private List<String> titleList = new ArrayList<String>();
	private List<String> imgUrlList = new ArrayList<>();
	private List<View> dotList = new ArrayList<>();

	@ViewInject(R.id.fl_home_process)
	private FrameLayout fl_home_process;
	@ViewInject(R.id.ll_home_content)
	private LinearLayout ll_home_content;
	@ViewInject(R.id.rlv_home_content)
	private PullToRefreshListView rlv_home_content;

	@ViewInject(R.id.mgv_home)
	private MyGridView mgv_home;
	/**
	 * Icon drawables for the menu grid, indexed by grid position. They are assigned in
	 * processData, so HomeGridView cannot render before the first response has been processed.
	 */
	private int[] draws;

	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title; // 标题部分

	private String userId;
	private String userType;
	private HomeBean homeBean;
	/**
	 * News rows accumulated across pages. MyAdapter holds this same list, so it is mutated in
	 * place and followed by notifyDataSetChanged rather than replaced.
	 */
	private List<HomeBean.Infos> infos = new ArrayList<HomeBean.Infos>();
	private List<HomeBean.RollImgs> rollImgs = new ArrayList<HomeBean.RollImgs>();
	private List<HomeBean.Menus> menus = new ArrayList<HomeBean.Menus>();
	private ListView refreshableView;
	private MyAdapter myAdapter;

	private View layout_roll_view;
	@ViewInject(R.id.rl_rollview)
	private RelativeLayout rl_rollview; // 滚动控件
	private HomeGridView homeGridView;

	private MyGridViewAdapter myGridViewAdapter;

	/**
	 * Thumbnail edge length read from preferences. parseInt is used as both the width and the
	 * height of each image in MyGridViewAdapter.
	 */
	private String imgWidth;

	private int parseInt;

	@Override
	public View initView(LayoutInflater inflater) {
		// Inflates without a parent and injects the @ViewInject fields that live in the main
		// layout. Each header layout is injected separately below because its views are not part
		// of this tree.
		View inflate = inflater.inflate(R.layout.frame_home, null);
		ViewUtils.inject(this, inflate);
		refreshableView = rlv_home_content.getRefreshableView();

		layout_roll_view = View
				.inflate(context, R.layout.layout_roll_view, null);
		ViewUtils.inject(this, layout_roll_view);

		// The banner header is counted in rollHeaderCount because processData may remove it later,
		// which shifts every list position by one.
		refreshableView.addHeaderView(layout_roll_view);
		rollHeaderCount++;

		headerView = View
				.inflate(context, R.layout.home_gridview, null);
		ViewUtils.inject(this, headerView);
		// The grid header is added second and never removed, so it is a fixed offset in the list
		// click handler.
		refreshableView.addHeaderView(headerView);

		tv_main_title.setText("首页"); // 设置标题

		return inflate;
	}

	/**
	 * currNo is the page number sent to the server, starting at 1. rollHeaderCount is 1 while the
	 * banner header is attached and 0 after it is removed.
	 */
	int currNo = 1;
	int rollHeaderCount = 0;

	@Override
	public void initData(Bundle savedInstanceState) {

		// Expects "imgWidth" to have been stored earlier as an integer string; Integer.parseInt
		// throws NumberFormatException otherwise.
		imgWidth = SharedPreferencesUtil.getStringData(getActivity(),
				"imgWidth", null);

		parseInt = Integer.parseInt(imgWidth);

		// hasNetWork returning 0 means no connection, and offline only the cached first page is
		// shown. Online, infos is cleared here because processData clears it only when isDown is
		// set, which is false on the first load.
		if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			getCache();
		} else {
			infos.clear();
			getData();
		}

	}

	/**
	 * Replays the last saved first-page JSON through processData, so offline content renders
	 * exactly as a fresh response would. Does nothing when no cache exists.
	 */
	public void getCache() {

		String data = SharedPreferencesUtil.getStringData(getActivity(),
				"homecontent", null);

		if (!TextUtils.isEmpty(data)) {
			processData(data);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 网络请求
	 */
	public void getData() {

		// userId and userType are kept in fields because dc sends them too, so dc relies on
		// getData having run at least once.
		userId = SharedPreferencesUtil.getStringData(getActivity(), "userId",
				null);
		userType = SharedPreferencesUtil.getStringData(getActivity(),
				"userType", null);

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		// The caller adjusts currNo before this request: it is reset to 1 on pull-down and
		// incremented on pull-up.
		params.addBodyParameter("currNo", String.valueOf(currNo));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.campus-app.example/interface/auser/index.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println(responseInfo.result);

						processData(responseInfo.result);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the page counter is rolled back, so the next pull-up asks for
						// the same page again. For example, a failed request for page 3 leaves
						// currNo at 2. Page 1 is never decremented to 0.
						fl_home_process.setVisibility(View.GONE);
						if (currNo > 1) {
							currNo--;
						}
						Toast.makeText(context, "网络异常，请检查网络连接!", Toast.LENGTH_SHORT).show();
					}
				});

	}

	private int itemType;

	/**
	 * Called for both network responses and cached JSON. Order matters: infos is updated before
	 * the adapter is notified, and bitmapUtils and draws are created before any adapter below
	 * renders with them.
	 */
	public void processData(String result) {
		// A pull-down replaces the list, so old rows are dropped before this page's rows are
		// added; otherwise the page is appended.
		if (isDown) {
			infos.clear();
		}
		homeBean = GsonUtil.jsonToBean(result, HomeBean.class);

		// 缓存第一页
		if (currNo == 1) {
			// Only page 1 is cached, so offline mode shows at most the first page, whatever page
			// the user had reached.
			SharedPreferencesUtil.saveStringData(getActivity(), "homecontent",
					result);
		}

		fl_home_process.setVisibility(View.GONE);

		draws = new int[] { R.drawable.hgb_1, R.drawable.hgb_2,
				R.drawable.hgb_3, R.drawable.hgb_4, R.drawable.hgb_5,
				R.drawable.hgb_6, R.drawable.hgb_7, R.drawable.hgb_8,
				R.drawable.hgb_9, R.drawable.hgb_10, R.drawable.hgb_11,
				R.drawable.hgb_12 };

		bitmapUtils = new BitmapUtils(context);
		if (homeBean.infos != null && homeBean.infos.size() > 0) {
			infos.addAll(homeBean.infos);
		} else {

			// An empty page after a pull-up means there is no more data. The toast is shown but
			// currNo is not rolled back, so the next pull-up asks for a still higher page.
			if (isUp && currNo > 0) {
				Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT)
						.show();
			}
		}

		// The adapter is created once around the shared infos list; later calls only notify it.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(context, infos);
			rlv_home_content.setAdapter(myAdapter);
		} else {
			myAdapter.notifyDataSetChanged();
		}

		// A missing rollImgs field leaves the banner as it was, while an empty list removes the
		// banner header altogether.
		if (homeBean.rollImgs != null) {
			if (homeBean.rollImgs.size() > 0) {
				rollImgs.clear();
				imgUrlList.clear();
				rollImgs.addAll(homeBean.rollImgs);
				for (int i = 0; i < rollImgs.size(); i++) {
					LogUtils.i(i + "rollImgs------------------------------");
					imgUrlList.add(rollImgs.get(i).path);
				}
				// The dots must be built before the pager, which receives dotList to mark the
				// current image.
				initDot();
				RollViewPager rollViewPager = new RollViewPager(context,
						dotList, new RollViewPager.ViewOnclickListener() {

							@Override
							public void viewOnclick(String url) {
								// Maps the clicked URL back to its roll image. Only an image with
								// a non-empty comment opens a detail page, with comment passed as
								// the item id and isRoll set to "1".
								for (int i = 0; i < rollImgs.size(); i++) {
									if (rollImgs.get(i).path.equals(url)) {
										if (!TextUtils.isEmpty(rollImgs.get(i).comment)) {
											LogUtils.i("url---------------------"+url);
											Intent intent = new Intent(context,HomeItemDetailActivity.class);
											intent.putExtra("etItemId", rollImgs.get(i).comment);
											intent.putExtra("isRoll", "1");
											((Activity)context).startActivity(intent);
										}
									}

								}


							}
						});
				rollViewPager.initImgUrl(imgUrlList);
				rollViewPager.startRoll();
				// A new pager replaces any previous one each time data arrives.
				top_news_viewpager.removeAllViews();
				top_news_viewpager.addView(rollViewPager);
			} else {
				// 没有图片则去掉headerview中的滚动
				if (layout_roll_view != null) {
					// After removal every list position shifts down by one, which the decrement
					// records. The clamp keeps the count at 0 if an empty banner arrives again
					// after the header is already gone.
					refreshableView.removeHeaderView(layout_roll_view);
					rollHeaderCount--;
					if (rollHeaderCount < 0)
						rollHeaderCount = 0;

				}
			}
		}

		// 初始化GridView数据
		if (homeBean.menus != null && homeBean.menus.size() > 0) {

			// 栏目数据缓存
			SharedPreferencesUtil.saveStringData(getActivity(),
					"homeBean_menus", result);

			// The whole response, not just the menus, is cached under "homeBean_menus", so the
			// grid click can rebuild a HomeBean for MoreColumnActivity.
			menus.clear();
			menus.addAll(homeBean.menus);

			// With more than eight menus, a placeholder "更多" entry with no columnId is inserted at
			// index 7, the last cell the grid shows. For example, 10 menus become 11 entries:
			// cells 0-6 hold the first seven menus, cell 7 holds the placeholder, and the rest are
			// reached only through MoreColumnActivity.
			if (menus.size() > 8) {
				HomeBean.Menus m = new HomeBean().new Menus();
				m.columnName = "更多";
				menus.add(7, m);
			}

			// HomeGridView caps its count at eight, so only indices 0-7 of menus are drawn.
			homeGridView = new HomeGridView(context, menus);
			mgv_home.setAdapter(homeGridView);
		}

		// 点击GridView
		mgv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				String homeBean_menus = SharedPreferencesUtil.getStringData(
						getActivity(), "homeBean_menus", null);
				HomeBean bean = GsonUtil.jsonToBean(homeBean_menus,
						HomeBean.class);

				// This check mirrors the one that inserted the placeholder. Only when there are
				// more than eight menus is cell 7 the "更多" entry, which opens MoreColumnActivity
				// with the bean re-read from the cache. Every other cell opens HomeItemActivity
				// with its columnId and name.
				if (menus.size() > 8) {
					if (arg2 == 7) {
						// 更多栏目
						intent = new Intent(context,
								MoreColumnActivity.class);

						// 传递栏目数据给下一个页面
						Bundle bundle = new Bundle();
						bundle.putSerializable("homeBean", bean);
						intent.putExtras(bundle);

						((Activity) context).startActivity(intent);

					} else {
						intent = new Intent(context, HomeItemActivity.class);
						intent.putExtra("type", menus.get(arg2).columnId);
						intent.putExtra("title", menus.get(arg2).columnName);
						startActivity(intent);
					}
				} else {
					intent = new Intent(context, HomeItemActivity.class);
					intent.putExtra("type", menus.get(arg2).columnId);
					intent.putExtra("title", menus.get(arg2).columnName);
					startActivity(intent);
				}

			}
		});

		rlv_home_content
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						LogUtils.i(String.valueOf(arg2));

						Intent intent = new Intent(context,
								HomeItemDetailActivity.class);
						// arg2 counts header rows as list positions, so rollHeaderCount + 2 is
						// subtracted to reach the infos index. With the banner shown, position 3
						// maps to infos[0]; after the banner header is removed, position 2 does.
						intent.putExtra("etItemId",
								infos.get(arg2 - rollHeaderCount - 2).latestId);
						intent.putExtra("itemTitle",
								infos.get(arg2 - rollHeaderCount - 2).latestTitle);
						intent.putExtra("itemDate",
								infos.get(arg2 - rollHeaderCount - 2).latestDate);
						intent.putExtra("itemCommentCount",
								infos.get(arg2 - rollHeaderCount - 2).tCommentCount);
						intent.putExtra("itemd",
								infos.get(arg2 - rollHeaderCount - 2).latestTopCount);
						intent.putExtra("itemc",
								infos.get(arg2 - rollHeaderCount - 2).latestStepCount);
						intent.putExtra("isGood",
								infos.get(arg2 - rollHeaderCount - 2).isGood);

						((Activity) context).startActivity(intent);

					}
				});

		// Both directions are enabled: pulling down reloads page 1, and pulling up loads the next
		// page.
		rlv_home_content.setMode(PullToRefreshBase.Mode.BOTH);
		rlv_home_content
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isUp = false;
						isDown = true;
						// Offline, the cached first page is replayed. Because isDown is set,
						// processData clears infos first, so the cached rows replace the list.
						if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
							getCache();
							Toast.makeText(getActivity(), "网络未连接",
									Toast.LENGTH_SHORT).show();
						} else {
							currNo = 1;
							getData();
						}

						// The refresh indicator is closed after a fixed 1300 ms, whether or not
						// the request has finished.
						rlv_home_content.postDelayed(new Runnable() {

							@Override
							public void run() {
								rlv_home_content.onRefreshComplete();
							}
						}, 1300);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isUp = true;
						isDown = false;
						// Offline, pulling up cannot load more, so the list is cleared and
						// refilled from the cached first page, and currNo is left unchanged.
						if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
							infos.clear();
							getCache();
							Toast.makeText(getActivity(), "网络未连接",
									Toast.LENGTH_SHORT).show();
						} else {
							// Incremented before the request; onFailure decrements it again if the
							// request fails.
							currNo++;
							getData();
						}

						rlv_home_content.postDelayed(new Runnable() {
							@Override
							public void run() {
								rlv_home_content.onRefreshComplete();
							}
						}, 1300);
					}
				});
	}

	/**
	 * 创建点的图片
	 */
	private void initDot() {
		// Clearing both the container and dotList keeps exactly one 5x5 dot per banner image, with
		// margins of 5 on the left and right.
		dots_ll.removeAllViews();
		dotList.clear();
		for (int i = 0; i < imgUrlList.size(); i++) {
			LogUtils.i(i + "imgUrlList---------------------------");
			View view = new View(context);
			view.setBackgroundResource(R.drawable.dot_focus);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(5,
					5);
			params.setMargins(5, 0, 5, 0);
			dots_ll.addView(view, params);
			dotList.add(view);
		}
	}

	/**
	 * Returns false only when hasNetWork reports 0.
	 */
	private boolean checkNetWork() {
		boolean b;
		if (NetWorkUtil.hasNetWork(context) == 0) {
			b = false;
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * 适配器二
	 */
	public class HomeGridView extends MyBaseAdapter<HomeBean.Menus> {

		public HomeGridView(Context context, List<HomeBean.Menus> list) {
			super(context, list);
		}

		@Override
		public int getCount() {

			// Shows at most eight cells, matching the placeholder logic in processData: 5 menus
			// give 5 cells, and 11 give 8.
			int count = 0;

			if (list.size()<8) {
				count = list.size();
			}else {
				count = 8;
			}
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			if (convertView == null) {
				vHolder2 = new ViewHolder2();
				convertView = View
						.inflate(context, R.layout.home_gridview_item, null);
				vHolder2.iv_hg_item = (ImageView) convertView
						.findViewById(R.id.iv_hg_item);
				vHolder2.tv_hg_item = (TextView) convertView
						.findViewById(R.id.tv_hg_item);

				convertView.setTag(vHolder2);
			} else {
				vHolder2 = (ViewHolder2) convertView.getTag();
			}
			vHolder2.tv_hg_item.setText(list.get(position).columnName);
			/**
			 * 当position大于draws数组长度，i = 0
			 */
			int i = position;
			// getCount keeps position at most 7, so with twelve drawables the index stays in range
			// and each cell gets its own icon.
			if (position > draws.length) {
				i = 0;
			}

			vHolder2.iv_hg_item.setBackgroundResource(draws[i]);
			return convertView;
		}
	}

	/**
	 * 适配器
	 */
	public class MyAdapter extends MyBaseAdapter<HomeBean.Infos> {

		public MyAdapter(Context context, List<HomeBean.Infos> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Standard holder reuse: a new row inflates home_item and caches its views in the tag,
			// while a recycled row reuses them, so view state set below must be reset for each
			// item.
			if (convertView == null) {

				vHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.home_item, null);
				vHolder.iv_hii = (ImageView) convertView
						.findViewById(R.id.iv_hii);
				vHolder.iv_hii_comment = (ImageView) convertView
						.findViewById(R.id.iv_hii_comment);
				vHolder.tv_hii_commentcount = (TextView) convertView
						.findViewById(R.id.tv_hii_commentcount);
				vHolder.tv_hii_title = (TextView) convertView
						.findViewById(R.id.tv_hii_title);
				vHolder.tv_hii_content = (TextView) convertView
						.findViewById(R.id.tv_hii_content);
				vHolder.tv_hii_date = (TextView) convertView
						.findViewById(R.id.tv_hii_date);
				vHolder.iv_hii_d = (ImageView) convertView
						.findViewById(R.id.iv_hii_d);
				vHolder.tv_hii_d_num = (TextView) convertView
						.findViewById(R.id.tv_hii_d_num);
				vHolder.iv_hii_c = (ImageView) convertView
						.findViewById(R.id.iv_hii_c);
				vHolder.tv_hii_c_num = (TextView) convertView
						.findViewById(R.id.tv_hii_c_num);
				vHolder.mgv_hii = (MyGridView) convertView
						.findViewById(R.id.mgv_hii);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			
			vHolder.tv_hii_title.setText(list.get(position).latestTitle);
			vHolder.tv_hii_content.setText(list.get(position).latestDes);
			vHolder.tv_hii_d_num
					.setText(String.valueOf(list.get(position).latestTopCount));
			vHolder.tv_hii_c_num
					.setText(String.valueOf(list.get(position).latestStepCount));
			vHolder.tv_hii_date.setText(list.get(position).latestDate);
			vHolder.tv_hii_commentcount.setText(String
					.valueOf(list.get(position).tCommentCount));

			// isGood encodes the user's vote: "0" for none, "1" for up and "2" for down. Each of
			// these cases sets both icons, so the row shows this item's vote rather than a
			// recycled one.
			if (list.get(position).isGood.equals("0")) {
				// 顶踩没被点击过
				vHolder.iv_hii_d.setBackgroundResource(R.drawable.up);
				vHolder.iv_hii_c.setBackgroundResource(R.drawable.down);
			} else if (list.get(position).isGood.equals("1")) {
				// 顶被点击，踩没被点击

				vHolder.iv_hii_d.setBackgroundResource(R.drawable.uped);
				vHolder.iv_hii_c.setBackgroundResource(R.drawable.down);
			} else if (list.get(position).isGood.equals("2")) {
				// 顶没被点击，踩被点击

				vHolder.iv_hii_c.setBackgroundResource(R.drawable.downed);
				vHolder.iv_hii_d.setBackgroundResource(R.drawable.up);

			}
			/**
			 * 根据图片数量设置布局
			 */

			if (!TextUtils.isEmpty(list.get(position).latestImg)) {
				// latestImg is a comma-separated URL list. For example, "a.jpg,b.jpg" yields two
				// entries and selects the grid layout, while "a.jpg" selects the single-image
				// layout.
				String[] split = list.get(position).latestImg.split(",");
				final List<String> imgs = new ArrayList<String>();
				for (String string : split) {
					imgs.add(string);
				}

				if (imgs.size() > 1) {
					vHolder.tv_hii_content.setVisibility(View.GONE);
					vHolder.iv_hii.setVisibility(View.GONE);

					// The adapter is cleared before a new one is set because the row may have been
					// recycled from another item.
					vHolder.mgv_hii.setAdapter(null);
					myGridViewAdapter = new MyGridViewAdapter(context, imgs);
					vHolder.mgv_hii.setAdapter(myGridViewAdapter);
					vHolder.mgv_hii
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {

									// The URL list is split again at click time from the row's own
									// item, and the clicked cell index becomes the starting image
									// in ImagePagerActivity.
									String[] split = list.get(position).latestImg
											.split(",");

									Intent intent = new Intent(context,
											ImagePagerActivity.class);
									intent.putExtra("images", split);
									intent.putExtra("image_index", arg2);
									((Activity) context).startActivity(intent);
								}
							});

				} else {

					// Single image: the text and the large image are shown and the thumbnail grid
					// is emptied, undoing what a recycled multi-image row set.
					vHolder.tv_hii_content.setVisibility(View.VISIBLE);
					vHolder.mgv_hii.setAdapter(null);
					vHolder.iv_hii.setVisibility(View.VISIBLE);
					bitmapUtils.display(vHolder.iv_hii, imgs.get(0));
					LogUtils.i(imgs.get(0)
							+ list.get(position).latestTitle);
				}

			} else {
				// No images: the grid is emptied and the large image is hidden.
				vHolder.mgv_hii.setAdapter(null);
				vHolder.iv_hii.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	public class ViewHolder2 {
		private ImageView iv_hg_item;
		private TextView tv_hg_item;
	}

	public class ViewHolder {
		public ImageView iv_hii;// 具有图片时使用
		public ImageView iv_hii_comment;
		public TextView tv_hii_title;
		public TextView tv_hii_content;
		public TextView tv_hii_date;
		public TextView tv_hii_commentcount;
		public ImageView iv_hii_d;
		public TextView tv_hii_d_num;
		public ImageView iv_hii_c;
		public TextView tv_hii_c_num;
		public MyGridView mgv_hii;
	}

	public class MyGridViewAdapter extends MyBaseAdapter<String> {

		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView = null;

			// A new cell gets a square parseInt by parseInt size with centre crop. A recycled cell
			// is reused as is, since the size never changes.
			if (convertView == null) {
				imageView = new ImageView(context);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(parseInt, parseInt);
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}

			bitmapUtils.display(imageView, list.get(position));
			return imageView;
		}

	}

	/**
	 * 发送顶踩
	 */
	public void dc(String tag, String statu, String infoId) {

		// Posts a vote with tag, statu and infoId plus the user fields stored by getData. Both
		// callbacks are empty, so the result is neither shown nor retried, and no list row is
		// updated.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();

		requestParams.addBodyParameter("tag", tag);
		requestParams.addBodyParameter("statu", statu);
		requestParams.addBodyParameter("infoId", infoId);
		requestParams.addBodyParameter("userId", userId);
		requestParams.addBodyParameter("userType", userType);

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.campus-app.example/interface/AschoolState/addZambia.do",
				requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}
}
