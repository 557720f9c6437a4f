/*
 * Shows one education news item in a WebView and lets the user vote it up or down, collect it and
 * share it. When the launching intent carries a push path, the page loads straight from that path
 * and the vote bar is hidden. Otherwise getEduData posts the item and user to the server, and its
 * JSON reply supplies the collection flag, vote state, counts and page path that loadWeb opens.
 * Vote clicks change the counters and icons at once and post through cz, or through dc2, which
 * undoes the old vote before cz applies the new one. MyWebChromeClient swaps the WebView for a
 * full-screen video view and back.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.EduInfoDes;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 教育资讯条目详情界面
 */
public class EduInfoDetailsActivity extends Activity {

    @ViewInject(R.id.iv_back)
    private ImageView        iv_back;
    @ViewInject(R.id.tv_main_title)
    private TextView         tv_title;
    /**
     * Item id and display fields from the launching intent, passed unchanged to the comment
     * screen.
     */
    private String           etItemId;
    private String           etItemTitle;
    private String           etItemShortDes;
    private String           etItemDate;
    /**
     * Full page address built in getEduData; the popup's share entry uses it as the shared link.
     */
    private String           webUrl;
    private EduInfoDes       eduInfoDes;
    @ViewInject(R.id.web_edu_des)
    private WebView          wv;
    /**
     * User id and type from preferences, sent with every request; an empty userId makes vote
     * clicks open the login screen instead.
     */
    private String           userId;
    private String           userType;
    /**
     * Read from the "isCollection" preference and sent as newFlag when collecting.
     */
    private String           newFlag;
    /**
     * Collection flag from the detail reply, "1" collected or "0" not, and set again after a
     * successful collect or cancel.
     */
    private String           isCollection;
    private CommenBean       commenBean;
    /**
     * Menu choice parsed from isCollection each time the popup opens: 0 offers collect, 1 offers
     * cancel, and any other value offers neither. It keeps its last value (initially 0) when
     * isCollection is empty.
     */
    private int              collectionState;
    private List<String>     popList;
    private ListView         lv_pop_more;
    private Holder           holder;
    private View             popview;
    private PopupWindow      pw;
    private int[]            images = {R.drawable.icon_coll, R.drawable.icon_share };
    @ViewInject(R.id.ll_edu_up)
    private LinearLayout     ll_edu_up;
    @ViewInject(R.id.ll_edu_down)
    private LinearLayout     ll_edu_down;
    /**
     * Up, down and comment counts; up and down are shown under the page and change locally on each
     * vote.
     */
    private int              etItemUp;
    private int              etItemDown;
    private int              etItemComm;
    @ViewInject(R.id.ll_edu_pl_count)
    private LinearLayout     ll_edu_pl_count;
    @ViewInject(R.id.tv_pl_co)
    private TextView         tv_pl_co;
    @ViewInject(R.id.tv_up_z)
    private TextView         tv_up_z;
    @ViewInject(R.id.tv_down_c)
    private TextView         tv_down_c;
    @ViewInject(R.id.iv_more)
    private ImageView        iv_more;
    @ViewInject(R.id.iv_up_z)
    private ImageView        iv_up_z;
    @ViewInject(R.id.iv_down_c)
    private ImageView        iv_down_c;
    /**
     * The user's current vote: "0" none, "1" up, "2" down, as read by setDcText and click.
     */
    private String           isGood;
    /**
     * Relative page path from a push notification; when present, the page is shown without
     * requesting item details.
     */
    private String           jpushUrl;
    @ViewInject(R.id.ll_p)
    private LinearLayout     ll_p;
    @ViewInject(R.id.fl_edu_des_web)
    private FrameLayout      fl_edu_des_web;
    private MyWebChromeClient myWebChromeClient;
    /**
     * Callback of the video view currently shown full screen, kept so onHideCustomView can report
     * that the view was closed.
     */
    private CustomViewCallback myCallBack   = null;
    @ViewInject(R.id.rl_ed_item_detail)
    private RelativeLayout   rl_ed_item_detail;
    @ViewInject(R.id.in_head)
    private RelativeLayout   in_head;

