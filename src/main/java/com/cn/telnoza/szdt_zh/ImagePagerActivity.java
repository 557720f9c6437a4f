/*
 * Full-screen image viewer: it pages through the "images" array with one ImageView per page and
 * starts at "image_index". A counter text tracks the current page, and tapping any image closes
 * the screen.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.viewpagerindicator.HackyViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 全屏查看图片：extra "images"（String[]）、"image_index"（int，默认 0）
 */
public class ImagePagerActivity extends Activity {
	@ViewInject(R.id.vp_image_pager)
	private HackyViewPager vp_image_pager;
	@ViewInject(R.id.tv_image_indicator)
	private TextView tv_image_indicator;

	private String[] images;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_pager);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);

		images = getIntent().getStringArrayExtra("images");
		// A missing array becomes empty, so getCount returns 0 and the pager shows nothing.
		if (images == null) {
			images = new String[0];
		}
		int index = getIntent().getIntExtra("image_index", 0);
		// An out-of-range index falls back to 0; with 3 images, either 5 or -1 starts at the first
		// image.
		if (index < 0 || index >= images.length) {
			index = 0;
		}
		vp_image_pager.setAdapter(new ImageAdapter());
		vp_image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		vp_image_pager.setCurrentItem(index);
		// Called directly so the counter has text for the starting page, not only after swipes.
		setIndicator(index);
	}

	private void setIndicator(int position) {
		// Position 1 of 3 shows 2/3; with one image or none, the counter is hidden instead.
		if (images.length > 1) {
			tv_image_indicator.setText((position + 1) + "/" + images.length);
		} else {
			tv_image_indicator.setVisibility(View.GONE);
		}
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ImagePagerActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// An empty entry still gets a page, left blank, which still closes on tap.
			if (!TextUtils.isEmpty(images[position])) {
				bitmapUtils.display(iv, images[position]);
			}
			// 点击图片关闭
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// Added at full size so FIT_CENTER scales the image within the whole screen.
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}
	}
}
