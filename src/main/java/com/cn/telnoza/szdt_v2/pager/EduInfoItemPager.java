/*
 * Shows one column of education news as a list with pull-down refresh and pull-up paging, loaded
 * with xUtils HTTP and bound through nested adapters. initData reads the user id and type from
 * shared preferences, then getData posts them with the page number currNo and the column id.
 * ProcessedData appends each returned page to eduInfos, the same list MyAdapter binds. A pull-down
 * clears the list and asks for page 1, and a pull-up asks for the next page. Tapping a row opens
 * EduInfoDetailsActivity, and tapping a picture opens ImagePagerActivity.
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
 * Description :教育资讯条目Pager
 */
public class EduInfoItemPager extends BasePager implements PullToRefreshBase.OnRefreshListener {

    protected static final String tag = "EduInfoItemPager";

    /**
     * Last parsed response, replaced on every successful request.
     */
    private EduInfoBean eduInfoBean;
    private ViewHolder holder;
    /**
     * Holder of the row MyAdapter.getView is binding right now, overwritten on each call; click
     * listeners capture the position and the item list, not this field.
     */
    private ViewHolder1 vHolder;
    private ViewHolder2 holder2;
    private ViewHolder3 holder3;
    private ViewHolder4 holder4;
    private List<String> descList;
    private List<String> titleList;
    private MyAdapter myAdapter;
    private List<String> eduInfoTypeList = new ArrayList<String>();
    /**
     * Rows from every page loaded so far. MyAdapter is given this same list, so clearing or
     * appending here and then calling notifyDataSetChanged is how the visible list changes.
     */
    private List<EduInfoBean.EduInfo> eduInfos = new ArrayList<EduInfoBean.EduInfo>();
    /**
     * Replaced by a new adapter each time a row with several images is bound.
     */
    private MyGridViewAdapter myGridViewAdapter;
    private BitmapUtils bitmapUtils;
    private String userId;
    private String userType;
    private int itemType;
    private int isUp = 0;
    /**
     * Page number, starting at 1 and sent as currNo. Pull-down resets it to 1, pull-up adds 1, and
     * a failed request takes the 1 back.
     */
    private int currNo = 1;


    @ViewInject(R.id.lv_edu_info_item_list)
    private PullToRefreshListView myListInfo;
    /**
     * Sent as etId, so only the two-argument String constructor sets a column; the other
     * constructors leave it null.
     */
    private String columnId;

    /**
     * Loading overlay, hidden once the first request either succeeds or fails.
     */
    @ViewInject(R.id.fl_edu_process)//等待页
    private FrameLayout fl_edu_process;

    /**
     * Empty-state view, shown only when page 1 comes back with no items.
     */
    @ViewInject(R.id.nodata)//无数据提示页
    private FrameLayout nodata;

    public EduInfoItemPager(Context context) {
        super(context);
    }

    /**
     * The string is the column id sent with every request.
     */
    public EduInfoItemPager(Context context, String str) {
        super(context);
        this.columnId = str;
    }

    /**
     * Replaces the default empty type list; columnId stays null with this constructor.
     */
    public EduInfoItemPager(Context context, List<String> eduInfoTypeList) {
        super(context);
        this.eduInfoTypeList = eduInfoTypeList;
    }

    @Override
    public View initView() {
        // inject binds the @ViewInject fields, so it must run before initData, which uses
        // myListInfo at once.
        View view = View.inflate(context, R.layout.edu_info_item_list, null);
        ViewUtils.inject(this, view);

        return view;
    }

