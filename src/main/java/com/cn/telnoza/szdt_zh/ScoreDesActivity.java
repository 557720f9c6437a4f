/*
 * Shows the details of one score change. onCreate reads the "scoreId" extra and POSTs it to the
 * score-info endpoint. On success, the JSON reply is parsed into a ScoreDesBean, and its ScoreInfo
 * is appended to listInfo, which ScoreDesAdapter shows in the ListView. Each row shows the teacher
 * name, subject, comment, time and picture, plus a grid of score images taken from a
 * comma-separated string. Tapping a grid cell opens ImagePagerActivity at that index with the
 * whole image array. Both adapters share bitmapUtils to load images.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ScoreDesBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ScoreDesActivity extends Activity {

	private ScoreDesBean scoreDesBean;
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	private ViewHolder holder;
	@ViewInject(R.id.iv_back)
	private ImageView back;
	@ViewInject(R.id.tv_main_title)
	private TextView title;
	@ViewInject(R.id.score_des_lv)
	private ListView score_des_lv;
	private ScoreDesAdapter sdAdapter;
	/**
	 * The adapter is built on this same list, so items appended here show up after
	 * notifyDataSetChanged.
	 */
	private List<ScoreDesBean.ScoreInfo> listInfo = new ArrayList<ScoreDesBean.ScoreInfo>();
	private BitmapUtils bitmapUtils;
	private String scoreId;
	private List<String> gList;
	private ScoreGridViewAdapter sgAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.score_des);
		MyApplication.getInstance().addActivity(this);
		// 初始化注释框架  
        ViewUtils.inject(this);
		title.setText("成绩变化");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ScoreDesActivity.this.finish();
			}
		});
		bitmapUtils = new BitmapUtils(this);
		Intent intent = getIntent();
		scoreId = intent.getStringExtra("scoreId");
		
		//获取成绩信息
		getScoreData();
		
	}
	
	//获取成绩信息
	public void getScoreData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("scoreId", scoreId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface/astudent/queryScoreInfo.do", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The raw response body is handed to proScore as a JSON string.
				proScore(responseInfo.result);
				}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	//解析,显示成绩信息
	public void proScore(String result){
		scoreDesBean = GsonUtil.jsonToBean(result, ScoreDesBean.class);
		listInfo.add(scoreDesBean.scoreInfo);
		// The first response creates the adapter and attaches it; later responses only notify it,
		// since it already holds listInfo.
		if (sdAdapter == null) {
			sdAdapter = new ScoreDesAdapter(ScoreDesActivity.this, listInfo);
			score_des_lv.setAdapter(sdAdapter);
		}else {
			sdAdapter.notifyDataSetChanged();
		}
	}
	
	//对应的数据的Adapter
	public class ScoreDesAdapter extends MyBaseAdapter<ScoreDesBean.ScoreInfo>
	{
		public ScoreDesAdapter(Context context, List<ScoreDesBean.ScoreInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row inflates score_des_item and stores its injected holder as the tag; a
			// recycled row reuses that holder.
			if(convertView==null){
				convertView = View.inflate(context, R.layout.score_des_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			

			holder.score_des_tv_tname.setText((list.get(position).tUserName));
			holder.score_des_tv_sub.setText(list.get(position).subjectName);
			// The label is added only when the comment is non-empty; the else branch clears the
			// field so a recycled row does not keep the previous row's text.
			if (list.get(position).tContent != null && !list.get(position).tContent.equals("")) {
				holder.score_des_tv_tpy.setText("老师评语："+list.get(position).tContent);
			}else {
				holder.score_des_tv_tpy.setText("");
			}
			holder.score_des_tv_time.setText(list.get(position).tTime);
			// A non-empty tImg is loaded into ll_sc_cha by bitmapUtils; otherwise the default
			// header image is set as its background.
			if(!TextUtils.isEmpty(list.get(position).tImg)){
				bitmapUtils.display(holder.ll_sc_cha, list.get(position).tImg);
			}else{
				holder.ll_sc_cha.setBackgroundResource(R.drawable.uc_headerimg);
			}
			
			if (list.get(position).scoreImg != null && !list.get(position).scoreImg.equals("")) {
				// For example, "a.jpg,b.jpg" splits into two entries, so the grid gets two cells;
				// split is final so the click listener can pass the same array.
				final String[] split = list.get(position).scoreImg.split(",");
				gList = new ArrayList<String>();
				for (String s : split) {
					gList.add(s);
				}
				sgAdapter = new ScoreGridViewAdapter(context, gList);
				holder.score_des_gv.setAdapter(sgAdapter);
				holder.score_des_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						Intent intent = new Intent(ScoreDesActivity.this, ImagePagerActivity.class);
				        Bundle bundle = new Bundle();
				        // arg2 is the tapped cell's position, used as the pager's starting image.
				        bundle.putInt("image_index", arg2);
				        bundle.putStringArray("images", split);
				        intent.putExtras(bundle);
				        startActivity(intent);
					}
				});
			}else {
				// With no score images, the grid's adapter and listener are left as they were.
				return convertView;
			}
			
			return convertView;
		}
		
	}
	/**
	 * 返回的图片适配器
	 */
	public class ScoreGridViewAdapter extends MyBaseAdapter<String>{

		public ScoreGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView im = null;
			if (convertView==null) {
				im = new ImageView(context);
				// The cells are 160 by 160 pixels; AbsListView params are used because the grid is
				// the parent.
				im.setLayoutParams(new AbsListView.LayoutParams(160,160));
				im.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else {
				im = (ImageView)convertView;
			}
			// Each bind loads the URL at this position into the reused or new ImageView.
			bitmapUtils.display(im, list.get(position));
			return im;
		}
	}
	/**
	 * Its fields are filled by ViewUtils.inject(holder, convertView) from the ids in
	 * score_des_item.
	 */
	public class ViewHolder
	{
		@ViewInject(R.id.score_des_tv_tname)private TextView score_des_tv_tname;
		@ViewInject(R.id.score_des_tv_sub)private TextView score_des_tv_sub;
		@ViewInject(R.id.score_des_tv_tpy)private TextView score_des_tv_tpy;
		@ViewInject(R.id.ll_sc_cha)private LinearLayout ll_sc_cha;
		@ViewInject(R.id.score_des_item_timg)private ImageView score_des_item_timg;
		@ViewInject(R.id.score_des_gv)private MyGridView score_des_gv;
		@ViewInject(R.id.score_des_tv_time)private TextView score_des_tv_time;
	}
}
