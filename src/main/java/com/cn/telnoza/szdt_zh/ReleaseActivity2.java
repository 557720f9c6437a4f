/*
 * Shows a two-option picker: tapping either row returns that row's label text to the calling
 * activity and closes this screen, while the back arrow closes it without a result.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ReleaseActivity2 extends Activity {
	@ViewInject(R.id.txtsele_tuwe)
	private TextView txtsele_tuwe;
	@ViewInject(R.id.txtsele_yy)
	private TextView txtsele_yy;		
	@ViewInject(R.id.tv_main_title)
	private TextView tv_rele_title;	
	@ViewInject(R.id.iv_back)
	private ImageView back;	
	@ViewInject(R.id.ll_sele_tw)
	private RelativeLayout ll_sele_tw;
	@ViewInject(R.id.ll_sele_yy)
	private RelativeLayout ll_sele_yy;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selet_rele);
		MyApplication.getInstance().addActivity(this);
		// Fields are null until injection fills them, so this must run before the title and
		// back-button setup below.
		ViewUtils.inject(this);
		tv_rele_title.setText("发布提问");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Finishing without setResult gives the caller the default canceled result.
				finish();
				
			}
		});
	}
	//选择下个界面的事件
	@OnClick({R.id.ll_sele_tw,R.id.ll_sele_yy})
	public void seleClick(View v){
		String tw;
		String yy;
		Intent intent;
		// Result codes 3 and 4 let the caller tell the choices apart; the label travels under
		// extra key tw or yy respectively.
		switch(v.getId()){
		case R.id.ll_sele_tw:
			tw = txtsele_tuwe.getText().toString();
			intent = new Intent();
			intent.putExtra("tw", tw);
			setResult(3, intent);
			finish();
			
			break;
		case R.id.ll_sele_yy:
			yy = txtsele_yy.getText().toString();
			 intent = new Intent();
			intent.putExtra("yy", yy);
			setResult(4, intent);
			finish();			
			
			break;
		}				
	}	
}
