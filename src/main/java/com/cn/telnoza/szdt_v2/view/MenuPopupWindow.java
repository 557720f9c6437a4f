/*
 * Full-width bottom popup built from a layout: each id in items gets the caller's listener, and
 * the layout's cancel view dismisses it. Subclasses only choose the layout and the item ids.
 */
package com.cn.telnoza.szdt_v2.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cn.telnoza.szdt_zh.R;

/**
 * 底部弹出的菜单:布局中的各项交给调用者的监听,取消则关闭
 */
class MenuPopupWindow extends PopupWindow {

	MenuPopupWindow(Activity context, View.OnClickListener itemsOnClick, int layout, int... items) {
		super(context);
		View mMenuView = LayoutInflater.from(context).inflate(layout, null);
		// 设置按钮监听
		for (int id : items) {
			// Every id in items must exist in the layout, or findViewById returns null and this
			// call throws.
			mMenuView.findViewById(id).setOnClickListener(itemsOnClick);
		}
		// 取消按钮
		mMenuView.findViewById(R.id.tv_popup_cancel).setOnClickListener(new View.OnClickListener() {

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
		// Focusable lets the popup take key input, and touches outside its content close it.
		this.setOutsideTouchable(true);
		// 半透明背景
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
