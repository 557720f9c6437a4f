/*
 * Shows a school's contact entries in a pull-to-refresh list, fetched page by page from a server
 * and backed by a cached copy of the first page. onCreate chooses between that cache and getData.
 * getData posts a request, and its success callback hands the JSON to processData, which fills the
 * shared contactSchoolItems list that MyAdapter renders. The currNo page counter ties the pieces
 * together: pull-down resets it to 1, pull-up advances it, and a failed request steps it back.
 * Each row can open a dial picker, a map-style details screen, or an online consult screen.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ContactSchoolItemBean;
import com.cn.telnoza.szdt_v2.bean.ContactSchoolItemBean.ContactSchoolItem;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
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

public class ContactSchoolActivity extends Activity {

	private PullToRefreshListView lv_contactschool;
	private BaseAdapter myAdapter;
	/**
	 * Every page loaded so far, in order. MyAdapter reads it both through its own list and by
	 * direct reference.
	 */
	public List<ContactSchoolItem> contactSchoolItems = new ArrayList<ContactSchoolItem>();
	private ImageView iv_back;
	/**
	 * A single holder shared by all rows. getView overwrites it on each call before using it.
	 */
	private Holder holder;
	@ViewInject(R.id.fl_progress_cs)
	private FrameLayout fl_progress_cs;
	/**
	 * The 1-based page number of the next or last request. The refresh handlers change it, and
	 * processData uses it to tell a first page from an appended one.
	 */
	private int currNo = 1;
	private ContactSchoolItemBean jsonToBean;
	/**
	 * Filled fresh on each call-button click. Its contents are copied into strs so the dialog
	 * listener can index the chosen number.
	 */
	private List<String> tels;
	private String[] strs;
	private TextView tv_main_title;

	@ViewInject(R.id.nodata)
	private FrameLayout nodata;
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_school);
		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		tv_main_title.setText("联系校方");
		ViewUtils.inject(this);
		lv_contactschool = (PullToRefreshListView) findViewById(R.id.lv_contactschool);
		// A return of 0 is treated as no connection. With no cache in that case, the list stays
		// empty and the progress frame stays visible.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(this, "网络异常，请检查连接！", Toast.LENGTH_SHORT).show();
			if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getApplicationContext(), "CONTACT_SCHOOLL", null))) {
				result = SharedPreferencesUtil.getStringData(getApplicationContext(), "CONTACT_SCHOOLL", null);
				fl_progress_cs.setVisibility(View.GONE);
				processData(result);
			}
		} else {
			// When online and a cached first page exists, that cache is shown with no request.
			// Fresh data then comes only from a pull-down.
			if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getApplicationContext(), "CONTACT_SCHOOLL", null))) {
				getData();
			} else {
				result = SharedPreferencesUtil.getStringData(getApplicationContext(), "CONTACT_SCHOOLL", null);
				fl_progress_cs.setVisibility(View.GONE);
				processData(result);
			}
		}
		// BOTH enables pull-down to reload page 1 and pull-up to load the next page.
		lv_contactschool.setMode(PullToRefreshBase.Mode.BOTH);
		lv_contactschool.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
					Toast.makeText(getApplicationContext(), "网络异常，请检查连接！", Toast.LENGTH_SHORT).show();
				} else {
					// Resetting to 1 makes processData clear the list and rewrite the cache, not
					// append.
					currNo = 1;
					getData();
				}
				// The refresh indicator is closed after 1600 ms whether or not the request has
				// finished, and also when offline.
				lv_contactschool.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv_contactschool.onRefreshComplete();
					}
				}, 1600);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
				} else {
					System.out.println("往上拉");
					// The counter is raised before the request. For example, going from 1 to 2
					// asks for page 2, and if that fails onFailure puts it back to 1.
					currNo++;
					getData();
				}
				lv_contactschool.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv_contactschool.onRefreshComplete();
					}
				}, 1600);
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ContactSchoolActivity.this.finish();
			}
		});
	}

	/**
	 * Uses the cached first page when one is stored, and otherwise falls back to a network fetch
	 * for the current currNo.
	 */
	protected void getCache() {
		String cacheData = SharedPreferencesUtil.getStringData(getApplicationContext(), "CONTACT_SCHOOLL", null);
		if (!TextUtils.isEmpty(cacheData)) {
			processData(cacheData);
		} else {
			getData();
		}
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		// The server pages by pageNo, so currNo must already hold the wanted page when this runs.
		requestParams.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		requestParams.addBodyParameter("pageNo", String.valueOf(currNo));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.school.example/interface/acontact/loadData.do?", requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				fl_progress_cs.setVisibility(View.GONE);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				fl_progress_cs.setVisibility(View.GONE);
				// Rolls back the pull-up increment so a failed page is asked for again on the next
				// pull-up. Page 1 is never decremented below 1.
				if (currNo > 1) {
					currNo--;
				}
				Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Parses the JSON into a ContactSchoolItemBean and merges its data into contactSchoolItems.
	 * The same path handles cached strings and live responses.
	 */
	private void processData(String result) {
		jsonToBean = GsonUtil.jsonToBean(result, ContactSchoolItemBean.class);
		if (jsonToBean.data.size() > 0) {
			if (currNo == 1) {
				// Only the raw JSON of page 1 is cached, so an offline start shows just the first
				// page.
				SharedPreferencesUtil.saveStringData(getApplicationContext(), "CONTACT_SCHOOLL", result);
				contactSchoolItems.clear();
			}
			// Later pages are appended to the earlier ones. The list is cleared only for page 1.
			contactSchoolItems.addAll(jsonToBean.data);
			myAdapter = new MyAdapter(getApplicationContext(), contactSchoolItems);
			lv_contactschool.setAdapter(myAdapter);
			if (myAdapter == null) {
				myAdapter = new MyAdapter(getApplicationContext(), contactSchoolItems);
				lv_contactschool.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		} else {
			// An empty later page changes nothing, and currNo keeps its value. For example, if
			// page 3 comes back empty, the next pull-up asks for page 4.
			if (currNo == 1) {
				nodata.setVisibility(View.VISIBLE);
				// Removing the cache makes the next onCreate fetch from the network rather than
				// show stale entries.
				SharedPreferencesUtil.removeStringData(getApplicationContext(), "CONTACT_SCHOOLL");
			}
		}
	}

	public class MyAdapter extends MyBaseAdapter<ContactSchoolItem> {
		public MyAdapter(Context context, List<ContactSchoolItem> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their Holder as a tag, so the view lookups happen only once per
			// inflated row.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(getApplicationContext(), R.layout.contactschool_listitem, null);
				holder.ll_call = (LinearLayout) convertView.findViewById(R.id.ll_call);
				holder.ll_consult = (LinearLayout) convertView.findViewById(R.id.ll_consult);
				holder.tv_schoolarea = (TextView) convertView.findViewById(R.id.tv_schoolarea);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				holder.tv_tel1 = (TextView) convertView.findViewById(R.id.tv_tel1);
				holder.tv_tel2 = (TextView) convertView.findViewById(R.id.tv_tel2);
				holder.ll_tel22 = (LinearLayout) convertView.findViewById(R.id.ll_tel22);
				holder.tv_tel3 = (TextView) convertView.findViewById(R.id.tv_tel3);
				holder.ll_tel33 = (LinearLayout) convertView.findViewById(R.id.ll_tel33);
				holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// An item with no icon gets the bundled header image.
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			if (TextUtils.isEmpty(list.get(position).icon)) {
				bitmapUtils.display(holder.iv_icon, "assets/header.png");
			} else {
				bitmapUtils.display(holder.iv_icon, contactSchoolItems.get(position).icon);
			}
			holder.tv_schoolarea.setText(list.get(position).name);
			holder.tv_address.setText(list.get(position).addr);
			holder.tv_tel1.setText(list.get(position).tel1);
			if (TextUtils.isEmpty(list.get(position).tel2)) {
				holder.ll_tel22.setVisibility(View.GONE);
			} else {
				holder.ll_tel22.setVisibility(View.VISIBLE);
				holder.tv_tel2.setText(list.get(position).tel2);
			}
			if (TextUtils.isEmpty(list.get(position).tel3)) {
				holder.ll_tel33.setVisibility(View.GONE);
			} else {
				holder.ll_tel33.setVisibility(View.VISIBLE);
				holder.tv_tel3.setText(list.get(position).tel3);
			}
			try {
				// This sets one listener on the whole list, replacing the one set by the previous
				// getView call. The item is read from list at click time. Details open only when
				// both coordinates are present.
				lv_contactschool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// the pull-to-refresh header occupies the first row
						if (list.get(position - 1).postionX != null && list.get(position - 1).postionY != null) {
							Bundle bundle = new Bundle();
							bundle.putDouble("X", list.get(position - 1).postionX);
							bundle.putDouble("Y", list.get(position - 1).postionY);
							bundle.putString("name", list.get(position - 1).name);
							System.out.println("contactSchoolItems=====" + list.get(position - 1).name);
							Intent intent = new Intent(getApplicationContext(), ContactSchoolDetailsActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
			} catch (Exception e) {
				Toast.makeText(context, "网络不稳定", Integer.MIN_VALUE).show();
			}
			holder.ll_call.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("ShowToast")
				@Override
				public void onClick(View v) {
					tels = new ArrayList<String>();
					// A number is kept only when it is non-null and non-empty. For example, with
					// tel1 and tel3 set and tel2 empty, strs holds two entries and which=1 dials
					// tel3.
					if (!(contactSchoolItems.get(position).tel1 == null || list.get(position).tel1.equals(""))) {
						tels.add(list.get(position).tel1);
					}
					if (!(contactSchoolItems.get(position).tel2 == null || list.get(position).tel2.equals(""))) {
						tels.add(list.get(position).tel2);
					}
					if (!(contactSchoolItems.get(position).tel3 == null || list.get(position).tel3.equals(""))) {
						tels.add(list.get(position).tel3);
					}
					if (tels.size() != 0) {
						strs = new String[tels.size()];
						for (int i = 0; i < tels.size(); i++) {
							strs[i] = tels.get(i);
						}
						new AlertDialog.Builder(ContactSchoolActivity.this).setTitle("选择号码").setItems(strs, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									System.out.println(strs[0]);
									break;
								case 1:
									System.out.println(strs[1]);
									break;
								default:
									break;
								}
								// ACTION_DIAL opens the dialer with the number filled in. It does
								// not place the call.
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strs[which]));
								startActivity(intent);
							}
						}).show();
					} else {
						Toast.makeText(getApplicationContext(), "暂无号码", Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.ll_consult.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The consult screen opens only when no TK value is stored. In that case this
					// activity also finishes. Otherwise the click only logs.
					if (SharedPreferencesUtil.getStringData(context, "TK", null) != null) {
						LogUtils.i("token没获取到不给进在线咨询");
					} else {
						Intent intent = new Intent(getApplicationContext(), ContactOnlineActivity.class);
						startActivity(intent);
						ContactSchoolActivity.this.finish();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the row's child views for reuse through the convertView tag.
	 */
	public class Holder {
		private TextView tv_schoolarea, tv_address, tv_tel1, tv_tel2, tv_tel3;
		private LinearLayout ll_tel22, ll_tel33, ll_call, ll_consult;
		private ImageView iv_icon;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
