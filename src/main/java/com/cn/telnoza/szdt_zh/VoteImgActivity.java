/*
 * Shows one image-based vote, received in the starting intent, and lets the user vote on one of
 * its options from a grid. onCreate reads the stored user id and type, fills the header, and wires
 * up the description popup and the share button. It then copies the vote's options into the list
 * the grid adapter draws from. Tapping an option's button calls vote, which POSTs to the server
 * and, on a success reply, marks the vote as used, marks that option as chosen, adds one to its
 * count and redraws the grid. The adapter and the network callback share the options list,
 * voteItemDetailBean and vHolder.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.VoteItemDetailBean;
import com.cn.telnoza.szdt_v2.bean.VoteItemDetailBean.Options;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.lidroid.xutils.BitmapUtils;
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

public class VoteImgActivity extends Activity {
	/**
	 * Fields marked with ViewInject stay null until ViewUtils.inject runs in onCreate, so no view
	 * may be touched before that call.
	 */
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.iv_share)
	private ImageView iv_share;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.rl_vote_img_comment)
	private RelativeLayout rl_vote_img_comment;
	@ViewInject(R.id.tv_comment)
	private TextView tv_comment;
	@ViewInject(R.id.tv_vote_img_title)
	private TextView tv_vote_img_title;
	@ViewInject(R.id.tv_date_vote_img)
	private TextView tv_date_vote_img;
	@ViewInject(R.id.rl_des_vote_img)
	private RelativeLayout rl_des_vote_img;
	@ViewInject(R.id.mgv_vote_img)
	private MyGridView mgv_vote_img;
	@ViewInject(R.id.sv_vote_img)
	private ScrollView sv_vote_img;
	
	
	
	private MyAdapter myAdapter;
	private BitmapUtils bitmapUtils;
	/**
	 * getView reassigns this activity-wide holder on every bind, so at any moment it refers to the
	 * most recently bound grid row.
	 */
	private ViewHolder vHolder;
	private VoteItemDetailBean voteItemDetailBean;
	private CommenBean commenBean;
	/**
	 * Null when no id is stored, and the vote button checks for null before sending anything.
	 */
	private String userId;
	private String userType;
	private PopupWindow popupWindow;
	/**
	 * vote() updates entries here by grid position, and getView reads the adapter's list by the
	 * same position.
	 */
	private List<Options> options = new ArrayList<VoteItemDetailBean.Options>();
	private View headerView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vote_img);
		// Injection must follow setContentView, because the annotated ids are looked up in that
		// layout.
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_comment.setVisibility(View.GONE);
		iv_share.setVisibility(View.VISIBLE);
		tv_comment.setText("看评论");
		tv_main_title.setText("投票");
		
		bitmapUtils = new BitmapUtils(getApplicationContext());
		
		// Both values default to null when no login has stored them.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		
		// The starting intent must carry this serialized bean, because every later step
		// dereferences it without a null check.
		voteItemDetailBean = (VoteItemDetailBean)getIntent().getSerializableExtra("voteItemDetail");
		tv_vote_img_title.setText(voteItemDetailBean.title);
		// With begintime "A" and endtime "B", the label reads the prefix, then A, then " 至 ", then
		// B.
		tv_date_vote_img.setText("活动日期"+voteItemDetailBean.begintime+" 至 "+voteItemDetailBean.endtime);
		rl_des_vote_img.setOnClickListener(new OnClickListener() {
			private TextView tv_vote_img_alert_content;
			private TextView tv_vote_img_alert_exit;
			@Override
			public void onClick(View v) {
				// The display size is only logged here; the popup is centered by gravity instead.
				int h = VoteImgActivity.this.getWindowManager().getDefaultDisplay().getHeight();
				int w = VoteImgActivity.this.getWindowManager().getDefaultDisplay().getWidth();
				LogUtils.i(String.valueOf(h)+String.valueOf(w));
				// 载入弹窗主界面
				View popView = View.inflate(getApplicationContext(), R.layout.vote_img_alert, null);
				// The popup sizes itself to the content of the inflated alert layout.
				popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				tv_vote_img_alert_exit = (TextView) popView.findViewById(R.id.tv_vote_img_alert_exit);
				tv_vote_img_alert_content = (TextView) popView.findViewById(R.id.tv_vote_img_alert_content);
				int offsetX = (w/2)-150;
				int offsetY = (h/2)-180;
				// Gravity.CENTER with zero offsets centers the popup in the window that holds the
				// tapped view.
				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				popupWindow.setFocusable(true);
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(true);
				// The popup body shows the vote's full description text.
				tv_vote_img_alert_content.setText(voteItemDetailBean.content);
				tv_vote_img_alert_exit.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
			}
		});
		iv_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share link carries this vote's id as the voteId query value.
				String shareUrl = "http://a.votehub.example/interface/iuser/shareVotePage.do"+"?voteId="+voteItemDetailBean.id+"&downloadPath=http://a.votehub.example/download/downloadPage.do?schoolId=18";
				showShare(shareUrl);
			}
		});
		// The options are copied into the activity's own list, so later count and choice updates
		// touch only this list and not the bean's.
		options.addAll(voteItemDetailBean.options);
		myAdapter = new MyAdapter(getApplicationContext(), options);
		mgv_vote_img.setAdapter(myAdapter);
	}

	//系统分享
		private void showSysShare(String url){
			// Builds a plain-text send intent with the URL as its body and lets the system
			// chooser, titled with the activity title, pick the target app.
			Intent intent= new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享到");
			intent.putExtra(Intent.EXTRA_TEXT, url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
		}
		//分享
		private void showShare(String url) {
			// ShareSDK must be initialised before the OnekeyShare dialog is built, and the same
			// URL fills the title link, text, comment, link and site link.
			ShareSDK.initSDK(this);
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
			// url链接
			oks.setUrl(url);
			// comment是对这条分享的评论
			oks.setComment(url);
			// site是分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(url);
			// 启动分享GUI
			oks.show(this);
		}
	/**
	 * ViewUtils.inject binds this handler to the three ids, but only back and the comment row have
	 * a case; back closes the screen.
	 */
	@OnClick({R.id.iv_back,R.id.tv_comment,R.id.rl_vote_img_comment})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_vote_img_comment:
			// The comment list screen receives this vote's id under the key voteId.
			Intent intent = new Intent(getApplicationContext(),VoteCommentListActivity.class);
			intent.putExtra("voteId", voteItemDetailBean.id);
			startActivity(intent);
			break;
		}
	}
	//执行投票
	public void vote(final String optionId, final int position){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The body carries the vote model, the user id and type, the vote id and the chosen option
		// id.
		params.addBodyParameter("voteModel",voteItemDetailBean.votemodel);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("voteId", voteItemDetailBean.id);
		params.addBodyParameter("optionId", optionId);
		httpUtils.send(HttpMethod.POST, "http://a.votehub.example/interface/avote/vote.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
				// A reply msg of "1" means the vote was accepted; any other value leaves all state
				// unchanged.
				if(commenBean.msg.equals("1")){
					// Setting canVote to "0" makes every later tap on any option show the
					// already-voted toast.
					voteItemDetailBean.canVote="0";
					options.get(position).cOptionId="1";
					// Counts are kept as strings, so a count of "12" is parsed, raised by one and
					// stored back as "13".
					options.get(position).count = String.valueOf(Integer.parseInt(options.get(position).count)+1);
					myAdapter.notifyDataSetChanged();
				}
				// Makes the button clickable again after the reply, whatever the msg value was.
				vHolder.tv_vote_item_vote_img.setClickable(true);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("error:"+msg);
			}
		});
	}
	/**
	 * Binds each option to one grid cell, reusing recycled cells through the ViewHolder stored in
	 * the view tag.
	 */
	public class MyAdapter extends MyBaseAdapter<Options>{
		public MyAdapter(Context context, List<Options> list) {
			super(context, list);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated and its child views are looked up once; a recycled cell
			// reuses the holder saved in its tag.
			if(convertView==null){
				vHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_vote_img, null);
				vHolder.iv_header_item_vote_img = (ImageView) convertView.findViewById(R.id.iv_header_item_vote_img);
				vHolder.tv_name_item_vote_img = (TextView) convertView.findViewById(R.id.tv_name_item_vote_img);
				vHolder.tv_count_item_vote_img = (TextView) convertView.findViewById(R.id.tv_count_item_vote_img);
				vHolder.tv_vote_item_vote_img = (TextView) convertView.findViewById(R.id.tv_vote_item_vote_img);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder) convertView.getTag();
			}
			// BitmapUtils loads the option image from oImage into the cell's image view.
			bitmapUtils.display(vHolder.iv_header_item_vote_img, list.get(position).oImage);
			vHolder.tv_name_item_vote_img.setText(list.get(position).oDescript);
			vHolder.tv_count_item_vote_img.setText(list.get(position).count+" 票");
			// A cOptionId of "1" marks the option this user chose, drawn with the selected
			// background and a label that depends on whether the vote's process text equals "已结束".
			if(list.get(position).cOptionId.equals("1")){
				vHolder.tv_vote_item_vote_img.setBackgroundResource(R.drawable.item_vote3_btnbg1);
				if(voteItemDetailBean.process.equals("已结束")){
					vHolder.tv_vote_item_vote_img.setText("已结束");
				}else{
					vHolder.tv_vote_item_vote_img.setText("已投票");
				}
			}else{
				vHolder.tv_vote_item_vote_img.setBackgroundResource(R.drawable.item_vote3_btnbg0);
			}
			// The listener is set again on every bind, so it always captures the position of the
			// option the cell currently shows.
			vHolder.tv_vote_item_vote_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The login check runs first, so a user with no stored id is never sent to the
					// server, even while canVote is "1".
					if(userId==null){
						Toast.makeText(getApplicationContext(), "登录后才能投票", Toast.LENGTH_SHORT).show();
					}else if(voteItemDetailBean.canVote.equals("1")){
						vote(options.get(position).oId,position);
						// The request is asynchronous, so this runs before the reply arrives and
						// blocks repeat taps while the vote is in flight.
						vHolder.tv_vote_item_vote_img.setClickable(false);
					}else{
						Toast.makeText(getApplicationContext(), "您已投过票", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
		
	}
	
	/**
	 * Holds one grid cell's image, name, count and vote-button views so that recycled cells skip
	 * repeated findViewById lookups.
	 */
	public class ViewHolder{
		private ImageView iv_header_item_vote_img;
		private TextView tv_name_item_vote_img;
		private TextView tv_count_item_vote_img;
		private TextView tv_vote_item_vote_img;
	}
}
