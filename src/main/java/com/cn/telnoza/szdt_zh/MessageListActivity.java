/*
 * Lists the current user's messages. onCreate reads userId and userType from shared preferences,
 * then getData posts them to the server and passes the JSON reply to processData. processData
 * appends the parsed entries to items and either creates MyAdapter or refreshes it. Each row shows
 * a title, a description, a time and either one image or a grid of images, depending on its
 * comma-separated image string. Tapping a row opens HomeItemDetailActivity for that message, and
 * the clear control posts a clear request and then empties the list locally.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.MessageBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 *
 */
public class MessageListActivity extends Activity{
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.lv_message)
	private ListView lv_message;
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;
	@ViewInject(R.id.message_nodata)
	private FrameLayout message_nodata;
	private MessageBean messageBean;
	/**
	 * The adapter, the row click handler and both network callbacks all use this one list.
	 * Appending to it or clearing it changes what the ListView shows once notifyDataSetChanged
	 * runs.
	 */
	private List<MessageBean.MessageItem> items = new ArrayList<MessageBean.MessageItem>();
	private MyAdapter myAdapter;
	/**
	 * Reassigned on every getView call. Each row keeps its own holder in its view tag, so this
	 * field only ever refers to the row being bound.
	 */
	private viewHolder vHolder;
	private String userId;
	private String userType;
	private BitmapUtils bitmapUtils;
	/**
	 * A new grid adapter is created each time a row with more than one image is bound.
	 */
	private MyGridViewAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_list);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("消息");
		// Both values are null when nothing was saved under these keys, and they are sent to the
		// server as they are.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		// The request is asynchronous, so the click listener below is attached before any rows
		// exist.
		getData();
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
					long arg3) {
				Intent intent = new Intent(getApplicationContext(),
						HomeItemDetailActivity.class);
				intent.putExtra("isMsg", "1");
				// arg2 is the clicked row position and is used directly as an index into items,
				// which is the list the adapter shows.
				intent.putExtra("mesId", items.get(arg2).id);
				startActivity(intent);
			}
		});
	}
	@OnClick({R.id.iv_back,R.id.tv_empty})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_empty:
			emptyMessage();
			break;
		}
	}

	/**
	 * 清空消息接口
	 */
	public void emptyMessage(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",userId);
		params.addBodyParameter("userType",userType);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.example/interface/auser/emptyMsg.do",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("-------------------------------------------");
						LogUtils.i(responseInfo.result);
						message_nodata.setVisibility(View.VISIBLE);
						items.clear();
						// Clearing items empties the adapter's data because the adapter holds the
						// same list.
						myAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * 获取item数据
	 *
	 */
	public void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("type", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.example/interface/ames/loadData.do",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						processData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	/**
	 * 解析数据
	 *
	 * @param result
	 */
	public void processData(String result) {
		messageBean = GsonUtil.jsonToBean(result, MessageBean.class);
		// An empty reply leaves the rows unchanged when an adapter already exists. It shows the
		// no-data panel only when nothing has been displayed yet.
		if (messageBean.data.size() > 0) {
			// Appends rather than replaces, so calling getData again adds the reply's entries
			// after the rows already present.
			items.addAll(messageBean.data);
			if (items.size() > 0) {
				// The clear control becomes visible only once at least one message is listed.
				tv_empty.setVisibility(View.VISIBLE);
			}
			if (myAdapter == null) {
				myAdapter = new MyAdapter(getApplicationContext(), items);
				lv_message.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		} else if (myAdapter == null) {
			message_nodata.setVisibility(View.VISIBLE);
		}
	}

	public class MyAdapter extends MyBaseAdapter<MessageBean.MessageItem> {
		public MyAdapter(Context context, List<MessageBean.MessageItem> messageItems) {
			super(context, messageItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				vHolder = new viewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.message_item, null);
				vHolder.iv_msg = (ImageView) convertView
						.findViewById(R.id.iv_msg);
				vHolder.tv_msg_title = (TextView) convertView
						.findViewById(R.id.tv_msg_title);
				vHolder.tv_msg_content = (TextView) convertView
						.findViewById(R.id.tv_msg_content);
				vHolder.tv_msg_date = (TextView) convertView
						.findViewById(R.id.tv_msg_date);
				vHolder.mgv_msg = (MyGridView) convertView.findViewById(R.id.mgv_msg);
				convertView.setTag(vHolder);
			} else {
				vHolder = (viewHolder) convertView.getTag();
			}
		   // imgs is split on commas. For example, "a.jpg" yields one URL and uses the single
		   // ImageView, while "a.jpg,b.jpg" yields two URLs and fills the grid instead.
		   if (!TextUtils.isEmpty(items.get(position).imgs)){
				String[] strs = items.get(position).imgs.split(",");
				List<String> urls = new ArrayList<String>();
				for (int j = 0; j < strs.length; j++) {
					urls.add(strs[j]);
				}
                if(urls.size() == 1){
					// The grid adapter is cleared because convertView may be a recycled row that
					// previously showed a grid.
					vHolder.mgv_msg.setAdapter(null);
					vHolder.iv_msg.setVisibility(View.VISIBLE);
					bitmapUtils.display(vHolder.iv_msg,urls.get(0));
				}else{
					vHolder.iv_msg.setVisibility(View.GONE);
					mAdapter = new MyGridViewAdapter(getApplicationContext(),urls);
					vHolder.mgv_msg.setAdapter(mAdapter);
				}
			} else {
				// With no images, both the grid and the single image are cleared so that a
				// recycled row does not keep earlier pictures.
				vHolder.mgv_msg.setAdapter(null);
				vHolder.iv_msg.setVisibility(View.GONE);
			}

			vHolder.tv_msg_title.setText(items.get(position).title);
			vHolder.tv_msg_content.setText(items.get(position).mesDesc);
			vHolder.tv_msg_date.setText(items.get(position).mesTime);
			return convertView;
		}
	}
	public class MyGridViewAdapter extends MyBaseAdapter<String>{
		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);

		}



		@Override
		public View getView(int position, View arg1, ViewGroup parent) {
			ImageView iv = null;
			if(arg1 == null){
				// context and list are inherited from MyBaseAdapter. Only a new view gets the crop
				// scale type; a recycled ImageView already has it.
				iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else{
				iv = (ImageView)arg1;
			}
			bitmapUtils.display(iv, list.get(position));
			return iv;
		}
	}
	/**
	 * Caches a row's child views so that findViewById runs only when a row is first inflated.
	 */
	public class viewHolder {
		private ImageView iv_msg;
		private TextView tv_msg_title;
		private TextView tv_msg_content;
		private TextView tv_msg_date;
		private MyGridView mgv_msg;
	}
}