    @Override
    public void initData() {
        // User id and type are read once here and reused by every later page request.
        bitmapUtils = new BitmapUtils(context);
        userId = SharedPreferencesUtil.getStringData(context, "userId", null);
        userType = SharedPreferencesUtil.getStringData(context, "userType", null);
        // Clearing and notifying first keeps a reused adapter from showing stale rows while page 1
        // loads.
        eduInfos.clear();
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
        // A result of 0 is taken as no connection: a toast is shown and no request is sent, but
        // the pull listeners below are still installed.
        if (NetWorkUtil.hasNetWork(context) == 0) {
            Toast.makeText(context, "网络异常，请检查网络连接!", Integer.MIN_VALUE).show();
        } else {
            eduInfos.clear();
            currNo = 1;
            getData();
        }
        // BOTH turns on both the pull-down handler and the pull-up handler below.
        myListInfo.setMode(PullToRefreshBase.Mode.BOTH);
        myListInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkUtil.hasNetWork(context) == 0) {
                    Toast.makeText(context, "网络异常，请检查网络连接!", Integer.MIN_VALUE).show();
                } else {
                    // Clearing before asking for page 1 makes the response replace the list
                    // instead of adding to it.
                    eduInfos.clear();
                    if (myAdapter != null) {
                        myAdapter.notifyDataSetChanged();
                    }
                    currNo = 1;
                    getData();
                }
                // The refresh indicator is closed on a fixed 1600 ms timer, not when the response
                // arrives, so a slow reply lands after the indicator has closed.
                myListInfo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myListInfo.onRefreshComplete();
                    }

                }, 1600);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkUtil.hasNetWork(context) == 0) {
                    Toast.makeText(context, "网络异常，请检查网络连接!", Integer.MIN_VALUE).show();
                } else {
                    // Moves to the next page; if the request fails, onFailure moves it back.
                    currNo = currNo + 1;
                    getData();
                }
                myListInfo.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myListInfo.onRefreshComplete();
                    }

                }, 1600);
            }
        });
    }

    /**
     * Sends one POST with userId, userType, currNo and etId as body parameters. Success hands the
     * raw JSON to ProcessedData, and both outcomes hide the loading overlay.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", userType);
        params.addBodyParameter("currNo", String.valueOf(currNo));
        params.addBodyParameter("etId", columnId);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://a.example/interface/aCommunity/queryConsultList.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                fl_edu_process.setVisibility(View.GONE);//成功之后，加载消失
                ProcessedData(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                fl_edu_process.setVisibility(View.GONE);
                // Takes back the failed pull-up, for example page 3 fails, currNo returns to 2,
                // and the next pull-up asks for page 3 again. Page 1 is never lowered.
                if (currNo > 1) {
                    currNo = currNo - 1;
                }
                Toast.makeText(context, "网络异常，请检查网络连接!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Parses the reply into EduInfoBean and acts only when errorCode is "1"; any other code leaves
     * the list and views as they were.
     */
    public void ProcessedData(String resultJson) {

        eduInfoBean = GsonUtil.jsonToBean(resultJson, EduInfoBean.class);

        //教育咨询
            if (eduInfoBean.errorCode.equals("1")) {
                // The adapter is created and attached lazily on the first non-empty page; later
                // pages only append and notify.
                if (eduInfoBean.consultData.size() > 0) {
                    eduInfos.addAll(eduInfoBean.consultData);
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(context, eduInfos);
                        myListInfo.setAdapter(myAdapter);
                    } else {
                        myAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty later page only means there is nothing more, so the empty view is
                    // kept for page 1.
                    if (currNo == 1) {
                        nodata.setVisibility(View.VISIBLE);
                    }
                }
                // The listener is set again on each successful reply, each replacing the last. The
                // list counts a header row at position 0, so position 1 maps to eduInfos index 0,
                // which is why every lookup subtracts 1.
                myListInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, EduInfoDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("etItemId", eduInfos.get(position-1).etItemId);
                        bundle.putString("etItemTitle", eduInfos.get(position-1).etItemTitle);
                        bundle.putString("etItemShortDes", eduInfos.get(position-1).etItemShortDes);
                        bundle.putString("etItemDate", eduInfos.get(position-1).etItemDate);
                        bundle.putInt("etItemUp", eduInfos.get(position-1).etItemUp);
                        bundle.putInt("etItemDown", eduInfos.get(position-1).etItemDown);
                        bundle.putInt("etItemComm", eduInfos.get(position-1).etItemComm);
                        bundle.putString("isGood", eduInfos.get(position-1).isGood);
                        intent.putExtras(bundle);
                        ((Activity) context).startActivity(intent);
                    }
                });
            }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

    }

    public class ViewHolder {
        private ImageView imageView_up, imageView_down, edu_item_img;
        private TextView tv_edu_title, tv_edu_contentdes, tv_edu_time, tv_edu_up, tv_edu_down, tv_edu_pl;
    }

    /**
     * Views of one home_item row, cached in the row's tag so that recycled rows skip findViewById.
     */
    public class ViewHolder1 {
        public ImageView iv_hii, iv_hii_comment, iv_hii_d, iv_hii_c;
        public TextView tv_hii_title, tv_hii_content, tv_hii_commentcount, tv_hii_date, tv_hii_d_num, tv_hii_c_num;
        public MyGridView mgv_hii;
    }

    public class ViewHolder2 {
        private ImageView imageView_up3, imageView_down3, edu_item_img01, edu_item_img02;
        private TextView tv_edu_title2, tv_edu_contentdes2, tv_edu_time2, tv_edu_up2, tv_edu_down2, tv_edu_pl2;
    }

    public class ViewHolder3 {
        private ImageView imageView_up2, imageView_down2;
        private TextView tv_edu_title3, tv_edu_contentdes3, tv_edu_time3, tv_edu_up3, tv_edu_down3, tv_edu_pl3;
    }

    public class ViewHolder4 {
        private ImageView imageView_up4, imageView_down4, edu_item_img001, edu_item_img002, edu_item_img003;
        private TextView tv_edu_title4, tv_edu_contentdes4, tv_edu_time4, tv_edu_up4, tv_edu_down4, tv_edu_pl4;
    }

    /**
     * Grid cells are bare ImageViews fixed at 180 by 180 pixels, center-cropped, each loading the
     * URL string at its position through the shared BitmapUtils.
     */
    public class MyGridViewAdapter extends MyBaseAdapter<String> {

        public MyGridViewAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Only a fresh cell needs its size and scale set; a recycled cell already has them.
            if (convertView == null) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(180, 180));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (ImageView) convertView;
            }
            bitmapUtils.display(imageView, list.get(position));

            return imageView;
        }
    }


    /**
     * Binds each EduInfo to a home_item row: text and counts, up/down icons from isGood, and
     * pictures from the comma-separated etItemImg.
     */
    public class MyAdapter extends MyBaseAdapter<EduInfoBean.EduInfo> {

        private String[] splist;

        public MyAdapter(Context context, List<EduInfoBean.EduInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
             // The row is inflated and its views looked up only when no recycled view is offered.
             if (convertView == null) {
                 vHolder = new ViewHolder1();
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
                 vHolder = (ViewHolder1) convertView.getTag();
             }

            vHolder.tv_hii_title.setText(list.get(position).etItemTitle);
            vHolder.tv_hii_content.setText(list.get(position).etItemShortDes);
            // Counts are ints and are turned into strings, since setText with an int would be read
            // as a string resource id.
            vHolder.tv_hii_d_num.setText(String.valueOf(list.get(position).etItemUp));
            vHolder.tv_hii_c_num.setText(String.valueOf(list.get(position).etItemDown));
            vHolder.tv_hii_date.setText(list.get(position).etItemDate);
            vHolder.tv_hii_commentcount.setText(String.valueOf(list.get(position).etItemComm));

            // isGood "0" shows neither pressed, "1" shows up pressed and "2" shows down pressed.
            // Any other value sets no drawable, so a recycled row keeps the icons of the item it
            // showed before.
            if (list.get(position).isGood.equals("0")) {//都未点击状态
                vHolder.iv_hii_d.setBackgroundResource(R.drawable.up);
                vHolder.iv_hii_c.setBackgroundResource(R.drawable.down);
            } else if (list.get(position).isGood.equals("1")) {//顶点击状态
                vHolder.iv_hii_d.setBackgroundResource(R.drawable.uped);
                vHolder.iv_hii_c.setBackgroundResource(R.drawable.down);
            } else if (list.get(position).isGood.equals("2")) {//踩状态
                vHolder.iv_hii_c.setBackgroundResource(R.drawable.downed);
                vHolder.iv_hii_d.setBackgroundResource(R.drawable.up);
            }

             //图片判断显示
            if (!TextUtils.isEmpty(list.get(position).etItemImg)) {
                // Pictures are one comma-separated string. "a.jpg,b.jpg" gives two entries and a
                // grid, while "a.jpg," gives one entry, because split drops trailing empty
                // strings, and so a single image.
                String[] splits = list.get(position).etItemImg.split(",");
                 List<String> imgs = new ArrayList<String>();
                for (String item : splits) {
                     imgs.add(item);
                }
                if (imgs.size() > 1) {
                    //有多张图片,用九宫格展示
                    vHolder.iv_hii.setVisibility(View.GONE);
                    // Detaching first drops the grid a recycled row held for an earlier item
                    // before the new adapter goes in.
                    vHolder.mgv_hii.setAdapter(null);
                    myGridViewAdapter = new MyGridViewAdapter(context, imgs);
                    vHolder.mgv_hii.setAdapter(myGridViewAdapter);
                    vHolder.mgv_hii.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                            // The string is split again when tapped, using the captured position,
                            // and the tapped cell's index is passed as image_index so the pager
                            // opens on that picture.
                            String[] split = list.get(position).etItemImg.split(",");
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            intent.putExtra("images", split);
                            intent.putExtra("image_index", index);
                            ((Activity) context).startActivity(intent);
                        }
                    });

                } else {
                    //只有一张图片
                    vHolder.mgv_hii.setAdapter(null);
                    // A recycled row may have hidden this view for a grid, so it is made visible
                    // again here.
                    vHolder.iv_hii.setVisibility(View.VISIBLE);
                    bitmapUtils.display(vHolder.iv_hii, imgs.get(0));

                    // Only the first URL is passed, and with no image_index extra, matching the
                    // single picture shown.
                    final String[] uStrings = list.get(position).etItemImg.split(",");
                    final String[] uuStrings = {uStrings[0]};

                    vHolder.iv_hii.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putStringArray("images", uuStrings);
                            intent.putExtras(bundle);
                            ((Activity) context).startActivity(intent);
                        }
                    });
                }
            } else {
                //没有图片
                vHolder.mgv_hii.setAdapter(null);
                // With no pictures both the grid and the single image are cleared, so a recycled
                // row shows nothing from an earlier item.
                vHolder.iv_hii.setVisibility(View.GONE);
            }
            return convertView;
        }

    }
}
