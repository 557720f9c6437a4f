/*
 * Auto-rotating image ViewPager: a Handler message advances one page every three seconds and posts
 * itself again, so the loop runs until its messages are removed. Callers set the urls and titles,
 * then call startRoll, which builds or refreshes the adapter and arms the loop. A touch pauses the
 * loop and release resumes it, while detaching from the window stops it. Each page change repaints
 * the caller's dots and title from the selected index.
 */
package com.cn.telnoza.szdt_v2.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_zh.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片ViewPager
 */
public class RollViewPager extends ViewPager {

	// 轮播间隔
	private static final int ROLL_DELAY = 3000;
	private Context context;
	/**
	 * Indicator dots matched to images by index; may be null.
	 */
	private List<View> dotList;
	private ViewOnclickListener viewOnclickListener;
	private List<String> imgUrlList = new ArrayList<String>();
	private List<String> titleList = new ArrayList<String>();
	private TextView titleView;
	private BitmapUtils bitmapUtils;
	private RollAdapter adapter;
	// 是否已开始轮播
	private boolean isRolling = false;

	/**
	 * Bound to the looper of the thread that builds the view. Every message reschedules itself
	 * even with one or no image, which keeps the loop alive until messages are removed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int count = imgUrlList.size();
			if (count > 1) {
				// Wraps to the first page: with 3 images, index 2 gives (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % count);
			}
			sendEmptyMessageDelayed(0, ROLL_DELAY);
		}
	};

	/**
	 * 点击图片的回调
	 */
	public interface ViewOnclickListener {
		void viewOnclick(String url);
	}

	public RollViewPager(Context context, List<View> dotList, ViewOnclickListener viewOnclickListener) {
		super(context);
		this.context = context;
		this.dotList = dotList;
		this.viewOnclickListener = viewOnclickListener;
		bitmapUtils = new BitmapUtils(context);
		setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 图片地址
	 */
	public void initImgUrl(List<String> imgUrlList) {
		// Keeps the caller's list itself, with null turned into an empty list; call this before
		// startRoll so the adapter sees it.
		this.imgUrlList = imgUrlList == null ? new ArrayList<String>() : imgUrlList;
	}

	/**
	 * 图片标题和显示标题的TextView
	 */
	public void initTitleList(List<String> titleList, TextView titleView) {
		this.titleList = titleList == null ? new ArrayList<String>() : titleList;
		this.titleView = titleView;
	}

	/**
	 * 开始轮播
	 */
	public void startRoll() {
		// The first call installs the adapter. Later calls refresh it, and because getItemPosition
		// returns POSITION_NONE, every page is rebuilt from the current urls.
		if (adapter == null) {
			adapter = new RollAdapter();
			setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		showPosition(getCurrentItem());
		isRolling = true;
		// Clearing first leaves only one pending message, so repeated startRoll calls don't speed
		// up the rotation.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(0, ROLL_DELAY);
	}

	/**
	 * 切换点和标题
	 */
	private void showPosition(int position) {
		// Dot i is focused only when i equals the page index; a title is shown only if titleList
		// has an entry for that index.
		if (dotList != null) {
			for (int i = 0; i < dotList.size(); i++) {
				dotList.get(i).setBackgroundResource(
						i == position ? R.drawable.dot_focus : R.drawable.dot_normal);
			}
		}
		if (titleView != null && position < titleList.size()) {
			titleView.setText(titleList.get(position));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按下时暂停轮播,抬起后继续
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Finger down cancels the pending advance, so the page does not jump during a drag.
			handler.removeCallbacksAndMessages(null);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resumes only after startRoll has run, so touching the pager before that does not
			// start rolling.
			if (isRolling) {
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessageDelayed(0, ROLL_DELAY);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reattaching restarts the loop that onDetachedFromWindow stopped.
		if (isRolling) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(0, ROLL_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop once the view leaves the window, so pending messages do not keep
		// advancing a detached pager.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	private class RollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a fresh stretched ImageView loaded from its url, and a click passes
			// that url to the callback.
			final String url = imgUrlList.get(position);
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			bitmapUtils.display(imageView, url);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (viewOnclickListener != null) {
						viewOnclickListener.viewOnclick(url);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
