/*
 * A ViewPager whose touch interception logs an IllegalArgumentException instead of letting it
 * escape.
 */
package com.cn.telnoza.szdt_v2.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 查看大图用的ViewPager:缩放图片时ViewPager会抛出IllegalArgumentException,这里吞掉该异常
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Reporting the event as not intercepted leaves the gesture with the child view.
			return false;
		}
	}
}
