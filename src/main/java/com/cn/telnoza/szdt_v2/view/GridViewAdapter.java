/*
 * Adapter that reports zero items, so a grid bound to it shows nothing; getItem gives null and
 * getView returns the recycled view it is handed.
 */
package com.cn.telnoza.szdt_v2.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 图片GridView的适配器(ReleaseActivity只声明了该类型,未使用)
 */
public class GridViewAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
