/*
 * Loads the comments for one school state item and shows them in a list. initView inflates the
 * layout and injects the ListView field. initData then posts schoolStateId and page "1" to a
 * remote endpoint. The success callback hands the JSON body to processData, which parses it,
 * appends the comment entries to the shared items list, and either creates the adapter over that
 * list or notifies it. processData relies on initView having already injected the ListView.
 */
package com.cn.telnoza.szdt_v2.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.base.BasePager;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.HomeCommentBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_zh.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class HomeItemCommentPager extends BasePager{
	private HomeCommentBean homeCommentBean;
	private String schoolStateId;
	private MyAdapter myAdapter; 
	@ViewInject(R.id.lv_home_item_comment_pager)
	private ListView lv_home_item_comment_pager;
	/**
	 * Given to the adapter on the first non-empty load; later loads append here and only notify
	 * the adapter.
	 */
	private List<HomeCommentBean.HomeCommentItem> items = new ArrayList<HomeCommentBean.HomeCommentItem>();
	public HomeItemCommentPager(Context context) {
		super(context);
	}
	
	/**
	 * schoolStateId becomes the request body parameter; the one-argument constructor leaves it
	 * null.
	 */
	public HomeItemCommentPager(Context context,String schoolStateId) {
		super(context);
		this.schoolStateId = schoolStateId;
	}
	@Override
	public View initView() {
		View inflate = View.inflate(context, R.layout.home_item_comment_pager, null);
		ViewUtils.inject(this,inflate);
		return inflate;
	}

	@Override
	public void initData() {
		LogUtils.i("initData");
		getData();
	}
	/**
	 * Each call requests page "1" via currNo, so a repeated call appends that same first page to
	 * items again.
	 */
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		LogUtils.i("schoolStateId:"+schoolStateId);
		params.addBodyParameter("schoolStateId", schoolStateId);
		params.addBodyParameter("currNo","1");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.campus-app.example/interface/AschoolState/querySchoolStateComm.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				processData(responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
		
	}
	
	/**
	 * Only an errorCode of "1" with a non-empty commentData changes anything; any other response
	 * leaves items and the list as they were. For example, results of 10 and then 5 comments leave
	 * 15 items behind one adapter.
	 */
	public void processData(String result) {
		homeCommentBean = GsonUtil.jsonToBean(result, HomeCommentBean.class);
		if(homeCommentBean.errorCode.equals("1")) {
			if(homeCommentBean.commentData.size()>0) {
				items.addAll(homeCommentBean.commentData);
				if(myAdapter ==null) {
					myAdapter = new MyAdapter(context, items);
					lv_home_item_comment_pager.setAdapter(myAdapter);
				}else {
					myAdapter.notifyDataSetChanged();
				}
			}
		}
		
	}
	
	public class MyAdapter extends MyBaseAdapter<HomeCommentBean.HomeCommentItem>{

		public MyAdapter(Context context, List<HomeCommentBean.HomeCommentItem> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh TextView for every row instead of reusing convertView.
			TextView textView = new TextView(context);
			textView.setText("xx");
			return textView;
		}
		
	}
}
