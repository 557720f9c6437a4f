/*
 * Shows a grid of menu columns passed in the launching intent under "homeBean", each cell labeled
 * with its column name and given one of twelve background drawables by position. Tapping a cell
 * starts HomeItemActivity with that column's id as "type" and its name as "title", and the back
 * icon finishes the activity. The adapter reads both menus and draws, which onCreate fills before
 * the grid first lays out its cells. Cells are recycled through a ViewHolder kept in each view's
 * tag.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.HomeBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多
 *
 */
public class MoreColumnActivity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.gv_more_column)
	private GridView gv_more_column;
	private int[] draws;
	private HomeBean homeBean;
	private MyAdapter myAdapter;
	private ViewHolder vHolder;
	private List<HomeBean.Menus> menus = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_column);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("更多");
		// The extra must be present and hold a non-null menus list, or the logging loop below
		// throws.
		homeBean = (HomeBean) getIntent().getSerializableExtra("homeBean");
		for (int i = 0; i < homeBean.menus.size(); i++) {
			LogUtils.i(homeBean.menus.get(i).columnName);
		}
		// The adapter and the click listener both index this one list by position, so a clicked
		// position always names the menu shown in that cell.
		menus.addAll(homeBean.menus);
		myAdapter = new MyAdapter(getApplicationContext(), menus);
		gv_more_column.setAdapter(myAdapter);
		gv_more_column.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MoreColumnActivity.this.getApplicationContext(),
						HomeItemActivity.class);
				// arg2 is the clicked cell's position in menus.
				intent.putExtra("type", menus.get(arg2).columnId);
				intent.putExtra("title", menus.get(arg2).columnName);
				startActivity(intent);
			}
		});
		draws = new int[] { R.drawable.hgb_1, R.drawable.hgb_2,
				R.drawable.hgb_3, R.drawable.hgb_4, R.drawable.hgb_5,
				R.drawable.hgb_6, R.drawable.hgb_7, R.drawable.hgb_8,
				R.drawable.hgb_9, R.drawable.hgb_10, R.drawable.hgb_11,
				R.drawable.hgb_12 };
	}

	@OnClick({ R.id.iv_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	public class MyAdapter extends MyBaseAdapter<HomeBean.Menus> {

		public MyAdapter(Context context, List<HomeBean.Menus> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a newly inflated cell gets a holder; a recycled cell reuses the one stored in
			// its tag and skips findViewById.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.home_gridview_item, null);
				vHolder.iv_hg_item = (ImageView) convertView
						.findViewById(R.id.iv_hg_item);
				vHolder.tv_hg_item = (TextView) convertView
						.findViewById(R.id.tv_hg_item);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			vHolder.tv_hg_item.setText(list.get(position).columnName);
			int index = position;
			// Positions past the last drawable do not cycle but all fall back to the first: with
			// twelve drawables, positions 12 and 13 both get index 0.
			if (index >= draws.length) {
				index = 0;
			}
			vHolder.iv_hg_item.setBackgroundResource(draws[index]);
			return convertView;
		}
	}

	/**
	 * Holds the image and label views of one grid cell, stored as that cell's tag.
	 */
	public class ViewHolder {
		private ImageView iv_hg_item;
		private TextView tv_hg_item;
	}
}
