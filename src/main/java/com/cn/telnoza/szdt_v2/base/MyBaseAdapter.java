/*
 * Base adapter that holds a context and a backing list and answers count, item and id from that
 * list, leaving getView to subclasses; the list is kept by reference, so callers change it and
 * then notify.
 */
package com.cn.telnoza.szdt_v2.base;

import java.util.List;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * 适配器基类: 子类只需实现 getView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	public Context context;
	public List<T> list;

	public MyBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