    /**
     * Builds the screen, reads the user from preferences and the item from the intent extras, then
     * takes either the push path or the detail request.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edu_info_details);
        // Registers this activity with the application object, which keeps a list of open
        // activities.
        MyApplication.getInstance().addActivity(this);
        // Injection fills the @ViewInject fields and binds @OnClick, so it must run after
        // setContentView and before any injected view is used.
        ViewUtils.inject(this);
        tv_title.setText("教育资讯");
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick( View v ) {
                EduInfoDetailsActivity.this.finish();
            }
        });
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
        newFlag = SharedPreferencesUtil.getStringData(getApplicationContext(), "isCollection", null);
        // The intent must carry extras; every value below is read from the same bundle, and
        // missing ints default to 0.
        etItemId = getIntent().getExtras().getString("etItemId");
        etItemTitle = getIntent().getExtras().getString("etItemTitle");
        etItemShortDes = getIntent().getExtras().getString("etItemShortDes");
        etItemDate = getIntent().getExtras().getString("etItemDate");
        etItemUp = getIntent().getExtras().getInt("etItemUp");
        etItemDown = getIntent().getExtras().getInt("etItemDown");
        etItemComm = getIntent().getExtras().getInt("etItemComm");
        isGood = getIntent().getExtras().getString("isGood");
        // 极光推送实现
        jpushUrl = getIntent().getExtras().getString("jpushUrl");
        // Push path: the vote and comment bar is hidden and no detail request is sent, so isGood
        // and isCollection are not filled from the server here.
        if (jpushUrl != null) {
            ll_p.setVisibility(View.GONE);
            // NetWorkUtil reports 0 when no connection exists; the web frame is then hidden and
            // nothing is loaded.
            if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
                Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                fl_edu_des_web.setVisibility(View.GONE);
            } else {
                ll_p.setVisibility(View.GONE);
                // The push carries only a path, so the server host is prefixed before loading.
                jpushUrl = "http://api.eduinfo.example" + jpushUrl;
                loadWeb(jpushUrl);
            }

        } else {
            // The request is asynchronous, so the icons and counts below first show the intent
            // values; the reply later overwrites the counts.
            getEduData();
            setDcText(isGood);
            setCz(etItemUp, etItemDown);
        }

        iv_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick( View v ) {
                // The menu list is rebuilt on each open, so its second entry follows the latest
                // isCollection, for example "取消收藏" right after a successful collect.
                popList = new ArrayList<String>();
                popList.add("分享");
                if (!isCollection.equals("")) {
                    collectionState = Integer.parseInt(isCollection);
                }
                // With collectionState outside 0 and 1 the menu has only the share entry.
                switch (collectionState) {
                    case 0:
                        popList.add("收藏");
                        break;
                    case 1:
                        popList.add("取消收藏");
                        break;
                    default:
                        break;
                }

                // A new popup is inflated and shown below the more button on every click; outside
                // touches and focus let it close on a tap elsewhere.
                popview = View.inflate(getApplicationContext(), R.layout.popwindow, null);
                pw = new PopupWindow(popview, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pw.setBackgroundDrawable(EduInfoDetailsActivity.this.getResources().getDrawable(R.drawable.eduinfo_more_bg));
                pw.setOutsideTouchable(true);
                pw.setAnimationStyle(android.R.style.Animation_Dialog);
                pw.update();
                pw.setTouchable(true);
                pw.setFocusable(true);
                pw.showAsDropDown(iv_more);
                lv_pop_more = (ListView) popview.findViewById(R.id.lv_pop_more);
                lv_pop_more.setAdapter(new MyAdapter(getApplicationContext(), popList));
                lv_pop_more.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3 ) {
                        // Positions follow popList order: 0 is share, 1 is the collect or cancel
                        // entry chosen when the menu opened.
                        switch (arg2) {
                            case 0:
                                showSysShare(webUrl);
                                break;
                            case 1:
                                // Each inner case dismisses the popup and returns, so control
                                // never falls through to the outer default.
                                switch (collectionState) {
                                    case 0:
                                        addCollection();
                                        pw.dismiss();
                                        return;
                                    case 1:
                                        cancelCollect();
                                        pw.dismiss();
                                        return;
                                    default:
                                        pw.dismiss();
                                        return;
                                }
                            default:
                                break;
                        }
                        pw.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        // Preferences are read again on return to this screen, so a user id stored while another
        // activity was in front, such as the login screen, is used for later requests.
        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
        newFlag = SharedPreferencesUtil.getStringData(getApplicationContext(), "isCollection", null);
        super.onResume();
    }

    /**
     * Writes the up count z and down count c into their labels.
     */
    public void setCz( int z, int c ) {
        tv_up_z.setText(String.valueOf(z));
        tv_down_c.setText(String.valueOf(c));
    }

