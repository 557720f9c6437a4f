/*
 * Shows one of three lists of the user's collected items in a paged list with swipe-to-delete,
 * with itemId choosing the list: 0 and 2 load EduInfoBean pages from the same endpoint (2 also
 * sends type=1), and 1 loads MyQsBean topic pages. initData sends the first request through
 * getData. processData parses each response, appends it to that kind's list and then creates or
 * refreshes the matching adapter. Load-more advances currNo and requests again, and a swipe action
 * calls delCol, which removes the row once the server confirms. The views injected by initView
 * must exist before initData runs, and TopicAdapter reads its file prefixes from the latest parsed
 * myQsBean.
 */
package com.cn.telnoza.szdt_v2.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.swu.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

import com.cn.telnoza.szdt_v2.base.BasePager;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.EduInfoBean;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.bean.MyQsBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_zh.CommunityQuesDesActivity;
import com.cn.telnoza.szdt_zh.EduInfoDetailsActivity;
import com.cn.telnoza.szdt_zh.HomeItemDetailActivity;
import com.cn.telnoza.szdt_zh.ImagePagerActivity;
import com.cn.telnoza.szdt_zh.R;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 我的收藏vp 中的页面
 *
 */
public class ColContentPager extends BasePager {
	@ViewInject(R.id.slv_col)
	private PullToRefreshSwipeMenuListView slv_col;
	/**
	 * Created in initData and used by every row and grid adapter here to load images by URL, so it
	 * must be set before any adapter binds a row.
	 */
	private BitmapUtils bitmapUtils;
	private List<String> gList;
	private int h;
	private int parseInt;
	private String cacheData;
	private String userType;
	private String userId;
	@ViewInject(R.id.fl_ucol_process)
	private FrameLayout fl_ucol_process;
	@ViewInject(R.id.col_nodata)
	private FrameLayout col_nodata;
	private String imgWidth;
	private String audioSaveString;
	/**
	 * Leaves itemId at 0, so this pager shows the itemId 0 list.
	 */
	public ColContentPager(Context context) {
		super(context);
	}
	/**
	 * itemId picks the list: 0, 1 or 2. Any other value makes getData send nothing and processData
	 * parse nothing.
	 */
	public ColContentPager(Context context,int itemId) {
		super(context);
		this.itemId=itemId;
	}
	/**
	 * Rows for itemId 0, gathered across all pages loaded so far; colTopicItems below does the
	 * same for itemId 1.
	 */
	private List<EduInfoBean.EduInfo> eduInfos = new ArrayList<EduInfoBean.EduInfo>();
	private List<MyQsBean.MyQsItem> colTopicItems=new ArrayList<MyQsBean.MyQsItem>();
	private EduInfoBean eduInfoBean;
	private MyAdapter myAdapter;
	private ViewHolder holder;
	/**
	 * Rows for itemId 2, appended page by page like eduInfos.
	 */
	private List<EduInfoBean.EduInfo> infolist=new ArrayList<EduInfoBean.EduInfo>();
	private EduInfoBean homeBean;//学校动态数据
	private NewsAdapter newsAdapter;//教育咨询adapter
	private TopicAdapter topicAdapter;//我的话题adapter
	/**
	 * One-based page number sent as pageNo. Load-more raises it before requesting, and a failed
	 * request lowers it again unless it is already 1.
	 */
	private int currNo=1;
	/**
	 * Holds the most recent topic page. Its imagePath and audioPath are put in front of the file
	 * names of every topic row, including rows from earlier pages.
	 */
	private MyQsBean myQsBean;
	private int itemId;
	private viewHoldert vHoldert;
	@Override
	public View initView() {
		// Injection has to run on this freshly inflated view so that the @ViewInject fields point
		// at its children.
		View view = View.inflate(context, R.layout.col_content_pager, null);
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * Reads the stored first-page JSON for the current itemId and replays it through processData;
	 * a missing or empty value does nothing. processData appends, so any rows already loaded stay
	 * and the cached page is added after them.
	 */
	public void getCache(){
		if (itemId==0) {
			cacheData = SharedPreferencesUtil.getStringData(context, "mycolnews", null);
		}else if(itemId==1){
			cacheData = SharedPreferencesUtil.getStringData(context, "mycoltopic", null);
		}else if (itemId==2) {
			cacheData = SharedPreferencesUtil.getStringData(context, "myschooltrend", null);
		}
		if (!TextUtils.isEmpty(cacheData)) {
			processData(cacheData);
		}
	}
	@Override
	public void initData() {
		// Both default to null when nothing is stored and are sent unchanged in every request.
		userId = SharedPreferencesUtil.getStringData(context, "userId", null);
		userType = SharedPreferencesUtil.getStringData(context, "userType", null);
		bitmapUtils = new BitmapUtils(context);
		// With no network, only the spinner is hidden and no request is sent; the swipe menu and
		// list listeners below are still set up.
		if (NetWorkUtil.hasNetWork(context)==0) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			fl_ucol_process.setVisibility(View.GONE);
		}else{
			// Resets to page 1 so that the first request starts at the beginning of the list.
			currNo=1;
			getData();
		}

		//设置删除的menu
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// A single delete action with a red background, 180 px wide. The click handler
				// ignores the menu and index, so tapping it always deletes.
				SwipeMenuItem openItem = new SwipeMenuItem(
						context);
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(249,
						63, 37)));
				// set item width
				openItem.setWidth(180);
				// set a icon
				openItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(openItem);
			}
			
		};
		// set creator
				slv_col.setMenuCreator(creator);
				slv_col.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(final int position, SwipeMenu menu,
							int index) {
						// The swipe position is passed as a list index without change, whereas row
						// clicks subtract one.
						delCol(position);
					}
				});
		// Pull-down refresh is turned off and pull-up load-more is turned on.
		slv_col.setPullRefreshEnable(false);
		slv_col.setPullLoadEnable(true);
		slv_col.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener(){

			/**
			 * 刷新
			 */
			@Override
			public void onRefresh() {
				// After a 2 s delay, clears the current list, goes back to page 1 and requests it.
				// stopRefresh runs right after the request is sent, not when the reply arrives,
				// because HttpUtils.send is asynchronous.
				slv_col.postDelayed(new Runnable(){

					@Override
					public void run() {
						try {
							if (itemId == 0) {
								// Old rows are dropped at once, but the adapter only learns of the
								// change when processData handles the new page.
								eduInfos.clear();
								currNo=1;
								getData();		
								slv_col.stopRefresh();
							} else if (itemId == 1) {
								colTopicItems.clear();
								currNo=1;
								getData();	
								slv_col.stopRefresh();
							} else  {
								infolist.clear();
								currNo=1;
								getData();	
								slv_col.stopRefresh();
							}
							} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, 2000);	

				
			}
			
			/**
			 * 加载更多
			 */
			@Override
			public void onLoadMore() {
				try {
					// After a 2 s delay, moves to the next page and requests it. If that request
					// fails, getData steps currNo back. For example, 2 becomes 3, the request
					// fails, and currNo returns to 2, so the next pull asks for page 3 again.
					slv_col.postDelayed(new Runnable(){
	
						@Override
						public void run() {
							if (itemId == 0) {
								currNo++;
								getData();		
								slv_col.stopLoadMore();
							} else if (itemId == 1) {
								currNo++;
								getData();	
								slv_col.stopLoadMore();
							} else {
								currNo++;
								getData();	
								slv_col.stopLoadMore();
							}

						}
					}, 2000);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				
			}
		});
	}
	/**
	 * 删除收藏
	 * @param position
	 */
	public void delCol(final int position) {
		// Type codes by itemId: 0 sends "2", 1 sends "0", 2 sends "1". Any other itemId leaves
		// tableId and type null.
		String tableId=null;
		String type=null;
		if (itemId==0) {
			 type="2";//资讯
			 tableId=eduInfos.get(position).etItemId;
		}else if (itemId==1) {
			 type="0";//话题
			 tableId=colTopicItems.get(position).myQsId;
		}else if (itemId==2) {
			 type="1";//活动
			 tableId=infolist.get(position).etItemId;
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tableId", tableId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("type", type);
		// A new random UUID is sent with each delete request.
		params.addBodyParameter("uuid", UUID.randomUUID().toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://a.collect-app.example/interface/aCollection/deleteCollectAV2.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Only errorCode "1" counts as success. Any other code, and onFailure, leave the
				// list unchanged and show no message.
				ErrorCodeBean errorCodeBean = GsonUtil.jsonToBean(arg0.result, ErrorCodeBean.class);
				if (errorCodeBean.errorCode.equals("1")) {
					Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();;
					// For itemId 0 and 2 a new adapter is built over the same list and attached
					// again, while itemId 1 only notifies its adapter. The replaced field is the
					// one later calls to processData will notify.
					if (itemId==0) {
						eduInfos.remove(position);
						newsAdapter=new NewsAdapter(context, eduInfos);
						slv_col.setAdapter(newsAdapter);
					}else if (itemId==1) {//我的话题
						colTopicItems.remove(position);
						topicAdapter.notifyDataSetChanged();
					}else {
						infolist.remove(position);
						myAdapter=new MyAdapter(context, infolist);
						slv_col.setAdapter(myAdapter);
					}
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
	/**
	 * Requests page currNo for the current itemId and hands a successful reply to processData. On
	 * failure it hides the spinner, shows a toast and steps currNo back for any page past the
	 * first.
	 */
	public void getData() {
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		if (itemId==0) {//资讯数据
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("userType", userType);
			params.addBodyParameter("pageNo", String.valueOf(currNo));
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://a.collect-app.example/interface/aCollection/infoListAV2.do", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					LogUtils.e("资讯列表-----------------------"+arg0.result);

					// Hidden before parsing, so the spinner also disappears when the page turns
					// out to be empty.
					fl_ucol_process.setVisibility(View.GONE);
					processData(arg0.result);	
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					LogUtils.i(arg1);
					fl_ucol_process.setVisibility(View.GONE);
					// Page 1 is never decremented, so currNo stays at least 1.
					if (currNo > 1) {
						currNo--;
					}
					Toast.makeText(context, "网络异常，请检查网络连接!", Toast.LENGTH_SHORT).show();
				}
			});
		}else if (itemId==1) {//我的话题数据
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("userType", userType);
			params.addBodyParameter("pageNo", String.valueOf(currNo));
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://a.collect-app.example/interface/aCollection/questionListAV2.do", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					LogUtils.e("题目列表-----------------------"+arg0.result);
					// Only the first page is stored, so getCache always replays page 1. itemId 0
					// stores its cache in processData instead.
					if (currNo == 1) {
						SharedPreferencesUtil.saveStringData(context, "mycoltopic", arg0.result);
					}
					fl_ucol_process.setVisibility(View.GONE);
					processData(arg0.result);	
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					LogUtils.i(arg1);
					fl_ucol_process.setVisibility(View.GONE);
					if (currNo > 1) {
						currNo--;
					}
					Toast.makeText(context, "网络异常，请检查网络连接!", Toast.LENGTH_SHORT).show();
				}
			});
		}else if (itemId==2) {//学校动态
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("userType", userType);
			// type=1 is what sets this request apart from the itemId 0 request sent to the same
			// endpoint.
			params.addBodyParameter("type", "1");
			params.addBodyParameter("pageNo", String.valueOf(currNo));
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://a.collect-app.example/interface/aCollection/infoListAV2.do", params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					LogUtils.e("学校动态-----------------------"+arg0.result);
					if (currNo == 1) {
						SharedPreferencesUtil.saveStringData(context, "myschooltrend", arg0.result);
					}
					fl_ucol_process.setVisibility(View.GONE);
					processData(arg0.result);	
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					LogUtils.i(arg1);
					fl_ucol_process.setVisibility(View.GONE);
					if (currNo > 1) {
						currNo--;
					}
					Toast.makeText(context, "网络异常，请检查网络连接!", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}



	/**
	 * Parses the reply according to itemId. A non-empty page is appended to its list, and the
	 * adapter is created and attached the first time and notified after that. An empty page on
	 * page 1 shows the no-data layer; on later pages nothing visible changes and currNo stays
	 * advanced. The row click listener is set again on every call.
	 */
	public void processData(String result) {
		if (itemId==0) {
			eduInfoBean = GsonUtil.jsonToBean(result, EduInfoBean.class);
			// A null or empty consultData is handled as an empty page.
			if (eduInfoBean.consultData != null
					&& eduInfoBean.consultData.size() > 0) {
				eduInfos.addAll(eduInfoBean.consultData);
				if (newsAdapter==null) {
					newsAdapter = new NewsAdapter(context, eduInfos);
					slv_col.setAdapter(newsAdapter);
				} else {
					newsAdapter.notifyDataSetChanged();
				}
			} else {
				// For example, if the first request returns no rows, the spinner is hidden and
				// col_nodata is shown. If page 3 comes back empty, nothing happens.
				if (currNo==1) {
					fl_ucol_process.setVisibility(View.GONE);
					col_nodata.setVisibility(View.VISIBLE);
				}
			}
			//条目点击事件
			slv_col.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int which,
						long arg3) {
					Intent intent = new Intent(context, EduInfoDetailsActivity.class);
					Bundle bundle = new Bundle();
					// Row click positions are one past the list index, so which=1 reads
					// eduInfos.get(0).
					bundle.putString("etItemId", eduInfos.get(which-1).etItemId);
					bundle.putString("etItemTitle", eduInfos.get(which-1).etItemTitle);	
					bundle.putString("etItemShortDes", eduInfos.get(which-1).etItemShortDes);
					bundle.putString("etItemDate", eduInfos.get(which-1).etItemDate);
					bundle.putInt("etItemUp", eduInfos.get(which-1).etItemUp);	
					bundle.putInt("etItemDown", eduInfos.get(which-1).etItemDown);	
					bundle.putInt("etItemComm", eduInfos.get(which-1).etItemComm);
					bundle.putString("isGood", eduInfos.get(which-1).isGood);	
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);		
					
				}
			});
		}else if (itemId==1) {//解析我的话题数据
			// Replaced by each new page; the click handler and TopicAdapter read its path
			// prefixes.
			myQsBean = GsonUtil.jsonToBean(result, MyQsBean.class);
			if (myQsBean.data != null && myQsBean.data.size() > 0) {
				
				colTopicItems.addAll(myQsBean.data);
				if (topicAdapter==null) {
					topicAdapter = new TopicAdapter(context, colTopicItems);
					slv_col.setAdapter(topicAdapter);
				} else {
					topicAdapter.notifyDataSetChanged();
				}
			} else {
				if (currNo==1) {
					fl_ucol_process.setVisibility(View.GONE);
					col_nodata.setVisibility(View.VISIBLE);
				}
			}
			//条目点击事件
			slv_col.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int which,
						long arg3) {
					Intent intent = new Intent(context, CommunityQuesDesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("key", "1");//收藏的
					bundle.putSerializable("items", colTopicItems.get(which-1));
					// The prefixes come from the latest parsed page, not from the page the clicked
					// row came from.
					bundle.putString("imgPath", myQsBean.imagePath);
					bundle.putString("audioPath", myQsBean.audioPath);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);	 			
				}
			});
			
		}else if (itemId==2) {
			// Uses the same bean type and the same which-1 click mapping as itemId 0, but starts a
			// different detail screen with different extra keys.
			homeBean = GsonUtil.jsonToBean(result, EduInfoBean.class);
			if (homeBean.consultData != null
					&& homeBean.consultData.size() > 0) {
				infolist.addAll(homeBean.consultData);
				if (myAdapter==null) {
					myAdapter = new MyAdapter(context, infolist);
					slv_col.setAdapter(myAdapter);
				} else {
					myAdapter.notifyDataSetChanged();
				}
			} else {
				if (currNo==1) {
					fl_ucol_process.setVisibility(View.GONE);
					col_nodata.setVisibility(View.VISIBLE);
				}
			}
			//条目点击事件
			slv_col.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int which,
						long arg3) {
					Intent intent = new Intent(context, HomeItemDetailActivity.class);
					intent.putExtra("etItemId",infolist.get(which-1).etItemId);
					intent.putExtra("itemTitle",infolist.get(which-1).etItemTitle);
					intent.putExtra("itemDate",infolist.get(which-1).etItemDate);
					intent.putExtra("itemCommentCount",infolist.get(which-1).etItemComm);
					// The extras "itemd" and "itemc" carry the etItemUp and etItemDown counts.
					intent.putExtra("itemd",infolist.get(which-1).etItemUp);
					intent.putExtra("itemc",infolist.get(which-1).etItemDown);
					intent.putExtra("isGood", infolist.get(which-1).isGood);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);										
				}
			});
		}
		// itemId 0 writes its cache here. This also happens when the result is a cached replay or
		// an empty page. itemId 1 and 2 write theirs in getData's success callback.
		if (itemId==0 && currNo==1) SharedPreferencesUtil.saveStringData(context, "mycolnews", result);
	}
	/**
	 * 教育资讯adapter
	 *
	 */
	public class NewsAdapter extends MyBaseAdapter<EduInfoBean.EduInfo>{

		public NewsAdapter(Context context, List<EduInfoBean.EduInfo> list) {
			super(context, list);
		}

		/**
		 * Fills one news row. The holder is kept in the pager field and set again on every call.
		 * etItemImg is a comma-separated list of image URLs shown in a grid, and tapping a cell
		 * opens the image viewer at that index.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.edu_info_item4, null);
				holder.mgv_col = (MyGridView) convertView.findViewById(R.id.mgv_col);
				holder.tv_edu_title4 = (TextView) convertView.findViewById(R.id.tv_edu_title4);
				holder.tv_edu_contentdes4 = (TextView) convertView.findViewById(R.id.tv_edu_contentdes4);
				holder.tv_edu_time4 = (TextView) convertView.findViewById(R.id.tv_edu_time4);
				holder.tv_edu_up4 = (TextView) convertView.findViewById(R.id.tv_edu_up4);
				holder.tv_edu_down4 = (TextView) convertView.findViewById(R.id.tv_edu_down4);
				holder.tv_edu_pl4 = (TextView) convertView.findViewById(R.id.tv_edu_pl4);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_edu_title4.setText(list.get(position).etItemTitle);
			holder.tv_edu_up4.setText(String.valueOf(list.get(position).etItemUp));		
			holder.tv_edu_down4.setText(String.valueOf(list.get(position).etItemDown));
			holder.tv_edu_pl4.setText(String.valueOf(list.get(position).etItemComm));
			holder.tv_edu_time4.setText(list.get(position).etItemDate);
			holder.tv_edu_contentdes4.setText(list.get(position).etItemShortDes); 
			if (!TextUtils.isEmpty(list.get(position).etItemImg)) {
				// split drops trailing empty strings, so "a.jpg,b.jpg" gives 2 entries, while ",,"
				// gives 0 and reaches the branch that hides the grid.
				String[] split = (list.get(position).etItemImg).split(",");
				List<String> lists=new ArrayList<String>();
				for (String string : split) {
					lists.add(string);
				}
				if (lists.size()>0) {
					// a recycled row may have hidden the grid before
					holder.mgv_col.setVisibility(View.VISIBLE);
					// Each bind makes a new grid adapter. The shared field only keeps the most
					// recently built one.
					myGridViewAdapter = new MyGridViewAdapter(context, lists);
					holder.mgv_col.setAdapter(myGridViewAdapter);
					holder.mgv_col.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int which,
								long arg3) {
							// The string is split again when the cell is tapped, using the list
							// entry for the position captured when the row was bound.
							String[] images = (list.get(position).etItemImg).split(",");
							Intent intent=new Intent(context,ImagePagerActivity.class);
							intent.putExtra("images", images);
							intent.putExtra("image_index", which);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
								
						}
					});
				}else{
					holder.mgv_col.setVisibility(View.GONE);
				}
			}else{
				// The adapter is cleared so that a recycled row does not keep images from an
				// earlier item.
				holder.mgv_col.setAdapter(null);
				holder.mgv_col.setVisibility(View.GONE);

			}			
			return convertView;
		}	
		
	}
	/**
	 * 学校动态
	 *
	 */
	public class MyAdapter extends MyBaseAdapter<EduInfoBean.EduInfo>{

		

		public MyAdapter(Context context, List<EduInfoBean.EduInfo> list) {
			super(context, list);
		}

		

		/**
		 * Fills one trend row: texts, vote arrow icons and images. More than one image shows the
		 * grid and hides the description and the single image; exactly one shows the single image
		 * with the description.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				stViewHolder = new STViewHolder();
				convertView = View.inflate(context, R.layout.home_item, null);
				stViewHolder.iv_hii = (ImageView) convertView.findViewById(R.id.iv_hii);
				stViewHolder.iv_hii_comment = (ImageView) convertView.findViewById(R.id.iv_hii_comment);
				stViewHolder.tv_hii_commentcount = (TextView) convertView.findViewById(R.id.tv_hii_commentcount);
				stViewHolder.tv_hii_title = (TextView) convertView.findViewById(R.id.tv_hii_title);
				stViewHolder.tv_hii_content = (TextView) convertView.findViewById(R.id.tv_hii_content);
				stViewHolder.tv_hii_date = (TextView) convertView.findViewById(R.id.tv_hii_date);
				stViewHolder.iv_hii_d = (ImageView) convertView.findViewById(R.id.iv_hii_d);
				stViewHolder.tv_hii_d_num = (TextView) convertView.findViewById(R.id.tv_hii_d_num);
				stViewHolder.iv_hii_c = (ImageView) convertView.findViewById(R.id.iv_hii_c);
				stViewHolder.tv_hii_c_num = (TextView) convertView.findViewById(R.id.tv_hii_c_num);
				stViewHolder.mgv_hii = (MyGridView) convertView.findViewById(R.id.mgv_hii);
				convertView.setTag(stViewHolder);
			}else{
				stViewHolder = (STViewHolder) convertView.getTag();
			}
			stViewHolder.tv_hii_title.setText(list.get(position).etItemTitle);
			stViewHolder.tv_hii_content.setText(list.get(position).etItemShortDes);
			stViewHolder.tv_hii_d_num.setText(String.valueOf(list.get(position).etItemUp));
			stViewHolder.tv_hii_c_num.setText(String.valueOf(list.get(position).etItemDown));
			stViewHolder.tv_hii_date.setText(list.get(position).etItemDate);
			stViewHolder.tv_hii_commentcount.setText(String.valueOf(list.get(position).etItemComm));
			// isGood "0" shows both plain arrows, "1" swaps the up icon for uped, and "2" swaps
			// the down icon for downed. Any other value keeps the icons of the recycled row.
			// isGood must not be null, because equals is called on it.
			if(list.get(position).isGood.equals("0")){
				stViewHolder.iv_hii_d.setBackgroundResource(R.drawable.up);
				stViewHolder.iv_hii_c.setBackgroundResource(R.drawable.down);
			}else if (list.get(position).isGood.equals("1")) {
				stViewHolder.iv_hii_d.setBackgroundResource(R.drawable.uped);
				stViewHolder.iv_hii_c.setBackgroundResource(R.drawable.down);
			}else if (list.get(position).isGood.equals("2")) {
				stViewHolder.iv_hii_c.setBackgroundResource(R.drawable.downed);
				stViewHolder.iv_hii_d.setBackgroundResource(R.drawable.up);
			}
			if (!TextUtils.isEmpty(list.get(position).etItemImg)) {
				String[] split = (list.get(position).etItemImg).split(",");
				List<String> lists=new ArrayList<String>();
				for (String string : split) {
					lists.add(string);
				}
				// For example, "a.jpg,b.jpg" goes to the grid and "a.jpg" goes to the single
				// image.
				if (lists.size()>1) {
					stViewHolder.tv_hii_content.setVisibility(View.GONE);//把简短描述隐藏
					stViewHolder.iv_hii.setVisibility(View.GONE);
					stViewHolder.mgv_hii.setAdapter(null);
					myGridViewAdapter = new MyGridViewAdapter(context, lists);
					stViewHolder.mgv_hii.setAdapter(myGridViewAdapter);	
					stViewHolder.mgv_hii.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int which,
								long arg3) {
							String[] images = (list.get(position).etItemImg).split(",");
							// The cast below only works when the pager's context is an Activity.
							// Unlike the other launches here, this one adds no
							// FLAG_ACTIVITY_NEW_TASK.
							Intent intent=new Intent(context,ImagePagerActivity.class);
							intent.putExtra("images", images);
							intent.putExtra("image_index", which);
							((Activity) context).startActivity(intent);
						}
					});
				}else{
					stViewHolder.tv_hii_content.setVisibility(View.VISIBLE);//显示简短信息
					stViewHolder.mgv_hii.setAdapter(null);
					stViewHolder.iv_hii.setVisibility(View.VISIBLE);
					// The only URL is loaded into iv_hii through bitmapUtils.
					bitmapUtils.display(stViewHolder.iv_hii,lists.get(0));
					LogUtils.i(lists.get(0)+list.get(position).etItemTitle);

				}
			}else{
				// With no image string, the grid is cleared and the single image is hidden.
				stViewHolder.mgv_hii.setAdapter(null);
				stViewHolder.iv_hii.setVisibility(View.GONE);
			}	
				
			return convertView;
		}	
		
	}
	/**
	 * 我的话题
	 *
	 */
	public class TopicAdapter extends MyBaseAdapter<MyQsBean.MyQsItem>{

		public TopicAdapter(Context context, List<MyQsBean.MyQsItem> list) {
			super(context, list);
		}

		/**
		 * Fills one topic row. A row with a sound file hides the grid and description and shows
		 * the voice bar; otherwise it shows the description and a thumbnail grid. Audio is played
		 * from a local copy, which is downloaded first when it is missing.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				vHoldert = new viewHoldert();
				convertView = View.inflate(context, R.layout.col_litem_topic, null);
				vHoldert.ll_topic_yuying = (LinearLayout) convertView.findViewById(R.id.ll_topic_yuying);
				vHoldert.ll_yuyin = (LinearLayout) convertView.findViewById(R.id.ll_yuyin);
				vHoldert.tv_colt_name = (TextView) convertView.findViewById(R.id.tv_colt_name);
				vHoldert.tv_soundtime = (TextView) convertView.findViewById(R.id.tv_soundtime);
				vHoldert.iv_sound = (ImageView) convertView.findViewById(R.id.iv_sound);
				vHoldert.mycoltuwen_mygridview = (MyGridView) convertView.findViewById(R.id.mycoltuwen_mygridview);
				vHoldert.tv_colt_is_sol = (TextView) convertView.findViewById(R.id.tv_colt_is_sol);
				vHoldert.tv_colt_comment_count = (TextView) convertView.findViewById(R.id.tv_colt_comment_count);
				vHoldert.tv_colt_date = (TextView) convertView.findViewById(R.id.tv_colt_date);
				vHoldert.tv_colt_des = (TextView) convertView.findViewById(R.id.tv_colt_des);
				convertView.setTag(vHoldert);
			}else{
				vHoldert = (viewHoldert) convertView.getTag();
			}
			//当icon为空时
			if (TextUtils.isEmpty(list.get(position).icon)) {
				// Rows with no icon show the default header drawable; otherwise bitmapUtils loads
				// the icon onto the layout.
				vHoldert.ll_topic_yuying.setBackgroundResource(R.drawable.uc_headerimg);
			}else{
				bitmapUtils.display(vHoldert.ll_topic_yuying, list.get(position).icon);
			}
			vHoldert.tv_colt_name.setText(list.get(position).name);
			vHoldert.tv_colt_des.setText(list.get(position).myQsCon);//圈子问题描述
			//当Q没有语音文件时处理GridView及描述问题
			if (!TextUtils.isEmpty(list.get(position).myQsSound)) {
				vHoldert.mycoltuwen_mygridview.setVisibility(View.GONE);
				vHoldert.tv_colt_des.setVisibility(View.GONE);
				vHoldert.ll_yuyin.setVisibility(View.VISIBLE);
				// The sound length is shown with a ″ after it.
				vHoldert.tv_soundtime.setText(list.get(position).myQsSoundTime+"″");
				// The URL is audioPath followed by myQsSound. The local path below is built the
				// same way as audioSavePath, so the existence check matches the download target:
				// with audioPath p/ and myQsSound q.amr, the file is headerImgPath()/q.amr.
				final String audioString = myQsBean.audioPath+list.get(position).myQsSound;
				File file = new File(CommenUtil.headerImgPath()+"/"+getFileName(audioString));
				if (!file.exists()) {
					// When there is no local copy, the play listener is only set once the download
					// succeeds.
					downLoadAudio(audioString, vHoldert.iv_sound);
				}else{
					//点击播放语音
					vHoldert.iv_sound.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View view) {
			            	// Each tap makes a new player, which is released in its completion
			            	// callback. If setup throws, the stack trace is printed and nothing
			            	// plays.
			            	mpMediaPlayer = new MediaPlayer();
			                try {
			                	mpMediaPlayer.setDataSource(CommenUtil.headerImgPath()+"/"+getFileName(audioString));
			                	mpMediaPlayer.prepare();
			                	mpMediaPlayer.start();
			                	mpMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer arg0) {
										arg0.release();
									}
								});
			                }catch (IllegalArgumentException e) {
			                    e.printStackTrace();
			                }catch (SecurityException e) {
			                    e.printStackTrace();
			                }catch (IllegalStateException e) {
			                    e.printStackTrace();
			                }catch (IOException e) {
			                    e.printStackTrace();
			                }
			            }
			        });
				}

			}else{
				vHoldert.ll_yuyin.setVisibility(View.GONE);
				vHoldert.mycoltuwen_mygridview.setVisibility(View.VISIBLE);
				vHoldert.tv_colt_des.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(list.get(position).myQsThu)) {
					// Thumbnail names are comma-separated, and each one gets myQsBean.imagePath in
					// front.
					String[] split = (list.get(position).myQsThu).split(",");
					gList = new ArrayList<String>();
					for (String string : split) {
						gList.add(myQsBean.imagePath + string);
					}
					myGridViewAdapter = new MyGridViewAdapter(context, gList);
					vHoldert.mycoltuwen_mygridview.setAdapter(myGridViewAdapter);
					// Copies the prefixed URLs into an array for the image viewer; its size equals
					// split.length, which is also gList's size.
					final String[] images = new String[split.length];
					for (int i = 0; i < split.length; i++) {
						images[i] = gList.get(i);
					}
					vHoldert.mycoltuwen_mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
							Intent intent = new Intent(context, ImagePagerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("image_index", position);
							bundle.putStringArray("images", images);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);		
							
						}
					});
				  }else{
					  vHoldert.mycoltuwen_mygridview.setVisibility(View.GONE);
				  }
			  }
			//问题是否已经解决
			if (list.get(position).myQsIsSol.equals("0")) {
				vHoldert.tv_colt_is_sol.setText("未解决");
			}else{
				vHoldert.tv_colt_is_sol.setText("已解决");
			}
			//评论数
			vHoldert.tv_colt_comment_count.setText(list.get(position).myQsReplyCount);
			vHoldert.tv_colt_date.setText(list.get(position).myQsDate);					
			return convertView;
		}	
		
	}	
	/**
	 * Grid cells are square 160 px ImageViews that are cropped to fill. A recycled cell is reused
	 * and only its image URL is replaced.
	 */
	public class MyGridViewAdapter extends MyBaseAdapter<String>{

		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = null;
			if (convertView == null) {
				iv = new ImageView(context);
				iv.setLayoutParams(new AbsListView.LayoutParams(160,
						160));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				iv = (ImageView) convertView;
			}
			bitmapUtils.display(iv, list.get(position));
			return iv;
		}
		
	}
	
	/**
	 * Row views for NewsAdapter, attached to each row with setTag.
	 */
	public class ViewHolder {
		private TextView tv_edu_title4;
		private TextView tv_edu_up4;
		private TextView tv_edu_down4;
		private TextView tv_edu_pl4;
		private TextView tv_edu_contentdes4;
		private TextView tv_edu_time4;
		private MyGridView mgv_col;//多张图片显示
	}
	/**
	 * Row views for MyAdapter, attached to each row with setTag.
	 */
	public class STViewHolder {
		public ImageView iv_hii;// 自动改变大小的图片控件
		public ImageView iv_hii_comment;
		public MyGridView mgv_hii;
		public TextView tv_hii_commentcount;
		public TextView tv_hii_c_num;
		public TextView tv_hii_d_num;
		public TextView tv_hii_title;
		public TextView tv_hii_content;
		public TextView tv_hii_date;
		public ImageView iv_hii_d;//向上的箭头部分
		public ImageView iv_hii_c;//向下的箭头部分
	}
	/**
	 * Row views for TopicAdapter, attached to each row with setTag.
	 */
	public class viewHoldert{
		public LinearLayout ll_topic_yuying;//漂亮图
		public LinearLayout ll_yuyin;
		private TextView tv_colt_name;
		public MyGridView mycoltuwen_mygridview;
		private TextView tv_colt_is_sol;
		private TextView tv_colt_comment_count;
		private TextView tv_colt_date;
		public TextView tv_colt_des;
		private TextView tv_soundtime;
		private ImageView iv_sound;//语音播放按钮
	}
	/**
	 * The grid adapter built most recently by any row adapter; each bind replaces it.
	 */
	private MyGridViewAdapter myGridViewAdapter;
	private STViewHolder stViewHolder;

	// 获得文件名
	public String getFileName(String pathandname) {
		// Returns the part after the last slash, so "a/b/c.amr" gives "c.amr". With no slash,
		// lastIndexOf returns -1, start becomes 0 and the whole string is returned.
		int start = pathandname.lastIndexOf("/");
		String filename = pathandname.substring(start + 1, pathandname.length());
		return filename;
	}

	// audio 保存地址;
	public String audioSavePath(String pathandname) {
		// Must stay the same as the path TopicAdapter checks; otherwise downloaded files would
		// never be found and would be fetched again.
		String audioSavePath = CommenUtil.headerImgPath() + "/" + getFileName(pathandname);
		return audioSavePath;
	}
	/**
	 * The player of the latest tap; each tap overwrites it.
	 */
	private MediaPlayer mpMediaPlayer;
	//下载语音文件
	public void downLoadAudio(final String musicurl, final ImageView iv_sound) {
		// Downloads the URL to audioSavePath. On success it sets iv_sound's click to play the
		// saved file; on failure nothing is set here.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(musicurl, audioSavePath(musicurl), new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				// This local copy hides the field of the same name and is the path the click
				// handler plays.
				final String audioSaveString = audioSavePath(musicurl);
				//点击播放语音
				iv_sound.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	mpMediaPlayer = new MediaPlayer();
		                try {
		                	mpMediaPlayer.setDataSource(audioSaveString);
		                	mpMediaPlayer.prepare();
		                	mpMediaPlayer.start();
		                	mpMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer arg0) {
									arg0.release();
								}
							});
		                }catch (IllegalArgumentException e) {
		                    e.printStackTrace();
		                }catch (SecurityException e) {
		                    e.printStackTrace();
		                }catch (IllegalStateException e) {
		                    e.printStackTrace();
		                }catch (IOException e) {
		                    e.printStackTrace();
		                }
		            }
		        });
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

		});
	}
}
