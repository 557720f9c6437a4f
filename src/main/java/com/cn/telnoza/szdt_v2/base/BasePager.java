/*
 * Base for non-fragment pages: the constructor stores the context and builds the view once through
 * initView, and initData is left for the owner to call later.
 */
package com.cn.telnoza.szdt_v2.base;

import android.content.Context;
import android.view.View;

/**
 * 页面基类: 构造时创建界面, initData 填充数据
 */
public abstract class BasePager {
	public Context context;
	private View rootView;

	public BasePager(Context context) {
		this.context = context;
		// Runs before a subclass's field initializers and constructor body, so initView cannot
		// rely on them.
		rootView = initView();
	}

	public View getRootView() {
		return rootView;
	}

	/*
	 * 创建界面
	 */
	public abstract View initView();

	/*
	 * 填充数据
	 */
	public abstract void initData();
}