    /**
     * 根据数据判断点赞、点踩图标
     */
    public void setDcText( String isGood ) {
        // Any value other than "0", "1" or "2" leaves both icons as they were.
        if (isGood.equals("0")) {
            iv_up_z.setBackgroundResource(R.drawable.up);
            iv_down_c.setBackgroundResource(R.drawable.down);
        } else if (isGood.equals("1")) {
            iv_up_z.setBackgroundResource(R.drawable.uped);
            iv_down_c.setBackgroundResource(R.drawable.down);
        } else if (isGood.equals("2")) {
            iv_up_z.setBackgroundResource(R.drawable.up);
            iv_down_c.setBackgroundResource(R.drawable.downed);
        }
    }

    /**
     * 检查网络状态
     */
    private boolean checkNetWork() {
        // Returns false only when NetWorkUtil reports 0.
        if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Handles the comment, up and down bars bound by ViewUtils; votes need both a connection and a
     * logged-in user.
     */
    @OnClick({ R.id.ll_edu_up, R.id.ll_edu_down, R.id.ll_edu_pl_count })
    public void click( View v ) {
        switch (v.getId()) {
        // 点击进入评论界面
            case R.id.ll_edu_pl_count:
                // Opens the comment screen with the same item fields this screen received, using
                // the current local up and down counts.
                Intent intent = new Intent(this, EduItemCommActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("etItemId", etItemId);
                bundle.putString("etItemTitle", etItemTitle);
                bundle.putString("etItemShortDes", etItemShortDes);
                bundle.putString("etItemDate", etItemDate);
                bundle.putInt("etItemUp", etItemUp);
                bundle.putInt("etItemDown", etItemDown);
                bundle.putInt("etItemComm", etItemComm);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // 点击点赞事件
            case R.id.ll_edu_up:
                if (!checkNetWork()) {
                    Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(userId)) {
                        // Up click from no vote posts tag 0, statu 1; from up it posts tag 1 to
                        // undo. For example, up 5 with isGood "0" becomes up 6 and isGood "1", and
                        // clicking again returns to 5 and "0".
                        if (isGood.equals("0")) {
                            cz("0", "1", etItemId);
                            etItemUp++;
                            isGood = "1";
                        } else if (isGood.equals("1")) {
                            cz("1", "1", etItemId);
                            etItemUp--;
                            isGood = "0";
                        } else if (isGood.equals("2")) {
                            // Switching from down to up: dc2 first undoes the down vote (tag 1,
                            // statu 2), then on success applies the up vote (tag 0, statu 1).
                            // Locally, up 5 and down 3 become up 6 and down 2.
                            dc2("1", "2", etItemId, "0", "1");
                            etItemDown--;
                            etItemUp++;
                            isGood = "1";
                        }
                        // Icons and counts change right away, before and regardless of the
                        // server's reply.
                        setDcText(isGood);
                        setCz(etItemUp, etItemDown);
                    } else {
                        // Without a user id, the login screen opens tagged "edudes" and nothing is
                        // counted.
                        Intent i = new Intent(this, LoginActivity.class);
                        i.putExtra("login", "edudes");
                        startActivity(i);
                    }
                }
                break;
            // 点击点踩事件
            case R.id.ll_edu_down:
                if (!checkNetWork()) {
                    Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(userId)) {
                        // Down click mirrors the up click: from none it posts a down vote, and
                        // from down it undoes it.
                        if (isGood.equals("0")) {
                            cz("0", "2", etItemId);
                            etItemDown++;
                            isGood = "2";
                        } else if (isGood.equals("1")) {
                            // Switching from up to down: dc2 undoes the up vote, then applies the
                            // down vote once that request succeeds.
                            dc2("1", "1", etItemId, "0", "2");
                            etItemUp--;
                            etItemDown++;
                            isGood = "2";
                        } else if (isGood.equals("2")) {
                            cz("1", "2", etItemId);
                            etItemDown--;
                            isGood = "0";
                        }
                        setDcText(isGood);
                        setCz(etItemUp, etItemDown);
                    } else {
                        Intent i = new Intent(this, LoginActivity.class);
                        i.putExtra("login", "edudes");
                        startActivity(i);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点赞切换方法(点踩切换点赞、点赞切换点踩)
     */
    public void dc2( String tag, String statu, final String infoId, final String tag2, final String statu2 ) {
        // Sends the first request with tag and statu, and only on its success calls cz with tag2
        // and statu2, so the second change is never sent if the first fails. Both requests use the
        // current userId and userType.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tag", tag);// 0 操作 1 撤销
        params.addBodyParameter("statu", statu);// 1 点赞 2 点踩
        params.addBodyParameter("infoId", infoId);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", userType);
        httpUtils.send(HttpMethod.POST, "http://api.eduinfo.example/interface/aCommunity/addZambia.do", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess( ResponseInfo<String> responseInfo ) {
                LogUtils.i(responseInfo.result);
                cz(tag2, statu2, infoId);
            }

            @Override
            public void onFailure( HttpException error, String msg ) {
                LogUtils.i(msg);
            }
        });
    }

    /**
     * 提交一次点赞或点踩操作
     */
    public void cz( String tag, String statu, String infoId ) {
        // Posts a single vote change; the reply and any failure are ignored, so local counts are
        // not reconciled with the server.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("tag", tag);// 0 操作 1 撤销
        params.addBodyParameter("statu", statu);// 1 点赞 2 点踩
        params.addBodyParameter("infoId", infoId);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", userType);
        httpUtils.send(HttpMethod.POST, "http://api.eduinfo.example/interface/aCommunity/addZambia.do", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess( ResponseInfo<String> responseInfo ) {
            }

            @Override
            public void onFailure( HttpException error, String msg ) {
            }
        });
    }

    /**
     * 请求教育资讯详情界面的数据
     */
    public void getEduData() {
        // Posts the item id and user to the detail endpoint. On success it fills isCollection,
        // isGood and the counts from the reply, builds webUrl from the returned path, loads it and
        // shows the more button. The web frame is hidden on both success and failure.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("etItemId", etItemId);
        params.addBodyParameter("userId", userId);
        params.addBodyParameter("userType", userType);
        // 请求url,根据url地址load到webview
        httpUtils.send(HttpMethod.POST, "http://api.eduinfo.example/interface/aCommunity/jumpConsultInfo.do", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess( ResponseInfo<String> responseInfo ) {
                fl_edu_des_web.setVisibility(View.GONE);
                // The reply is parsed into EduInfoDes; isCollection set here is what the popup
                // menu parses on its next open.
                eduInfoDes = GsonUtil.jsonToBean(responseInfo.result, EduInfoDes.class);
                isCollection = eduInfoDes.isCollection;
                // 用返回数据更新点踩和点赞数据
                isGood = eduInfoDes.isGood;
                etItemUp = eduInfoDes.etItemUp;
                etItemDown = eduInfoDes.etItemDown;
                setCz(etItemUp, etItemDown);
                webUrl = "http://api.eduinfo.example" + eduInfoDes.url;
                loadWeb(webUrl);
                iv_more.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure( HttpException error, String msg ) {
                fl_edu_des_web.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "网络异常，请检查网络连接!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 收藏方法
     */
    public void addCollection() {
        // Posts a collect request of type "2" for this item. isCollection becomes "1" only when
        // the reply's errorCode is "1"; other replies and failures change nothing.
        if (userId != null) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("newFlag", newFlag);
            params.addBodyParameter("userId", userId);
            params.addBodyParameter("tableId", etItemId);
            params.addBodyParameter("type", "2");
            params.addBodyParameter("userType", userType);
            httpUtils.send(HttpMethod.POST, "http://api.eduinfo.example/interface/aCollection/saveCollectAV2.do", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess( ResponseInfo<String> responseInfo ) {
                    commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
                    if (commenBean.errorCode.equals("1")) {
                        Toast.makeText(getApplicationContext(), "收藏成功", Integer.MIN_VALUE).show();
                        isCollection = "1";
                    }
                }

                @Override
                public void onFailure( HttpException error, String msg ) {

                }
            });
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("login", "edudes");
            startActivity(intent);
        }
    }

    /**
     * 取消收藏方法
     */
    public void cancelCollect() {
        // Posts a delete request of type "2" for this item. isCollection becomes "0" only when the
        // reply's errorCode is "1".
        if (userId != null) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", userId);
            params.addBodyParameter("tableId", etItemId);
            params.addBodyParameter("type", "2");
            params.addBodyParameter("userType", userType);
            httpUtils.send(HttpMethod.POST, "http://api.eduinfo.example/interface/aCollection/deleteCollectAV2.do", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess( ResponseInfo<String> responseInfo ) {
                    commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
                    if (commenBean.errorCode.equals("1")) {
                        Toast.makeText(getApplicationContext(), "取消收藏成功", Integer.MIN_VALUE).show();
                        isCollection = "0";
                    }
                }

                @Override
                public void onFailure( HttpException error, String msg ) {

                }
            });
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("login", "edudes");
            startActivity(intent);
        }
    }

    /**
     * Shares the page through OnekeyShare, using the given url as the title link, text, link and
     * site link, and the app name as the site.
     */
    private void showSysShare( String url ) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(getString(R.string.share));
        oks.setTitleUrl(url);
        oks.setText(url);
        oks.setImagePath("");
        oks.setUrl(url);
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(this);
    }

    /**
     * 加载web
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadWeb( String url ) {
        // Enables JavaScript and lets scripts open windows. The plain WebViewClient keeps link
        // navigation inside this WebView, and MyWebChromeClient is installed so full-screen video
        // can be shown.
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置页面布局方式
        webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        myWebChromeClient = new MyWebChromeClient();
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(myWebChromeClient);
        wv.loadUrl(url);
    }

    /**
     * The WebView's child views are removed and the WebView destroyed before the activity is torn
     * down.
     */
    @Override
    protected void onDestroy() {
        wv.removeAllViews();
        wv.destroy();
        super.onDestroy();

    }

    /**
     * 全屏播放视频
     */
    public class MyWebChromeClient extends WebChromeClient {
        /**
         * myView is non-null while a full-screen view is shown; that state gates both callbacks.
         */
        private View myView     = null;
        private CustomViewCallback myCallback = null;

        @Override
        public void onShowCustomView(View view,CustomViewCallback callback) {
            // A second request while one custom view is already shown is refused by reporting that
            // view hidden at once.
            if (myView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The WebView is taken out of the detail layout and the video view put in its place,
            // with the header hidden, for full-screen playback.
            rl_ed_item_detail.removeView(wv);
            rl_ed_item_detail.addView(view);
            myView = view;
            myCallBack = callback;
            in_head.setVisibility(View.GONE);
        }

        @Override
        public void onHideCustomView() {
            // Reverses onShowCustomView: removes the video view, adds the WebView back to the end
            // of the layout's children, reports the view hidden and shows the header again.
            if (myView != null) {
                rl_ed_item_detail.removeView(myView);
                myView = null;
                rl_ed_item_detail.addView(wv);
                myCallBack.onCustomViewHidden();
                in_head.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * View holder for one popup row, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    public class Holder {
        public TextView tv_pop_item;
    }

    /**
     * Adapter for the popup list; each row shows one string from popList.
     */
    class MyAdapter extends MyBaseAdapter<String> {

        public MyAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            // A row view is inflated only when none is recycled; otherwise the holder is taken
            // from the tag, and the shared holder field always points to the last row bound.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(getApplicationContext(), R.layout.pop_item, null);
                holder.tv_pop_item = (TextView) convertView.findViewById(R.id.tv_pop_item);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_pop_item.setText(list.get(position));
            return convertView;
        }
    }
}
