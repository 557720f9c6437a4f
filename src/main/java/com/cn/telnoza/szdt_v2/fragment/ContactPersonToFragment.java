/*
 * Shows a school's customer service contacts in a list and opens a RongIM private chat when one is
 * tapped. The school id travels in the fragment arguments. initData either replays the last cached
 * response when offline or posts a request whose successful reply is cached and then parsed.
 * processData refills the shared contactPersons list and creates or refreshes the adapter, which
 * draws an avatar and name for each row.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.bean.ContactPersonBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_zh.R;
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

/**
 * Lists the customer service contacts of a school and opens a private chat on click.
 */
public class ContactPersonToFragment extends BaseFragment {

	@ViewInject(R.id.lv_contactperson)
	private ListView lv_contactperson;

	/**
	 * Created on the first processData call; later loads only notify it.
	 */
	private BaseAdapter myAdapter;
	/**
	 * Backing list shared by the adapter and the click listener; emptied and refilled on every
	 * parse.
	 */
	private ArrayList<ContactPersonBean.ContactPersonTtem> contactPersons = new ArrayList<ContactPersonBean.ContactPersonTtem>();
	private View inflate;
	private String schoolId;
	/**
	 * Holder of the row most recently built by getView; reassigned on every call.
	 */
	private Holder holder;

	public ContactPersonToFragment() {
	}

	/**
	 * Puts the id into the arguments so that initData can read it back with getArguments.
	 */
	public ContactPersonToFragment(String schoolId2) {
		Bundle bundle = new Bundle();
		bundle.putString("schoolId", schoolId2);
		setArguments(bundle);
	}

	@Override
	public View initView(LayoutInflater inflater) {
		inflate = View.inflate(context, R.layout.list_contactperson, null);
		// 找控件
		ViewUtils.inject(this, inflate);
		return inflate;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Relies on the arguments set by the one-argument constructor; the no-argument constructor
		// sets none.
		schoolId = getArguments().getString("schoolId");

		// A result of 0 means offline: the response cached under GET_CustomerTo is shown if one
		// exists, and no request is sent.
		if (NetWorkUtil.hasNetWork(context) == 0) {
			String result = SharedPreferencesUtil.getStringData(context, "GET_CustomerTo", null);
			if (!TextUtils.isEmpty(result)) {
				processData(result);
			}
			Toast.makeText(context, "网络异常，请检查连接！", Integer.MIN_VALUE).show();
		} else {
			getData();
		}
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("schoolId", schoolId);
		String url = "http://api.schoolchat.example/interface/rongcloud/queryCustomerService.do";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The raw body is cached before parsing so that the offline branch of initData can
				// replay it later.
				SharedPreferencesUtil.saveStringData(context, "GET_CustomerTo", responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}

	private void processData(String result) {
		// Clearing first means that a reply with an empty data list leaves the list showing no
		// rows.
		contactPersons.clear();
		ContactPersonBean jsonToBean = GsonUtil.jsonToBean(result, ContactPersonBean.class);
		if (jsonToBean.data.size() > 0) {
			contactPersons.addAll(jsonToBean.data);
		}
		// Only the first call attaches an adapter; later calls keep it and redraw from the
		// refilled list.
		if (myAdapter == null) {
			myAdapter = new MyAdapter();
			lv_contactperson.setAdapter(myAdapter);
		} else {
			myAdapter.notifyDataSetChanged();
		}
	}

	public class Holder {
		private ImageView iv_contactperson;
		private TextView tv_contactperson;
	}

	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contactPersons.size();
		}

		@Override
		public Object getItem(int position) {
			return contactPersons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated only when none is passed in, and its holder is
			// stored as the tag so reused views skip findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context, R.layout.list_contactperson_item, null);
				holder.iv_contactperson = (ImageView) convertView.findViewById(R.id.iv_contactperson);
				holder.tv_contactperson = (TextView) convertView.findViewById(R.id.tv_contactperson);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			BitmapUtils bt = new BitmapUtils(getActivity());
			// A null or empty icon falls back to the bundled default head image; otherwise the
			// icon value is loaded.
			if (TextUtils.isEmpty(contactPersons.get(position).icon)) {
				bt.display(holder.iv_contactperson, "assets/contactpersonhead.png");
			} else {
				bt.display(holder.iv_contactperson, contactPersons.get(position).icon);
			}
			// Status "0" gets the grey colour; any other status keeps the default text colour.
			if ("0".equals(contactPersons.get(position).statu)) {
				holder.tv_contactperson.setText(contactPersons.get(position).username);
				holder.tv_contactperson.setTextColor(R.drawable.gray);
			} else {
				holder.tv_contactperson.setText(contactPersons.get(position).username);
			}
			// The listener uses the clicked position, not the position of the row being built, to
			// pick the userId and username for startPrivateChat.
			lv_contactperson.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String UniqueId = contactPersons.get(position).userId;
					String UserNames = contactPersons.get(position).username;
					System.out.println("ToTo和谁聊天的userId---" + UniqueId);
					System.out.println("icon是啥" + contactPersons.get(position).icon);
					RongIM.getInstance().startPrivateChat(context, UniqueId, UserNames);
				}
			});
			return convertView;
		}
	}
}
