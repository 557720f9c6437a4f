/*
 * Shows a paged list of a student's homework in a pull-to-refresh list, with each entry's attached
 * pictures in a grid. initData reads the user, student and thumbnail settings from
 * SharedPreferences. With no network it replays the last cached response; otherwise it fetches a
 * page with getData. proData parses each response, caches the raw text under the request URL and
 * appends the items to listWork, which HomeWorkAdapter reads directly. Pulling down clears the
 * list and reloads page 1; pulling up requests the next page; tapping a picture opens
 * ImagePagerActivity.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.HomeWorkBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_zh.BindSchoolActivity;
import com.cn.telnoza.szdt_zh.ImagePagerActivity;
import com.cn.telnoza.szdt_zh.R;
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
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 孩子作业
 */
public class ChildHomeWorkFragment extends BaseFragment{
	@ViewInject(R.id.child_lv_comm)
	private PullToRefreshListView lv;
	@ViewInject(R.id.fl_hw)
	private FrameLayout fl_hw;
	@ViewInject(R.id.fl_hw_data)
	private FrameLayout fl_hw_data;
	private HomeWorkAdapter homeAdapter;
	private String userType;
	private String userId;
	/**
	 * Page number sent with each request; it starts at 1, pull-down resets it to 1 and pull-up
	 * increments it before fetching.
	 */
	private int pageNo = 1;
	/**
	 * The initial value is replaced in initData by the stored "stuId", which may be null.
	 */
	private String stuId = "31";
	/**
	 * Backing list shared by reference with HomeWorkAdapter, so appending here and calling
	 * notifyDataSetChanged is enough to update the rows.
	 */
	private List<HomeWorkBean.HomeWork> listWork = new ArrayList<HomeWorkBean.HomeWork>();
	/**
	 * Reassigned on every getView call; it refers to whichever row was bound last.
	 */
	private ViewHolder holder;
	private String urlStr;
	private BitmapUtils bitUtils;
	private MyGridViewAdapter myGridViewAdapter;
	private String isBinding;
	/**
	 * Most recently parsed response; getView prefixes image names with its imagePath, so all rows
	 * use the path from the latest page.
	 */
	private HomeWorkBean work;
	private String imgWidth;
	/**
	 * Side length in pixels of each square thumbnail in the picture grids.
	 */
	private int parseInt;
	private List<String> gList;
	private int key;
	@Override
	public View initView(LayoutInflater inflater) {
		View homeWork = inflater.inflate(R.layout.child_homework, null);
		// Binds the @ViewInject fields to views in this layout; lv, fl_hw and fl_hw_data are
		// unusable until this runs.
		ViewUtils.inject(this, homeWork);
		return homeWork;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		//加载图片
		bitUtils = new BitmapUtils(context);
		getArguments();
		// The stored "imgWidth" must be a decimal integer string, or Integer.parseInt throws here.
		imgWidth = SharedPreferencesUtil.getStringData(getActivity(), "imgWidth", null);
		parseInt = Integer.parseInt(imgWidth);
		//获取用户信息
		this.stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
		this.userId = SharedPreferencesUtil.getStringData(getActivity(), "userId", null);
		this.userType = SharedPreferencesUtil.getStringData(getActivity(), "userType", null);
		//是否绑定学校标志
		this.isBinding = SharedPreferencesUtil.getStringData(getActivity(), "isBinding", null);
		this.urlStr = "http://a.school.example/interface/astudent/loadHomeworkData.do";
		
		// A result of 0 means no connection, so the list is filled from the cached response
		// instead of the network.
		if(NetWorkUtil.hasNetWork(getActivity()) == 0){
			Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_hw.setVisibility(View.GONE);
			getCache(); //缓存获取
		}else if(!TextUtils.isEmpty(userId)){
			if(!TextUtils.isEmpty(stuId)){
				//填充数据
				getData();
			}else{
				// A logged-in user with no stored student id sees the empty-state frame and a
				// prompt that can open BindSchoolActivity.
				fl_hw_data.setVisibility(View.VISIBLE);
				fl_hw.setVisibility(View.GONE);
				new AlertDialog.Builder(getActivity())
				.setTitle("温馨提示")
				.setMessage("您还未绑定学校账号")
				.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(),BindSchoolActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
			}
		}
		//使用PullToRefreshListView下拉刷新和加载更多
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			//下拉刷新onRefresh
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetWorkUtil.hasNetWork(getActivity()) == 0){
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				}else{
					// The list is emptied before fetching so the reloaded page 1 replaces the old
					// rows instead of being appended after them.
					listWork.clear();
					if(homeAdapter != null){
						homeAdapter.notifyDataSetChanged();
					}
					//加载第一页数据
					pageNo = 1;
					stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
					getData();
				}
				// The refresh indicator is dismissed after a fixed 1600 ms, whether or not the
				// request has answered.
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 1600);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(NetWorkUtil.hasNetWork(getActivity()) == 0){
					Toast.makeText(getActivity(), "网络未连接", Toast.LENGTH_SHORT).show();
				}else{
					pageNo++;
					stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
					getData();
				}
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 1600);
			}
		});
	}
	
	@Override
	public void onResume(){
		// Covers the case where no student id was stored when initData ran: the id is read again
		// and a fetch is started, which still sends a null id if none was stored yet.
		if(stuId==null){
			stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
			getData();
		}
		super.onResume();
	}
	//没有网络时，获取缓存数据
	public void getCache(){
		// Same key proData saves under, so this returns the last response received from the
		// server.
		String cacheData = SharedPreferencesUtil.getStringData(getActivity(), urlStr, null);
		if(!TextUtils.isEmpty(cacheData)){
			proData(cacheData);
		}
	}
	
	//联网获取学生作业信息
	public void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Both values are sent as query-string parameters of the POST request.
		params.addQueryStringParameter("stuId", stuId);
		params.addQueryStringParameter("pageNo",String.valueOf(pageNo));
		httpUtils.send(HttpRequest.HttpMethod.POST, urlStr, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// On failure nothing happens: the list stays as it was and pageNo keeps
						// its advanced value.
						fl_hw.setVisibility(View.GONE);
						proData(responseInfo.result);
					}
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}
	
	public void proData(String result){
		// Requires a response whose data list is present. Each call overwrites the cache, so only
		// the latest page survives; a replay from getCache saves the same text again.
		work = GsonUtil.jsonToBean(result,HomeWorkBean.class);
		SharedPreferencesUtil.saveStringData(getActivity(), urlStr, result);
		if(work.data.size()>0){
			listWork.addAll(work.data);
			if(homeAdapter == null){
				homeAdapter = new HomeWorkAdapter(context, listWork);
				lv.setAdapter(homeAdapter);
			}else{
				homeAdapter.notifyDataSetChanged();
			}
		}else{
			// An empty page after page 1 with rows already shown means the end of the list, so the
			// empty-state frame stays hidden; an empty first page shows it.
			if(pageNo > 1 && homeAdapter != null){
				fl_hw_data.setVisibility(View.GONE);
			}else{
				fl_hw_data.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Holds one row's views, filled by ViewUtils.inject and stored as the row's tag for reuse.
	 */
	public class ViewHolder{
		@ViewInject(R.id.homew_tv_username1)
		private TextView homew_tv_username1;
		@ViewInject(R.id.homew_tv_subject1)
		private TextView homew_tv_subject1;
		@ViewInject(R.id.homew_tv_time1)
		private TextView homew_tv_time1;
		@ViewInject(R.id.homew_tv_content1)
		private TextView homew_tv_content1;
		@ViewInject(R.id.homew_img_user1)
		private ImageView homew_img_user1;
		@ViewInject(R.id.hw_gv)
		private MyGridView hw_gv;
		@ViewInject(R.id.ll_home)
		private LinearLayout ll_homeLayout;
	}
	
	public class HomeWorkAdapter extends MyBaseAdapter<HomeWorkBean.HomeWork>{
		
		public HomeWorkAdapter(Context context, List<HomeWorkBean.HomeWork> list) {
			super(context, list);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Only new rows are inflated and injected; recycled rows get their holder back from
			// the tag.
			if(convertView == null ){
				convertView = View.inflate(context, R.layout.homewor_list_item1, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder,convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.homew_tv_username1.setText(list.get(position).name);//姓名
			holder.homew_tv_subject1.setText(list.get(position).subject);//课程
			holder.homew_tv_time1.setText(list.get(position).time);//时间
			holder.homew_tv_content1.setText(list.get(position).descrip);//内容
			
			//头像
			if(!TextUtils.isEmpty(list.get(position).head)){
				// The avatar is loaded into the LinearLayout itself, with a default drawable when
				// no URL is given.
				bitUtils.display(holder.ll_homeLayout, list.get(position).head);
			}else{
				holder.ll_homeLayout.setBackgroundResource(R.drawable.uc_headerimg);
			}
			//老师上传作业的图片
			if(!TextUtils.isEmpty(list.get(position).images)){
				gList = new ArrayList<String>();
				String[] splits = list.get(position).images.split(",");
				for(String str:splits) {
					gList.add(work.imagePath + str);
				}
				//去掉文件名中最后一个"_"到扩展名之间的部分，供图片浏览使用
				final String[] img = new String[splits.length];
				// Each full path must contain "_" and "."; otherwise lastIndexOf gives -1 and
				// substring throws.
				for (int i = 0; i < splits.length; i++) {
					img[i] = gList.get(i).substring(0, gList.get(i).lastIndexOf("_"))
							+ gList.get(i).substring(gList.get(i).lastIndexOf("."));
				}
				
				myGridViewAdapter = new MyGridViewAdapter(context, gList);
				holder.hw_gv.setAdapter(myGridViewAdapter);
				// The position passed to this callback is the picture's index in the grid, not the
				// list row, and it becomes the pager's starting image.
				holder.hw_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
						Bundle bundle=new Bundle();
						bundle.putInt("image_index", position);
						bundle.putStringArray("images", img);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}
	//用于显示作业图片
	public class MyGridViewAdapter extends MyBaseAdapter<String>{
		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv; 
			if(convertView == null){
				iv = new ImageView(context);
				// Size is set only when a view is first created; recycled views keep it.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(parseInt, parseInt);
				iv.setLayoutParams(layoutParams); 
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP); 
			}else{
				iv = (ImageView)convertView; 
			}
			bitUtils.display(iv, list.get(position));
			return iv;
		}
	}
}
