/*
 * Shows a pull-to-refresh list of coupons fetched page by page from a POST endpoint, and opens a
 * detail screen for a tapped item. onCreate checks connectivity and calls getData for page currNo.
 * The HTTP callback hands the JSON to proData, which appends the items to listCouponsItems and
 * either creates MyAdapter over that same list or refreshes it. Pulling down clears the list and
 * restarts at page 1, pulling up asks for the next page, and a failed request moves the page
 * number back so the next pull asks for it again.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CouponsBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/** 优惠券 */
public class CouponsActivity extends Activity {
	@ViewInject(R.id.tv_main_title)
	private TextView title;
	@ViewInject(R.id.iv_back)
	private ImageView backImageView;
	@ViewInject(R.id.tv_history)
	private TextView historyTextView;
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	@ViewInject(R.id.fl_coupons)
	private FrameLayout fl_coupons;
	@ViewInject(R.id.pull_list_coupons)
	private PullToRefreshListView pull_list_coupons;
	/**
	 * Backing list shared with the adapter, which is built on this same instance, so adding items
	 * here and calling notifyDataSetChanged is how new pages appear.
	 */
	private List<CouponsBean.CouponsItem> listCouponsItems = new ArrayList<CouponsBean.CouponsItem>();
	private CouponsBean couponsBean;
	/**
	 * Page number sent as currNo, starting at 1; the pull handlers move it and onFailure lowers it
	 * only while it is above 1.
	 */
	private int currNo = 1;
	private MyAdapter myAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupons_comm);
		MyApplication.getInstance().addActivity(this);
		// Injection must follow setContentView so the @ViewInject fields are looked up in the
		// inflated layout; otherwise they stay null and the setText call below throws.
		ViewUtils.inject(this);
		title.setText("抢优惠券");
		backImageView.setVisibility(View.VISIBLE);
		historyTextView.setVisibility(View.VISIBLE);
		// 获取数据
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			// With no network (hasNetWork returns 0) no request is sent; the list frame is hidden
			// and the no-data view is shown.
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_coupons.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		} else {
			getData();
		}

		// 设置上拉刷新或下拉刷新
		pull_list_coupons.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置监听
		pull_list_coupons
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
							Toast.makeText(getApplicationContext(), "网络未连接",
									Toast.LENGTH_SHORT).show();
						} else {
							// Clearing and notifying at once keeps the ListView from showing rows
							// whose items were removed; page 1 then refills the list through
							// proData.
							listCouponsItems.clear();
							if (myAdapter != null) {
								myAdapter.notifyDataSetChanged();
							}
							currNo = 1;
							getData();
						}
						// The spinner is closed on a fixed 1.6 second timer rather than when the
						// response arrives, so it also closes on the no-network path.
						pull_list_coupons.postDelayed(new Runnable() {
							public void run() {
								pull_list_coupons.onRefreshComplete();
							}
						}, 1600);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
							Toast.makeText(getApplicationContext(), "网络未连接",
									Toast.LENGTH_SHORT).show();
						} else {
							// The page is advanced before the request; from page 2 a pull-up asks
							// for page 3, and if that request fails onFailure sets it back to 2.
							currNo += 1;
							getData();
						}
						pull_list_coupons.postDelayed(new Runnable() {
							public void run() {
								pull_list_coupons.onRefreshComplete();
							}
						}, 1600);
					}
				});
	}

	/**
	 * One injected handler serves both buttons and picks the action by view id.
	 */
	@OnClick({ R.id.iv_back, R.id.tv_history })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_history:
			Intent intentHistory = new Intent(getApplicationContext(),
					CouponsHistoryActivity.class);
			startActivity(intentHistory);
			break;
		}
	}

	// 请求网络获取数据
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("currNo", String.valueOf(currNo));
		requestParams.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://coupons-api.example/interface/acoupons/queryCouponsList.do", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The loading frame is hidden on both success and failure, so it shows
						// only until the first response.
						fl_coupons.setVisibility(View.GONE);
						proData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						fl_coupons.setVisibility(View.GONE);
						if (currNo > 1) {
							currNo = currNo - 1;
						}
						Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 处理数据
	public void proData(String json) {
		couponsBean = GsonUtil.jsonToBean(json, CouponsBean.class);
		// For an empty page the no-data view appears only when it is page 1; on later pages the
		// items already shown stay, and currNo is not lowered, so the next pull-up asks for the
		// page after it.
		if (couponsBean.data.size() > 0) {
			nodata.setVisibility(View.GONE);
			listCouponsItems.addAll(couponsBean.data);
			// 将数据添加到listView
			if (myAdapter == null) {
				myAdapter = new MyAdapter(getApplicationContext(),
						listCouponsItems);
				pull_list_coupons.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
			// Set again on every non-empty page; each call replaces the listener set before it.
			pull_list_coupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getApplicationContext(),
							CouponsFunctionAvtivity.class);
					Bundle bundle = new Bundle();
					// 列表带有下拉刷新头部，位置需减一
					bundle.putInt("id", listCouponsItems.get(position-1).id);
					intent.putExtras(bundle);
					startActivity(intent);

				}
			});

		} else {
			if (currNo == 1) {
				nodata.setVisibility(View.VISIBLE);
			}
		}
	}

	// 设置自定义的适配器
	public class MyAdapter extends MyBaseAdapter<CouponsBean.CouponsItem> {
		public MyAdapter(Context context, List<CouponsBean.CouponsItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.couponshistory_item, null); // 引用item布局文件

				holder.couponsh_title = (TextView) convertView
						.findViewById(R.id.couponsh_title);
				holder.couponsh_cre = (TextView) convertView
						.findViewById(R.id.couponsh_cre);
				holder.couponsh_star = (TextView) convertView
						.findViewById(R.id.couponsh_star);
				holder.couponsh_end = (TextView) convertView
						.findViewById(R.id.couponsh_end);
				holder.couponsh_status = (TextView) convertView
						.findViewById(R.id.couponsh_status);
				holder.couponsh_imageView0 = (ImageView) convertView
						.findViewById(R.id.couponsh_imageView0);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Start and end times are cut at the last space, keeping only the text before it; a
			// value with no space gives lastIndexOf -1 and substring throws.
			String time1 = list
					.get(position)
					.startTimeName
					.substring(0,
							list.get(position).startTimeName.lastIndexOf(" "));
			String time2 = list.get(position).endTimeName
					.substring(0,
							list.get(position).endTimeName.lastIndexOf(" "));

			holder.couponsh_title.setText(list.get(position).title);
			holder.couponsh_star.setText(time1);
			holder.couponsh_end.setText(time2);
			holder.couponsh_cre.setText(list.get(position).createTimeName);
			holder.couponsh_status.setText(list.get(position).statusName);
			holder.couponsh_imageView0.setVisibility(View.VISIBLE);
			return convertView;
		}
	}

	/**
	 * Caches one row's child views so getView can fill a recycled row without looking them up
	 * again.
	 */
	public class ViewHolder {
		private TextView couponsh_cre;
		private TextView couponsh_end;
		private ImageView couponsh_imageView0;
		private TextView couponsh_star;
		private TextView couponsh_status;
		private TextView couponsh_title;
	}

}
