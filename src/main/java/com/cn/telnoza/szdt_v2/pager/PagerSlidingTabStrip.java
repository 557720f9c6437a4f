/*
 * Horizontal tab strip tied to a ViewPager. setViewPager checks for an adapter, installs its own
 * page listener and builds one TextView tab per page title. That listener stores the current
 * position and scroll offset, which onDraw uses to draw dividers and an indicator bar that slides
 * between tabs, and it recolors and centers the selected tab. A caller's own page listener has to
 * be set through setOnPageChangeListener here, because setViewPager replaces the pager's listener
 * and forwards each event to that delegate.
 */
package com.cn.telnoza.szdt_v2.pager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
 * 与ViewPager联动的可滑动标签栏,当前标签下画指示条
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int currentPosition = 0;
	/**
	 * Fraction from 0 to 1 of the way from currentPosition to the next page, as reported by
	 * onPageScrolled.
	 */
	private float currentPositionOffset = 0f;
	private int textColor = Color.DKGRAY;
	private int selectedTextColor = Color.BLUE;
	private int dividerColor = Color.LTGRAY;
	private int indicatorColor = Color.BLUE;
	private int indicatorHeight;
	private int dividerPadding;
	private int tabPadding;
	private Paint rectPaint;
	private Paint dividerPaint;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// A ViewGroup skips onDraw by default; without this call neither the dividers nor the
		// indicator would appear.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		indicatorHeight = dp(3);
		dividerPadding = dp(12);
		tabPadding = dp(16);
		rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dividerPaint.setStrokeWidth(dp(1));
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * 绑定ViewPager,按getPageTitle创建标签
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Tabs come from the adapter's titles, so binding a pager that has no adapter is rejected.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.setOnPageChangeListener(new PageListener());
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * 重新创建标签
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Final copy of the loop index for the click listener; a click only changes the pager
			// page, and the pager callbacks that follow restyle the strip.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setFocusable(true);
			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
		}
		// Only text colors change here, but the indicator also depends on currentPosition, so a
		// redraw is requested too.
		invalidate();
	}

	private void scrollToChild(int position) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Centers the tab: a 100px tab at left 400 in a 300px strip scrolls to 400 - (300 -
			// 100) / 2 = 300; smoothScrollTo keeps the result within the scroll range.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();
		// 标签之间的分割线
		dividerPaint.setColor(dividerColor);
		// One divider at the right edge of each tab except the last, inset by dividerPadding at
		// top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
		// 当前标签下的指示条,滑动时向下一个标签过渡
		View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabCount - 1));
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend toward the next tab: at offset 0.25 with left edges 0 and 120, left =
			// 0.25 * 120 + 0.75 * 0 = 30.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Only a redraw happens here; text colors follow onPageSelected, so during a drag the
			// highlighted title changes later than the bar moves.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Centers the settled page again once scrolling stops.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem());
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			// The offset is reset so the bar snaps fully under the selected tab until the next
			// scroll event.
			currentPositionOffset = 0f;
			updateTabStyles();
			scrollToChild(position);
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	/**
	 * Each color setter resolves a color resource and repaints; the text color setters go through
	 * updateTabStyles so that existing tabs are recolored.
	 */
	public void setTextColorResource(int resId) {
		textColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setSelectedTextColorResource(int resId) {
		selectedTextColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setDividerColorResource(int resId) {
		dividerColor = getResources().getColor(resId);
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		indicatorColor = getResources().getColor(resId);
		invalidate();
	}
}
