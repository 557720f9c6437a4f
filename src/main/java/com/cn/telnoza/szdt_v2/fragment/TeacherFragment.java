/*
 * Shows a student's list of teachers and opens a RongIM private chat with the one tapped. initData
 * reads stuId and vc from shared preferences. It draws any cached JSON stored under "GET_TEACHER"
 * right away, then requests fresh data. processData parses each response, refills the shared
 * myTeachers list, updates url and vc, and creates or refreshes the adapter that the row views
 * read from. A row tap posts the teacher's userId to a second endpoint and starts the chat without
 * waiting for that reply.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.bean.MyTeacherBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_zh.R;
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

import io.rong.imkit.RongIM;

import java.util.ArrayList;

public class TeacherFragment extends BaseFragment {

    /**
     * 网络请求返回的结果
     */
    private String result;
    /**
     * 保存学生老师实体对象的集合
     */
    public ArrayList<MyTeacherBean.MyTeacherTtem> myTeachers = new ArrayList<MyTeacherBean.MyTeacherTtem>();
    @ViewInject(R.id.lv_myteacher)
    private ListView lv_myteacher;
    @ViewInject(R.id.myteacher_nodata)
    private FrameLayout myteacher_nodata;
    /**
     * 用于显示的老师列表界面
     */
    private View teacherlist;
    private BaseAdapter myAdapter;
    private Holder holder;
    /**
     * 图片头的URL
     */
    private String url;
    /**
     * 页码,用于分页查询
     */
    private int currNo = 1;
    /**
     * 学生的唯一标示
     */
    private String stuId;
    private String vc;

    @Override
    public View initView(LayoutInflater inflater) {
        //去加载老师的列表
        teacherlist = inflater.inflate(R.layout.teacherlist, null);
        // Fills the @ViewInject fields from the inflated layout, so lv_myteacher and
        // myteacher_nodata stay null until initView has run; processData depends on this happening
        // before initData.
        ViewUtils.inject(this,teacherlist);

        return teacherlist;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        //要获取"我的老师  这个界面需要一个学生的id注意哦
        stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
        vc = SharedPreferencesUtil.getStringData(getActivity(), "vc", null);
        // A result of 0 is treated as offline: a toast is shown and neither the cache nor the
        // request is used.
        int netWork = NetWorkUtil.hasNetWork(context);

        if (netWork == 0) {

            Toast.makeText(context, "网络未连接", Integer.MIN_VALUE).show();

        } else if (TextUtils.isEmpty(SharedPreferencesUtil.getStringData(context, "GET_TEACHER", null))) {

            getData();

        } else {

            // The cached response is drawn first so the list appears before the network reply
            // arrives; getData then replaces it, because processData clears myTeachers before
            // adding.
            result = SharedPreferencesUtil.getStringData(context, "GET_TEACHER", null);
            processData(result);
            getData();
        }

    }

    /**
     * 请求老师数据的方法
     */
    private void getData() {

        try {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            //添加该学生的唯一标示
            params.addQueryStringParameter("stuId", stuId);
            // Only the first page is requested.
            params.addQueryStringParameter("pageNo", "1");

            // The reply goes to processData, which updates views, so the list shown after startup
            // comes from this callback.
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://a.school-app.example/interface/istudent/teacherList.do?", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    //根据网络返回的结果去解析
                    processData(responseInfo.result);
                }

                // On failure nothing changes, so whatever the cache displayed stays on screen.
                @Override
                public void onFailure(HttpException e, String s) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 解析Json数据的方法
     *
     * @param result
     */
    private void processData(String result) {

        //清除老师集合里面的数据
        myTeachers.clear();

        MyTeacherBean myTeacherBean = GsonUtil.jsonToBean(result, MyTeacherBean.class);
        // url and vc come from each response, so the vc read from preferences in initData is
        // replaced here and later appended to chat ids.
        url = myTeacherBean.url;
        vc = myTeacherBean.vc;
        if (myTeacherBean.data.size() > 0) {
            // Only responses with teachers are cached, so the next start can show them
            // immediately.
            SharedPreferencesUtil.saveStringData(context, "GET_TEACHER", result);
            myTeachers.addAll(myTeacherBean.data);
            //第一次适配器为空,第二次进行的是刷新操作
            if (myAdapter == null) {

                // The adapter is created lazily on the first non-empty response; after that a
                // notify is enough, since the adapter reads myTeachers directly.
                myAdapter = new MyAdapter();
                lv_myteacher.setAdapter(myAdapter);

            } else {
                myAdapter.notifyDataSetChanged();
            }

        } else {


            //显示为空的没有数据的时候
            myteacher_nodata.setVisibility(View.VISIBLE);
            // Removing the cache makes the next initData call go straight to the network.
            SharedPreferencesUtil.removeStringData(context,"GET_TEACHER");
            if (myAdapter != null) {
                // myTeachers was cleared above, so this redraws the list as empty.
                myAdapter.notifyDataSetChanged();
            }
        }

    }


    //老师列表适配器
    public class MyAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return myTeachers.size();
        }

        @Override
        public Object getItem(int position) {
            return myTeachers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                // The holder field is shared by every row and only holds the current row's views
                // for the rest of this getView call.
                holder = new Holder();
                convertView = View.inflate(getActivity(), R.layout.list_myteacher_item, null);
                holder.iv_contactperson = (LinearLayout) convertView.findViewById(R.id.iv_contactperson);
                holder.iv_contactperson2 = (ImageView) convertView.findViewById(R.id.iv_contactperson2);
                holder.tv_contactperson = (TextView) convertView.findViewById(R.id.tv_contactperson);
                convertView.setTag(holder);

            } else {

                holder = (Holder) convertView.getTag();
            }

            //加载老师的头像,没有头像时显示默认图片
            BitmapUtils bitmap = new BitmapUtils(getActivity());
            // An empty or null icon falls back to the default drawable as the background.
            if (TextUtils.isEmpty(myTeachers.get(position).icon)) {

                holder.iv_contactperson.setBackgroundResource(R.drawable.contactpersonhead);
            } else {

                System.out.println("联系人头像为空头像不为空" + myTeachers.get(position).icon);
                // The image address is the response's url prefix joined to the icon, e.g. "base/"
                // plus "a.png" gives "base/a.png".
                bitmap.display(holder.iv_contactperson, url + myTeachers.get(position).icon);
            }
            //显示老师的名字
            holder.tv_contactperson.setText(myTeachers.get(position).username);

            // The listener is set on the whole ListView, so each getView call replaces the one
            // before. The callback uses its own position argument rather than this row's position.
            lv_myteacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,  final int position, long id) {
                    String userId = myTeachers.get(position).userId;
                    //传入用户的Id
                    sendUserId(userId);
                    //调用融云平台中方法进行会话
                    String username = myTeachers.get(position).username;
                    // The chat target id is the userId with vc appended, e.g. userId "12" and vc
                    // "t" give "12t", and the username is the displayed title.
                    RongIM.getInstance().startPrivateChat(context, userId+vc, username);

                }
            });


            return convertView;
        }
    }

    /**
     * 列表项控件的持有者
     */
    public class Holder {
        private LinearLayout iv_contactperson;//老师头像
        private ImageView iv_contactperson2;
        private TextView tv_contactperson;//老师名字

    }

    /**
     * 前台点击然后传递给后台老师的唯一标示的方法
     *
     * @param userId
     */
    public void sendUserId(final String userId) {

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // A single userId is sent as the "ids" body parameter.
        params.addBodyParameter("ids", userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://a.school-app.example/interface/rongcloud/queryInfoByRIds.do?", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // The raw reply is stored under "teacherInfo", overwriting the reply from any
                // earlier tap.
                SharedPreferencesUtil.saveStringData(getActivity(), "teacherInfo", responseInfo.result);
                LogUtils.e("teacher:" + responseInfo.result);

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }


}
