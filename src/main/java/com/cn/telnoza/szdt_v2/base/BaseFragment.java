/*
 * Base for fragments that split setup into two abstract steps: onCreateView hands the inflater to
 * initView to build the layout, and onActivityCreated later calls initData with the saved state,
 * so initData runs after the view exists. The context field is filled when the fragment attaches.
 */
package com.cn.telnoza.szdt_v2.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类: initView 创建界面, initData 填充数据
 */
public abstract class BaseFragment extends Fragment {
	public Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fallback in case onAttach(Activity) did not set context.
		if (context == null) {
			context = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData(savedInstanceState);
	}

	/*
	 * 创建界面
	 */
	public abstract View initView(LayoutInflater inflater);

	/*
	 * 填充数据
	 */
	public abstract void initData(Bundle savedInstanceState);
}
