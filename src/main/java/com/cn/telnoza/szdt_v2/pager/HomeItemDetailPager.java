/*
 * Shows a web page in a pager by inflating a layout holding a WebView, then configuring the
 * WebView and loading the given path appended to a fixed base address. initView must run before
 * initData, because its injection fills the view fields that initData and the chrome client use.
 * The inner chrome client handles full-screen content by swapping the WebView out of its container
 * for the page's custom view and hiding the title bar, then restoring both when the page leaves
 * full screen.
 */
package com.cn.telnoza.szdt_v2.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.cn.telnoza.szdt_v2.base.BasePager;
import com.cn.telnoza.szdt_zh.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HomeItemDetailPager extends BasePager {

	private String url;
	@ViewInject(R.id.wv_home_item_detail_pager)
	private WebView wv_home_item_detail_pager;
	@ViewInject(R.id.rl_home_item_detail)
	private RelativeLayout rl_home_item_detail;
	@ViewInject(R.id.rl_main_title)
	private RelativeLayout rl_main_title;
	// 网页全屏播放时需要的属性
	private WebChromeClient.CustomViewCallback myCallBack = null;
	private MyWebChromeClient myWebChromeClient;

	public HomeItemDetailPager(Context context) {
		super(context);
	}

	/**
	 * The path is stored as given and is joined to the base address only in initData.
	 */
	public HomeItemDetailPager(Context context, String url) {
		super(context);
		this.url = url;
	}

	@Override
	public View initView() {
		View inflate = View.inflate(context, R.layout.home_item_detail_pager,
				null);
		// Fills the @ViewInject fields from the inflated layout; without this the views that
		// initData and the chrome client touch stay null.
		ViewUtils.inject(this, inflate);
		return inflate;

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initData() {
		url = "http://content.example" + url;
		LogUtils.i("initData");
		WebSettings settings = wv_home_item_detail_pager.getSettings();
		settings.setJavaScriptEnabled(true);// 启用JS脚本
		/*
		 * 告诉系统采用那种布局去显示
		 * LayoutAlgorithm.SINGLE_COLUMN（单栏显示，会自动调整自动换行，这样就不用横竖屏切换去看文字）
		 * LayoutAlgorithm.NORMAL ，正常显示 LayoutAlgorithm.NARROW_COLUMNS
		 * ，能自动调整适应屏幕，让单列显示，让你可以很方便滚动浏览 ，而不用上下卷滚动条
		 */
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 设置可以自动开启新窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		myWebChromeClient = new MyWebChromeClient();
		// 设置WebViewClient去处理各种通知、请求事件
		wv_home_item_detail_pager.setWebViewClient(new WebViewClient());
		// The chrome client is the object that receives the page's full-screen show and hide
		// requests.
		wv_home_item_detail_pager.setWebChromeClient(myWebChromeClient);
		wv_home_item_detail_pager.loadUrl(url);
	}

	public class MyWebChromeClient extends WebChromeClient {
		private View myView = null;
		private CustomViewCallback myCallback = null;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second full-screen request while one is already shown is declined at once by
			// releasing its callback.
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// 用全屏视图替换展示网页的WebView
			rl_home_item_detail.removeView(wv_home_item_detail_pager);
			rl_home_item_detail.addView(view);
			myView = view;
			myCallBack = callback;
			rl_main_title.setVisibility(View.GONE);
		}

		@Override
		public void onHideCustomView() {
			if (myView != null) {
				rl_home_item_detail.removeView(myView);
				myView = null;
				rl_home_item_detail.addView(wv_home_item_detail_pager);
				// The stored callback tells the page its custom view has been hidden.
				myCallBack.onCustomViewHidden();
				rl_main_title.setVisibility(View.VISIBLE);
			}
		}
	}

}
