/*
 * Shows three class-hour figures taken from a slash-separated pair of counts in the "data" extra:
 * the first part, the second part, and their difference. Each of the three rows opens
 * ClassHourListActivity with its own flag value, set in onClick.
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 课时界面
 *
 */
public class ClassHourActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.tv_classhour_count0)
	private TextView tv_classhour_count0;
	@ViewInject(R.id.tv_classhour_count1)
	private TextView tv_classhour_count1;
	@ViewInject(R.id.tv_classhour_count2)
	private TextView tv_classhour_count2;
	@ViewInject(R.id.rl_classhour0)
	private RelativeLayout rl_classhour0;
	@ViewInject(R.id.rl_classhour1)
	private RelativeLayout rl_classhour1;
	@ViewInject(R.id.rl_classhour2)
	private RelativeLayout rl_classhour2;
	private Intent intent;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classhour);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("课时");
		String data = getIntent().getStringExtra("data");
		System.out.println("data:"+data);
		// The extra must hold two integer parts separated by a slash. For example, "3/10" gives
		// temp {"3","10"}, count1 3, count2 10 and count3 7, so the rows show 3, 7 and 10.
		String[] temp = data.split("/");
		int count1 = Integer.parseInt(temp[0]);
		int count2 = Integer.parseInt(temp[1]);
		int count3 = count2-count1;
		System.out.println(count3+"--"+count1+"--"+count2);
		// The outer rows show the split strings as given. Only the middle row shows a computed
		// number.
		tv_classhour_count0.setText(temp[0]);
		tv_classhour_count1.setText(String.valueOf(count3));
		tv_classhour_count2.setText(temp[1]);
	}

	@OnClick({ R.id.iv_back,R.id.rl_classhour0,R.id.rl_classhour1,R.id.rl_classhour2 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_classhour0:
			// Flags run opposite to row order: row 0 sends "2", row 1 sends "1" and row 2 sends
			// "0".
			intent = new Intent(getApplicationContext(), ClassHourListActivity.class);
			intent.putExtra("flag", "2");
			startActivity(intent);
			break;
		case R.id.rl_classhour1:
			intent = new Intent(getApplicationContext(), ClassHourListActivity.class);
			intent.putExtra("flag", "1");
			startActivity(intent);
			break;
		case R.id.rl_classhour2:
			intent = new Intent(getApplicationContext(), ClassHourListActivity.class);
			intent.putExtra("flag", "0");
			startActivity(intent);
			break;
		}
	}

}
