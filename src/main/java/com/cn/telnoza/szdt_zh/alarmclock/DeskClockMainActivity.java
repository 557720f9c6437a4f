/*
 * List screen for daily study reminders. The times are kept as one sorted, comma-joined string of
 * "HH:mm" entries, and getTimes and saveTimes convert between that string and a list. Adding a
 * time rejects duplicates, saves it and schedules a wake-up alarm. Removing a time saves the list
 * and cancels the alarm's PendingIntent. The static methods are shared with AlarmReceiver, and
 * refresh reloads the view from storage after each change.
 */
package com.cn.telnoza.szdt_zh.alarmclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_zh.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 学习计划：每天按设定的时间提醒学习
 * 提醒时间以 "HH:mm" 用 "," 连接保存在 SharedPreferences 的 "studyPlan" 中
 */
public class DeskClockMainActivity extends Activity {
	public static final String KEY_STUDY_PLAN = "studyPlan";

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.lv_alarm)
	private ListView lv_alarm;
	@ViewInject(R.id.tv_alarm_empty)
	private TextView tv_alarm_empty;

	/**
	 * Given to the adapter once, so refresh clears and refills this same instance.
	 */
	private List<String> times = new ArrayList<String>();
	private AlarmAdapter alarmAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deskclock);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("学习计划");
		alarmAdapter = new AlarmAdapter(this, times);
		lv_alarm.setAdapter(alarmAdapter);
		refresh();
	}

	private void refresh() {
		times.clear();
		times.addAll(getTimes(this));
		alarmAdapter.notifyDataSetChanged();
		tv_alarm_empty.setVisibility(times.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@OnClick({ R.id.iv_back, R.id.tv_alarm_add })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_alarm_add:// 添加提醒
			Calendar now = Calendar.getInstance();
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Zero padding with a fixed locale gives "07:05"-style strings that
					// requestCode can parse and that sort in time order.
					addTime(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
				}
			}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
			break;
		}
	}

	public void addTime(String time) {
		List<String> list = getTimes(this);
		// A duplicate would share its request code, and so its alarm, with the existing entry.
		if (list.contains(time)) {
			Toast.makeText(getApplicationContext(), "该提醒已存在", Toast.LENGTH_SHORT).show();
			return;
		}
		list.add(time);
		// Saved before scheduling, so AlarmReceiver finds the time in the list when it fires.
		saveTimes(this, list);
		schedule(this, time);
		Toast.makeText(getApplicationContext(), "已添加学习提醒 " + time, Toast.LENGTH_SHORT).show();
		refresh();
	}

	public void removeTime(String time) {
		List<String> list = getTimes(this);
		// Removing a time that is not in the list changes nothing, but cancel still runs.
		list.remove(time);
		saveTimes(this, list);
		cancel(this, time);
		Toast.makeText(getApplicationContext(), "已删除学习提醒 " + time, Toast.LENGTH_SHORT).show();
		refresh();
	}

	/**
	 * Missing or empty data gives an empty list. The result is always a new mutable ArrayList that
	 * callers may change.
	 */
	public static List<String> getTimes(Context context) {
		String data = SharedPreferencesUtil.getStringData(context, KEY_STUDY_PLAN, null);
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(data)) {
			list.addAll(Arrays.asList(data.split(",")));
		}
		return list;
	}

	private static void saveTimes(Context context, List<String> list) {
		// Zero-padded strings sort chronologically; for example ["21:00","07:30"] is saved as
		// "07:30,21:00".
		Collections.sort(list);
		// An empty list saves null, which removes the key.
		SharedPreferencesUtil.saveStringData(context, KEY_STUDY_PLAN, list.isEmpty() ? null : TextUtils.join(",", list));
	}

	private static PendingIntent alarmIntent(Context context, String time) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(AlarmReceiver.ACTION_ALARM);
		intent.putExtra("time", time);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
		// request code.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Intent matching ignores extras, so cancel finds this alarm through the shared request
		// code, action and component.
		return PendingIntent.getBroadcast(context, AlarmReceiver.requestCode(time), intent, flags);
	}

	/**
	 * 在下一次到达 time 时提醒（今天已过则明天）
	 */
	public static void schedule(Context context, String time) {
		String[] hm = time.split(":");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// An equal time counts as passed. For example, at 20:00 a "07:30" alarm moves to 07:30
		// tomorrow.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = alarmIntent(context, time);
		// Without permission for exact alarms, setExact would throw, so the inexact set is used
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From KitKat on, set may be deferred and batched, so setExact keeps the reminder on
			// time.
			am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		}
		LogUtils.i("学习提醒 " + time + " -> " + calendar.getTime());
	}

	public static void cancel(Context context, String time) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmIntent(context, time));
	}

	private class AlarmAdapter extends MyBaseAdapter<String> {

		public AlarmAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_alarm, null);
			}
			final String time = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_alarm_time)).setText(time);
			// The listener is set on every bind, so a recycled row deletes the time it now shows.
			convertView.findViewById(R.id.tv_alarm_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeTime(time);
				}
			});
			return convertView;
		}
	}
}
