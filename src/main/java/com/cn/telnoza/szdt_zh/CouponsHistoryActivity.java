/*
 * Shows a paged list of coupons loaded from a remote endpoint. Pulling down reloads from page one,
 * and pulling up appends the next page. onCreate injects the views, then either shows the no-data
 * panel when offline or calls getData. getData posts currNo and the school id. On success,
 * getProResult parses the JSON, appends the items to lisCouponsItems, and creates or refreshes the
 * adapter. A failed request moves currNo back so the next pull-up asks for the same page again,
 * and tapping a row opens the detail screen with that item's id.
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

public class CouponsHistoryActivity extends Activity{

	/**
	 * Passed to MyAdapter on the first non-empty response. After that it is only cleared or
	 * appended to, followed by notifyDataSetChanged, so the adapter and this list stay the same
	 * object.
	 */
	private List<CouponsBean.CouponsItem> lisCouponsItems = new ArrayList<CouponsBean.CouponsItem>();
	private CouponsBean couponsBean;
	private MyAdapter myadapter;
	/**
	 * One-based page number sent as currNo. Pull-down resets it to 1, pull-up increments it, and a
	 * failure decrements it while it is above 1.
	 */
	private int currNo = 1;
	@ViewInject(R.id.pull_list_history_coupons)
	private PullToRefreshListView pull_list_history_coupons;
	// 标题
	@ViewInject(R.id.tv_main_title)
	private TextView title;

	@ViewInject(R.id.iv_back)
	private ImageView back;
	
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	//进度条
	@ViewInject(R.id.fl_couponsh)
	private FrameLayout fl_couponsh;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupons_history_comm);
		MyApplication.getInstance().addActivity(this);
		// Fills the @ViewInject fields and binds the @OnClick handler. The fields are null until
		// this runs, so every use of title, back and the list must come after it.
		ViewUtils.inject(this);
		title.setText("抢优惠券");
		back.setVisibility(View.VISIBLE);
		// A result of 0 is treated as offline: the progress frame is hidden, the no-data frame is
		// shown, and no request is sent.
		if(NetWorkUtil.hasNetWork(getApplicationContext())==0){
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_couponsh.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		}else{
			getData();
		}
		
		// BOTH enables pull-down and pull-up, which are handled by the two callbacks below.
		pull_list_history_coupons.setMode(PullToRefreshBase.Mode.BOTH);
		pull_list_history_coupons.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetWorkUtil.hasNetWork(getApplicationContext())==0){
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}else{
				// Cleared before page 1 is fetched again so the reloaded items are not appended
				// after the old ones.
				lisCouponsItems.clear();
				if (myadapter != null) {
					myadapter.notifyDataSetChanged();
				}
				currNo=1;
				getData();
				}
				// The refresh indicator is dismissed after a fixed 1600 ms, whether or not the
				// request has finished, and also when offline.
				pull_list_history_coupons.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pull_list_history_coupons
							.onRefreshComplete();
					}
				}, 1600);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetWorkUtil.hasNetWork(getApplicationContext())==0){
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				}else{
					// Incremented before the request. For example, on page 2 a pull-up asks for
					// page 3, and if that fails onFailure sets currNo back to 2.
					currNo++;
					getData();
				}
				pull_list_history_coupons.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pull_list_history_coupons
							.onRefreshComplete();
					}
				}, 1600);
			}
		});
	}

	@OnClick({ R.id.iv_back })
	public void click(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("currNo", String.valueOf(currNo));
		requestParams.addBodyParameter("schoolId",
				String.valueOf(BaseApi.SCHOOL_ID));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.coupons.example/interface/acoupons/queryCouponsEndList.do", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						fl_couponsh.setVisibility(View.GONE);
						getProResult(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						fl_couponsh.setVisibility(View.GONE);
						// Keeps currNo at 1 or more when the first page fails.
						if (currNo > 1) {
							currNo = currNo - 1;
						}
						Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
					}
				});
	}

	protected void getProResult(String result) {
		couponsBean = GsonUtil.jsonToBean(result, CouponsBean.class);
		// An empty page leaves the list and adapter untouched, and the no-data frame appears only
		// when page 1 is empty. Pulling up to page 4 with an empty reply leaves currNo at 4, so
		// the next pull-up requests page 5.
		if (couponsBean.data.size() > 0) {
			lisCouponsItems.addAll(couponsBean.data);
			if (myadapter == null) {
				myadapter = new MyAdapter(getApplicationContext(),
						lisCouponsItems);
				pull_list_history_coupons.setAdapter(myadapter);
			} else {
				myadapter.notifyDataSetChanged();
			}
			// Set again on every non-empty page. Each call replaces the previous listener, which
			// reads the current list at click time.
			pull_list_history_coupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent=new Intent(getApplicationContext(),CouponsFunctionAvtivity.class);
					Bundle bundle=new Bundle();
					// the pull-to-refresh header occupies position 0
					bundle.putInt("id", lisCouponsItems.get(position-1).id);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}else{
			if(currNo == 1){
				nodata.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Binds each coupon's title, start date, end date and status into a recycled row view.
	 */
	public class MyAdapter extends MyBaseAdapter<CouponsBean.CouponsItem> {

		public MyAdapter(Context context, List<CouponsBean.CouponsItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated only when there is no recycled view. Its looked-up views are
			// stored in the tag so reuse skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.couponshistory_item, null);
				holder.couponsh_title = (TextView) convertView
						.findViewById(R.id.couponsh_title);
				
				holder.couponsh_cre=(TextView) convertView
						.findViewById(R.id.couponsh_cre);
				
				holder.couponsh_star = (TextView) convertView
						.findViewById(R.id.couponsh_star);
				holder.couponsh_end = (TextView) convertView
						.findViewById(R.id.couponsh_end);
				holder.couponsh_status = (TextView) convertView
						.findViewById(R.id.couponsh_status);
				holder.couponsh_imageView1=(ImageView) convertView.findViewById(R.id.couponsh_imageView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// keep only the date part, dropping the time after the last space
			String star = list.get(position).startTimeName.substring(0, list.get(position).startTimeName.lastIndexOf(" "));
			// Both time strings need a space for this trimming, since lastIndexOf returns -1
			// otherwise.
			String end = list.get(position).endTimeName.substring(0, list.get(position).endTimeName.lastIndexOf(" "));
			holder.couponsh_title.setText(list.get(position).title);
			holder.couponsh_star.setText(star);
			holder.couponsh_end.setText(end);
			holder.couponsh_status.setText(list.get(position).statusName);
			holder.couponsh_imageView1.setVisibility(View.VISIBLE);
			return convertView;
		}

	}
	
	/**
	 * Holds one row's child views so getView can rebind a recycled row without searching its
	 * layout again.
	 */
	public class ViewHolder {
		private TextView couponsh_title;
		private TextView couponsh_cre;
		private TextView couponsh_star;
		private TextView couponsh_end;
		private TextView couponsh_status;
		private ImageView couponsh_imageView1;
	}

}
