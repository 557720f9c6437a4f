/*
 * Shows the service terms page in a WebView under a titled header with a back button that closes
 * the activity. onCreate loads a fixed URL through loadWeb, which configures the WebView before
 * loading.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ServiceAgreementActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	
	@ViewInject(R.id.wv_agreement)
	private WebView wv_agreement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_agreement);
		
		// Binds the annotated views and the @OnClick handler below; both depend on the layout
		// already being set.
		ViewUtils.inject(this);
		
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("服务条款");
		loadWeb("http://api.example/interface/iuser/servicesAgreement.do");
	}
	@SuppressLint("SetJavaScriptEnabled")
	public void loadWeb(String url){
		WebSettings settings = wv_agreement.getSettings();
		// Scripts are enabled so the page's own JavaScript can run, and may open windows on their
		// own.
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// With a WebViewClient set, links followed from the page open in this WebView rather than
		// an external browser.
		wv_agreement.setWebViewClient(new WebViewClient());
		wv_agreement.loadUrl(url);
	}
	@OnClick(R.id.iv_back)
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
