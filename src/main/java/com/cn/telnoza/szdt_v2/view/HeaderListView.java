/*
 * NewListView that keeps its parent's full-height measuring unchanged; with only the attribute
 * constructor, it is meant to be built by XML inflation.
 */
package com.cn.telnoza.szdt_v2.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不滚动的ListView,放在ListView的头布局中,显示全部条目
 */
public class HeaderListView extends NewListView {

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
