/*
 * Shows the signed-in user's personal center screen, holding the stored login fields, the server's
 * personal-center record and the sign-in state. initView inflates the layout and binds the
 * annotated views. initData then reads the cached login fields from SharedPreferences, copies
 * default images from assets to the header-image directory, and, when a userId is present, loads
 * the avatar and requests the personal-center record. processData writes parts of that record back
 * to preferences and switches badge icons when counts grew, while onClick routes taps to other
 * activities or to signIn. The "issign" preference and the first element of ucInfoItems together
 * hold the sign-in state that onResume, onClick and signIn read and update.
 */
package com.cn.telnoza.szdt_v2.fragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.telnoza.szdt_v2.base.BaseFragment;
import com.cn.telnoza.szdt_v2.bean.CommenMsg;
import com.cn.telnoza.szdt_v2.bean.UCInfoBean;
import com.cn.telnoza.szdt_v2.bean.UserInfoBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_zh.ClassHourActivity;
import com.cn.telnoza.szdt_zh.CouponsUserInfoActivity;
import com.cn.telnoza.szdt_zh.ImagePagerActivity;
import com.cn.telnoza.szdt_zh.LoginActivity;
import com.cn.telnoza.szdt_zh.MessageListActivity;
import com.cn.telnoza.szdt_zh.MyAptActivity;
import com.cn.telnoza.szdt_zh.MyCollectionActivity;
import com.cn.telnoza.szdt_zh.MyInfoActivity;
import com.cn.telnoza.szdt_zh.MyQsActivity;
import com.cn.telnoza.szdt_zh.R;
import com.cn.telnoza.szdt_zh.Register1Activity;
import com.cn.telnoza.szdt_zh.SettingActivity;
import com.cn.telnoza.szdt_zh.UserIntegralActivity;
import com.cn.telnoza.szdt_zh.alarmclock.DeskClockMainActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are null until initView runs ViewUtils.inject, so initData, processData,
 * onResume and onClick all rely on initView having run first.
 */
public class UserCenterFragment extends BaseFragment {

    @ViewInject(R.id.iv_message)
    private ImageView iv_message;
    @ViewInject(R.id.iv_my_qs)
    private ImageView iv_my_qs;
    @ViewInject(R.id.iv_my_ans)
    private ImageView iv_my_ans;
    @ViewInject(R.id.iv_user_header)
    private ImageView iv_user_header;

    @ViewInject(R.id.tv_uc_login)
    private TextView tv_uc_login;
    @ViewInject(R.id.tv_uc_reg)
    private TextView tv_uc_reg;
    @ViewInject(R.id.tv_usersign)
    private TextView tv_usersign;
    @ViewInject(R.id.tv_uc_nickname)
    private TextView tv_uc_nickname;
    @ViewInject(R.id.ll_user_integral)
    private LinearLayout ll_user_integral;
    @ViewInject(R.id.ll_classhour)
    private LinearLayout ll_classhour;
    @ViewInject(R.id.ll_coupons)
    private LinearLayout ll_coupons;

    @ViewInject(R.id.ll_my_qs)
    private LinearLayout ll_my_qs;
    @ViewInject(R.id.ll_my_ans)
    private LinearLayout ll_my_ans;
    @ViewInject(R.id.ll_my_collection)
    private LinearLayout ll_my_collection;
    @ViewInject(R.id.ll_my_apt)
    private LinearLayout ll_my_apt;
    @ViewInject(R.id.ll_uc_loginreg)
    private LinearLayout ll_uc_loginreg;
    @ViewInject(R.id.tv_user_points)
    private TextView tv_user_points;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;

    @ViewInject(R.id.tv_classhour)
    private TextView tv_classhour;
    @ViewInject(R.id.ll_usersign)
    private LinearLayout ll_usersign;

    @ViewInject(R.id.ll_my_info)
    private LinearLayout ll_my_info;
    @ViewInject(R.id.ll_share_app)
    private LinearLayout ll_share_app;
    @ViewInject(R.id.ll_setting)
    private LinearLayout ll_setting;
    @ViewInject(R.id.ll_study_plan)
    private LinearLayout ll_study_plan;

