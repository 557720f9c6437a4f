/*
 * Button that flips its own selected flag on each click and restyles itself from that flag;
 * checkPress reports the flag to callers.
 */
package com.cn.telnoza.szdt_v2.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 可选中的科目按钮,点击切换选中状态
 */
public class MyButton extends Button {

	// 是否选中
	private boolean isPress = false;

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A view keeps one click listener, so a caller calling setOnClickListener replaces this
		// one and clicks stop toggling.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPress = !isPress;
				updateLook();
			}
		});
		// Applies the unselected look at creation.
		updateLook();
	}

	/**
	 * 切换选中和未选中的样式
	 */
	private void updateLook() {
		setSelected(isPress);
		setTextColor(isPress ? Color.WHITE : Color.DKGRAY);
		setBackgroundColor(isPress ? 0xff2fa8e1 : 0xffeeeeee);
	}

	/**
	 * 是否被选中
	 */
	public boolean checkPress() {
		return isPress;
	}
}
