/*
 * Shows one column of education news as a pull-to-refresh list that loads from a server one page
 * at a time. initData reads the stored image width and the user's identity, starts again at page 1
 * and calls getData. getData posts the user, the page number and the column id, and its callback
 * passes the JSON to ProcessedData. ProcessedData appends the items to eduInfos and either builds
 * MyAdapter or refreshes it. Pulling down clears the list and starts from page 1, and pulling up
 * asks for the next page. Rows with several images get a MyGridViewAdapter whose square cells use
 * the side length worked out in initData.
 */
package com.cn.telnoza.szdt_v2.pager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BasePager;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.EduInfoBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_zh.EduInfoDetailsActivity;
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
 * Each instance belongs to one column through columnId and keeps its own page counter and item
 * list, so instances for different columns never mix their results.
 */
public class EduInfoListPager extends BasePager
{
	// 网格图片的边长
	private int parseInt;
	// 图片的原始宽度
	private int imageWidth;
	// 当前页数
	private int currNo = 1;
	// 共享参数中保存的图片宽度
	private String imgWidth;
	// 设置图片
	private BitmapUtils bitmapUtils;
	// 视图
	private View view;
	// 用户id和类型
	private String userId;
	/**
	 * Like userId, this is read from shared preferences in initData and sent with every page
	 * request.
	 */
	private String userType;
	// 教育咨询条目
	private EduInfoBean eduInfoBean;
	// 存放教育资讯的ArrayList
	private List<EduInfoBean.EduInfo> eduInfos = new ArrayList<EduInfoBean.EduInfo>();
	// 自己建立的展示数据的类 ListView
	private MyAdapter myAdapter;
	/**
	 * A new instance replaces this one each time a row with several images is bound, so only the
	 * latest is held.
	 */
	private MyGridViewAdapter myGridViewAdapter;
	/**
	 * Sent as etId to choose which column the server returns; it stays null when the one-argument
	 * constructor is used.
	 */
	private String columnId;
	// 下拉刷新列表
	@ViewInject(R.id.lv_edu_info_item_list)
	private PullToRefreshListView myListInfo;
	// 条目的ViewHolder
	private ViewHolder1 vHolder;
	// 控件
	@ViewInject(R.id.fl_edu_process)
	private FrameLayout fl_edu_process;
	/**
	 * Shown only when page 1 comes back with no items, and nothing in this class hides it again.
	 */
	@ViewInject(R.id.nodata)
	private FrameLayout nodata;

	public EduInfoListPager(Context context)
	{
		super(context);
	}

	/**
	 * Ties this list to a column; the id is read only when getData builds a request.
	 */
	public EduInfoListPager(Context context, String columnId)
	{
		super(context);
		this.columnId = columnId;
	}

