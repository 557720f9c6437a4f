/*
 * Tab bar implementing PageIndicator for a ViewPager. setViewPager checks for an adapter,
 * registers this view as the pager's page listener and builds one TextView per page title, adding
 * a left icon when the adapter is an IconPagerAdapter that gives a non-zero id. setCurrentItem is
 * where the selection is recorded, the pager is moved, every tab is recolored and the chosen tab
 * is centered. Page events are forwarded to any listener set through setOnPageChangeListener.
 */
package com.cn.telnoza.szdt_v2.pagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签式的页面指示器,标题来自getPageTitle,IconPagerAdapter时显示图标
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private static final int COLOR_NORMAL = Color.DKGRAY;
	private static final int COLOR_SELECTED = 0xff2fa8e1;
	private LinearLayout tabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// WRAP_CONTENT width lets the row grow wider than the screen so that the scroll view can
		// scroll it.
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Must follow setViewPager, since setCurrentItem throws while no pager is bound.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		// When the item changes, the pager's onPageSelected calls back into this method with the
		// same index; the pager does not move on that second pass, so the recursion stops after
		// the styling repeats once.
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			boolean isSelected = i == item;
			tab.setSelected(isSelected);
			tab.setTextColor(isSelected ? COLOR_SELECTED : COLOR_NORMAL);
			if (isSelected) {
				// Centers the tab: with left 200 and width 80 in a 320-wide bar, it scrolls to 200
				// - (320 - 80) / 2 = 80.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = null;
		if (adapter instanceof IconPagerAdapter) {
			iconAdapter = (IconPagerAdapter) adapter;
		}
		// 12dp of side padding converted to pixels for the current screen density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			// A null title becomes empty text, so every page still gets a tab.
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(padding, 0, padding, 0);
			tab.setFocusable(true);
			// An icon id of 0 means that page has no icon.
			if (iconAdapter != null && iconAdapter.getIconResId(i) != 0) {
				tab.setCompoundDrawablesWithIntrinsicBounds(iconAdapter.getIconResId(i), 0, 0, 0);
			}
			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Clamps a stale selection after the page count shrinks: index 4 with 3 pages becomes 2,
		// and with no pages it becomes -1, so no tab is selected.
		if (mSelectedTabIndex >= adapter.getCount()) {
			mSelectedTabIndex = adapter.getCount() - 1;
		}
		if (mSelectedTabIndex >= 0) {
			setCurrentItem(mSelectedTabIndex);
		}
		requestLayout();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Goes through setCurrentItem so that swipes restyle the tabs the same way clicks and
		// direct calls do.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
