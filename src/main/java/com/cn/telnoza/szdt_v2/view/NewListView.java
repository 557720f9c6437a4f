/*
 * ListView that measures itself tall enough for every row, so it can sit inside a scrolling parent
 * without scrolling on its own.
 */
package com.cn.telnoza.szdt_v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView,用于嵌套在ScrollView或ListView条目中,显示全部条目
 */
public class NewListView extends ListView {

	public NewListView(Context context) {
		super(context);
	}

	public NewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size inside the 30 bits a MeasureSpec has for size, and
		// AT_MOST with that bound makes ListView measure all rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
