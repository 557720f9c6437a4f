/*
 * Shows the detail page of one vote passed in through the launching Intent, with a layout chosen
 * by the integer "type" extra: 0 is approve/oppose, 1 is single choice with a separate submit
 * button, and 3 votes by tapping an option's own button. The header is built once in onCreate, and
 * the comments sit in the main ListView below it. Every vote path runs through vote(), which posts
 * to the server and, when the reply's msg is "1", updates the shared options list, the counters
 * and canVote in place. itemFlag carries the chosen option index from the click handlers to that
 * asynchronous callback.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.VoteItemDetailBean;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.HeaderListView;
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

/**
 * The Activity owns every piece of state; the adapters and the network callback are inner classes
 * that read and write its fields directly.
 */
public class VoteActivity extends Activity{

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_share)
    private ImageView iv_share;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;

    /**
     * The main list: the vote header goes above the comments and the "see all" footer goes below
     * them.
     */
    @ViewInject(R.id.lv_vote0)
    private ListView lv_vote0;
    @ViewInject(R.id.rl_vote0_comment)
    private RelativeLayout rl_vote0_comment;

    /**
     * Filled from voteItemDetail.options by whichever setHeaderNValue runs. The same list object
     * is handed to the header adapters, so count and cOptionId changes made in vote() show up
     * after notifyDataSetChanged.
     */
    private List<VoteItemDetailBean.Options> options = new ArrayList<>();
    /**
     * Copy of the vote's comments, used as the backing list of MyAdapter.
     */
    private List<VoteItemDetailBean.CommentList> commentLists = new ArrayList<>();
    /**
     * Deserialized from the "voteItemDetail" extra. vote() mutates its allPeople and canVote after
     * a successful vote, and the click handlers check canVote ("1" means the user may still vote).
     */
    private VoteItemDetailBean voteItemDetail;
    private MyAdapter myAdapter;
    private Header1Adapter header1Adapter;
    private Header3Adapter header3Adapter;
    /**
     * Vote layout selector from the Intent, default 0. Only 0, 1 and 3 have header layouts.
     */
    private int type;
    private BitmapUtils bitmapUtils;
    private View listHeader;
    private View listFooter;
    /**
     * Read from SharedPreferences with a null default. The vote handlers treat null as "not logged
     * in".
     */
    private String userId;
    private String userType;

    /**
     * Read by MyAdapter.getCount to decide whether the footer link shows when there are exactly
     * five comments.
     */
    private boolean isHide = true;
    /**
     * Holders of the row most recently bound by each adapter, overwritten on every getView call.
     */
    private ViewHolder viewHolder;
    private ViewHolder1 vHolder1;
    private ViewHolder3 vHolder3;

    private HeaderListView lv_vote3_header;
    private ImageView iv_vote3_header;
    private TextView tv_vote3_header_title;
    private TextView tv_vote3_header_time;
    private TextView tv_vote3_header_date;
    private TextView tv_vote3_header_des;
    private TextView tv_vote3_header_count;
    private TextView tv_footer_all;
    private TextView tv_vote3_header_nocomment;

    private HeaderListView hlv_vote1_header;
    private ImageView iv_vote1_header;
    private TextView tv_vote1_header_title;
    private TextView tv_vote1_header_time;
    private TextView tv_vote1_header_date;
    private TextView tv_vote1_header_des;
    private TextView tv_vote1_header_count;
    private TextView tv_vote1_header_nocomment;

    private TextView tv_vote_vote1_header;

    //header0:
    private ImageView iv_vote0_header;
    private TextView tv_vote0_header_title;
    private TextView tv_vote0_header_time;
    private TextView tv_vote0_header_date;
    private TextView tv_vote0_header_des;
    private TextView tv_vote0_header_count;
    private TextView tv_vote0_header_vtitle;
    private RelativeLayout rl_vote0_header_d;
    private ImageView iv_vote0_header_d;
    private RelativeLayout rl_vote0_header_c;
    private TextView tv_vote0_header_d;
    private ImageView iv_vote0_header_c;
    private TextView tv_vote0_header_c;
    private ImageView iv_vote0_header_msg;
    private TextView tv_vote0_header_msg;
    private TextView tv_vote0_header_nocomment;

    /**
     * Index into options of the option being voted on, or -1 when none is chosen. It is set by the
     * item click in type 1 and by the row button in type 3, then read and reset inside vote()'s
     * success callback.
     */
    private int itemFlag = -1;
    /**
     * Last parsed server reply from vote().
     */
    private CommenBean commenBean;
    /**
     * Sum of all options' counts, computed in onCreate and incremented on each successful vote. It
     * is the denominator for the type 1 percentages.
     */
    private int sumVote = 0;
    /**
     * Colour resource ids for the type 1 progress bars. Header1Adapter picks one by row position.
     */
    private List<Integer> colorList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be removed before setContentView, or requestWindowFeature throws.
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vote0);

        // xUtils fills the @ViewInject fields and binds the @OnClick method. Every use of those
        // fields below needs this call to run first.
        ViewUtils.inject(this);

        iv_back.setVisibility(View.VISIBLE);
        iv_share.setVisibility(View.VISIBLE);

        // One loader for the header image, the comment avatars and the type 3 option images.
        bitmapUtils = new BitmapUtils(getApplicationContext());

        userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
        userType = SharedPreferencesUtil.getStringData(getApplicationContext(),"userType",null);

        // Requires the extra to be present and to carry non-null options and commentList lists;
        // onCreate dereferences both without checks.
        voteItemDetail = (VoteItemDetailBean) getIntent().getSerializableExtra("voteItemDetail");
        type = getIntent().getIntExtra("type",0);

        LogUtils.i(String.valueOf(type));

        //进度条颜色
        colorList.add(R.color.color_1);
        // Order matters: row 0 gets color_1, row 1 gets color_2, and so on, wrapping to color_1
        // from row 4 up.
        colorList.add(R.color.color_2);
        colorList.add(R.color.color_3);
        colorList.add(R.color.color_4);

        //判断type给listview添加头
        switch (type){
            // Each case inflates its own header layout, and its setHeaderNValue looks up views
            // inside listHeader, so the inflate must come first. These setters also fill options,
            // which the rest of onCreate and vote() rely on.
            case 0:
                listHeader = View.inflate(getApplicationContext(), R.layout.vote0_header,null);
                setHeader0Value();
                break;
            case 1:
                listHeader = View.inflate(getApplicationContext(), R.layout.vote1_header,null);
                setHeader1Value();
                break;
            case 3:
                listHeader = View.inflate(getApplicationContext(), R.layout.vote3_header,null);
                setHeader3Value();
                break;
        }

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share address carries this vote's id so the shared page opens the same vote.
                showShare("http://app.example/interface/iuser/shareVotePage.do?voteId="+voteItemDetail.id+"&downloadPath=http://app.example/download/downloadPage.do?schoolId=18");
            }
        });


        //评论内容list
        if (voteItemDetail.commentList.size()>0){
            // The copy is made after the header setter has run. That setter already checked the
            // empty case against voteItemDetail.commentList.
            commentLists.addAll(voteItemDetail.commentList);
        }
        //计算投票总次数，方便后面做百分比
        for (int i=0;i<voteItemDetail.options.size();i++){
            // Counts arrive as strings, so a non-numeric count throws NumberFormatException here.
            // Example: counts "3", "5", "4" give sumVote 12. The header adapter first draws during
            // layout, after onCreate returns, so the percentages already see this total.
            sumVote = sumVote+Integer.parseInt(voteItemDetail.options.get(i).count);
        }
