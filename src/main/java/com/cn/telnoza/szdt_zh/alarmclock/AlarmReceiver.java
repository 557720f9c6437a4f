/*
 * Handles the alarm broadcast for one "HH:mm" time. If the time has been removed from the saved
 * plan, the broadcast is ignored. Otherwise it posts a notification that opens
 * DeskClockMainActivity and schedules the same time again, which turns each one-shot alarm into a
 * daily one. The minute of day computed by requestCode serves as both the PendingIntent request
 * code and the notification id.
 */
package com.cn.telnoza.szdt_zh.alarmclock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lidroid.xutils.util.LogUtils;

/**
 * 学习计划提醒：时间到时显示通知，并定好明天同一时间的提醒
 */
public class AlarmReceiver extends BroadcastReceiver {
	public static final String ACTION_ALARM = "com.cn.telnoza.szdt_zh.alarmclock.ALARM";
	public static final String CHANNEL_ID = "study_plan";

	/**
	 * "07:30" gives 7*60+30 = 450. Each minute of the day maps to its own value from 0 to 1439.
	 * Input not in "HH:mm" form throws.
	 */
	public static int requestCode(String time) {
		String[] hm = time.split(":");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String time = intent.getStringExtra("time");
		// 已删除的提醒不再显示
		if (time == null || !DeskClockMainActivity.getTimes(context).contains(time)) {
			return;
		}
		LogUtils.i("学习提醒:" + time);
		showNotification(context, time);
		// The clock is at or past the alarm time here, so schedule picks the next day.
		DeskClockMainActivity.schedule(context, time);
	}

	private void showNotification(Context context, String time) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "学习计划",
					NotificationManager.IMPORTANCE_HIGH);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// Required on newer Android versions, which reject PendingIntents that declare no
		// mutability.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		Intent open = new Intent(context, DeskClockMainActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent content = PendingIntent.getActivity(context, 0, open, flags);
		builder.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
				.setContentTitle("学习计划")
				.setContentText("学习时间到了：" + time)
				.setContentIntent(content)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL);
		// Keyed by time, so the next day's notification replaces the previous day's.
		nm.notify(requestCode(time), builder.build());
	}
}
