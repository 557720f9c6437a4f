/*
 * Bottom menu for a long-pressed question with a single delete entry; its click goes to the
 * caller's listener, and cancel dismisses the menu.
 */
package com.cn.telnoza.szdt_v2.view;

import android.app.Activity;
import android.view.View;

import com.cn.telnoza.szdt_zh.R;

/**
 * 我的问题长按弹出框:删除问题
 */
public class DeleteQsPopupWindow extends MenuPopupWindow {

	public DeleteQsPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.popup_delete_qs, R.id.tv_alert_bindschool_unbind);
	}
}
