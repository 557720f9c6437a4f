/*
 * Shows a paged, pull-to-refresh list of a user's coupons, loaded by POST from a remote endpoint.
 * initData reads the user id and type from SharedPreferences and fetches page 1 if a network is
 * present. Pull-down resets to page 1 and pull-up asks for the next page; both go through getData.
 * getNoUser parses the JSON into the shared list and creates or refreshes MyAdapter. MyAdapter
 * chooses one of three row layouts by each item's showType, and tapping a row opens the detail
 * screen with that coupon's fields.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CouUserBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_zh.CouponsUserDetailActivty;
import com.cn.telnoza.szdt_zh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CouponsUserNoFragment extends BaseFragment {
	@ViewInject(R.id.rlv_myqs_school)
	private PullToRefreshListView rlv_myqs_school;
	@ViewInject(R.id.fl_myqsans_process_school)
	private FrameLayout fl_myqsans_process_school;
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	/**
	 * Page number sent as currNo: it starts at 1, pull-down resets it to 1, pull-up adds 1, and a
	 * failed request takes it back one step.
	 */
	private int currNo = 1;
	/**
	 * userId and userType are read once in initData and sent with every request, so getData must
	 * not run before initData; either may be null if nothing was stored.
	 */
	private String userId;
	private String userType;
	private CouUserBean couUserBean;
	/**
	 * Items from every loaded page, in load order; pull-down empties it before fetching page 1
	 * again.
	 */
	private List<CouUserBean.CouUserItem> list = new ArrayList<CouUserBean.CouUserItem>(); //pull数据
	private MyAdapter adapter;
	/**
	 * These holders live on the fragment, so each getView call overwrites them; they only carry
	 * values between that call's two switch passes.
	 */
	private ViewHolder holder;
	private ViewHolder1 holder1;
	private ViewHolder2 holder2;
	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.quesschool, null);
		// Fills the @ViewInject fields from this view, so it must run before initData uses the
		// list, progress frame or empty-state frame.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		//判断是否有网络链接
		userId = SharedPreferencesUtil.getStringData(context, "userId", null);
        userType = SharedPreferencesUtil.getStringData(context, "userType", null);
		// hasNetWork returns an int, and zero is taken to mean no connection.
		boolean b = NetWorkUtil.hasNetWork(getActivity()) != 0;
		if (b == false) {
			Toast.makeText(getActivity(), "网络未连接",
					Toast.LENGTH_SHORT).show();
			// No request is sent in this branch, so the progress frame is hidden here; otherwise
			// only a request callback would hide it.
			fl_myqsans_process_school.setVisibility(View.GONE);
		} else {
			getData();
		}
		// BOTH turns on pull-down (reload) and pull-up (next page), handled by the two callbacks
		// below.
		rlv_myqs_school.setMode(PullToRefreshBase.Mode.BOTH);
		rlv_myqs_school
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						boolean b = NetWorkUtil.hasNetWork(getActivity()) != 0;
						if (b == false) {
							Toast.makeText(getActivity(), "网络未连接",
									Toast.LENGTH_SHORT).show();
						} else {
							// The list is emptied and the adapter told before the fetch, so old
							// rows are gone while page 1 loads and fresh rows are not added after
							// them.
							list.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							currNo = 1;
							getData(); // 得到参数和数据
						}
						// The refresh indicator closes after a fixed 1600 ms whatever the request
						// does, and also when there was no network.
						rlv_myqs_school.postDelayed(new Runnable() {
							@Override
							public void run() {
								rlv_myqs_school.onRefreshComplete();
							}
						}, 1600);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载
						boolean b = NetWorkUtil.hasNetWork(getActivity()) != 0;
						if (b == false) {
							Toast.makeText(getActivity(), "网络未连接",
									Toast.LENGTH_SHORT).show();
						} else {
							// The page is raised before the request; onFailure lowers it again if
							// the load fails.
							currNo = currNo + 1;
							getData();
						}
						rlv_myqs_school.postDelayed(new Runnable() {
							@Override
							public void run() {
								rlv_myqs_school.onRefreshComplete();
							}
						}, 1600);
					}
				});

	}
	/**
	 * 加载数据
	 */
	public void getData(){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The page number and both user values go as POST body fields; the server decides the page
		// size.
		params.addBodyParameter("currNo", String.valueOf(currNo));
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		http.send(HttpRequest.HttpMethod.POST, "https://coupons.example/interface/acoupons/queryCouponsUserList.do", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException hException, String str) {
				fl_myqsans_process_school.setVisibility(View.GONE);
				// Rolls back the pull-up step so the same page is asked for next time: after a
				// pull-up to 3 fails, currNo is 2 and the next pull-up asks for 3 again. Page 1 is
				// never lowered.
				if (currNo > 1) {
					currNo = currNo - 1;
				}
				Toast.makeText(context, "网络不稳定", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// The progress frame is hidden on success and on failure alike, so it only shows
				// until the first reply.
				fl_myqsans_process_school.setVisibility(View.GONE);
				getNoUser(info.result);
			}
		  });
	}
	/**
	 * 解析数据并显示
	 */
	public void getNoUser(String result){
		
		// If parsing gives null or the data array is null, nothing changes: no rows, no
		// empty-state frame, no click listener.
		couUserBean = GsonUtil.jsonToBean(result, CouUserBean.class);
		if(couUserBean!=null && couUserBean.data!=null){
			// A non-empty page is added to the end of list; the adapter is built once and later
			// pages only notify it.
			if(couUserBean.data.size() > 0){
				list.addAll(couUserBean.data);
				if(adapter == null){
					adapter = new MyAdapter(context, list);
					rlv_myqs_school.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}else {
				// The empty-state frame is shown only when page 1 is empty; an empty later page
				// just adds nothing, marking the end of the data.
				if (currNo == 1) {
					nodata.setVisibility(View.VISIBLE);
				}
			}
				// The click listener is set again after each parsed reply, replacing the previous
				// one; it reads list at click time, so later pages are covered.
				rlv_myqs_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent(getActivity(), CouponsUserDetailActivty.class);
                       	Bundle bundle=new Bundle();
                       	 // The clicked position is one ahead of the index in list, so each field
                       	 // is read at position-1.
                       	 bundle.putInt("showType", list.get(position-1).showType);
                       	 bundle.putInt("id", list.get(position-1).id);
                       	 bundle.putInt("money", list.get(position-1).money);
                       	 bundle.putString("content", list.get(position-1).content);
                       	 bundle.putInt("couStatus", list.get(position-1).couStatus);
                       	 bundle.putInt("type", list.get(position-1).type);
                       	bundle.putString("startTimeName", list.get(position-1).startTimeName);
                   	    bundle.putString("endTimeName", list.get(position-1).endTimeName);
                   	    // The fixed key value "no" goes to the detail screen with the coupon
                   	    // fields copied from the item.
                   	    bundle.putString("key","no");
                        intent.putExtras(bundle);
                        startActivity(intent);
					}
				});
			}
	}
	
	public class MyAdapter extends MyBaseAdapter<CouUserBean.CouUserItem>{

		public MyAdapter(Context context, List<CouUserBean.CouUserItem> list) {
			super(context, list);
		}

		/**
		 * showType 0, 1 and 2 map to view types 0, 1 and 2; any other value gives 0 and is drawn
		 * with the type-0 layout.
		 */
		@Override
		public int getItemViewType(int position) {//根据需求去返回item类型是哪一种
			int itemtype = 0;
			if (list.get(position).showType==0) {//用showType来区分
				itemtype = 0;
			}else if (list.get(position).showType==1) {
				itemtype = 1;
			}else if (list.get(position).showType==2) {
				itemtype = 2;
			}
			return itemtype;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The first pass inflates the layout for the row's type and stores its holder as the
			// view's tag; the second pass reads that tag back and fills it.
			switch (getItemViewType(position)) {//根据类型 去初始化view，对控件赋值
			case 0://根据showType来区分
				// A new view is inflated on every call and the passed convertView is not reused,
				// so the tag cast in the second pass always matches this type.
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.cuo_user_list_item0, null);// 初始化view
				holder.tv_cou_u0 = (TextView) convertView.findViewById(R.id.tv_cou_u0);// 对控件赋值
				holder.tv_cou_u_money0 = (TextView) convertView.findViewById(R.id.tv_cou_u_money0);// 对控件赋值
				holder.dy_cou_rl0 = (RelativeLayout) convertView.findViewById(R.id.dy_cou_rl0);// 对控件赋值
				holder.zk_cou_rl0 = (RelativeLayout) convertView.findViewById(R.id.zk_cou_rl0);// 对控件赋值
				holder.tv_cou_u_money00 = (TextView) convertView.findViewById(R.id.tv_cou_u_money00);// 对控件赋值
				holder.cou_u_textView1 = (TextView) convertView.findViewById(R.id.cou_u_textView1);// 对控件赋值
				holder.tv_use_cou_date = (TextView) convertView.findViewById(R.id.tv_use_cou_date);// 对控件赋值
				holder.tvv_date0 = (TextView) convertView.findViewById(R.id.tvv_date0);// 对控件赋值
				convertView.setTag(holder);
				break;
			case 1://根据showType来区分
				holder1 = new ViewHolder1();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cuo_user_list_item1, null);// 初始化view
				holder1.tv_cou_u1 = (TextView) convertView.findViewById(R.id.tv_cou_u1);// 对控件赋值
				holder1.tv_cou_u_money1 = (TextView) convertView.findViewById(R.id.tv_cou_u_money1);// 对控件赋值
				holder1.cou_u_textView2 = (TextView) convertView.findViewById(R.id.cou_u_textView2);// 对控件赋值
				holder1.dy_cou_rl1 = (RelativeLayout) convertView.findViewById(R.id.dy_cou_rl1);// 对控件赋值
				holder1.zk_cou_rl1 = (RelativeLayout) convertView.findViewById(R.id.zk_cou_rl1);// 对控件赋值
				holder1.tv_cou_u_money11 = (TextView) convertView.findViewById(R.id.tv_cou_u_money11);// 对控件赋值
				holder1.tv_use_cou_date1 = (TextView) convertView.findViewById(R.id.tv_use_cou_date1);// 对控件赋值
				holder1.tvv_date1 = (TextView) convertView.findViewById(R.id.tvv_date1);// 对控件赋值
				convertView.setTag(holder1);
				break;
			case 2://根据showType来区分
				holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cuo_user_list_item2, null);// 初始化view
				holder2.tv_cou_u2 = (TextView) convertView.findViewById(R.id.tv_cou_u2);// 对控件赋值
				holder2.tv_cou_u_money2 = (TextView) convertView.findViewById(R.id.tv_cou_u_money2);// 对控件赋值
				holder2.cou_u_textView3 = (TextView) convertView.findViewById(R.id.cou_u_textView3);// 对控件赋值
				holder2.dy_cou_rl2 = (RelativeLayout) convertView.findViewById(R.id.dy_cou_rl2);// 对控件赋值
				holder2.zk_cou_rl2 = (RelativeLayout) convertView.findViewById(R.id.zk_cou_rl2);// 对控件赋值
				holder2.tv_cou_u_money22 = (TextView) convertView.findViewById(R.id.tv_cou_u_money22);// 对控件赋值
				holder2.tv_use_cou_date2 = (TextView) convertView.findViewById(R.id.tv_use_cou_date2);// 对控件赋值
				holder2.tvv_date2 = (TextView) convertView.findViewById(R.id.tvv_date2);// 对控件赋值
				convertView.setTag(holder2);
				break;
			default:
				break;
			}
			switch (getItemViewType(position)) {//根据类型 去初始化view，对控件赋值
			case 0:
				holder = (ViewHolder) convertView.getTag();// 取出holder
				// Each time string must contain a space; only the text before the last space is
				// shown, so "x y z" shows "x y". With no space, lastIndexOf gives -1 and substring
				// throws.
				String star = list.get(position).startTimeName.substring(0,list.get(position).startTimeName.lastIndexOf(" "));
				String end = list.get(position).endTimeName.substring(0,list.get(position).endTimeName.lastIndexOf(" "));
				holder.tv_use_cou_date.setText(star);
				holder.tvv_date0.setText(end);
				// type 0 shows the first RelativeLayout with its label and puts money in the first
				// money field; any other type shows the second layout, with money in the
				// doubled-suffix field.
				if(list.get(position).type==0){
					holder.dy_cou_rl0.setVisibility(View.VISIBLE);
					holder.zk_cou_rl0.setVisibility(View.GONE);
					holder.cou_u_textView1.setText("抵用券");
					holder.tv_cou_u0.setText(list.get(position).content);
					holder.tv_cou_u_money0.setText(String.valueOf(list.get(position).money));
				}else {
					holder.dy_cou_rl0.setVisibility(View.GONE);
					holder.zk_cou_rl0.setVisibility(View.VISIBLE);
					holder.cou_u_textView1.setText("折扣券");
					holder.tv_cou_u0.setText(list.get(position).content);
					holder.tv_cou_u_money00.setText(String.valueOf(list.get(position).money));
				}
				break;
			case 1:
				holder1 = (ViewHolder1) convertView.getTag();// 取出holder
				String star1 = list.get(position).startTimeName.substring(0,list.get(position).startTimeName.lastIndexOf(" "));
				String end1 = list.get(position).endTimeName.substring(0,list.get(position).endTimeName.lastIndexOf(" "));
				holder1.tv_use_cou_date1.setText(star1);
				holder1.tvv_date1.setText(end1);
				if(list.get(position).type==0){
					holder1.cou_u_textView2.setText("抵用券");
					holder1.dy_cou_rl1.setVisibility(View.VISIBLE);
					holder1.zk_cou_rl1.setVisibility(View.GONE);
					holder1.tv_cou_u1.setText(list.get(position).content);
					holder1.tv_cou_u_money1.setText(String.valueOf(list.get(position).money));
				}else {
					holder1.cou_u_textView2.setText("折扣券");
					holder1.dy_cou_rl1.setVisibility(View.GONE);
					holder1.zk_cou_rl1.setVisibility(View.VISIBLE);
					holder1.tv_cou_u1.setText(list.get(position).content);
					holder1.tv_cou_u_money11.setText(String.valueOf(list.get(position).money));
				}
				break;
			case 2:
				holder2 = (ViewHolder2) convertView.getTag();// 取出holder
				String star2 = list.get(position).startTimeName.substring(0,list.get(position).startTimeName.lastIndexOf(" ")); 
				String end2 = list.get(position).endTimeName.substring(0,list.get(position).endTimeName.lastIndexOf(" "));
				holder2.tv_use_cou_date2.setText(star2);
				holder2.tvv_date2.setText(end2);
				if(list.get(position).type==0){
					holder2.cou_u_textView3.setText("抵用券");
					holder2.dy_cou_rl2.setVisibility(View.VISIBLE);
					holder2.zk_cou_rl2.setVisibility(View.GONE);
					holder2.tv_cou_u2.setText(list.get(position).content);
					holder2.tv_cou_u_money2.setText(String.valueOf(list.get(position).money));
				}else {
					holder2.cou_u_textView3.setText("折扣券");
					holder2.dy_cou_rl2.setVisibility(View.GONE);
					holder2.zk_cou_rl2.setVisibility(View.VISIBLE);
					holder2.tv_cou_u2.setText(list.get(position).content);
					holder2.tv_cou_u_money22.setText(String.valueOf(list.get(position).money));
				}
				break;
			default:
				break;
			}
			return convertView;
		}

	}
	/**
	 * The three holder classes differ only in view ids, one per row layout; getView fills them
	 * through findViewById.
	 */
	public class ViewHolder {// 类型为0的viewholder
		private TextView tv_cou_u0;
		private TextView tv_cou_u_money0;
		private TextView tv_use_cou_date;
		private TextView tvv_date0;
		private TextView tv_cou_u_money00;
		private TextView cou_u_textView1;
		private RelativeLayout dy_cou_rl0;
		private RelativeLayout zk_cou_rl0;
		public View tv_use_cou_date1;
	}

	public class ViewHolder1 {// 类型为1的viewholder
		private TextView tv_cou_u1;
		private TextView tv_cou_u_money1;
		private RelativeLayout zk_cou_rl1;
		private RelativeLayout dy_cou_rl1;
		private TextView cou_u_textView2;
		private TextView tv_cou_u_money11;
		private TextView tv_use_cou_date1;
		private TextView tvv_date1;
	}

	public class ViewHolder2 {// 类型为2的viewholder
		private TextView tv_cou_u2;
		private TextView tv_cou_u_money2;
		private RelativeLayout zk_cou_rl2;
		private RelativeLayout dy_cou_rl2;
		private TextView cou_u_textView3;
		private TextView tv_cou_u_money22;
		private TextView tv_use_cou_date2;
		private TextView tvv_date2;
	}
}
