package com.cn.telnoza.szdt_v2.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.telnoza.szdt_zh.R;

/**
 * 选择图片的弹出框:拍照、相册
 */
public class PhotoPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView tv_alert_bindschool_switch_p;
	private TextView tv_alert_bindschool_unbind_p;
	private TextView tv_popup_cancel;

	public PhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.popup_photo, null);
		tv_alert_bindschool_switch_p = (TextView) mMenuView.findViewById(R.id.tv_alert_bindschool_switch_p);
		tv_alert_bindschool_unbind_p = (TextView) mMenuView.findViewById(R.id.tv_alert_bindschool_unbind_p);
		tv_popup_cancel = (TextView) mMenuView.findViewById(R.id.tv_popup_cancel);
		// 设置按钮监听
		tv_alert_bindschool_switch_p.setOnClickListener(itemsOnClick);
		tv_alert_bindschool_unbind_p.setOnClickListener(itemsOnClick);
		// 取消按钮
		tv_popup_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置PopupWindow的View
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 半透明背景
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
