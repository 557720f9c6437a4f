/*
 * Menu popup for a bound school account, passing its layout, the ids of its two menu items and the
 * caller's click listener to MenuPopupWindow.
 */
package com.cn.telnoza.szdt_v2.view;

import android.app.Activity;
import android.view.View;

import com.cn.telnoza.szdt_zh.R;

/**
 * 绑定学校账号的弹出框:解除连接、设为当前账号
 */
public class BindSchoolPopupWindow extends MenuPopupWindow {

	public BindSchoolPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.popup_bind_school, R.id.tv_alert_bindschool_unbind, R.id.tv_alert_bindschool_switch);
	}
}