	@Override
	public View initView()
	{
		// ViewUtils.inject fills the @ViewInject fields from this layout, so myListInfo,
		// fl_edu_process and nodata stay null until initView has run, and initData needs them.
		view = View.inflate(context, R.layout.edu_info_item_list, null);
		// 注入视图控件
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData()
	{
		// 从共享参数中取出图片宽度
		imgWidth = SharedPreferencesUtil.getStringData(context, "imgWidth", null);
		// 转换成int型数据
		imageWidth = Integer.parseInt(imgWidth);
		// 根据宽度计算网格图片大小
		if (imageWidth < 140)
		{
			// Wider images lose more padding: a stored width of 100 gives 95, 200 (between 140 and
			// 215) gives 185, and 300 gives 270.
			parseInt = imageWidth - 5;
		}
		else
			if (imageWidth < 215)
			{
				parseInt = imageWidth - 15;
			}
			else
			{
				parseInt = imageWidth - 30;
			}
		// 设置图片类
		bitmapUtils = new BitmapUtils(context);
		// 得到用户id和用户类型
		userId = SharedPreferencesUtil.getStringData(context, "userId", null);
		userType = SharedPreferencesUtil.getStringData(context, "userType", null);

		// 判断网络
		if (NetWorkUtil.hasNetWork(context) == 0)
		{
			// With no network no request is sent and the current list stays as it is, but the
			// refresh listeners below are still installed.
			Toast.makeText(context, "网络异常，请检查网络连接!", Integer.MIN_VALUE).show();
		}
		else
		{
			// 清空数据
			eduInfos.clear();
			if (myAdapter != null)
			{
				myAdapter.notifyDataSetChanged();
			}
			// The list is cleared before the request so the first response fills an empty list;
			// this path always asks for page 1.
			currNo = 1;
			// 得到数据
			getData();
		}
		// 将listView样式设置成上拉下拉刷新
		myListInfo.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置监听器
		myListInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (NetWorkUtil.hasNetWork(context) == 0)
				{
					Toast.makeText(context, "网络异常，请检查网络连接!", Integer.MIN_VALUE).show();
				}
				else
				{
					// 清空数据
					eduInfos.clear();
					if (myAdapter != null)
					{
						myAdapter.notifyDataSetChanged();
					}
					// 将页数重置
					currNo = 1;
					// 获取数据
					getData();
				}
				// The refresh indicator closes after a fixed 1600 ms, whether or not the request
				// has finished and even when no request was sent.
				myListInfo.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// 刷新完成
						myListInfo.onRefreshComplete();
					}
				}, 1600L);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				if (NetWorkUtil.hasNetWork(context) == 0)
				{
					// A pull-up made offline leaves currNo unchanged, so the next try asks for the
					// same page.
					Toast.makeText(context, "网络异常，请检查网络连接!", Integer.MIN_VALUE).show();
				}
				else
				{
					// 页数加一
					currNo += 1;
					// 获取数据
					getData();
				}
				myListInfo.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// 刷新完成
						myListInfo.onRefreshComplete();
					}
				}, 1600L);
			}
		});
	}

	/**
	 * 方法: 得到教育信息数据 参数: 无参数 返回值:无返回值
	 */
	private void getData()
	{
		// 建立Params
		RequestParams params = new RequestParams();
		// 设置用户id
		params.addBodyParameter("userId", userId);
		// 用户类别
		params.addBodyParameter("userType", userType);
		// 请求的第几页
		params.addBodyParameter("currNo", String.valueOf(currNo));
		// 教育资讯栏目的etId
		params.addBodyParameter("etId", columnId);
		// The callback runs later, so pull-ups made in quick succession can leave several requests
		// open, and each response is appended in the order it arrives.
		HttpUtils httpUtils = new HttpUtils();
		// 连接服务器,得到教育资讯数据
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.campus-app.example/interface/aCommunity/queryConsultList.do", params, new RequestCallBack<String>()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// The loading overlay is hidden once any response arrives, on success and on
				// failure alike.
				fl_edu_process.setVisibility(View.GONE);
				// 获得服务器返回值
				String result = responseInfo.result;
				ProcessedData(result);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				fl_edu_process.setVisibility(View.GONE);
				// Takes back the page number that a failed pull-up raised, so the next pull-up
				// asks for that page again; page 1 is never lowered.
				if (currNo > 1)
				{
					currNo -= 1;
				}
				Toast.makeText(context, "网络异常，请检查网络连接!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 方法: 解析服务器返回得值 参数: String类型 result 服务器返回的字符串 返回值:无
	 */
	public void ProcessedData(String result)
	{
		// Only errorCode "1" is acted on; any other code leaves the list, the adapter and the
		// no-data view unchanged.
		eduInfoBean = GsonUtil.jsonToBean(result, EduInfoBean.class);
		if (eduInfoBean.errorCode.equals("1"))
		{
			// Items are appended, so two pages of 10 items give 20 entries in eduInfos, in the
			// order the pages arrived.
			if (eduInfoBean.consultData.size() > 0)
			{
				// 将数据加入到eduInfos中
				eduInfos.addAll(eduInfoBean.consultData);
				// 判断如果Adapter为null
				if (myAdapter == null)
				{
					// 加载Adapter
					myAdapter = new MyAdapter(context, eduInfos);
					// 设置listView的Adapter
					myListInfo.setAdapter(myAdapter);
				}
				else
				{
					// 刷新适配器
					myAdapter.notifyDataSetChanged();
				}
			}
			else
			{
				// 第一页没有数据时显示无数据界面
				if (currNo == 1)
				{
					// An empty later page changes nothing, and the list just stops growing.
					nodata.setVisibility(View.VISIBLE);
				}
			}
			// 设置ListView的点击监听事件
			myListInfo.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				// Set again on every successful response, replacing the previous listener; it
				// reads eduInfos at click time.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// 跳转页面
					Intent intent = new Intent(context, EduInfoDetailsActivity.class);
					// 传递数据
					Bundle bundle = new Bundle();
					// Row positions here run one ahead of eduInfos indexes (the first item arrives
					// as 1), so every read uses position - 1.
					bundle.putString("etItemId", eduInfos.get(position - 1).etItemId);
					bundle.putString("etItemTitle", eduInfos.get(position - 1).etItemTitle);
					bundle.putString("etItemShortDes", eduInfos.get(position - 1).etItemShortDes);
					bundle.putString("etItemDate", eduInfos.get(position - 1).etItemDate);
					bundle.putInt("etItemUp", eduInfos.get(position - 1).etItemUp);
					bundle.putInt("etItemDown", eduInfos.get(position - 1).etItemDown);
					bundle.putInt("etItemComm", eduInfos.get(position - 1).etItemComm);
					bundle.putString("isGood", eduInfos.get(position - 1).isGood);
					intent.putExtras(bundle);
					// FLAG_ACTIVITY_NEW_TASK allows startActivity to be called from a Context that
					// need not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		}
	}

	/**
	 * 定义一个ViewHolder的类
	 */
	public class ViewHolder1
	{
		/**
		 * Holds the views of one inflated home_item row, so findViewById runs once per row view
		 * rather than on every bind.
		 */
		public MyGridView mgv_hii;
		public ImageView iv_hii;
		public TextView tv_hii_title;
		public TextView tv_hii_content;
		public TextView tv_hii_date;
		public ImageView iv_hii_d;
		public TextView tv_hii_d_num;
		public ImageView iv_hii_c;
		public TextView tv_hii_c_num;
		public TextView tv_hii_commentcount;
		public ImageView iv_hii_comment;
	}

	/**
	 * 方法: 自定义类 作用:ListView的Adapter 参数: 上下文参数 list 数据 返回值:
	 */
	public class MyAdapter extends MyBaseAdapter<EduInfoBean.EduInfo>
	{
		private String[] splist;

		public MyAdapter(Context context, List<EduInfoBean.EduInfo> list)
		{
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// 列表适配器
			if (convertView == null)
			{
				// vHolder is a field of the outer pager and is reassigned on every call, so it
				// only refers to the row bound in this call.
				vHolder = new ViewHolder1();
				// 加入xml布局
				convertView = View.inflate(context, R.layout.home_item, null);
				// 图片控件
				vHolder.iv_hii = (ImageView)convertView.findViewById(R.id.iv_hii);
				// 评论条数图片
				vHolder.iv_hii_comment = (ImageView)convertView.findViewById(R.id.iv_hii_comment);
				// 评论条数显示
				vHolder.tv_hii_commentcount = (TextView)convertView.findViewById(R.id.tv_hii_commentcount);
				// 标题控件
				vHolder.tv_hii_title = (TextView)convertView.findViewById(R.id.tv_hii_title);
				// 内容
				vHolder.tv_hii_content = (TextView)convertView.findViewById(R.id.tv_hii_content);
				// 日期
				vHolder.tv_hii_date = (TextView)convertView.findViewById(R.id.tv_hii_date);
				// 赞的图片
				vHolder.iv_hii_d = (ImageView)convertView.findViewById(R.id.iv_hii_d);
				// 赞的数量
				vHolder.tv_hii_d_num = (TextView)convertView.findViewById(R.id.tv_hii_d_num);
				// 踩的图片
				vHolder.iv_hii_c = (ImageView)convertView.findViewById(R.id.iv_hii_c);
				// 踩的数量
				vHolder.tv_hii_c_num = (TextView)convertView.findViewById(R.id.tv_hii_c_num);
				// Gridview
				vHolder.mgv_hii = (MyGridView)convertView.findViewById(R.id.mgv_hii);
				// Storing the holder as the tag lets recycled rows skip the lookups above.
				convertView.setTag(vHolder);
			}
			else
			{
				// 从Tag中取出
				vHolder = (ViewHolder1)convertView.getTag();
			}
			// 标题
			vHolder.tv_hii_title.setText(list.get(position).etItemTitle);
			// 内容
			vHolder.tv_hii_content.setText(list.get(position).etItemShortDes);
			// 赞的数量
			vHolder.tv_hii_d_num.setText(String.valueOf(list.get(position).etItemUp));
			// 踩的数量
			vHolder.tv_hii_c_num.setText(String.valueOf(list.get(position).etItemDown));
			// 日期
			vHolder.tv_hii_date.setText(list.get(position).etItemDate);
			// 评论数量
			vHolder.tv_hii_commentcount.setText(String.valueOf(list.get(position).etItemComm));

			// 根据isGood设置赞和踩的图片
			if (list.get(position).isGood.equals("0"))
			{
				// 赞的图片
				vHolder.iv_hii_d.setBackgroundResource(R.drawable.up);
				// 踩的图片
				vHolder.iv_hii_c.setBackgroundResource(R.drawable.down);
			}
			else
				if (list.get(position).isGood.equals("1"))
				{
					// 赞的图片
					vHolder.iv_hii_d.setBackgroundResource(R.drawable.uped);
					// 踩的图片
					vHolder.iv_hii_c.setBackgroundResource(R.drawable.down);
				}
				else
					if (list.get(position).isGood.equals("2"))
					{
						// 踩的图片
						// 赞的图片
						vHolder.iv_hii_c.setBackgroundResource(R.drawable.downed);
						// In the "2" case only the down icon is marked; an isGood value other than
						// "0", "1" or "2" leaves whatever icons the recycled row already showed.
						vHolder.iv_hii_d.setBackgroundResource(R.drawable.up);
					}
			// 判断图片
			if (!TextUtils.isEmpty(list.get(position).etItemImg))
			{
				// 分割
				String[] split = list.get(position).etItemImg.split(",");
				// etItemImg holds comma-separated addresses: "a.jpg,b.jpg" gives two entries and
				// uses the grid, while "a.jpg" gives one and uses the single image view.
				List<String> imgs = new ArrayList<String>();
				for (String imagePath : split)
				{
					// 将所有图片地址加入ArrayList
					imgs.add(imagePath);
				}
				// 多个图片时加载gridview
				if (imgs.size() > 1)
				{
					// 不加载图片
					vHolder.iv_hii.setVisibility(View.GONE);
					// 适配器数据为null
					vHolder.mgv_hii.setAdapter(null);
					// 加载Adapter
					myGridViewAdapter = new MyGridViewAdapter(context, imgs);
					// 赋值
					vHolder.mgv_hii.setAdapter(myGridViewAdapter);
					// 设置Gridview点击事件监听器
					vHolder.mgv_hii.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int imageIndex, long id)
						{
							// Splits again at click time using the row position the listener
							// captured, and passes imageIndex so the viewer opens at the tapped
							// picture.
							String[] split = list.get(position).etItemImg.split(",");
							// 跳到页面
							Intent intent = new Intent(context, ImagePagerActivity.class);
							// 设置数据
							intent.putExtra("images", split);
							// 序号就是点击的图片索引
							intent.putExtra("image_index", imageIndex);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// 开始页面
							context.startActivity(intent);
						}
					});
				}
				else
				{
					// GridView为null
					vHolder.mgv_hii.setAdapter(null);
					// 加载图片
					vHolder.iv_hii.setVisibility(View.VISIBLE);
					// 直接进行加载图片
					bitmapUtils.display(vHolder.iv_hii, imgs.get(0));
					// 分割地址
					String[] splits = list.get(position).etItemImg.split(",");
					// For a single-image row only the first address goes to the viewer, and no
					// image_index is sent.
					String[] uStrings = new String[] { splits[0] };
					// 图片点击事件监听
					vHolder.iv_hii.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// 跳到页面
							Intent intent = new Intent(context, ImagePagerActivity.class);
							// Both branches send the addresses as a String array under the
							// "images" key, this one by way of a Bundle.
							Bundle bundle = new Bundle();
							bundle.putStringArray("images", uStrings);
							intent.putExtras(bundle);
							((Activity)context).startActivity(intent);
						}
					});
				}
			}
			else
			{
				// 图片为null
				vHolder.mgv_hii.setAdapter(null);
				// Clearing the grid adapter and hiding the image keeps a recycled row from showing
				// pictures of an earlier item.
				vHolder.iv_hii.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * 方法: 自定义类 作用:GridView的Adapter 参数: 上下文参数 list 返回值:
	 */
	public class MyGridViewAdapter extends MyBaseAdapter<String>
	{
		public MyGridViewAdapter(Context context, List<String> list)
		{
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// New cells are square, parseInt pixels on a side, with CENTER_CROP; a recycled
			// convertView was built the same way, so it is reused as it is.
			ImageView imageView = null;
			// 判断view为null
			if (convertView == null)
			{
				// 建立ImageView
				imageView = new ImageView(context);
				// 设置大小
				imageView.setLayoutParams(new AbsListView.LayoutParams(parseInt, parseInt));
				// 设置类型
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			else
			{
				// 复用当前对象
				imageView = (ImageView)convertView;
			}
			// 加载图片
			bitmapUtils.display(imageView, list.get(position));
			return imageView;
		}
	}
}
