/*
 * Shows a student's class-hour list. The "flag" extra picks one of three kinds, "0" total, "1"
 * attended or "2" remaining, which sets the title and is also sent as the request type. With a
 * network the list is fetched from the server, and without one the last cached response is
 * replayed. Every response that goes through processData is stored as the cache along with its
 * type, so the cache only ever holds the most recent list. processData hides the loading frame,
 * appends the items, shows the no-data frame when nothing came back, and creates the adapter only
 * once.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ClassHourListBean;
import com.cn.telnoza.szdt_v2.bean.ClassHourListBean.ClassHourListItems;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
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
 * 课时列表
 *
 */
public class ClassHourListActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.fl_classhour)
	private FrameLayout fl_classhour;
	@ViewInject(R.id.lv_classhour)
	private ListView lv_classhour;
	private ClassHourListBean classHourListBean;
	/**
	 * The adapter is built over this same list object, so items appended here are the ones it
	 * displays.
	 */
	private List<ClassHourListItems> classHourListItems = new ArrayList<ClassHourListBean.ClassHourListItems>();
	private String stuId;
	@ViewInject(R.id.classhour_nodata)
	private FrameLayout classhour_nodata;
	@ViewInject(R.id.inc_proclasshour)
	private View inc_proclasshour;
	private MyAdapter myAdapter;
	/**
	 * A single holder field that getView reassigns for whichever row it is binding.
	 */
	private ViewHolder viewHolder;
	private String title;
	private String type;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classhoulist);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		type = getIntent().getStringExtra("flag");
		// Any flag other than "0", "1" or "2" leaves title null.
		if (type.equals("0")) {
			title = "总课时";
		}else if (type.equals("1")) {
			title = "已上课时";
		}else if (type.equals("2")) {
			title = "未上课时";
		}
		tv_main_title.setText(title);
		stuId = SharedPreferencesUtil.getStringData(getApplicationContext(), "stuId", null);
		// A result of 0 from hasNetWork is treated as offline, and only then is the cache used.
		if (NetWorkUtil.hasNetWork(getApplicationContext())==0) {//判断有无网络
			getCache();
		}else{
			getData();
		}
	}

	@OnClick({ R.id.iv_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
	/**
	 * 获取网络数据
	 */
	public void getData() {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("stuId", stuId);
		params.addBodyParameter("type", type);
		utils.send(HttpRequest.HttpMethod.POST, "https://a.school-app.example/interface/astudent/queryCourseData.do", params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				processData(responseInfo.result);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("error:" + msg);
			}
		});
	}

	/**
	 * 处理数据
	 * @param result
	 */
	public void processData(String result) {
		classHourListBean = GsonUtil.jsonToBean(result, ClassHourListBean.class);
		// The raw JSON and its type are saved before display, replacing any earlier cache whatever
		// its type.
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "classlistdata", result);
		SharedPreferencesUtil.saveStringData(getApplicationContext(), "classlisttype", type);
		// 设置框架隐藏
		fl_classhour.setVisibility(View.GONE);
		// An empty data list leaves the item list untouched and shows the no-data frame instead.
		if (classHourListBean.data.size() > 0) {
			classHourListItems.addAll(classHourListBean.data);
		}else{
			classhour_nodata.setVisibility(View.VISIBLE);
		}
		// The adapter and ListView binding are created only on the first call, and later calls
		// just add to the shared list.
		if (myAdapter==null) {
			myAdapter = new MyAdapter(getApplicationContext(), classHourListItems);
			lv_classhour.setAdapter(myAdapter);
		}
	}
	/**
	 * 获取缓存数据
	 */
	public void getCache(){
		String result = SharedPreferencesUtil.getStringData(getApplicationContext(), "classlistdata", null);
		// The cache is used only when it is non-empty and was saved for the same type. For
		// example, if the last fetch was type "1" and the screen opens offline with type "2",
		// processData is skipped and the loading frame stays visible.
		if (!TextUtils.isEmpty(result) && type.equals(SharedPreferencesUtil.getStringData(getApplicationContext(), "classlisttype", null))) {//判断缓存是否有该类数据
			processData(result);
		}
	}
	/**
	 * 适配器
	 *
	 */
	public class MyAdapter extends MyBaseAdapter<ClassHourListItems> {

		public MyAdapter(Context context, List<ClassHourListItems> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when there is no recycled view, and its holder is stored
			// as the tag so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_classhourlist, null);
				viewHolder.tv_classhourlist_subject = (TextView) convertView.findViewById(R.id.tv_classhourlist_subject);
				viewHolder.tv_classhourlist_count = (TextView) convertView.findViewById(R.id.tv_classhourlist_count);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Each row shows the item's NAME and its courseNum.
			viewHolder.tv_classhourlist_subject.setText(list.get(position).NAME);
			viewHolder.tv_classhourlist_count.setText(list.get(position).courseNum);
			return convertView;
		}
		
	}
	/**
	 * 相当于HOLDER是一个中间变量!每次都获得一个此变量的引用*/
	public class ViewHolder {
		public TextView tv_classhourlist_subject;
		public TextView tv_classhourlist_count;

	}
}
