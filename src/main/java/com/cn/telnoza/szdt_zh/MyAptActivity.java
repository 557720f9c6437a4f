/*
 * Shows the user's appointments in a pull-to-refresh list that loads page by page. On start and on
 * pull-down, the JSON reply cached under "myapt" is rendered first. Then, if a network is
 * available, getData posts the page number currNo, and pull-up advances currNo to request the next
 * page. Every reply, whether cached or fresh, goes through processData, which saves it as the new
 * cache and appends its entries to aptItems, the list MyAdapter displays. currNo is the shared
 * paging state: it is reset to 1 on pull-down, raised on pull-up and lowered again when a request
 * fails. A page-1 reply clears aptItems before its entries are added.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.AptBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import java.util.UUID;

/**
 * 我的预约
 *
 */
public class MyAptActivity extends Activity {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.lv_apt)
    private PullToRefreshListView lv_apt;
    /**
     * Backing list for MyAdapter. It is cleared before a cache render or a page-1 reply, and later
     * pages are appended to it.
     */
    private List<AptBean.AptItem> aptItems = new ArrayList<>();
    private MyAdapter myAdapter;
    private ViewHolder vHolder;
    private String userId, userType;
    private AptBean aptBean;
    /**
     * One-based number of the page most recently requested. It is sent as the currNo body
     * parameter.
     */
    private int currNo = 1;
    @ViewInject(R.id.nodata)
    private FrameLayout nodata;
    @ViewInject(R.id.inc_myapt_pro)
    private View inc_myapt_pro;
    @ViewInject(R.id.fl_myapt_process)
    private FrameLayout fl_myapt_process;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myapt);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        iv_back.setVisibility(View.VISIBLE);
        tv_main_title.setText("我的预约");
        // A result of 0 from hasNetWork is treated as offline. Only the cache is shown, and the
        // progress overlay is hidden here because no request callback will hide it.
        if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
            Toast.makeText(getApplicationContext(), "网络未连接",
                    Toast.LENGTH_SHORT).show();
            getCache();
            fl_myapt_process.setVisibility(View.GONE);
        } else {
            getCache();
            getData();
        }
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        lv_apt.setMode(PullToRefreshBase.Mode.BOTH);
        lv_apt.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                    Toast.makeText(getApplicationContext(), "网络未连接",
                            Toast.LENGTH_SHORT).show();
                    fl_myapt_process.setVisibility(View.GONE);
                    getCache();
                } else {
                    // Resetting to 1 makes the success callback clear aptItems, so the fresh first
                    // page replaces every row rather than adding to them.
                    currNo = 1;
                    getCache();
                    getData();
                }
                // The refresh indicator is closed after a fixed 1300 ms, independent of when the
                // request actually finishes.
                lv_apt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_apt.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                    Toast.makeText(getApplicationContext(), "网络未连接",
                            Toast.LENGTH_SHORT).show();
                    fl_myapt_process.setVisibility(View.GONE);
                    // Offline, a pull-up re-renders the cached reply instead of loading a further
                    // page, and currNo is left unchanged.
                    getCache();
                } else {
                    // Raised before the request is sent. onFailure lowers it again, so a failed
                    // page can be requested once more.
                    currNo++;
                    getData();
                }
                lv_apt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_apt.onRefreshComplete();
                    }
                }, 1300);
            }
        });
    }

    @OnClick({R.id.iv_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    public void getCache() {
        // The cache holds one whole reply, so the list is cleared before rendering it. For
        // example, with two rows shown and two cached entries, skipping the clear would show four
        // rows.
        String cacheData = SharedPreferencesUtil.getStringData(getApplicationContext(), "myapt", null);
        if (!TextUtils.isEmpty(cacheData)) {
            aptItems.clear();
            processData(cacheData);
        }
    }

    /**
     * 获取数据
     */
    public void getData() {
        userId = SharedPreferencesUtil.getStringData(
                getApplicationContext(), "userId", null);
        userType = SharedPreferencesUtil.getStringData(
                getApplicationContext(), "userType", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("currNo", String.valueOf(currNo));
        params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
        // A new random UUID is generated and sent with every request.
        params.addBodyParameter("uuid", UUID.randomUUID().toString());
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/interface/aAudition/queryMyAudition.do", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        fl_myapt_process.setVisibility(View.GONE);
                        // Lowered only while above 1. For example, if page 3 fails, currNo becomes
                        // 2 and the next pull-up asks for page 3 again, whereas a failed page 1
                        // keeps currNo at 1.
                        if (currNo > 1) {
                            currNo--;
                        }
                        Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("myapt------------------------------------");
                        LogUtils.i(responseInfo.result);
                        fl_myapt_process.setVisibility(View.GONE);
                        // Only a page-1 reply replaces the list; replies for later pages are
                        // appended to the rows already shown.
                        if (currNo == 1) {
                            aptItems.clear();
                        }
                        processData(responseInfo.result);
                    }
                });
    }

    /**
     * 解析数据
     *
     * @param result
     */
    public void processData(String result) {
        aptBean = GsonUtil.jsonToBean(result, AptBean.class);
        // Every processed reply overwrites the cache, including later pages and re-rendered cache
        // data. getCache therefore shows only the most recently processed reply.
        SharedPreferencesUtil.saveStringData(getApplicationContext(), "myapt", result);
        // Entries are shown only when errorCode is anything other than "0". An errorCode of "0"
        // hides the list and shows the no-data view.
        if (!aptBean.errorCode.equals("0")) {
            if (aptBean.auditionData != null && aptBean.auditionData.size() > 0) {
                aptItems.addAll(aptBean.auditionData);
                if (myAdapter == null) {
                    myAdapter = new MyAdapter(getApplicationContext(),
                            aptItems);
                    lv_apt.setAdapter(myAdapter);
                } else {
                    myAdapter.notifyDataSetChanged();
                }
            } else if (myAdapter == null) {
                inc_myapt_pro.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
                lv_apt.setVisibility(View.GONE);
            }
        } else {
            inc_myapt_pro.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
            lv_apt.setVisibility(View.GONE);
        }
    }

    public class MyAdapter extends MyBaseAdapter<AptBean.AptItem> {

        public MyAdapter(Context context, List<AptBean.AptItem> aptItems) {
            super(context, aptItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.apt_item, null);
                vHolder.tv_aptitem_subject = (TextView) convertView.findViewById(R.id.tv_aptitem_subject);
                vHolder.tv_aptitem_apttime = (TextView) convertView.findViewById(R.id.tv_aptitem_apttime);
                vHolder.tv_aptitem_confirmtime = (TextView) convertView.findViewById(R.id.tv_aptitem_confirmtime);
                vHolder.tv_aptitem_state = (TextView) convertView.findViewById(R.id.tv_aptitem_state);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            vHolder.tv_aptitem_subject.setText(list.get(position).aptSubject);
            vHolder.tv_aptitem_apttime.setText(list.get(position).aptTime);
            // A null or empty confirmation time is displayed as "---".
            if (TextUtils.isEmpty(list.get(position).aptSureTime)) {
                vHolder.tv_aptitem_confirmtime.setText("---");
            } else {
                vHolder.tv_aptitem_confirmtime.setText(list.get(position).aptSureTime);
            }
            String aptstate = list.get(position).aptState;
            vHolder.tv_aptitem_state.setText(aptstate);
            // Three specific state strings each select a color resource. Any other state text
            // leaves the view's current text color as it is.
            if (aptstate.equals("进行中")) {
                vHolder.tv_aptitem_state.setTextColor(getResources().getColor(R.color.apt_0));
            } else if (aptstate.equals("已接收")) {
                vHolder.tv_aptitem_state.setTextColor(getResources().getColor(R.color.apt_1));
            } else if (aptstate.equals("已关闭")) {
                vHolder.tv_aptitem_state.setTextColor(getResources().getColor(R.color.apt_2));
            }
            return convertView;
        }
    }

    /**
     * Caches an appointment row's text views. It is stored in the row's tag so that recycled rows
     * skip findViewById.
     */
    public class ViewHolder {
        private TextView tv_aptitem_subject;
        private TextView tv_aptitem_apttime;
        private TextView tv_aptitem_confirmtime;
        private TextView tv_aptitem_state;
    }
}