//顶部
        lv_vote0.addHeaderView(listHeader);
//尾部
        listFooter = View.inflate(getApplicationContext(),R.layout.footer_list_all,null);
        // Looked up before MyAdapter is created, because getCount changes this view's visibility
        // on every call.
        tv_footer_all = (TextView) listFooter.findViewById(R.id.tv_footer_all);

        // Opens the full comment list for this vote. Unlike the comment bar, it does not check
        // login first.
        tv_footer_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),VoteCommentListActivity.class);
                intent.putExtra("voteId",voteItemDetail.id);
                startActivity(intent);
            }
        });

        // The header and footer are added before setAdapter; the platform's ListView on older APIs
        // requires this order.
        lv_vote0.addFooterView(listFooter);

        // MyAdapter shows commentLists under the header.
        myAdapter = new MyAdapter(getApplicationContext(),commentLists);
        lv_vote0.setAdapter(myAdapter);

    }


    /**
     * Shares the text through the system chooser as a plain-text SEND intent. NEW_TASK is set
     * because the intent may be started outside the usual task flow.
     */
    private void showSysShare(String url){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享到");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getTitle()));
    }

    //分享
    private void showShare(String url) {
        // ShareSDK has to be initialised before the OnekeyShare panel is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        // Turns off client single sign-on, so platform authorization goes through the SDK's own
        // flow.
        oks.disableSSOWhenAuthorize();

        // Every text and link field of the share carries the same vote address.
        oks.setTitle(getString(R.string.share));
        oks.setTitleUrl(url);
        oks.setText(url);
        oks.setImagePath("");
        oks.setUrl(url);
        oks.setComment(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * xUtils routes clicks on the listed ids here. Only the back button and the comment bar have
     * cases; any other id matches no case and does nothing.
     */
    @OnClick({R.id.iv_back, R.id.rl_vote0_comment, 2131558596, 2131559821, 2131559824})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_vote0_comment:
                    //发表评论跳转
                if (!TextUtils.isEmpty(userId)) {
                    // Only a non-empty userId opens the comment screen. Otherwise a "log in to
                    // comment" toast is shown.
                    Intent intent = new Intent(getApplicationContext(), VoteCommentListActivity.class);
                    intent.putExtra("voteId", voteItemDetail.id);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(),"登录后才能发表评论",Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }
//Type  0:赞成/反对  1：单选  3：图片投票
    public void vote(String optionId, final int type, final boolean selected){

        // type selects which header's views to refresh on success. selected is true from the type
        // 1 and type 3 callers and false from the type 0 buttons, so only types 1 and 3 mark
        // cOptionId.
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        // The form carries the vote model, user, vote and option ids. The user and vote ids come
        // from the fields set in onCreate.
        params.addBodyParameter("voteModel",voteItemDetail.votemodel);
        params.addBodyParameter("userId",userId);
        params.addBodyParameter("userType",userType);
        params.addBodyParameter("voteId",voteItemDetail.id);
        params.addBodyParameter("optionId",optionId);

        System.out.println(voteItemDetail.votemodel);
        System.out.println(userId);
        System.out.println(userType);
        System.out.println(voteItemDetail.id);
        System.out.println(optionId);

       System.out.println("-----------------------------------------");

        // The request runs asynchronously, and the callbacks are delivered on the main thread, so
        // they can touch views directly. The click handlers have already disabled their controls
        // before this call.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/interface/avote/vote.do", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                // Only msg "1" counts as success. Any other reply changes nothing, and the
                // controls disabled by the click handler stay disabled.
                commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
                if (commenBean.msg.equals("1")){
                    //投票成功
                    sumVote++;
                    // allPeople is a numeric string. Example: "41" becomes "42". Setting canVote
                    // to "0" makes every later click show the "already voted" toast instead of
                    // calling vote() again.
                    voteItemDetail.allPeople = String.valueOf(Integer.parseInt(voteItemDetail.allPeople)+1);
                    voteItemDetail.canVote="0";
                    switch (type){
                        case 0:
                            //通过sp的值，判断是赞成还是反对
                            rl_vote0_header_d.setClickable(true);
                            // The buttons become clickable again, but with canVote now "0" their
                            // handlers only toast.
                            rl_vote0_header_c.setClickable(true);
                            // The choice comes from the "vote0" preference that the click handler
                            // saved right after calling vote(). That write finishes before this
                            // asynchronous callback runs.
                            String vote0 = SharedPreferencesUtil.getStringData(getApplicationContext(),"vote0",null);
                            if (vote0.equals("0")){
                                    rl_vote0_header_d.setBackgroundResource(R.drawable.vote0_bg1);
                                    iv_vote0_header_d.setBackgroundResource(R.drawable.vote0_d0);
                                    tv_vote0_header_d.setTextColor(getResources().getColor(R.color.tv_voted));
                                    // Shows the stored count plus one without changing
                                    // options.get(0). Example: count "7" shows "8 赞成".
                                    tv_vote0_header_d.setText(String.valueOf(Integer.parseInt(options.get(0).count)+1)+" 赞成");

                            } else if (vote0.equals("1")){
                                rl_vote0_header_c.setBackgroundResource(R.drawable.vote0_bg1);
                                iv_vote0_header_c.setBackgroundResource(R.drawable.vote0_d0);
                                tv_vote0_header_c.setTextColor(getResources().getColor(R.color.tv_voted));
                                tv_vote0_header_c.setText(String.valueOf(Integer.parseInt(options.get(1).count)+1)+" 反对");
                            }

                            iv_vote0_header_msg.setVisibility(View.VISIBLE);
                            tv_vote0_header_msg.setVisibility(View.VISIBLE);

                            // The count view is looked up again in listHeader, the same view
                            // setHeader0Value stored in tv_vote0_header_count.
                            TextView vote0_count = (TextView) listHeader.findViewById(R.id.tv_vote0_header_count);
                            vote0_count.setText(voteItemDetail.allPeople+" 人参与投票");
                            break;
                        case 1:
                            // Marks the chosen option as the user's and bumps its count.
                            // notifyDataSetChanged then redraws Header1Adapter, which now takes
                            // its percentage branch because canVote is "0" and sumVote has grown.
                            if (selected){
                                options.get(itemFlag).cOptionId="1";
                                options.get(itemFlag).count = String.valueOf(Integer.parseInt(options.get(itemFlag).count)+1);
                                header1Adapter.notifyDataSetChanged();
                                TextView vote1_count = (TextView) listHeader.findViewById(R.id.tv_vote1_header_count);
                                vote1_count.setText(voteItemDetail.allPeople+" 人参与投票");
                                // Reset to "nothing chosen" and re-enable the submit button that
                                // was disabled before the request.
                                itemFlag = -1;
                                tv_vote_vote1_header.setClickable(true);
                            }
                            break;
                        case 3:
                            // The type 3 count is raised before the selected check, using the
                            // index the row button stored in itemFlag.
                            options.get(itemFlag).count = String.valueOf(Integer.parseInt(options.get(itemFlag).count)+1);
                            if (selected){
                                options.get(itemFlag).cOptionId="1";
                                header3Adapter.notifyDataSetChanged();
                                itemFlag = -1;
                            }

                            TextView vote3_count = (TextView) listHeader.findViewById(R.id.tv_vote3_header_count);
                            vote3_count.setText(voteItemDetail.allPeople+" 人参与投票");
                            // vHolder3 is the holder of whichever row Header3Adapter bound last.
                            vHolder3.tv_vote_item_vote3_header.setClickable(true);
                            break;
                    }
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure only the message is logged. canVote, the counts and the disabled
                // controls stay as they were.
                LogUtils.i("error:"+msg);
            }
        });
    }
    /**
     * Binds the approve/oppose header: options index 0 is approve and index 1 is oppose, so at
     * least two options are required.
     */
    public void setHeader0Value(){
        iv_vote0_header = (ImageView) listHeader.findViewById(R.id.iv_vote0_header);
        tv_vote0_header_title = (TextView) listHeader.findViewById(R.id.tv_vote0_header_title);
        tv_vote0_header_time = (TextView) listHeader.findViewById(R.id.tv_vote0_header_time);
        tv_vote0_header_date = (TextView) listHeader.findViewById(R.id.tv_vote0_header_date);
        tv_vote0_header_des = (TextView) listHeader.findViewById(R.id.tv_vote0_header_des);
        tv_vote0_header_count = (TextView) listHeader.findViewById(R.id.tv_vote0_header_count);
        tv_vote0_header_vtitle = (TextView) listHeader.findViewById(R.id.tv_vote0_header_vtitle);
        rl_vote0_header_d = (RelativeLayout) listHeader.findViewById(R.id.rl_vote0_header_d);
        iv_vote0_header_d = (ImageView) listHeader.findViewById(R.id.iv_vote0_header_d);
        rl_vote0_header_c = (RelativeLayout) listHeader.findViewById(R.id.rl_vote0_header_c);
        tv_vote0_header_d = (TextView) listHeader.findViewById(R.id.tv_vote0_header_d);
        // Both lookups of this id return the same view.
        rl_vote0_header_c = (RelativeLayout) listHeader.findViewById(R.id.rl_vote0_header_c);
        iv_vote0_header_c = (ImageView) listHeader.findViewById(R.id.iv_vote0_header_c);
        tv_vote0_header_c = (TextView) listHeader.findViewById(R.id.tv_vote0_header_c);
        iv_vote0_header_msg = (ImageView) listHeader.findViewById(R.id.iv_vote0_header_msg);
        tv_vote0_header_msg = (TextView) listHeader.findViewById(R.id.tv_vote0_header_msg);
        tv_vote0_header_nocomment = (TextView) listHeader.findViewById(R.id.tv_vote0_header_nocomment);

        if (voteItemDetail.commentList.size()==0){
            tv_vote0_header_nocomment.setVisibility(View.VISIBLE);
            // With no comments, the "no comments" note is shown and the list divider is removed.
            lv_vote0.setDivider(null);
        } else {
            tv_vote0_header_nocomment.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(voteItemDetail.image)){
            //设置头的图片
            bitmapUtils.display(iv_vote0_header, voteItemDetail.image);
        }

        // Titles longer than ten characters are cut for the top bar. Example: a 15-character title
        // shows its first 11 characters plus "...".
        if (voteItemDetail.title.length()>10){
            tv_main_title.setText(voteItemDetail.title.substring(0,11)+"...");
        } else {
            tv_main_title.setText(voteItemDetail.title);
        }
        tv_vote0_header_title.setText(voteItemDetail.title);
        tv_vote0_header_time.setText(voteItemDetail.createtime);
        tv_vote0_header_date.setText("活动日期:"+voteItemDetail.begintime+" 至 "+voteItemDetail.endtime);
        tv_vote0_header_des.setText(voteItemDetail.content);
        tv_vote0_header_count.setText(voteItemDetail.allPeople+"人参与投票");
        tv_vote0_header_vtitle.setText(voteItemDetail.title);

        // Fills the shared options list before the counts below read indexes 0 and 1.
        options.addAll(voteItemDetail.options);
        tv_vote0_header_d.setText(options.get(0).count+" 赞成");
        tv_vote0_header_c.setText(options.get(1).count+" 反对");

        // Each side checks login and canVote, disables both sides, sends that side's option id as
        // type 0, and records the side in the "vote0" preference ("0" approve, "1" oppose) for the
        // success callback. Without login, the user goes to LoginActivity.
        rl_vote0_header_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId!=null){
                    if (voteItemDetail.canVote.equals("1")) {

                        rl_vote0_header_d.setClickable(false);
                        rl_vote0_header_c.setClickable(false);
                        vote(options.get(0).oId, 0,false);
                        //赞成
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "vote0", "0");

                    } else {
                        Toast.makeText(getApplicationContext(),"您已投过票",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        rl_vote0_header_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId!=null){
                    if (voteItemDetail.canVote.equals("1")) {

                        rl_vote0_header_d.setClickable(false);
                        rl_vote0_header_c.setClickable(false);
                        vote(options.get(1).oId, 0,false);

                        //反对
                        SharedPreferencesUtil.saveStringData(getApplicationContext(), "vote0", "1");
                    }else {
                        Toast.makeText(getApplicationContext(),"您已投过票",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Restores an earlier vote from the server data. cOptionId "1" marks the option the user
        // chose, and the approve side is checked first.
        if (options.get(0).cOptionId.equals("1")){
            rl_vote0_header_d.setBackgroundResource(R.drawable.vote0_bg1);
            iv_vote0_header_d.setBackgroundResource(R.drawable.vote0_d0);
            tv_vote0_header_d.setTextColor(getResources().getColor(R.color.tv_voted));

            iv_vote0_header_msg.setVisibility(View.VISIBLE);
            tv_vote0_header_msg.setVisibility(View.VISIBLE);
            tv_vote0_header_msg.setText("已经赞成，感谢您的参与!");
        } else if (options.get(1).cOptionId.equals("1")){
            rl_vote0_header_c.setBackgroundResource(R.drawable.vote0_bg1);
            iv_vote0_header_c.setBackgroundResource(R.drawable.vote0_d0);
            tv_vote0_header_c.setTextColor(getResources().getColor(R.color.tv_voted));

            iv_vote0_header_msg.setVisibility(View.VISIBLE);
            tv_vote0_header_msg.setVisibility(View.VISIBLE);
            tv_vote0_header_msg.setText("已经反对，感谢您的参与!");
        }

    }


    /**
     * Binds the single-choice header: the options go to a nested list with check marks, and a
     * separate submit button sends the chosen one.
     */
    public void setHeader1Value(){

        iv_vote1_header = (ImageView) listHeader.findViewById(R.id.iv_vote1_header);
        tv_vote1_header_title = (TextView) listHeader.findViewById(R.id.tv_vote1_header_title);
        tv_vote1_header_time = (TextView) listHeader.findViewById(R.id.tv_vote1_header_time);
        tv_vote1_header_date = (TextView) listHeader.findViewById(R.id.tv_vote1_header_date);
        tv_vote1_header_des = (TextView) listHeader.findViewById(R.id.tv_vote1_header_des);
        tv_vote1_header_count = (TextView) listHeader.findViewById(R.id.tv_vote1_header_count);
        hlv_vote1_header = (HeaderListView) listHeader.findViewById(R.id.hlv_vote1_header);
        tv_vote_vote1_header = (TextView) listHeader.findViewById(R.id.tv_vote_vote1_header);
        tv_vote1_header_nocomment = (TextView) listHeader.findViewById(R.id.tv_vote1_header_nocomment);

        if (voteItemDetail.commentList.size()==0){
            tv_vote1_header_nocomment.setVisibility(View.VISIBLE);
            lv_vote0.setDivider(null);
        } else {
            tv_vote1_header_nocomment.setVisibility(View.GONE);
        }

        // Unlike the type 0 header, the image is loaded here without checking for an empty
        // address.
        bitmapUtils.display(iv_vote1_header,voteItemDetail.image);
        tv_vote1_header_title.setText(voteItemDetail.title);
        tv_vote1_header_time.setText(voteItemDetail.createtime);
        tv_vote1_header_date.setText("活动日期:"+voteItemDetail.begintime+" 至 "+voteItemDetail.endtime);
        tv_vote1_header_des.setText(voteItemDetail.content);
        tv_vote1_header_count.setText(voteItemDetail.allPeople+"人参与投票");

        // options is shared with header1Adapter, so vote() can change counts in place and refresh
        // the list.
        options.addAll(voteItemDetail.options);
        header1Adapter = new Header1Adapter(getApplicationContext(),options);
        hlv_vote1_header.setAdapter(header1Adapter);
        // A tap only records the chosen row and redraws the check marks, and only while voting is
        // open. Position is used as the options index directly.
        hlv_vote1_header.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (voteItemDetail.canVote.equals("1")) {
                    itemFlag = position;
                    header1Adapter.notifyDataSetChanged();
                }
            }
        });

        // When voting is closed from the start, the submit button is hidden. After a vote in this
        // screen it stays visible and only toasts.
        if (voteItemDetail.canVote.equals("0")) {
            tv_vote_vote1_header.setVisibility(View.GONE);
        }

        tv_vote_vote1_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId!=null){
                    if (voteItemDetail.canVote.equals("1")) {

                        // itemFlag -1 means no row was tapped yet. The button is disabled until
                        // the success callback re-enables it.
                        if (itemFlag==-1){
                            Toast.makeText(getApplicationContext(),"请先选择一个选项",Toast.LENGTH_SHORT).show();
                        } else {
                            tv_vote_vote1_header.setClickable(false);
                            vote(options.get(itemFlag).oId,1,true);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),"您已经投过票了",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Unlike types 0 and 3, a user who is not logged in gets a toast here rather
                    // than being sent to LoginActivity.
                    Toast.makeText(getApplicationContext(),"登录后才能投票",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Binds the picture vote header. Each option row has its own vote button, which is wired up in
     * Header3Adapter.getView.
     */
    public void setHeader3Value() {

        iv_vote3_header = (ImageView) listHeader.findViewById(R.id.iv_vote3_header);
        tv_vote3_header_title = (TextView) listHeader.findViewById(R.id.tv_vote3_header_title);
        tv_vote3_header_time = (TextView) listHeader.findViewById(R.id.tv_vote3_header_time);
        tv_vote3_header_date = (TextView) listHeader.findViewById(R.id.tv_vote3_header_date);
        tv_vote3_header_des = (TextView) listHeader.findViewById(R.id.tv_vote3_header_des);
        tv_vote3_header_count = (TextView) listHeader.findViewById(R.id.tv_vote3_header_count);
        lv_vote3_header = (HeaderListView) listHeader.findViewById(R.id.lv_vote3_header);
        tv_vote3_header_nocomment = (TextView) listHeader.findViewById(R.id.tv_vote3_header_nocomment);

        if (voteItemDetail.commentList.size()==0){
            tv_vote3_header_nocomment.setVisibility(View.VISIBLE);
            lv_vote0.setDivider(null);
        } else {
            tv_vote3_header_nocomment.setVisibility(View.GONE);
        }

        bitmapUtils.display(iv_vote3_header,voteItemDetail.image);
        tv_vote3_header_title.setText(voteItemDetail.title);
        tv_vote3_header_time.setText(voteItemDetail.createtime);
        tv_vote3_header_count.setText(voteItemDetail.allPeople + " 人参与投票");
        tv_vote3_header_date.setText("活动日期:" + voteItemDetail.begintime + " 至 " + voteItemDetail.endtime);
        // This header shows descript, while types 0 and 1 show content.
        tv_vote3_header_des.setText(voteItemDetail.descript);

        // Shared with header3Adapter, so the count and cOptionId set by vote() appear on the next
        // notifyDataSetChanged.
        options.addAll(voteItemDetail.options);
        header3Adapter = new Header3Adapter(getApplicationContext(), options);
        lv_vote3_header.setAdapter(header3Adapter);

    }

    //listview的Adapter
    public class MyAdapter extends MyBaseAdapter<VoteItemDetailBean.CommentList> {

            /**
             * list is the comment list handed to MyBaseAdapter.
             */
            public MyAdapter(Context context, List<VoteItemDetailBean.CommentList> list) {
            super(context, list);
        }

        /**
         * Besides returning the row count, this toggles the footer link. With exactly five
         * comments and isHide true, the link is shown; any other size hides it. The count is
         * list.size() in every branch.
         */
        @Override
        public int getCount() {
            //评论数为5时显示“查看全部”
            int count = 0;
            if (list.size()==5){
                    if (isHide){
                         count = 5;
                        tv_footer_all.setVisibility(View.VISIBLE);
                    } else {
                        count = list.size();
                        tv_footer_all.setVisibility(View.GONE);
                    }
                } else {
                        count = list.size();
                        tv_footer_all.setVisibility(View.GONE);
                    }
                return count;
            }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: views are looked up only when a row is first inflated, then
            // read back from the tag.
            if (convertView==null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_vote0_comment_list,null);

                viewHolder.ll_item_vote0_comment = (LinearLayout) convertView.findViewById(R.id.ll_item_vote0_comment);
                viewHolder.tv_item_vote0_comment_name = (TextView) convertView.findViewById(R.id.tv_item_vote0_comment_name);
                viewHolder.tv_item_vote0_comment_time = (TextView) convertView.findViewById(R.id.tv_item_vote0_comment_time);
                viewHolder.tv_item_vote0_comment_content = (TextView) convertView.findViewById(R.id.tv_item_vote0_comment_content);

                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The avatar address is the vote's iconBase followed by the commenter's icon, loaded
            // into the row's LinearLayout.
            bitmapUtils.display(viewHolder.ll_item_vote0_comment,voteItemDetail.iconBase+list.get(position).icon);
            viewHolder.tv_item_vote0_comment_name.setText(list.get(position).nickName);
            viewHolder.tv_item_vote0_comment_time.setText(list.get(position).formatDate);
            viewHolder.tv_item_vote0_comment_content.setText(list.get(position).content);

            return convertView;
        }
    }
    /**
     * viewholder
     */
    public class ViewHolder{
        public LinearLayout ll_item_vote0_comment;
        public TextView tv_item_vote0_comment_name;
        public TextView tv_item_vote0_comment_time;
        public TextView tv_item_vote0_comment_content;
    }

    //listview的Header的Adapter
    public class Header3Adapter extends MyBaseAdapter<VoteItemDetailBean.Options> {

        /**
         * list is the shared options list.
         */
        public Header3Adapter(Context context, List<VoteItemDetailBean.Options> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView==null){
                vHolder3 = new ViewHolder3();
                convertView = View.inflate(getApplicationContext(), R.layout.item_vote3_header,null);

                vHolder3.ll_item_vote3_header = (LinearLayout) convertView.findViewById(R.id.ll_item_vote3_header);
                vHolder3.tv_count_item_vote3_header = (TextView) convertView.findViewById(R.id.tv_count_item_vote3_header);
                vHolder3.tv_vote_item_vote3_header = (TextView) convertView.findViewById(R.id.tv_vote_item_vote3_header);
                vHolder3.tv_des_item_vote3_header = (TextView) convertView.findViewById(R.id.tv_des_item_vote3_header);

                convertView.setTag(vHolder3);
            }else {
                vHolder3 = (ViewHolder3) convertView.getTag();
            }

            // Only rows with cOptionId "1" get the voted background, and their label reads 已结束
            // ("ended") when the vote's process says so, otherwise 已投票 ("voted").
            if (list.get(position).cOptionId.equals("1")){
                //显示为已投票
                vHolder3.tv_vote_item_vote3_header.setBackgroundResource(R.drawable.item_vote3_btnbg1);
                if (voteItemDetail.process.equals("已结束")){
                    vHolder3.tv_vote_item_vote3_header.setText("已结束");
                } else {
                    vHolder3.tv_vote_item_vote3_header.setText("已投票");
                }
            }

            // Loads the option image into the row's LinearLayout and shows its count with the 票
            // suffix.
            bitmapUtils.display(vHolder3.ll_item_vote3_header,list.get(position).oImage);
            vHolder3.tv_count_item_vote3_header.setText(list.get(position).count+" 票");
            vHolder3.tv_des_item_vote3_header.setText(list.get(position).oDescript);

            // A new listener is set on every bind so it captures the current position.
            vHolder3.tv_vote_item_vote3_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The position is stored before the login check. vote()'s type 3 callback uses it
                // to update this option.
                itemFlag = position;
                    LogUtils.i(String.valueOf(itemFlag));
                if (userId!=null){
                    if (voteItemDetail.canVote.equals("1")) {

                        // Disabled while the request runs. The success callback re-enables the
                        // button through vHolder3.
                        vHolder3.tv_vote_item_vote3_header.setClickable(false);
                        vote(list.get(position).oId, 3,true);
                    } else {
                        Toast.makeText(getApplicationContext(),"您已投过票",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
                    startActivity(intent);
                }
                }
            });

            return convertView;
        }
    }

    /**
     * Draws the single-choice rows: check boxes while voting is open, and percentage bars with a
     * "voted" mark once canVote is "0".
     */
    public class Header1Adapter extends MyBaseAdapter<VoteItemDetailBean.Options> {

        public Header1Adapter(Context context, List<VoteItemDetailBean.Options> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView==null){
                vHolder1 = new ViewHolder1();
                convertView = View.inflate(getApplicationContext(), R.layout.item_vote1_header,null);

                vHolder1.rl_item_vote1_header = (RelativeLayout) convertView.findViewById(R.id.rl_item_vote1_header);
                vHolder1.iv_item_vote1_header = (ImageView) convertView.findViewById(R.id.iv_item_vote1_header);
                vHolder1.tv_item_vote1_header = (TextView) convertView.findViewById(R.id.tv_item_vote1_header);
                vHolder1.iv_item_vote1_header_hasvote = (ImageView) convertView.findViewById(R.id.iv_item_vote1_header_hasvote);
                vHolder1.tv_item_vote1_header_hasvote = (TextView) convertView.findViewById(R.id.tv_item_vote1_header_hasvote);
                vHolder1.tv_item_vote1_header_progress = (TextView) convertView.findViewById(R.id.tv_item_vote1_header_progress);
                vHolder1.tv_item_vote1_header_percent = (TextView) convertView.findViewById(R.id.tv_item_vote1_header_percent);


                convertView.setTag(vHolder1);
            }else {
                vHolder1 = (ViewHolder1) convertView.getTag();
            }

            // While voting is open, only the row equal to itemFlag gets the checked image. With
            // -1, every row gets the unchecked one.
            if (voteItemDetail.canVote.equals("1")){
                vHolder1.iv_item_vote1_header.setVisibility(View.VISIBLE);
                if (itemFlag!=-1 && itemFlag == position){
                    vHolder1.iv_item_vote1_header.setBackgroundResource(R.drawable.ck1_item);
                } else {
                    vHolder1.iv_item_vote1_header.setBackgroundResource(R.drawable.ck0_item);
                }
            } else {
                // Results mode: the check box is hidden and the percentage shown, and the voted
                // mark appears only on the option with cOptionId "1".
                vHolder1.iv_item_vote1_header.setVisibility(View.GONE);
                vHolder1.tv_item_vote1_header_percent.setVisibility(View.VISIBLE);
                //如果已经投过票了
                if (list.get(position).cOptionId.equals("1")){
                    vHolder1.iv_item_vote1_header_hasvote.setVisibility(View.VISIBLE);
                    vHolder1.tv_item_vote1_header_hasvote.setVisibility(View.VISIBLE);
                }else{
                    vHolder1.iv_item_vote1_header_hasvote.setVisibility(View.GONE);
                    vHolder1.tv_item_vote1_header_hasvote.setVisibility(View.GONE);
                }

                //该选项所占的比例
                float ratio = 0;
                // The check on sumVote keeps a vote with no votes at ratio 0 and avoids division
                // by zero.
                if (sumVote>0){
                    ratio = (float) Integer.parseInt(list.get(position).count)/sumVote;
                }

                // Truncated toward zero. Example: count 3 of sumVote 12 gives ratio 0.25 and 25%.
                int percent = (int) (ratio*100);

                // The bar width is ratio times 230 pixels, so with 0.25 the width is 57 (57.5
                // truncated). The width is changed on the existing LayoutParams object.
                ViewGroup.LayoutParams params = vHolder1.tv_item_vote1_header_progress.getLayoutParams();
                //设置进度条长度
                params.width = (int) (ratio*230);

                // Rows past the end of colorList reuse the first colour. Example: with four
                // colours, row 5 gets color_1 and row 2 gets color_3.
                int colorIndex = position;
                if (colorIndex>=colorList.size()){
                    colorIndex = 0;
                }
                LogUtils.i("position:"+position+"colorList:"+colorList.size());
                vHolder1.tv_item_vote1_header_progress.setBackgroundColor(getResources().getColor(colorList.get(colorIndex)));


                vHolder1.tv_item_vote1_header_percent.setText(String.valueOf(percent)+"%");
            }

                // The option text is set in both modes.
                vHolder1.tv_item_vote1_header.setText(list.get(position).oDescript);

            return convertView;
        }
    }

    /**
     * viewholder
     */
    public class ViewHolder1{
        /**
         * Row views of Header1Adapter: check box, voted mark, option text, progress bar and
         * percentage.
         */
        public RelativeLayout rl_item_vote1_header;
        public ImageView iv_item_vote1_header;
        public ImageView iv_item_vote1_header_hasvote;
        public TextView tv_item_vote1_header;
        public TextView tv_item_vote1_header_hasvote;
        public TextView tv_item_vote1_header_progress;
        public TextView tv_item_vote1_header_percent;

    }

    /**
     * viewholder
     */
    public class ViewHolder3{
        /**
         * Row views of Header3Adapter: image container, count, vote button and description.
         */
        public LinearLayout ll_item_vote3_header;
        public TextView tv_count_item_vote3_header;
        public TextView tv_vote_item_vote3_header;
        public TextView tv_des_item_vote3_header;
    }
}
