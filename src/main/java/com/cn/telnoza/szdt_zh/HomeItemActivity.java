/*
 * Shows a paged feed of items of one type, fetched by POST, with an optional image carousel as a
 * list header. onCreate reads the type and title extras and stored user settings, adds the header
 * and calls getData. A successful response goes to processData, which parses it, caches page one,
 * appends rows to listDatas and imageDatas, refreshes MyAdapter and rebuilds the carousel. Pulling
 * down resets currNo to 1 and sets isDown so processData replaces the rows; pulling up advances
 * currNo and appends. Without a network, both pulls replay the cached first page through getCache
 * instead.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.HomeItemBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.RollViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class HomeItemActivity extends Activity {
	
	@ViewInject(R.id.fl_ahi) private FrameLayout fl_ahi;
	@ViewInject(R.id.inc_ahi) private View inc_ahi;
	
	@ViewInject(R.id.tv_main_title) private TextView tv_main_title;
	@ViewInject(R.id.iv_back) private ImageView iv_back;
	
	/**
	 * Header and row positions belong to the ListView returned by getRefreshableView, not to this
	 * wrapper.
	 */
	@ViewInject(R.id.mlv_ahi) private PullToRefreshListView mlv_ahi;
	private MyAdapter myAdapter;
	private MyGridViewAdapter myGridViewAdapter;
	private BitmapUtils bitmapUtils;
	private ViewHolder vHolder;
	private String title;
	private String type;
	private String userId;
	private String userType;
	private String imgWidth;
	/**
	 * Parsed once in onCreate from the stored imgWidth and used as both width and height, in
	 * pixels, of every grid thumbnail.
	 */
	private int parseInt;
	
	//轮播条相关
	@ViewInject(R.id.top_news_title) private TextView top_news_title;
	@ViewInject(R.id.top_news_viewpager) private LinearLayout top_news_viewpager;
	@ViewInject(R.id.dots_ll) private LinearLayout dots_ll;
	private List<String> titleList = new ArrayList<String>();
	private List<String> imgUrlList = new ArrayList<String>();
	private List<View> dotList = new ArrayList<View>();
	@ViewInject(R.id.rl_rollview) private RelativeLayout rl_rollview;
	
	@ViewInject(R.id.home_item_nodata) private FrameLayout home_item_nodata;
	
	private HomeItemBean homeItemBean;
	/**
	 * imageDatas and listDatas accumulate across pages. MyAdapter holds listDatas itself, so the
	 * list is cleared or appended in place and must never be reassigned.
	 */
	private List<HomeItemBean.ImageData> imageDatas = new ArrayList<HomeItemBean.ImageData>();
	private List<HomeItemBean.ListData> listDatas = new ArrayList<HomeItemBean.ListData>();
	
	private View layout_roll_view;
	private ListView refreshableView;

	/**
	 * 1-based page number sent to the server; it also decides whether a response is cached.
	 */
	private int currNo = 1;
	/**
	 * Number of carousel headers currently in the list: 1 after onCreate, 0 once removed. Click
	 * handling uses it to map list positions onto listDatas.
	 */
	private int rollHeaderCount = 0;
	
	/**
	 * Records which pull started the last load. processData clears accumulated data only when this
	 * is true, so the first load, with false, appends to empty lists.
	 */
	private boolean isDown = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_item);
		ViewUtils.inject(this);
		
		// 添加头轮播
		layout_roll_view = View.inflate(getApplicationContext(),
				R.layout.layout_roll_view, null);
		refreshableView = mlv_ahi.getRefreshableView();
		refreshableView.addHeaderView(layout_roll_view);
		// The second inject binds the annotated fields whose views live in layout_roll_view, such
		// as the carousel title, container and dots. The header is added before processData first
		// sets an adapter, which older ListView versions require.
		ViewUtils.inject(this, layout_roll_view);
		rollHeaderCount++;
		
		iv_back.setVisibility(View.VISIBLE);
		
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		tv_main_title.setText(title);
		
		bitmapUtils = new BitmapUtils(getApplicationContext());
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		imgWidth = SharedPreferencesUtil.getStringData(getApplicationContext(), "imgWidth", null);
		// Requires imgWidth to be stored as a decimal string; Integer.parseInt throws if it is
		// absent or not numeric.
		parseInt = Integer.parseInt(imgWidth);
		
		getData();
		
		mlv_ahi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				LogUtils.i(rollHeaderCount+"rollHeaderCount--------------------------");
				Intent intent = new Intent(getApplicationContext(), HomeItemDetailActivity.class);
				// Position minus rollHeaderCount minus one gives the listDatas index. For example,
				// with the carousel present (rollHeaderCount 1), position 2 reads listDatas[0];
				// after the carousel is removed, position 1 reads it.
				intent.putExtra("etItemId", listDatas.get(arg2 - rollHeaderCount - 1).latestId);
				intent.putExtra("itemTitle", listDatas.get(arg2 - rollHeaderCount - 1).latestTitle);
				intent.putExtra("itemDate", listDatas.get(arg2 - rollHeaderCount - 1).latestDate);
				intent.putExtra("itemCommentCount", listDatas.get(arg2 - rollHeaderCount - 1).tCommentCount);
				intent.putExtra("itemd", listDatas.get(arg2 - rollHeaderCount - 1).latestTopCount);
				intent.putExtra("itemc", listDatas.get(arg2 - rollHeaderCount - 1).latestStepCount);
				intent.putExtra("isGood", listDatas.get(arg2 - rollHeaderCount - 1).isGood);
				startActivity(intent);
			}
		});
		
		
		mlv_ahi.setMode(PullToRefreshBase.Mode.BOTH);
		mlv_ahi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isDown = true;
				
				// A result of 0 is treated as offline.
				if(NetWorkUtil.hasNetWork(getApplicationContext()) == 0){
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
					getCache();
				}else{
					currNo=1;
					getData();
				}
				
				// The refresh indicator closes after 1600 ms whether or not the request has
				// finished.
				mlv_ahi.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mlv_ahi.onRefreshComplete();
					}
				}, 1600);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isDown = false;
				if(NetWorkUtil.hasNetWork(getApplicationContext()) == 0){
					Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
					// With isDown false, clearing first and then replaying the cache leaves only
					// the cached first page in the list.
					listDatas.clear();
					getCache();
					fl_ahi.setVisibility(View.GONE);
				}else{
					// Advanced before getData because getData reads currNo. onFailure steps it
					// back if the request fails.
					currNo++;
					getData();
				}
				mlv_ahi.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mlv_ahi.onRefreshComplete();
					}
				}, 1600);
			}
		});
		
	}
	
	@OnClick(R.id.iv_back)
	private void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void getCache(){
		// The key joins a fixed prefix with type, so each feed type keeps its own cached page. If
		// nothing is cached, the list is left as it is.
		String cacheData = SharedPreferencesUtil.getStringData(getApplicationContext(), "HOME_COLUMN_ITEM" + type, null);
		if(!TextUtils.isEmpty(cacheData)){
			processData(cacheData);
		}
	}
	
	private void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("currNo", String.valueOf(currNo));
		params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		params.addBodyParameter("type", type);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/interface/AschoolState/querySchoolStateList.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("--------------------------------");
				LogUtils.i(responseInfo.result);
				processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(msg);
				fl_ahi.setVisibility(View.GONE);
				// Undoes a pull-up's increment so the next pull-up retries the same page. For
				// example, a failed request for page 3 sets currNo back to 2. Page 1 is never
				// decremented.
				if (currNo > 1) {
					currNo--;
				}
				Toast.makeText(getApplicationContext(), "网络异常，请检查网络连接!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void processData(String result){
		// Done before parsing so a pull-down replaces the accumulated rows and images rather than
		// appending to them.
		if(isDown){
			imageDatas.clear();
			listDatas.clear();
		}
		homeItemBean = GsonUtil.jsonToBean(result, HomeItemBean.class);
		// Only the first page is cached. This is why getCache always replays page one; a page 3
		// response is shown but not stored.
		if (currNo == 1) {
			SharedPreferencesUtil.saveStringData(getApplicationContext(), "HOME_COLUMN_ITEM" + type, result);
		}
		fl_ahi.setVisibility(View.GONE);
		// An errorCode of "1" is the success path. Any other code hides the list behind the
		// no-data view.
		if (homeItemBean.errorCode.equals("1")) {
			// The no-data view appears only when both arrays are present but empty and no adapter
			// exists yet. An empty later page leaves the rows already shown in place.
			if((homeItemBean.imageData != null && homeItemBean.imageData.size() == 0) && (homeItemBean.schoolStateData != null && homeItemBean.schoolStateData.size() == 0)){
				if(myAdapter == null){
					home_item_nodata.setVisibility(View.VISIBLE);
					mlv_ahi.setVisibility(View.GONE);
				}
			}else{				
				if (homeItemBean.imageData != null && homeItemBean.imageData.size() > 0) {
					imageDatas.addAll(homeItemBean.imageData);
				}
				if (homeItemBean.schoolStateData != null
						&& homeItemBean.schoolStateData.size() > 0) {
					listDatas.addAll(homeItemBean.schoolStateData);
				}
			}
		}else{
			home_item_nodata.setVisibility(View.VISIBLE);
			mlv_ahi.setVisibility(View.GONE);
		}
		// The adapter is created once, bound to listDatas. After that, notifyDataSetChanged is
		// enough because the same list object is mutated.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(getApplicationContext(), listDatas);
			mlv_ahi.setAdapter(myAdapter);
		} else {
			myAdapter.notifyDataSetChanged();
		}
		

		// URLs are rebuilt from all accumulated imageDatas, not just this response. For example,
		// two pages with two images each give four slides.
		if (homeItemBean.imageData != null) {
			imgUrlList.clear();
			if(imageDatas.size() > 0){
				for (int i = 0; i < imageDatas.size(); i++) {
					imgUrlList.add(imageDatas.get(i).path);
				}
				initDot();
				// Each rebuild creates a new RollViewPager. The removeAllViews and addView below
				// then replace the previous pager in the container.
				RollViewPager rollViewPager = new RollViewPager(
						getApplicationContext(), dotList,
						new RollViewPager.ViewOnclickListener() {
							@Override
							public void viewOnclick(String url) {
								// Looks up the tapped URL in imageDatas. The entry's comment is
								// passed as the item id, and isRoll marks the detail screen as
								// opened from the carousel. Every matching entry with a non-empty
								// comment starts an activity.
								for (int i = 0; i < imageDatas.size(); i++) {
									if (imageDatas.get(i).path.equals(url)) {
										if (!TextUtils.isEmpty(imageDatas.get(i).comment)) {
											Intent intent = new Intent(getApplicationContext(), HomeItemDetailActivity.class);
											intent.putExtra("etItemId", imageDatas.get(i).comment);
											intent.putExtra("isRoll", "1");
											startActivity(intent);
										}
									}
								}
							}
						});
				rollViewPager.initTitleList(titleList, top_news_title);
				rollViewPager.initImgUrl(imgUrlList);
				rollViewPager.startRoll();
				top_news_viewpager.removeAllViews();
				top_news_viewpager.addView(rollViewPager);
			}else{
				// With no images, the header row is removed. The count is floored at 0, so
				// repeated empty responses never push click offsets below zero.
				if (layout_roll_view != null) {
					refreshableView.removeHeaderView(layout_roll_view);
					rollHeaderCount--;
					if(rollHeaderCount< 0){
						rollHeaderCount = 0;
					}
				}
			}
		}else{
			// A missing imageData array hides the header's content, but the header row stays in
			// the list, so rollHeaderCount is left unchanged.
			rl_rollview.setVisibility(View.GONE);
		}

	}
	/**
	 * Creates one 5×5 pixel dot, with 5 pixels of margin on each side, per carousel URL. It must
	 * run after imgUrlList is filled, because dotList is handed to the new RollViewPager.
	 */
	private void initDot() {
		dots_ll.removeAllViews();
		dotList.clear();
		for (int i = 0; i < imgUrlList.size(); i++) {
			View view = new View(getApplicationContext());
			view.setBackgroundResource(R.drawable.dot_focus);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(5, 5);
			params.setMargins(5, 0, 5, 0);
			dots_ll.addView(view, params);
			dotList.add(view);
		}
	}
	/**
	 * Binds each listDatas entry to a home_item row and reuses rows through ViewHolder tags.
	 */
	private class MyAdapter extends MyBaseAdapter<HomeItemBean.ListData> {

		public MyAdapter(Context context, List<HomeItemBean.ListData> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// vHolder is an activity field that is reassigned on every call. It only refers to
				// the row being bound while getView runs.
				vHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.home_item, null);

				vHolder.iv_hii = (ImageView) convertView.findViewById(R.id.iv_hii);
				vHolder.iv_hii_comment = (ImageView) convertView.findViewById(R.id.iv_hii_comment);
				vHolder.tv_hii_commentcount = (TextView) convertView.findViewById(R.id.tv_hii_commentcount);
				vHolder.tv_hii_title = (TextView) convertView.findViewById(R.id.tv_hii_title);
				vHolder.tv_hii_content = (TextView) convertView.findViewById(R.id.tv_hii_content);
				vHolder.tv_hii_date = (TextView) convertView.findViewById(R.id.tv_hii_date);
				vHolder.iv_hii_d = (ImageView) convertView.findViewById(R.id.iv_hii_d);
				vHolder.tv_hii_d_num = (TextView) convertView.findViewById(R.id.tv_hii_d_num);
				vHolder.iv_hii_c = (ImageView) convertView.findViewById(R.id.iv_hii_c);
				vHolder.tv_hii_c_num = (TextView) convertView.findViewById(R.id.tv_hii_c_num);
				vHolder.mgv_hii = (MyGridView) convertView.findViewById(R.id.mgv_hii);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			
			vHolder.tv_hii_title.setText(list.get(position).latestTitle);
			vHolder.tv_hii_content.setText(list.get(position).latestDes);
			vHolder.tv_hii_d_num.setText(String.valueOf(list.get(position).latestTopCount));
			vHolder.tv_hii_c_num.setText(String.valueOf(list.get(position).latestStepCount));
			vHolder.tv_hii_date.setText(list.get(position).latestDate);
			vHolder.tv_hii_commentcount.setText(String.valueOf(list.get(position).tCommentCount));
			
			
			
			// "0" shows both icons unselected, "1" marks the first as selected, and "2" marks the
			// second. Any other value keeps whatever drawables the recycled row already had.
			if(list.get(position).isGood.equals("0")){
				vHolder.iv_hii_d.setBackgroundResource(R.drawable.up);
				vHolder.iv_hii_c.setBackgroundResource(R.drawable.down);
			}else if(list.get(position).isGood.equals("1")){
				vHolder.iv_hii_d.setBackgroundResource(R.drawable.uped);
				vHolder.iv_hii_c.setBackgroundResource(R.drawable.down);
			}else if(list.get(position).isGood.equals("2")){
				vHolder.iv_hii_c.setBackgroundResource(R.drawable.downed);
				vHolder.iv_hii_d.setBackgroundResource(R.drawable.up);
			}
			
			if(!TextUtils.isEmpty(list.get(position).latestImg)){
				// latestImg holds comma-separated URLs. For example, "a,b,c" gives three entries
				// and the grid layout, while "a" gives one entry and the single image view.
				String array[] = list.get(position).latestImg.split(",");
				List<String> imgs = new ArrayList<String>();
				for (String img : array) {
					imgs.add(img);
					LogUtils.i(img);
				}
				if(array.length > 1){
					LogUtils.i("多张图片");
					vHolder.iv_hii.setVisibility(View.GONE);
					vHolder.mgv_hii.setVisibility(View.VISIBLE);
					myGridViewAdapter = new MyGridViewAdapter(context, imgs);
					vHolder.mgv_hii.setAdapter(myGridViewAdapter);
					vHolder.mgv_hii.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position1, long arg3) {
							// The URLs are re-split from the row's latestImg, and the tapped grid
							// index is passed along. For example, tapping the second of three
							// thumbnails sends index 1 with all three URLs.
							String[] split = list.get(position).latestImg.split(",");
							Intent intent = new Intent(context, ImagePagerActivity.class);
							intent.putExtra("images", split);
							intent.putExtra("image_index", position1);
							startActivity(intent);
						}
					});
				}else{
					// Clearing the grid adapter stops a recycled row from showing the previous
					// item's thumbnails.
					vHolder.mgv_hii.setAdapter(null);
					vHolder.iv_hii.setVisibility(View.VISIBLE);
					bitmapUtils.display(vHolder.iv_hii, imgs.get(0));
				}
			}else{
				vHolder.mgv_hii.setAdapter(null);
				vHolder.iv_hii.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * Shows each image URL in a square, center-cropped ImageView sized by parseInt. A recycled
	 * view is reused directly as the ImageView.
	 */
	public class MyGridViewAdapter extends MyBaseAdapter<String> {

		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(parseInt, parseInt));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}
			LogUtils.i("aaaaxxxx");
			bitmapUtils.display(imageView, list.get(position));

			return imageView;
		}

	}
	/**
	 * Caches a row's child views so getView can skip findViewById when it rebinds a recycled row.
	 */
	public class ViewHolder {

		public ImageView iv_hii;
		public ImageView iv_hii_comment;
		public TextView tv_hii_commentcount;
		public TextView tv_hii_title;
		public TextView tv_hii_content;
		public TextView tv_hii_date;
		
		public ImageView iv_hii_d;
		public TextView tv_hii_d;
		public TextView tv_hii_d_num;
		public ImageView iv_hii_c;
		public TextView tv_hii_c;
		public TextView tv_hii_c_num;
		public MyGridView mgv_hii;
	}
}
