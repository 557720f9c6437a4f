/*
 * Bottom menu with two entries, camera and album; both go to one listener, which tells them apart
 * by view id.
 */
package com.cn.telnoza.szdt_v2.view;

import android.app.Activity;
import android.view.View;

import com.cn.telnoza.szdt_zh.R;

/**
 * 选择图片的弹出框:拍照、相册
 */
public class PhotoPopupWindow extends MenuPopupWindow {

	public PhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.popup_photo, R.id.tv_alert_bindschool_switch_p, R.id.tv_alert_bindschool_unbind_p);
	}
}
