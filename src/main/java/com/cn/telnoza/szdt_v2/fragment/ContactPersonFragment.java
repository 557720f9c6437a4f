/*
 * Shows a pull-to-refresh list of customer-service contacts and opens a RongIM private chat when
 * one is tapped. On start, `initData` uses the JSON cached under "GET_Customer" whenever it
 * exists, online or offline, and fetches from the server only when online with no cache. Pulling
 * down refetches if connected. `processData` refills the shared `contactPersons` list, caches the
 * raw reply when it holds contacts and removes the cache when it holds none. `MyAdapter` renders
 * each contact with an avatar, text fields and up to four tags, recycling rows through `Holder`.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ContactPersonBean;
import com.cn.telnoza.szdt_v2.bean.PersonBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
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
import com.lidroid.xutils.view.annotation.ViewInject;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class ContactPersonFragment extends BaseFragment {

	// 定义控件
	@ViewInject(R.id.lv_contactperson)
	private PullToRefreshListView lv_contactperson;
	@ViewInject(R.id.contact_nodata)
	private FrameLayout contact_nodata;
	private BaseAdapter myAdapter;
	private View inflate;
	private ContactPersonBean jsonToBean;
	/**
	 * This is the one list instance handed to `MyAdapter`. `processData` clears and refills it in
	 * place, so `notifyDataSetChanged` shows new contents without building a new adapter.
	 */
	public ArrayList<ContactPersonBean.ContactPersonTtem> contactPersons = new ArrayList<ContactPersonBean.ContactPersonTtem>();
	public ArrayList<PersonBean.PersonItem> persons = new ArrayList<PersonBean.PersonItem>();
	private String result;
	private String token;
	private String userId;
	/**
	 * Reassigned on every `getView` call, so it only holds the current row's views during that
	 * call.
	 */
	private Holder holder;

	@Override
	public View initView(LayoutInflater inflater) {

		inflate = View.inflate(context, R.layout.list_contactperson, null);
		ViewUtils.inject(this, inflate);

		return inflate;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 获取联系人信息
		if (NetWorkUtil.hasNetWork(context) == 0) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();

			if (!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(context,
					"GET_Customer", null))) {
				String result = SharedPreferencesUtil.getStringData(context,
						"GET_Customer", null);

				processData(result);
			}
		} else {
			// When online, a cached reply still wins over a request. After the first successful
			// load, fresh data arrives only through a pull-down refresh.
			if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(context,
					"GET_Customer", null))) {
				getData();
			} else {
				result = SharedPreferencesUtil.getStringData(context,
						"GET_Customer", null);
				processData(result);
			}

		}
		// Only pulling down from the top triggers a refresh.
		lv_contactperson.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_contactperson
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshBase refreshView) {

						if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
							Toast.makeText(getActivity(), "网络异常，请检查连接！",
									Integer.MIN_VALUE).show();
						} else {
							getData();
						}
						// The spinner is closed 1600 ms after the pull whatever happens, including
						// with no network or an unfinished request.
						lv_contactperson.postDelayed(new Runnable() {
							@Override
							public void run() {
								lv_contactperson.onRefreshComplete();
							}
						}, 1600);

					}
				});

	}

	private void getData() {

		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();

		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));

		// The page number is fixed at 0, so only that page is ever requested.
		params.addBodyParameter("pageNo", String.valueOf(0));

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/interface/rongcloud/queryCustomerService.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						processData(responseInfo.result);
					}

					// Failures are silent and leave the list showing its previous contents.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	private void processData(String data) {

		// 解析json
		jsonToBean = GsonUtil.jsonToBean(data, ContactPersonBean.class);
		// Cleared before the size check, so an empty reply also empties the list that is already
		// on screen.
		contactPersons.clear();

		if (jsonToBean.data.size() > 0) {

			// Only a non-empty reply is cached, so the next `initData` reads this copy instead of
			// contacting the server.
			SharedPreferencesUtil.saveStringData(context, "GET_Customer", data);

			contactPersons.addAll(jsonToBean.data);

			if (myAdapter == null) {

				myAdapter = new MyAdapter(getActivity(), contactPersons);
				lv_contactperson.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}

			// The listener is set again on every non-empty parse and replaces the previous one. It
			// reads `contactPersons` at tap time, so it always sees the latest data.
			lv_contactperson
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							// The code subtracts one from the click position, so position 1 maps
							// to the first contact at index 0. The chat opens with that contact's
							// `userId` and `username`.
							userId = contactPersons.get(position - 1).userId;
							String username = contactPersons.get(position - 1).username;
							RongIM.getInstance().startPrivateChat(context,
									userId, username);

						}
					});

		} else {

			// With no contacts, the no-data frame is shown and the cache is deleted, so the next
			// `initData` fetches from the server if online. Notifying the adapter redraws the
			// now-empty list.
			contact_nodata.setVisibility(View.VISIBLE);
			SharedPreferencesUtil.removeStringData(getActivity(),
					"GET_Customer");
			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * `MyBaseAdapter` keeps the list passed in as `list`, which here is the same `contactPersons`
	 * instance the fragment refills.
	 */
	public class MyAdapter extends MyBaseAdapter<ContactPersonBean.ContactPersonTtem> {

		public MyAdapter(Context context, List<ContactPersonBean.ContactPersonTtem> list) {
			super(context, list);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates its layout once and stores its looked-up views in a `Holder` tag;
			// a recycled row just reads that tag back.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context,
						R.layout.list_contactperson_item, null);
				holder.iv_contactperson = (RelativeLayout) convertView
						.findViewById(R.id.iv_contactperson); // 图片
				holder.tv_cp_username = (TextView) convertView
						.findViewById(R.id.tv_cp_username); // 姓名
				holder.iv_contactperson2 = (ImageView) convertView
						.findViewById(R.id.iv_contactperson2); // V标志
				holder.tv_cp_descript = (TextView) convertView
						.findViewById(R.id.tv_cp_descript); // 描述
				holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age); // 教龄
				holder.tv_onlinetimedes = (TextView) convertView
						.findViewById(R.id.tv_onlinetimedes); // 在线时间
				holder.tv_tag1 = (TextView) convertView
						.findViewById(R.id.tv_tag1); // 名称1
				holder.tv_tag2 = (TextView) convertView
						.findViewById(R.id.tv_tag2); // 名称2
				holder.tv_tag3 = (TextView) convertView
						.findViewById(R.id.tv_tag3); // 名称3
				holder.tv_tag4 = (TextView) convertView
						.findViewById(R.id.tv_tag4); // 名称4
				holder.ll_tag1 = (LinearLayout) convertView
						.findViewById(R.id.ll_tag1); // 名称1
				holder.ll_tag2 = (LinearLayout) convertView
						.findViewById(R.id.ll_tag2); // 名称2

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// 联系人头像
			BitmapUtils bUtils = new BitmapUtils(getActivity());

			// With an empty icon the default avatar is set as the background; otherwise
			// `BitmapUtils` loads the icon value into the view.
			if (TextUtils.isEmpty(list.get(position).icon)) {
				
				System.out.println("联系人头像为空头像为空"+list.get(position).icon);
				
				holder.iv_contactperson
						.setBackgroundResource(R.drawable.uc_header); // 默认头像

			} else {

				System.out.println("联系人头像为空头像不为空"+list.get(position).icon);
				
				bUtils.display(holder.iv_contactperson, list.get(position).icon);

			}

			holder.tv_cp_username.setText(list.get(position).username); // 联系人姓名

			holder.tv_cp_descript.setText(list.get(position).descript); // 联系人描述

			// For example, a `seniority` of 5 displays as "教龄5年".
			holder.tv_age.setText("教龄" + list.get(position).seniority + "年"); // 教龄

			// For example, an `onBTime` of 9:00 and an `onETime` of 18:00 display as "9:00-18:00".
			holder.tv_onlinetimedes.setText(list.get(position).onBTime + "-"
					+ list.get(position).onETime); // 在线时间

			// 联系人标签
			holder.ll_tag1.setVisibility(View.VISIBLE);
			// Both tag rows are reset to visible first because a recycled row may still have them
			// hidden from an earlier item.
			holder.ll_tag2.setVisibility(View.VISIBLE);
			// Tag count decides the layout. 0 hides both rows. 1 fills `tv_tag1`, blanks `tv_tag2`
			// and hides `ll_tag2`. 2 fills the first two and hides `ll_tag2`. 3 fills three and
			// blanks `tv_tag4`. 4 or more shows the first four and ignores the rest.
			if (list.get(position).tag.length < 1) {// 标签<1,隐藏

				holder.ll_tag2.setVisibility(View.GONE);
				holder.ll_tag1.setVisibility(View.GONE);

			} else if (list.get(position).tag.length > 0
					&& list.get(position).tag.length < 3) {// 标签1-2个,有几个填几个

				holder.ll_tag2.setVisibility(View.GONE);
				if (list.get(position).tag.length < 2) { // 标签1个

					holder.tv_tag1.setText(list.get(position).tag[0]);
					holder.tv_tag2.setText("");
				} else { // 标签2个
					holder.tv_tag1.setText(list.get(position).tag[0]);
					holder.tv_tag2.setText(list.get(position).tag[1]);
				}
			} else if (list.get(position).tag.length <4) {//标签3个显示3个

				holder.tv_tag1.setText(list.get(position).tag[0]);
				holder.tv_tag2.setText(list.get(position).tag[1]);
				holder.tv_tag3.setText(list.get(position).tag[2]);
				holder.tv_tag4.setText("");
			}else{//显示4个标签
				
				holder.tv_tag1.setText(list.get(position).tag[0]);
				holder.tv_tag2.setText(list.get(position).tag[1]);
				holder.tv_tag3.setText(list.get(position).tag[2]);
				holder.tv_tag4.setText(list.get(position).tag[3]);
			}

			return convertView;
		}
	}

	/**
	 * View references for one inflated row, stored as that row's tag so recycled rows skip the
	 * `findViewById` lookups.
	 */
	public class Holder {

		private ImageView iv_contactperson2; // 联系人在线
		private TextView tv_cp_username; // 联系人姓名
		private TextView tv_cp_descript; // 联系人描述
		private TextView tv_onlinetimedes; // 联系人在线时间
		private TextView tv_tag1; // 联系人标签1
		private TextView tv_tag2; // 联系人标签2
		private TextView tv_tag3; // 联系人标签3
		private TextView tv_tag4; // 联系人标签4
		private TextView tv_age; // 教龄
		private RelativeLayout iv_contactperson;
		private LinearLayout ll_tag1;
		private LinearLayout ll_tag2;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	

}
