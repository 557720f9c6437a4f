/*
 * Loads pages of the stored user's coupon records by POSTing a page number, user id and user type,
 * parses each response with GsonUtil, and appends the items to the shared `list` shown in a
 * pull-to-refresh list. The field `currNo` is the shared page counter. Pull-down clears the list
 * and sets it to 1, pull-up raises it by one, and a failed request lowers it again. Rows use one
 * of three layouts chosen by each item's showType. Tapping a row opens CouponsUserDetailActivty
 * with that item's fields. initView must run before initData, because the injected views are used
 * there.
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
import android.widget.ImageView;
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

public class CouponsUserGoneFragment extends BaseFragment {
	/**
	 * Both modes are enabled in initData. The list view adds a header row, so click positions are
	 * offset by one.
	 */
	@ViewInject(R.id.rlv_myqs_school)
	private PullToRefreshListView rlv_myqs_school;
	/**
	 * Progress overlay. It is hidden as soon as a request succeeds or fails, or at once when there
	 * is no network at start.
	 */
	@ViewInject(R.id.fl_myqsans_process_school)
	private FrameLayout fl_myqsans_process_school;
	private String userId;
	/**
	 * 1-based page number sent as "currNo". Pull-up raises it before the request, and onFailure
	 * lowers it again when it is above 1.
	 */
	private int currNo = 1;
	private String userType;
	/**
	 * Shown only when the first page comes back with an empty data list.
	 */
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	/**
	 * The adapter is built over this list once, and later pages only call notifyDataSetChanged. So
	 * the list must be changed in place (addAll, clear) and never replaced with a new instance.
	 */
	private List<CouUserBean.CouUserItem> list = new ArrayList<CouUserBean.CouUserItem>();
	private MyAdapter adapter;
	private CouUserBean couUserBean;
	/**
	 * These three holders are reassigned on every getView call and are only meaningful within that
	 * call.
	 */
	private ViewHolder holder;
	private ViewHolder2 holder2;
	private ViewHolder1 holder1;

	@Override
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.quesschool, null);
		// Fills every @ViewInject field from the inflated view; the fields stay null until this
		// runs.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Both values default to null when they were never stored, and they are sent as-is in the
		// request body.
		userId = SharedPreferencesUtil.getStringData(context, "userId", null);
		userType = SharedPreferencesUtil.getStringData(context, "userType", null);
		// A result of 0 from hasNetWork is treated as offline. The overlay is hidden then, so no
		// spinner is left showing with no request pending.
		if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_myqsans_process_school.setVisibility(View.GONE);
		}else {
			getData();
		}
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		rlv_myqs_school.setMode(PullToRefreshBase.Mode.BOTH);
		rlv_myqs_school.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				}else {
					// The old rows are cleared and the adapter notified before the request, so
					// page 1 replaces the list instead of being appended after stale items.
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					currNo = 1;
					getData();
				}
				// The refresh indicator closes after a fixed 1600 ms whether or not the response
				// has arrived. It is also posted when offline, so the indicator never stays open.
				rlv_myqs_school.postDelayed(new Runnable() {
					@Override
					public void run() {
						rlv_myqs_school.onRefreshComplete();
					}
				}, 1600);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				}else {
					// Incremented before the request; onFailure undoes this if the request fails.
					currNo++;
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
	 * Each call creates its own HttpUtils and sends currNo, userId and userType as POST body
	 * parameters. Successful results go to getGoneUser, which appends them.
	 */
	private void getData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currNo", String.valueOf(currNo));
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		utils.send(HttpRequest.HttpMethod.POST,
				"http://coupons.example/interface/acoupons/queryCouponsUserHistoryList.do", params,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Hidden on the first response; later calls set GONE again, which has no further
				// effect.
				fl_myqsans_process_school.setVisibility(View.GONE);
				getGoneUser(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				fl_myqsans_process_school.setVisibility(View.GONE);
				// Rolls back only pages above 1, so a failed pull-up for page 3 leaves currNo at 2
				// and the next pull-up asks for 3 again. Page 1 never drops to 0.
				if (currNo > 1) {
					currNo = currNo - 1;
				}
				Toast.makeText(context, "网络不稳定", Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void getGoneUser(String result) {
		// A null bean or null data list is ignored: the list stays unchanged and nodata is not
		// shown.
		couUserBean = GsonUtil.jsonToBean(result, CouUserBean.class);
		if (couUserBean == null || couUserBean.data == null) {
		} else {
			// Only a non-empty page is appended. The first such page creates the adapter and
			// attaches it; later pages just notify it.
			if (couUserBean.data.size() > 0) {
				list.addAll(couUserBean.data);
				if (adapter == null) {
					adapter = new MyAdapter(context, list);
					rlv_myqs_school.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The click listener is set again after every non-empty page. Each one replaces
				// the last and reads from the same shared list.
				rlv_myqs_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// the pull-to-refresh header takes position 0
						Intent intent = new Intent(getActivity(), CouponsUserDetailActivty.class);
						Bundle bundle = new Bundle();
						// The click position is shifted down by one to get the list index; for
						// example, a tap on position 1 reads list index 0.
						bundle.putInt("showType", list.get(position - 1).showType);
						bundle.putInt("id", list.get(position - 1).id);
						bundle.putInt("money", list.get(position - 1).money);
						bundle.putString("content", list.get(position - 1).content);
						bundle.putInt("couStatus", list.get(position - 1).couStatus);
						bundle.putInt("type", list.get(position - 1).type);
						bundle.putString("startTimeName", list.get(position - 1).startTimeName);
						bundle.putString("endTimeName", list.get(position - 1).endTimeName);
						// Fixed marker passed along with the item's fields so the detail screen
						// receives "gone" under "key".
						bundle.putString("key", "gone");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			} else if (currNo == 1) {
				nodata.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Adapter over the shared item list that picks one of three row layouts per item and fills it
	 * from that item.
	 */
	public class MyAdapter extends MyBaseAdapter<CouUserBean.CouUserItem> {

		public MyAdapter(Context context, List<CouUserBean.CouUserItem> list) {
			super(context, list);
		}

		/**
		 * Maps showType 0, 1 and 2 to view types 0, 1 and 2. Any other showType falls through to 0
		 * and is drawn with the first layout.
		 */
		@Override
		public int getItemViewType(int position) {
			int itemtype = 0;
			if (list.get(position).showType == 0) {
				itemtype = 0;
			} else if (list.get(position).showType == 1) {
				itemtype = 1;
			} else if (list.get(position).showType == 2) {
				itemtype = 2;
			}
			return itemtype;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row for the item's view type, with a null parent. The
			// looked-up child views are stored in a holder set as the row's tag.
			switch (getItemViewType(position)) {
			case 0:
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cuo_user_list_item0, null);
				holder.tv_cou_u0 = (TextView) convertView.findViewById(R.id.tv_cou_u0);
				holder.tv_cou_u_money0 = (TextView) convertView.findViewById(R.id.tv_cou_u_money0);
				holder.iv_cou_u0 = (ImageView) convertView.findViewById(R.id.iv_cou_u0);
				holder.dy_cou_rl0 = (RelativeLayout) convertView.findViewById(R.id.dy_cou_rl0);
				holder.zk_cou_rl0 = (RelativeLayout) convertView.findViewById(R.id.zk_cou_rl0);
				holder.tv_cou_u_money00 = (TextView) convertView.findViewById(R.id.tv_cou_u_money00);
				holder.cou_u_textView1 = (TextView) convertView.findViewById(R.id.cou_u_textView1);
				holder.tv_use_cou_date = (TextView) convertView.findViewById(R.id.tv_use_cou_date);
				holder.tvv_date0 = (TextView) convertView.findViewById(R.id.tvv_date0);
				convertView.setTag(holder);
				break;
			case 1:
				holder1 = new ViewHolder1();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cuo_user_list_item1, null);
				holder1.tv_cou_u1 = (TextView) convertView.findViewById(R.id.tv_cou_u1);
				holder1.tv_cou_u_money1 = (TextView) convertView.findViewById(R.id.tv_cou_u_money1);
				holder1.iv_cou_u1 = (ImageView) convertView.findViewById(R.id.iv_cou_u1);
				holder1.cou_u_textView2 = (TextView) convertView.findViewById(R.id.cou_u_textView2);
				holder1.dy_cou_rl1 = (RelativeLayout) convertView.findViewById(R.id.dy_cou_rl1);
				holder1.zk_cou_rl1 = (RelativeLayout) convertView.findViewById(R.id.zk_cou_rl1);
				holder1.tv_cou_u_money11 = (TextView) convertView.findViewById(R.id.tv_cou_u_money11);
				holder1.tv_use_cou_date1 = (TextView) convertView.findViewById(R.id.tv_use_cou_date1);
				holder1.tvv_date1 = (TextView) convertView.findViewById(R.id.tvv_date1);
				convertView.setTag(holder1);
				break;
			case 2:
				holder2 = new ViewHolder2();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cuo_user_list_item2, null);
				holder2.tv_cou_u2 = (TextView) convertView.findViewById(R.id.tv_cou_u2);
				holder2.tv_cou_u_money2 = (TextView) convertView.findViewById(R.id.tv_cou_u_money2);
				holder2.iv_cou_u2 = (ImageView) convertView.findViewById(R.id.iv_cou_u2);
				holder2.cou_u_textView3 = (TextView) convertView.findViewById(R.id.cou_u_textView3);
				holder2.dy_cou_rl2 = (RelativeLayout) convertView.findViewById(R.id.dy_cou_rl2);
				holder2.zk_cou_rl2 = (RelativeLayout) convertView.findViewById(R.id.zk_cou_rl2);
				holder2.tv_cou_u_money22 = (TextView) convertView.findViewById(R.id.tv_cou_u_money22);
				holder2.tv_use_cou_date2 = (TextView) convertView.findViewById(R.id.tv_use_cou_date2);
				holder2.tvv_date2 = (TextView) convertView.findViewById(R.id.tvv_date2);
				convertView.setTag(holder2);
				break;
			}
			// Reads the holder back from the tag set just above and binds the item at this
			// position. The three cases differ only in which layout's views they use.
			switch (getItemViewType(position)) {
			case 0:
				holder = (ViewHolder) convertView.getTag();
				// Keeps the text before the last space in each time name: "A B C" becomes "A B".
				// The value must contain a space, because lastIndexOf returns -1 otherwise and
				// substring then throws.
				String star = list.get(position).startTimeName.substring(0,
						list.get(position).startTimeName.lastIndexOf(" "));
				String end = list.get(position).endTimeName.substring(0,
						list.get(position).endTimeName.lastIndexOf(" "));
				holder.tv_use_cou_date.setText(star);
				holder.tvv_date0.setText(end);
				// Type 0 shows the dy block, its label and money in tv_cou_u_money0. Any other
				// type shows the zk block, the other label and money in tv_cou_u_money00. Content
				// is set in both branches.
				if (list.get(position).type == 0) {
					holder.dy_cou_rl0.setVisibility(View.VISIBLE);
					holder.zk_cou_rl0.setVisibility(View.GONE);
					holder.cou_u_textView1.setText("抵用券");
					holder.tv_cou_u0.setText(list.get(position).content);
					holder.tv_cou_u_money0.setText(String.valueOf(list.get(position).money));
				} else {
					holder.dy_cou_rl0.setVisibility(View.GONE);
					holder.zk_cou_rl0.setVisibility(View.VISIBLE);
					holder.cou_u_textView1.setText("折扣券");
					holder.tv_cou_u0.setText(list.get(position).content);
					holder.tv_cou_u_money00.setText(String.valueOf(list.get(position).money));
				}
				holder.iv_cou_u0.setVisibility(View.VISIBLE);
				// couStatus 28 selects the hasgone drawable and 29 selects hasuse. Any other value
				// leaves the background the freshly inflated layout gives.
				if (list.get(position).couStatus == 28) {
					holder.iv_cou_u0.setBackgroundResource(R.drawable.hasgone);
				} else if (list.get(position).couStatus == 29) {
					holder.iv_cou_u0.setBackgroundResource(R.drawable.hasuse);
				}

				break;
			case 1:
				// Same binding as case 0, using the second layout's views.
				holder1 = (ViewHolder1) convertView.getTag();
				String star1 = list.get(position).startTimeName.substring(0,
						list.get(position).startTimeName.lastIndexOf(" "));
				String end1 = list.get(position).endTimeName.substring(0,
						list.get(position).endTimeName.lastIndexOf(" "));
				holder1.tv_use_cou_date1.setText(star1);
				holder1.tvv_date1.setText(end1);
				if (list.get(position).type == 0) {
					holder1.cou_u_textView2.setText("抵用券");
					holder1.dy_cou_rl1.setVisibility(View.VISIBLE);
					holder1.zk_cou_rl1.setVisibility(View.GONE);
					holder1.tv_cou_u1.setText(list.get(position).content);
					holder1.tv_cou_u_money1.setText(String.valueOf(list.get(position).money));
				} else {
					holder1.cou_u_textView2.setText("折扣券");
					holder1.dy_cou_rl1.setVisibility(View.GONE);
					holder1.zk_cou_rl1.setVisibility(View.VISIBLE);
					holder1.tv_cou_u1.setText(list.get(position).content);
					holder1.tv_cou_u_money11.setText(String.valueOf(list.get(position).money));
				}
				holder1.iv_cou_u1.setVisibility(View.VISIBLE);
				// Same status-to-drawable mapping as case 0: 28 gives hasgone, 29 gives hasuse,
				// and other values change nothing.
				if (list.get(position).couStatus == 28) {
					holder1.iv_cou_u1.setBackgroundResource(R.drawable.hasgone);
				} else if (list.get(position).couStatus == 29) {
					holder1.iv_cou_u1.setBackgroundResource(R.drawable.hasuse);
				}

				break;
			case 2:
				// Same binding as case 0, using the third layout's views.
				holder2 = (ViewHolder2) convertView.getTag();
				String star2 = list.get(position).startTimeName.substring(0,
						list.get(position).startTimeName.lastIndexOf(" "));
				String end2 = list.get(position).endTimeName.substring(0,
						list.get(position).endTimeName.lastIndexOf(" "));
				holder2.tv_use_cou_date2.setText(star2);
				holder2.tvv_date2.setText(end2);
				if (list.get(position).type == 0) {
					holder2.cou_u_textView3.setText("抵用券");
					holder2.dy_cou_rl2.setVisibility(View.VISIBLE);
					holder2.zk_cou_rl2.setVisibility(View.GONE);
					holder2.tv_cou_u2.setText(list.get(position).content);
					holder2.tv_cou_u_money2.setText(String.valueOf(list.get(position).money));
				} else {
					holder2.cou_u_textView3.setText("折扣券");
					holder2.dy_cou_rl2.setVisibility(View.GONE);
					holder2.zk_cou_rl2.setVisibility(View.VISIBLE);
					holder2.tv_cou_u2.setText(list.get(position).content);
					holder2.tv_cou_u_money22.setText(String.valueOf(list.get(position).money));
				}
				holder2.iv_cou_u2.setVisibility(View.VISIBLE);
				// Same status-to-drawable mapping as the other two cases.
				if (list.get(position).couStatus == 28) {
					holder2.iv_cou_u2.setBackgroundResource(R.drawable.hasgone);
				} else if (list.get(position).couStatus == 29) {
					holder2.iv_cou_u2.setBackgroundResource(R.drawable.hasuse);
				}

				break;
			}
			return convertView;
		}

	}

	/**
	 * Child views of the cuo_user_list_item0 row, looked up once in getView and read back from the
	 * row's tag.
	 */
	public class ViewHolder {
		private TextView tv_cou_u0;
		private TextView tv_cou_u_money0;
		private ImageView iv_cou_u0;
		private RelativeLayout dy_cou_rl0;
		private RelativeLayout zk_cou_rl0;
		private TextView tv_cou_u_money00;
		private TextView cou_u_textView1;
		private TextView tv_use_cou_date;
		private TextView tvv_date0;
	}

	/**
	 * Child views of the cuo_user_list_item1 row; same role as ViewHolder for view type 1.
	 */
	public class ViewHolder1 {
		private TextView tv_cou_u1;
		private TextView tv_cou_u_money1;
		private ImageView iv_cou_u1;
		private TextView cou_u_textView2;
		private RelativeLayout dy_cou_rl1;
		private RelativeLayout zk_cou_rl1;
		private TextView tv_cou_u_money11;
		private TextView tv_use_cou_date1;
		private TextView tvv_date1;
	}

	/**
	 * Child views of the cuo_user_list_item2 row; same role as ViewHolder for view type 2.
	 */
	public class ViewHolder2 {
		private TextView tv_cou_u2;
		private TextView tv_cou_u_money2;
		private ImageView iv_cou_u2;
		private TextView cou_u_textView3;
		private RelativeLayout dy_cou_rl2;
		private RelativeLayout zk_cou_rl2;
		private TextView tv_cou_u_money22;
		private TextView tv_use_cou_date2;
		private TextView tvv_date2;
	}
}