    /**
     * Shared by every click handler; each one builds a fresh Intent and stores it here before
     * startActivity.
     */
    private Intent intent;
    private View user_center;
    /**
     * Read from preferences in initData; an empty or null userId is what initData and onClick
     * treat as logged out.
     */
    private String userId;
    private String stuId;
    private String name;
    private String nickName;
    private String userType;
    private String userInfo;
    private String userHeaderImg;
    private UserInfoBean userInfoBean;
    private UCInfoBean ucInfoBean;

    /**
     * Filled by processData with addAll, and only index 0 is ever read; because responses are
     * appended, index 0 keeps the item from the first response.
     */
    private List<UCInfoBean.UCInfoItem> ucInfoItems = new ArrayList<>();
    private CommenMsg commenMsg;
    /**
     * Sign-in responses are appended here in signIn, and only the first message decides success.
     */
    private List<CommenMsg.CommenMsgItem> commenMsgItems = new ArrayList<>();//我的：签到


    @Override
    public View initView(LayoutInflater inflater) {
        // The layout is inflated without a parent, and inject runs right after so that both the
        // ViewInject fields and the OnClick bindings point into this tree.
        user_center = inflater.inflate(R.layout.user_center, null);
        ViewUtils.inject(this, user_center);
        tv_main_title.setText("个人中心");
        return user_center;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Each read defaults to null, so a missing key and an empty string both count as empty for
        // the TextUtils.isEmpty checks below.
        userId = SharedPreferencesUtil.getStringData(getActivity(), "userId", null);
        stuId = SharedPreferencesUtil.getStringData(getActivity(), "stuId", null);
        name = SharedPreferencesUtil.getStringData(getActivity(), "name", null);
        nickName = SharedPreferencesUtil.getStringData(getActivity(), "nickName", null);

        // Hidden without a student id; processData can show the row again when the server returns
        // a course string.
        if (TextUtils.isEmpty(stuId)){
            ll_classhour.setVisibility(View.GONE);
        }

        userType = SharedPreferencesUtil.getStringData(getActivity(), "userType", null);
        userInfo = SharedPreferencesUtil.getStringData(getActivity(), "userInfo", null);
        userHeaderImg = SharedPreferencesUtil.getStringData(getActivity(), "userHeaderImg", null);
        userInfo = SharedPreferencesUtil.getStringData(getActivity(), "userInfo", null);
        userInfoBean = GsonUtil.jsonToBean(userInfo, UserInfoBean.class);

        //把默认图片拷贝到SD
        File tmpFile = new File(CommenUtil.headerImgPath(),"addmore.png");
        // Copied only once: when addmore.png already exists from an earlier run, the asset is not
        // read again.
        if (!tmpFile.exists()){
            AssetManager assetManager = getActivity().getAssets();
            try {
                InputStream in = assetManager.open("addmore.png");
                FileOutputStream out = new FileOutputStream(tmpFile);
                // Copies in 1024-byte chunks until read returns -1, which closes both streams and
                // ends the loop; a 2500-byte asset is written as 1024, 1024 and 452 bytes.
                byte[] buf = new byte[1024];
                int len = 0;
                int a =0;
                while (true){
                    a++;
                    len = in.read(buf);
                    if (len==-1){
                        in.close();
                        out.close();
                        break;
                    }
                    out.write(buf,0,len);
                }
            }catch (Exception e){
                // A missing asset or an unwritable directory is only logged, and the rest of
                // initData still runs.
                LogUtils.i("ERROR:");
                e.printStackTrace();
            }
        }

        // Logged in: the login/register row is hidden and the display name falls back to the real
        // name when the nickname is empty.
        if (!TextUtils.isEmpty(userId)) {
            ll_uc_loginreg.setVisibility(View.GONE);
            if (TextUtils.isEmpty(nickName)){
                tv_uc_nickname.setText(name);
            }else{
                tv_uc_nickname.setText(nickName);
            }
            // initUserInfo sets imgName, which onResume needs before it can refresh the avatar;
            // getUCInfo then fills the badges and the sign-in state asynchronously.
            initUserInfo();
            getUCInfo();
        }
        // Shares a fixed download-page link through the ShareSDK dialog built in showShare.
        ll_share_app.setOnClickListener(new View.OnClickListener() { //分享
            @Override
            public void onClick(View v) {
                showShare("http://app.example/download/downloadPage.do?schoolId=18");
            }
        });
        ll_study_plan.setOnClickListener(new View.OnClickListener() { //学习计划
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), DeskClockMainActivity.class);
                startActivity(intent);
            }
        });
        ll_setting.setOnClickListener(new View.OnClickListener() { //设置
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        tv_uc_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), LoginActivity.class);
                // Passes the same login=uc extra that onClick sends when a logged-out user taps a
                // protected item.
                intent.putExtra("login","uc");
                startActivity(intent);
            }
        });
        tv_uc_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(getActivity(), Register1Activity.class);
                // Registration starts with the flag extra set to "0".
                intent.putExtra("flag","0");
                startActivity(intent);
            }
        });

    }

    /**
     * Avatar file name for the current user; it stays null until initUserInfo runs, and onResume
     * checks for that.
     */
    private String imgName;
    private String headerImg;
    public void initUserInfo(){
        // The file name embeds the user id, so userId "42" gives headerImg42.jpg and each user
        // keeps a separate cached avatar.
        imgName = "headerImg" + userId + ".jpg";
        headerImg = SharedPreferencesUtil.getStringData(getActivity(), "headerImg", null);

        // With a stored avatar URL the download runs on a new thread, because HttpURLConnection
        // blocks and Android rejects network calls on the main thread.
        if (!TextUtils.isEmpty(headerImg)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downLoadImage(headerImg,imgName);
                }
            }).start();
        }else{
            //把默认头像拷贝到SD
            File tmpFile = new File(CommenUtil.headerImgPath(),imgName);
                // Without a stored URL the bundled headerImg.jpg is copied over the user's file;
                // unlike the addmore.png copy, this has no exists check and overwrites on every
                // call.
                AssetManager assetManager = getActivity().getAssets();
                try {
                    InputStream in = assetManager.open("headerImg.jpg");
                    FileOutputStream out = new FileOutputStream(tmpFile);
                    byte[] buf = new byte[1024];
                    int len = 0;
                    int a =0;
                    while (true){
                        a++;
                        len = in.read(buf);
                        if (len==-1){
                            in.close();
                            out.close();
                            break;
                        }
                        out.write(buf,0,len);
                    }
                }catch (Exception e){

                }
        }
        // In the download branch the thread runs in parallel, so this call can show a file left
        // from an earlier run; onResume applies the image again later.
        if (imgName != null){
            CommenUtil.setHeaderImg(imgName,iv_user_header);
        }
    }

    /**
     * Blocking download of path into the header-image directory under fileNname; callers must run
     * it off the main thread, as initUserInfo does.
     */
    public void downLoadImage(String path,String fileNname) {
        File file = new File(CommenUtil.headerImgPath() + "/" + fileNname);
        try {
            // 图片地址
            URL url = new URL(path);
            // 打开连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A connect timeout of 5000 ms bounds only the connection setup.
            conn.setConnectTimeout(5000);// 设置超时的时间
            conn.setRequestMethod("GET");// 设置获取图片的方式
            conn.setDoInput(true);
            // 获得返回的状态200请求成功
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 获得服务器响应的数据
                InputStream is = conn.getInputStream();
                // 创建输出流
                FileOutputStream fos = new FileOutputStream(file);
                // 为字节数组申请空间
                byte[] buffer = new byte[1024];
                // 数组的长度
                int len = 0;
                // 循环从输入流中读取字节数组
                while ((len = is.read(buffer)) != -1) {
                    // 把字节数组写入到文件中
                    fos.write(buffer, 0, len);
                }
                fos.flush();// 将缓冲中的数据冲刷到输出流中
                is.close();// 关闭网络流对象
                fos.close();// 关闭文件流对象
            } else {
                // A non-200 status is only logged; no file is created or changed.
                LogUtils.i("connect error--------------------");
            }

        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O failure, is printed and the method
            // returns normally.
            System.out.println(e);
        }
    }

    /**
     * Posts userId, userType and the school id as form fields; processData updates views from
     * onSuccess, which relies on xUtils delivering callbacks on the UI thread.
     */
    public void getUCInfo() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", userType);
        params.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/interface/auser/personalCenter.do",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println("----------------");
                        System.out.println(responseInfo.result);
                        processData(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * Parses the personal-center JSON and applies only its first item to preferences and views.
     */
    public void processData(String result) {
        ucInfoBean = GsonUtil.jsonToBean(result, UCInfoBean.class);
        // An empty data list leaves preferences, badges and the class-hour row unchanged.
        if (ucInfoBean.data.size() > 0) {
            ucInfoItems.addAll(ucInfoBean.data);

            // The id and the integral from the first item are saved to preferences for later
            // reads.
            SharedPreferencesUtil.saveStringData(getActivity(),"infoId",ucInfoItems.get(0).infoId);
            SharedPreferencesUtil.saveStringData(getActivity(),"integral",ucInfoItems.get(0).integral);
            if (ucInfoItems.get(0).bindName != null){
                SharedPreferencesUtil.resetStringData(getActivity(),"bindName",ucInfoItems.get(0).bindName);
            }else{
                SharedPreferencesUtil.saveStringData(getActivity(),"bindName",ucInfoItems.get(0).bindName);
            }

            // Visibility follows the server's course string and overrides the stuId-based hide
            // from initData in either direction.
            if (TextUtils.isEmpty(ucInfoItems.get(0).coureStr)){
                ll_classhour.setVisibility(View.GONE);
            }else{
                ll_classhour.setVisibility(View.VISIBLE);
                tv_classhour.setText(ucInfoItems.get(0).coureStr);
            }
            // Only a non-empty isSign changes the stored flag: "1" also sets the signed-in label,
            // while any other value stores "0".
            if (!TextUtils.isEmpty(ucInfoItems.get(0).isSign)){
                if (ucInfoItems.get(0).isSign.equals("1")){
                    tv_usersign.setText("已签到");
                    SharedPreferencesUtil.saveStringData(getActivity(),"issign","1");
                }else{
                    SharedPreferencesUtil.saveStringData(getActivity(),"issign","0");
                }
            }
            // The stored counts are written below only through String.valueOf of ints, and missing
            // keys default to "0", so parseInt gets numeric text.
            String mesCount = SharedPreferencesUtil.getStringData(getActivity(),"mesCount","0");
            int mescount = Integer.parseInt(mesCount);
            String quesAnswCount = SharedPreferencesUtil.getStringData(getActivity(),"quesAnswCount","0");
            int quesancwcount = Integer.parseInt(quesAnswCount);
            String reAnswCount = SharedPreferencesUtil.getStringData(getActivity(),"reAnswCount","0");
            int reanswcount = Integer.parseInt(reAnswCount);

            // A badge turns red only when the server count exceeds the last count stored, and the
            // new count is then stored; with 3 stored and 5 received the icon turns red and 5 is
            // saved, and a later response of 5 shows the plain icon.
            if (ucInfoItems.get(0).mesCount > mescount){
                iv_message.setBackgroundResource(R.drawable.my_mes_red);
                SharedPreferencesUtil.saveStringData(getActivity(),"mesCount",String.valueOf(ucInfoItems.get(0).mesCount));

            }else{
                iv_message.setBackgroundResource(R.drawable.uc_mail);
            }
            // Same rule as the message badge, applied to the quesAnswCount key and the question
            // icon.
            if (ucInfoItems.get(0).quesAnswCount > quesancwcount){
                iv_my_qs.setBackgroundResource(R.drawable.my_qs_red);
                SharedPreferencesUtil.saveStringData(getActivity(),"quesAnswCount",String.valueOf(ucInfoItems.get(0).quesAnswCount));
            }else{
                iv_my_qs.setBackgroundResource(R.drawable.uc_qs);
            }
            // Same rule again, applied to the reAnswCount key and the answer icon.
            if (ucInfoItems.get(0).reAnswCount > reanswcount){
                iv_my_ans.setBackgroundResource(R.drawable.my_ans_red);
                SharedPreferencesUtil.saveStringData(getActivity(),"reAnswCount",String.valueOf(ucInfoItems.get(0).reAnswCount));
            }else{
                iv_my_ans.setBackgroundResource(R.drawable.uc_ans);
            }
        }
    }

    @Override
    public void onResume() {
        // Re-reads the flag on every resume, so a sign-in saved by signIn shows the label after
        // returning to this screen.
        String issign = SharedPreferencesUtil.getStringData(getActivity(), "issign", null);
        if (issign != null && issign.equals("1")){
            tv_usersign.setText("已签到");
        }
        // imgName is set only by initUserInfo, so the avatar is refreshed only after a logged-in
        // initData has run.
        if (userId != null && imgName != null) {
            CommenUtil.setHeaderImg(imgName,iv_user_header);
        }
        super.onResume();
    }

    /**
     * NetWorkUtil.hasNetWork returning 0 means no network; any other value counts as connected.
     */
    private boolean checkNetWork() {
        boolean flag = true;
        int i = NetWorkUtil.hasNetWork(getActivity());
        if (i == 0) {
            flag = false;
        }
        return flag;
    }

    /**
     * Bound by ViewUtils.inject in initView; every listed view goes through the same logged-in
     * check.
     */
    @OnClick({R.id.ll_user_integral,R.id.ll_my_info,R.id.ll_classhour, R.id.ll_usersign, R.id.ll_my_qs, R.id.ll_my_ans, R.id.ll_my_collection, R.id.ll_my_apt, R.id.ll_coupons,R.id.iv_user_header,
            R.id.iv_message})
    public void onClick(View v) {
        // When logged out, every bound tap opens LoginActivity with login=uc, whichever view was
        // tapped.
        if (!TextUtils.isEmpty(userId)) {
            switch (v.getId()) {
                case R.id.iv_user_header:
                    if (!checkNetWork()){
                        Toast.makeText(getActivity(),"网络未连接",Toast.LENGTH_SHORT).show();
                    }else {
                        // The viewer gets a one-element array holding the stored avatar URL, which
                        // is null when none was stored.
                        String imgid = SharedPreferencesUtil.getStringData(getActivity(),"headerImg",null);
                        String[] imgUris = {imgid};
                        intent = new Intent(context, ImagePagerActivity.class);
                        intent.putExtra("images", imgUris);
                        startActivity(intent);
                    }
                    break;
                case R.id.iv_message:
                    if (!checkNetWork()){
                        Toast.makeText(getActivity(),"网络未连接",Toast.LENGTH_SHORT).show();
                    }else {
                        intent = new Intent(getActivity(), MessageListActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_user_integral:
                    if (!checkNetWork()){
                        Toast.makeText(getActivity(),"网络未连接",Toast.LENGTH_SHORT).show();
                    }else {
                        intent = new Intent(getActivity(), UserIntegralActivity.class);
                        startActivity(intent);
                    }
                    break;
                // Needs no network; it opens only once processData has stored an item with a
                // non-empty course string, which is passed as "data".
                case R.id.ll_classhour:
                    intent = new Intent(getActivity(), ClassHourActivity.class);//课时
                    if (!ucInfoItems.isEmpty() && !TextUtils.isEmpty(ucInfoItems.get(0).coureStr)) {
                        intent.putExtra("data", ucInfoItems.get(0).coureStr);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_usersign:
                    // The flag is read before the network check; a local "1" wins, otherwise only
                    // a server isSign of "0" calls signIn, and an empty list before the first
                    // response does nothing.
                    String isSign = SharedPreferencesUtil.getStringData(getActivity(), "issign", null);
                    if (!checkNetWork()){
                        Toast.makeText(getActivity(),"网络未连接",Toast.LENGTH_SHORT).show();
                    }else {
                        if (isSign != null && isSign.equals("1")){
                            Toast.makeText(getActivity(), "今天已签到", Toast.LENGTH_SHORT).show();
                        }else if (!ucInfoItems.isEmpty()){
                            if (ucInfoItems.get(0).isSign != null && ucInfoItems.get(0).isSign.equals("0")) {
                                signIn();
                            } else if ("1".equals(ucInfoItems.get(0).isSign)) {
                                Toast.makeText(getActivity(), "今天已签到", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    break;
                case R.id.ll_my_collection:
                    if (!checkNetWork()){
                        Toast.makeText(getActivity(),"网络未连接",Toast.LENGTH_SHORT).show();
                    }else {
                        intent = new Intent(getActivity(), MyCollectionActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_my_apt:
                    if (!checkNetWork()){
                        Toast.makeText(getActivity(),"网络未连接",Toast.LENGTH_SHORT).show();
                    }else {
                        intent = new Intent(getActivity(), MyAptActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_my_qs:
                    if (!checkNetWork()){
                        Toast.makeText(getActivity(),"网络未连接",Toast.LENGTH_SHORT).show();
                    }else {
                        intent = new Intent(getActivity(), MyQsActivity.class);
                        intent.putExtra("qs_ans", "qs");
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_my_ans:
                    if (!checkNetWork()){
                        Toast.makeText(getActivity(),"网络未连接",Toast.LENGTH_SHORT).show();
                    }else {
                        // Opens the same activity as the question entry, differing only in the
                        // qs_ans extra.
                        intent = new Intent(getActivity(), MyQsActivity.class);
                        intent.putExtra("qs_ans", "ans");

                        startActivity(intent);
                    }
                    break;
                case R.id.ll_coupons:
                    // Opens without a network check, unlike most other entries.
                    intent = new Intent(getActivity(),CouponsUserInfoActivity.class);
                    startActivity(intent);
                    break;


                case R.id.ll_my_info:
                    if (!checkNetWork()){
                        Toast.makeText(getActivity(),"网络未连接",Toast.LENGTH_SHORT).show();
                    }else {
                        intent = new Intent(getActivity(), MyInfoActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        } else {
            intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("login","uc");
            startActivity(intent);
        }
    }




    //分享
    public void showSysShare(String url){
        System.out.println("showSysShare");
        // Builds a plain-text ACTION_SEND carrying the URL and shows it through a system chooser
        // titled with the activity title.
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享到");
        intent.putExtra(Intent.EXTRA_TEXT, url);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getActivity().getTitle()));
    }


    // 分享
    private void showShare(String url) {
        // ShareSDK is initialised on every call before the OnekeyShare dialog is built; the one
        // URL fills the title link, the text, the url and the site URL fields.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(getString(R.string.share));

        // titleUrl跳转链接
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(url);
        // imagePath是图片的本地路径
        oks.setImagePath("");
        oks.setUrl(url);
        // comment是对这条分享的评论
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(getActivity());
    }



    /**
     * 签到
     */
    public void signIn() {
        // Posts only userId and userType, with no school id, unlike getUCInfo.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", userType);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/interface/auser/signIn.do",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println(responseInfo.result);
                        commenMsg = GsonUtil.jsonToBean(responseInfo.result, CommenMsg.class);
                        // A response with an empty data list adds nothing, so success then depends
                        // on items kept from earlier sign-in responses.
                        if (commenMsg.data.size() > 0) {
                            commenMsgItems.addAll(commenMsg.data);
                        }
                        // Any first message other than "0" counts as success.
                        if (!commenMsgItems.isEmpty() && !commenMsgItems.get(0).msg.equals("0")) {
                            Toast.makeText(getActivity(), "签到成功", Toast.LENGTH_SHORT).show();
                            // Marks the cached item as signed, so a second tap hits the
                            // already-signed branch at once; onClick calls signIn only when
                            // ucInfoItems is non-empty, so get(0) exists here.
                            ucInfoItems.get(0).isSign = "1";
                            tv_usersign.setText("已签到");
                            SharedPreferencesUtil.saveStringData(getActivity(), "issign", "1");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }




    /**
     * Sends a multipart reply request with fixed field values and the userId and userType,
     * attaching one local image file.
     */
    public void uploadTest(){
        // The image path is built from the external storage root.
        String originalImagePath = Environment.getExternalStorageDirectory() + "/szdtv2/headerImg2.jpg";
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tag","0");
        params.addBodyParameter("answerId","1");
        params.addBodyParameter("questionId","1");
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("userType",userType);
        params.addBodyParameter("tag","0");
        params.addBodyParameter("content","content");
        params.addBodyParameter("icon","0");
        params.addBodyParameter("nickName","0");
        params.addBodyParameter("sound","");

        params.addBodyParameter("soundTime","10");

        File f = new File(originalImagePath);
        File[] files = new File[]{f,f,f};
        // The loop counts from 1 to match the field names, so original1 gets files[0] and
        // original3 gets files[2]; all three entries are the same file.
        for (int i=1;i<=files.length;i++){
            params.addBodyParameter("original"+i,files[i-1]);
        }

        httpUtils.send(HttpRequest.HttpMethod.POST,"http://192.168.1.103:8081/App_backstage/interface/aquestion/replay.do",
                params,new RequestCallBack<String>() {
                    // The response is only printed; failures are ignored.
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println(responseInfo.result+"回复---------------------------------");
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }
}
