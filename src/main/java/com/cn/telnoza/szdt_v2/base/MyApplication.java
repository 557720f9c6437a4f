/*
 * Application that keeps a static reference to itself and a list of registered activities. It also
 * installs a lifecycle callback that, as each FragmentActivity is created, sets the support
 * FragmentManager's private mAdded list by reflection when that list is still null. Screens
 * register with addActivity, which also drops finished ones, and exit finishes every registered
 * activity that is not already finishing and then empties the list.
 */
package com.cn.telnoza.szdt_v2.base;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lidroid.xutils.util.LogUtils;

/**
 * 应用: 管理打开的 Activity
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(new FragmentListFix());
	}

	/*
	 * support-v4 r7 的 FragmentManager 在还没有添加过 Fragment 时 remove() 会抛空指针 (mAdded 为空),
	 * 而本应用切换页面时总是先 remove 再 replace: 每个 FragmentActivity 创建时先把列表建好
	 */
	private static class FragmentListFix implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			if (!(activity instanceof FragmentActivity)) {
				return;
			}
			try {
				Object manager = ((FragmentActivity) activity).getSupportFragmentManager();
				Field added = manager.getClass().getDeclaredField("mAdded");
				added.setAccessible(true);
				// Only an empty field is filled, so a list the manager already holds is left in
				// place; any reflection failure, such as the field not existing, is logged and
				// ignored.
				if (added.get(manager) == null) {
					added.set(manager, new ArrayList<Object>());
				}
			} catch (Exception e) {
				LogUtils.e("mAdded: " + e);
			}
		}

		public void onActivityStarted(Activity activity) {}
		public void onActivityResumed(Activity activity) {}
		public void onActivityPaused(Activity activity) {}
		public void onActivityStopped(Activity activity) {}
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		public void onActivityDestroyed(Activity activity) {}
	}

	public static MyApplication getInstance() {
		if (instance == null) {
			// 没有在清单中注册时也能管理 Activity
			instance = new MyApplication();
		}
		return instance;
	}

	/*
	 * 添加 Activity 到容器中 (已结束的顺便移除)
	 */
	public void addActivity(Activity activity) {
		// Walks backwards so that removing index i does not shift the entries still to be checked.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing()) {
				activityList.remove(i);
			}
		}
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/*
	 * 结束所有登记的 Activity (不结束进程)
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop, because removing inside the for-each would throw
		// ConcurrentModificationException.
		activityList.clear();
		LogUtils.i("exit: all activities finished");
	}
}
