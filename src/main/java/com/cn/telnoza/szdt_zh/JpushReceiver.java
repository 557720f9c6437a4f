/*
 * Handles a tapped JPush notification by parsing its JSON extra into a JpushBean and opening a
 * detail screen with the bean's url under "jpushUrl". Other actions, empty or unparsable extras,
 * empty urls and flags other than "0" or "1" are ignored.
 */
package com.cn.telnoza.szdt_zh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.cn.telnoza.szdt_v2.bean.JpushBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.lidroid.xutils.util.LogUtils;

/**
 * 极光推送：用户点开通知后打开对应的详情
 * 附加字段 JpushBean：flag 1 学校动态详情（url 为 id），flag 0 教育资讯 html5 页（url 为路径）
 */
public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		String extra = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
		LogUtils.i("jpush extra:" + extra);
		if (TextUtils.isEmpty(extra)) {
			return;
		}
		JpushBean jpushBean;
		try {
			jpushBean = GsonUtil.jsonToBean(extra, JpushBean.class);
		} catch (Exception e) {
			LogUtils.e("jpush extra error:" + e);
			// A parse error is logged and the tap is dropped.
			return;
		}
		if (jpushBean == null || TextUtils.isEmpty(jpushBean.url)) {
			return;
		}
		Intent i;
		if ("1".equals(jpushBean.flag)) {
			i = new Intent(context, HomeItemDetailActivity.class);
		} else if ("0".equals(jpushBean.flag)) {
			i = new Intent(context, EduInfoDetailsActivity.class);
		} else {
			return;
		}
		i.putExtra("jpushUrl", jpushBean.url);
		// Needed because a receiver's context is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
