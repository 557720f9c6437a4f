/*
 * Shows a child's class schedule in a list. initData reads the stored student and user ids,
 * attaches an adapter over a shared item list, and then picks one of three paths: with no network
 * it shows cached JSON, with a missing id it offers to open the school-binding screen, and
 * otherwise it posts stuId to the schedule URL. Cached and fetched JSON both go through proData,
 * which refills the list, sets loaded and toggles the empty-state frame. onResume tries again once
 * the user comes back with an id bound.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ScheduleBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_zh.BindSchoolActivity;
import com.cn.telnoza.szdt_zh.R;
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

/**
 * 孩子课程表
 */
public class ScheduleFragment extends BaseFragment {
	@ViewInject(R.id.lv_schedule)
	private ListView lv_schedule;
	@ViewInject(R.id.fl_schedule)
	private FrameLayout fl_schedule;// 加载中
	@ViewInject(R.id.fl_schedule_data)
	private FrameLayout fl_schedule_data;// 暂无数据
	private String stuId;
	private String userId;
	/**
	 * Used both as the request URL and as the SharedPreferences key for the cached response.
	 */
	private String urlStr = BaseApi.SCHEDULE;
	/**
	 * Set by proData once any result has been shown, even an empty list, which stops onResume from
	 * fetching again.
	 */
	private boolean loaded;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<ScheduleBean.ScheduleItem> listSchedule = new ArrayList<ScheduleBean.ScheduleItem>();
	private ScheduleAdapter scheduleAdapter;

	@Override
	public View initView(LayoutInflater inflater) {
		View schedule = inflater.inflate(R.layout.fragment_schedule, null);
		ViewUtils.inject(this, schedule);
		return schedule;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		this.stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
		this.userId = SharedPreferencesUtil.getStringData(getActivity(), "userId", null);
		scheduleAdapter = new ScheduleAdapter(context, listSchedule);
		lv_schedule.setAdapter(scheduleAdapter);

		// A return value of 0 from hasNetWork is treated as offline; the loading frame is hidden
		// before falling back to the cache.
		if (NetWorkUtil.hasNetWork(getActivity()) == 0) {
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_schedule.setVisibility(View.GONE);
			getCache(); // 缓存获取
		} else if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(stuId)) {
			fl_schedule.setVisibility(View.GONE);
			fl_schedule_data.setVisibility(View.VISIBLE);
			new AlertDialog.Builder(getActivity())
			.setTitle("温馨提示")
			.setMessage("您还未绑定学校账号")
			.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getActivity(), BindSchoolActivity.class);
					startActivity(intent);
				}
			}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
		} else {
			getData();
		}
	}

	/**
	 * Acts only when nothing has loaded yet, stuId was empty, and the views are already injected;
	 * only stuId is read again here, not userId.
	 */
	@Override
	public void onResume() {
		// 从绑定学校账号返回后加载
		if (!loaded && TextUtils.isEmpty(stuId) && lv_schedule != null) {
			stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
			// Fetches only when an id is now stored and a network is present; the empty frame is
			// hidden first so the list can show.
			if (!TextUtils.isEmpty(stuId) && NetWorkUtil.hasNetWork(getActivity()) != 0) {
				fl_schedule_data.setVisibility(View.GONE);
				getData();
			}
		}
		super.onResume();
	}

	// 没有网络时，获取缓存数据
	public void getCache() {
		// The cache is the raw JSON that getData last saved under the URL key; when none is
		// stored, only the empty frame is shown.
		String cacheData = SharedPreferencesUtil.getStringData(getActivity(), urlStr, null);
		if (!TextUtils.isEmpty(cacheData)) {
			proData(cacheData);
		} else {
			fl_schedule_data.setVisibility(View.VISIBLE);
		}
	}

	// 联网获取课程表
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The POST body carries only stuId; userId is checked in initData but is not sent.
		params.addBodyParameter("stuId", stuId);
		httpUtils.send(HttpRequest.HttpMethod.POST, urlStr, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				// The callback can arrive after the fragment has left its activity; getActivity()
				// is then null and the views are not touched.
				if (getActivity() == null) {
					return;
				}
				fl_schedule.setVisibility(View.GONE);
				// The raw response is cached before parsing, so getCache later replays exactly
				// this text.
				SharedPreferencesUtil.saveStringData(getActivity(), urlStr, responseInfo.result);
				proData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("error:" + msg);
				if (getActivity() != null) {
					fl_schedule.setVisibility(View.GONE);
				}
			}
		});
	}

	public void proData(String result) {
		ScheduleBean schedule = GsonUtil.jsonToBean(result, ScheduleBean.class);
		// A null result or a missing data field leaves the list empty, which makes the empty frame
		// visible below.
		listSchedule.clear();
		if (schedule != null && schedule.data != null) {
			listSchedule.addAll(schedule.data);
		}
		loaded = true;
		scheduleAdapter.notifyDataSetChanged();
		fl_schedule_data.setVisibility(listSchedule.isEmpty() ? View.VISIBLE : View.GONE);
	}

	public class ViewHolder {
		@ViewInject(R.id.tv_schedule_date)
		private TextView tv_schedule_date;
		@ViewInject(R.id.tv_schedule_time)
		private TextView tv_schedule_time;
		@ViewInject(R.id.tv_schedule_subject)
		private TextView tv_schedule_subject;
		@ViewInject(R.id.tv_schedule_teacher)
		private TextView tv_schedule_teacher;
	}

	public class ScheduleAdapter extends MyBaseAdapter<ScheduleBean.ScheduleItem> {

		public ScheduleAdapter(Context context, List<ScheduleBean.ScheduleItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View recycling: a holder is inflated and injected only for a new row, and otherwise
			// the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_schedule, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ScheduleBean.ScheduleItem item = list.get(position);
			holder.tv_schedule_date.setText(item.date);// 日期
			holder.tv_schedule_time.setText(item.time);// 时间
			holder.tv_schedule_subject.setText(item.subjectName);// 课程
			// An empty teacher name gives blank text rather than the label prefix on its own.
			holder.tv_schedule_teacher.setText(TextUtils.isEmpty(item.teaName) ? "" : "老师：" + item.teaName);
			return convertView;
		}
	}
}
