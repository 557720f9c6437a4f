/*
 * Shows one question with its answers and lets the viewer play voice clips, vote, adopt, collect
 * and share. The question is drawn once as a list header, in an audio or a text-with-images
 * layout. The answers are fetched by POST and shown as groups of an ExpandableListView that are
 * always expanded, with each answer's follow-ups as children. getData runs in onCreate and again
 * in every onResume; processData parses the reply into items, works out hasAdopt and builds a new
 * adapter. Votes and adoption change items locally, and clips are cached on disk and played
 * through msgHandler using three MediaPlayer slots that stop one another.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.CommenBean;
import com.cn.telnoza.szdt_v2.bean.CommenMsg;
import com.cn.telnoza.szdt_v2.bean.MyQsBean;
import com.cn.telnoza.szdt_v2.bean.MyQsDetailBean;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses the no-title window and xUtils injection. Needs the "items", "imgPath", "audioPath" and
 * "flag" extras, and the "imgWidth", "userId", "userType" and "isZambia" preferences, before
 * onCreate runs.
 */
public class MyQsDetailActivity extends Activity {

	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.elv_qs_detail)
	private ExpandableListView elv_qs_detail;
	@ViewInject(R.id.rl_qsdetail_btm)
	private RelativeLayout rl_qsdetail_btm;
	@ViewInject(R.id.fl_myqsdetail_process)
	private FrameLayout fl_myqsdetail_process;
	@ViewInject(R.id.iv_more)
	private ImageView iv_more;
	/**
	 * Reassigned on every getGroupView/getChildView call. Click listeners therefore use final
	 * locals (holder, holder2), because by the time a click arrives this field may point at a
	 * later row.
	 */
	private viewHolder vHolder;
	/**
	 * Same sharing rule as vHolder, but for the audio row layout.
	 */
	private viewHolder2 vHolder2;
	private View headerView;
	private ImageView iv_qsc_header;
	private MyGridView mgv_qsc;
	private TextView tv_qsc_user;
	private TextView tv_qsc_content;
	private TextView tv_qsc_issolved;
	private TextView tv_qsc_date;
	private TextView tv_qsc_commentcount;
	private LinearLayout ll_qsc_header;
	private TextView tv_qsa_user;
	private ImageView iv_qsa_content;
	private TextView tv_qsa_issolved;
	private TextView tv_qsa_audiotime;
	private TextView tv_qsa_date;
	private TextView tv_qsa_commentcount;
	private LinearLayout ll_qsa_header;
	/**
	 * tplayer plays the question clip (handler case 0), gplayer an answer clip (case 1) and
	 * cplayer a follow-up clip (case 2). Each one is paired with its own playing flag declared at
	 * the end of the class.
	 */
	private MediaPlayer tplayer,gplayer,cplayer;
	/**
	 * The prefix from the "audioPath" extra is joined directly to each server file name. No
	 * separator is added, so the extra must already carry any trailing slash.
	 */
	private String audioPath;
	private String userId;
	/**
	 * The prefix from the "imgPath" extra is joined directly to each image name taken from the
	 * comma lists.
	 */
	private String imgPath;
	/**
	 * Reused by both "ask" listeners. It is overwritten on each tap before being started.
	 */
	Intent intent;
	
	/**
	 * Answers currently on screen. The adapter reads this list by position, and processData clears
	 * and refills it on every load, so a refetch replaces the list rather than appending to it.
	 */
	private List<MyQsDetailBean.QsDetailItem> items = new ArrayList<MyQsDetailBean.QsDetailItem>();
	/**
	 * Overwritten with the tapped group's child list on every getChildView call; it holds no state
	 * between calls.
	 */
	private List<MyQsDetailBean.QsDetailItemChild> itemChilds;
	/**
	 * Must be non-null. onCreate, getData, every listener and the collect calls dereference it,
	 * and its isCollection value is updated in place after collect requests.
	 */
	private MyQsBean.MyQsItem myQsItem;
	private String userType;
	private MyAdapter myAdapter;
	private MyQsDetailBean myQsDetailBean;
	private BitmapUtils bitmapUtils;
	private List<String> lists;
	private MyGridViewAdapter myGridViewAdapter;
	private String headerImg;
	private String flag;
	private boolean isHeaderImgExist;
	private String imgName;
	private CommenBean commenBean;
	/**
	 * Preference value sent unchanged with every vote and cancel-vote request.
	 */
	private String isZambia;
	private String imgWidth;
	/**
	 * Stored screen-based width read from preferences. parseInt below is the thumbnail side length
	 * derived from it.
	 */
	private int h;
	private  int  parseInt;
	private PopHolder popHolder;
	private List<String> popList;
	
	/**
	 * Groups are the answers in items, and children are each answer's child list. getGroup and
	 * getChild return null and every id is 0, so all row content comes from items by index.
	 */
	public class MyAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LogUtils.i("getChildView");
				// The child list must be non-null for every loaded answer, since getChildrenCount
				// and this line both read it.
				itemChilds = items.get(groupPosition).child;
				// convertView is ignored and a fresh layout is always inflated. The audio layout
				// is used when ansSound is non-empty, the text layout otherwise, so every row
				// starts from its layout's default visibilities.
				if (!TextUtils.isEmpty(itemChilds.get(childPosition).ansSound)) {
					vHolder2 = new viewHolder2();
					convertView = View.inflate(getApplicationContext(), R.layout.qsd_g_audio, null);
					vHolder2.ll_qsd_g_aheader = (LinearLayout) convertView.findViewById(R.id.ll_qsd_g_aheader);
					vHolder2.iv_qsd_g_aisadopt = (ImageView)convertView.findViewById(R.id.iv_qsd_g_aisadopt);
					vHolder2.iv_qsd_g_ad = (ImageView) convertView.findViewById(R.id.iv_qsd_g_ad);
					vHolder2.iv_qsd_g_ac = (ImageView) convertView.findViewById(R.id.iv_qsd_g_ac);
					vHolder2.iv_qsd_g_acontent = (ImageView)convertView.findViewById(R.id.iv_qsd_g_acontent);
					vHolder2.tv_qsd_g_auser = (TextView) convertView.findViewById(R.id.tv_qsd_g_auser);
					vHolder2.tv_qsd_g_adate = (TextView) convertView.findViewById(R.id.tv_qsd_g_adate);
					vHolder2.tv_qsd_g_aask = (TextView) convertView.findViewById(R.id.tv_qsd_g_aask);
					vHolder2.tv_qsd_g_aadopt = (TextView) convertView.findViewById(R.id.tv_qsd_g_aadopt);
					vHolder2.tv_qsd_g_ad = (TextView) convertView.findViewById(R.id.tv_qsd_g_ad);
					vHolder2.tv_qsd_g_ac = (TextView) convertView.findViewById(R.id.tv_qsd_g_ac);
					vHolder2.tv_qsd_g_aaudiotime = (TextView) convertView.findViewById(R.id.tv_qsd_g_aaudiotime);
					convertView.setTag(vHolder2);
				}else {
					vHolder = new viewHolder();
					convertView = View.inflate(getApplicationContext(),R.layout.qsd_g_commen, null);
					vHolder.ll_qsd_g_header = (LinearLayout) convertView.findViewById(R.id.ll_qsd_g_header);
					vHolder.iv_qsd_g_isadopt = (ImageView)convertView.findViewById(R.id.iv_qsd_g_isadopt);
					vHolder.iv_qsd_g_d = (ImageView) convertView.findViewById(R.id.iv_qsd_g_d);
					vHolder.iv_qsd_g_c = (ImageView) convertView.findViewById(R.id.iv_qsd_g_c);
					vHolder.mgv_qsd_g = (MyGridView) convertView.findViewById(R.id.mgv_qsd_g);
					vHolder.tv_qsd_g_user = (TextView) convertView.findViewById(R.id.tv_qsd_g_user);
					vHolder.tv_qsd_g_content = (TextView) convertView.findViewById(R.id.tv_qsd_g_content);
					vHolder.tv_qsd_g_date = (TextView) convertView.findViewById(R.id.tv_qsd_g_date);
					vHolder.tv_qsd_g_ask = (TextView) convertView.findViewById(R.id.tv_qsd_g_ask);
					vHolder.tv_qsd_g_adopt = (TextView) convertView.findViewById(R.id.tv_qsd_g_adopt);
					vHolder.tv_qsd_g_d = (TextView) convertView.findViewById(R.id.tv_qsd_g_d);
					vHolder.tv_qsd_g_c = (TextView) convertView.findViewById(R.id.tv_qsd_g_c);
					convertView.setTag(vHolder);
				}
				
				// Follow-ups show only name, date and content or clip. The avatar, vote, ask and
				// adopt controls are hidden, so follow-ups cannot be voted on or adopted.
				if (!TextUtils.isEmpty(itemChilds.get(childPosition).ansSound)) {
					vHolder2 = (viewHolder2) convertView.getTag();
					vHolder2.ll_qsd_g_aheader.setVisibility(View.INVISIBLE);
					vHolder2.iv_qsd_g_ad.setVisibility(View.GONE);
					vHolder2.tv_qsd_g_ad.setVisibility(View.GONE);
					vHolder2.iv_qsd_g_ac.setVisibility(View.GONE);
					vHolder2.tv_qsd_g_ac.setVisibility(View.GONE);
					vHolder2.tv_qsd_g_auser.setText(itemChilds.get(childPosition).name);
					vHolder2.tv_qsd_g_aask.setVisibility(View.GONE);
					vHolder2.tv_qsd_g_aadopt.setVisibility(View.GONE);
					vHolder2.tv_qsd_g_adate.setText(itemChilds.get(childPosition).ansDate);
						
					vHolder2.iv_qsd_g_acontent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// cPosition holds the ansId of the last tapped follow-up clip. For
								// example, tapping ansId 7 when cPosition is -1 sets isCSame to
								// false and cPosition to 7, so the clip plays. Tapping 7 again
								// while it plays sets isCSame to true, and handler case 2 stops
								// it. ansId must be numeric or parseInt throws.
								if (cPosition == Integer.parseInt(items.get(groupPosition).child.get(childPosition).ansId)) {	//相等 position值没变
									isCSame = true;
								}else {	//不等position的值变了
									isCSame = false;
									cPosition = Integer.parseInt(items.get(groupPosition).child.get(childPosition).ansId);					
								}
								String audioUrl = audioPath+items.get(groupPosition).child.get(childPosition).ansSound;
								playAudio(audioUrl, 2);
							}
					});
					// The clip length is shown with a trailing double quote, so a value of 12
					// displays as 12".
					vHolder2.tv_qsd_g_aaudiotime.setText(itemChilds.get(childPosition).ansSoundTime+"\"");
				} else {
					vHolder = (viewHolder) convertView.getTag();
					vHolder.ll_qsd_g_header.setVisibility(View.INVISIBLE);
					vHolder.iv_qsd_g_d.setVisibility(View.GONE);
					vHolder.tv_qsd_g_d.setVisibility(View.GONE);
					vHolder.iv_qsd_g_c.setVisibility(View.GONE);
					vHolder.tv_qsd_g_c.setVisibility(View.GONE);
					vHolder.tv_qsd_g_ask.setVisibility(View.GONE);
					vHolder.tv_qsd_g_adopt.setVisibility(View.GONE);
					vHolder.tv_qsd_g_user.setText(itemChilds.get(childPosition).name);
					vHolder.tv_qsd_g_content.setText(itemChilds.get(childPosition).ansContent);
					vHolder.tv_qsd_g_date.setText(itemChilds.get(childPosition).ansDate);
					
					// ansThu is a comma-separated list of image names. For example, "a.jpg,b.jpg"
					// becomes [imgPath+"a.jpg", imgPath+"b.jpg"] in the grid. Child grids get no
					// click listener.
					if (!TextUtils.isEmpty(itemChilds.get(childPosition).ansThu)) {
						String[] splitImg = itemChilds.get(childPosition).ansThu.split(",");
						List<String> imgs = new ArrayList<String>();
						imgs.clear();
						
						for (String img : splitImg) {
							String imgN = imgPath + img;
							imgs.add(imgN);
						}
						myGridViewAdapter = new MyGridViewAdapter(getApplicationContext(),imgs);
						vHolder.mgv_qsd_g.setAdapter(myGridViewAdapter);
					}
				}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Throws if an answer arrives with a null child list.
			return items.get(groupPosition).child.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// Tracks items directly, so the adapter must be notified or replaced whenever items
			// changes.
			return items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
				// Uses the same inflate-every-time scheme as getChildView, choosing the layout by
				// the answer's ansSound.
				if (!TextUtils.isEmpty(items.get(groupPosition).ansSound)) {
					vHolder2 = new viewHolder2();
					convertView = View.inflate(getApplicationContext(), R.layout.qsd_g_audio, null);
					vHolder2.ll_qsd_g_aheader = (LinearLayout) convertView.findViewById(R.id.ll_qsd_g_aheader);
					vHolder2.iv_qsd_g_aisadopt = (ImageView)convertView.findViewById(R.id.iv_qsd_g_aisadopt);
					vHolder2.iv_qsd_g_ad = (ImageView) convertView.findViewById(R.id.iv_qsd_g_ad);
					vHolder2.iv_qsd_g_ac = (ImageView) convertView.findViewById(R.id.iv_qsd_g_ac);
					vHolder2.iv_qsd_g_acontent = (ImageView)convertView.findViewById(R.id.iv_qsd_g_acontent);
					vHolder2.tv_qsd_g_auser = (TextView) convertView.findViewById(R.id.tv_qsd_g_auser);
					vHolder2.tv_qsd_g_adate = (TextView) convertView.findViewById(R.id.tv_qsd_g_adate);
					vHolder2.tv_qsd_g_aask = (TextView) convertView.findViewById(R.id.tv_qsd_g_aask);
					vHolder2.tv_qsd_g_aadopt = (TextView) convertView.findViewById(R.id.tv_qsd_g_aadopt);
					vHolder2.tv_qsd_g_ad = (TextView) convertView.findViewById(R.id.tv_qsd_g_ad);
					vHolder2.tv_qsd_g_ac = (TextView) convertView.findViewById(R.id.tv_qsd_g_ac);
					vHolder2.tv_qsd_g_aaudiotime = (TextView) convertView.findViewById(R.id.tv_qsd_g_aaudiotime);
					convertView.setTag(vHolder2);
				}else {
					vHolder = new viewHolder();
					convertView = View.inflate(getApplicationContext(),R.layout.qsd_g_commen, null);
					vHolder.ll_qsd_g_header = (LinearLayout) convertView.findViewById(R.id.ll_qsd_g_header);
					vHolder.iv_qsd_g_isadopt = (ImageView)convertView.findViewById(R.id.iv_qsd_g_isadopt);
					vHolder.iv_qsd_g_d = (ImageView) convertView.findViewById(R.id.iv_qsd_g_d);
					vHolder.iv_qsd_g_c = (ImageView) convertView.findViewById(R.id.iv_qsd_g_c);
					vHolder.mgv_qsd_g = (MyGridView) convertView.findViewById(R.id.mgv_qsd_g);
					vHolder.tv_qsd_g_user = (TextView) convertView.findViewById(R.id.tv_qsd_g_user);
					vHolder.tv_qsd_g_content = (TextView) convertView.findViewById(R.id.tv_qsd_g_content);
					vHolder.tv_qsd_g_date = (TextView) convertView.findViewById(R.id.tv_qsd_g_date);
					vHolder.tv_qsd_g_ask = (TextView) convertView.findViewById(R.id.tv_qsd_g_ask);
					vHolder.tv_qsd_g_adopt = (TextView) convertView.findViewById(R.id.tv_qsd_g_adopt);
					vHolder.tv_qsd_g_d = (TextView) convertView.findViewById(R.id.tv_qsd_g_d);
					vHolder.tv_qsd_g_c = (TextView) convertView.findViewById(R.id.tv_qsd_g_c);
					convertView.setTag(vHolder);
				}
				if (!TextUtils.isEmpty(items.get(groupPosition).ansSound)) {
					vHolder2 = (viewHolder2) convertView.getTag();
					final viewHolder2 holder2 = vHolder2;
					// hasAdopt is true once any answer in the list is adopted. The adopt button is
					// then hidden on every row, and the badge is shown only on the answer whose
					// isAdopt is 1. When hasAdopt is false, the layout defaults apply.
					if (hasAdopt) {
						vHolder2.tv_qsd_g_aadopt.setVisibility(View.GONE);
						if (items.get(groupPosition).isAdopt == 1) {
							vHolder2.iv_qsd_g_aisadopt.setVisibility(View.VISIBLE);
						}
					}
					// Loads the answerer's avatar from the ansUserImg address into the header
					// container through BitmapUtils.
					bitmapUtils.display(vHolder2.ll_qsd_g_aheader, items.get(groupPosition).ansUserImg);
					vHolder2.tv_qsd_g_auser.setText(items.get(groupPosition).name);
					vHolder2.tv_qsd_g_ad.setText(items.get(groupPosition).ansAgree);
					vHolder2.tv_qsd_g_ac.setText(items.get(groupPosition).ansAgainst);
					vHolder2.tv_qsd_g_adate.setText(items.get(groupPosition).ansDate);
					
					vHolder2.iv_qsd_g_acontent.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Same toggle rule as for follow-ups, but tracked with gPosition and
							// isGSame, which handler case 1 reads. gPosition is set again after
							// playAudio with the same ansId, so it always ends up equal to the
							// last tapped answer.
							if (gPosition == Integer.parseInt(items.get(groupPosition).ansId)) {	//相等 position值没变
								isGSame = true;
							}else {	//不等position的值变了
								gPosition = Integer.parseInt(items.get(groupPosition).ansId);
								isGSame = false;
								
							}
							String audioUrl = audioPath+items.get(groupPosition).ansSound;
							LogUtils.i("audioUrl--------------------------");
							LogUtils.i(audioUrl);
							playAudio(audioUrl, 1);
							gPosition = Integer.parseInt(items.get(groupPosition).ansId);
						}
					});
					// The length gets the same trailing double-quote marker as follow-up clips.
					vHolder2.tv_qsd_g_aaudiotime.setText(items.get(groupPosition).ansSoundTime+"\"");
					
					// Hides "ask" on the viewer's own answers. ansUserId must be non-null because
					// equals is called on it.
					if (items.get(groupPosition).ansUserId.equals(userId)) {
						vHolder2.tv_qsd_g_aask.setVisibility(View.GONE);
					}else {
						vHolder2.tv_qsd_g_aask.setVisibility(View.VISIBLE);
					}
					
					vHolder2.tv_qsd_g_aask.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opens the reply screen with the answer and question ids. Any new
							// follow-up shows up on return because onResume calls getData again.
							intent = new Intent(getApplicationContext(),ReplyQsActivity.class);
							intent.putExtra("answerId", items.get(groupPosition).ansId);
							intent.putExtra("questionId", myQsItem.myQsId);
							startActivity(intent);
						}
					});
					
					// Only the user who asked the question keeps the adopt button, and the
					// hasAdopt check above may hide it as well.
					if (!myQsItem.myQsUserId.equals(userId)) {
						vHolder2.tv_qsd_g_aadopt.setVisibility(View.GONE);
					}
					
					vHolder2.tv_qsd_g_aadopt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The server call is asynchronous. On success, adopt sets hasAdopt and
							// this answer's isAdopt and redraws the list.
							adopt(items.get(groupPosition).ansId, groupPosition);
						}
					});
					
					//点赞点踩
					setDcBg(items.get(groupPosition).isGood, vHolder2.iv_qsd_g_ad, vHolder2.iv_qsd_g_ac);
					
					// isGood is "0" (no vote), "1" (up) or "2" (down), as setDcBg draws them. An
					// up tap moves 0→1 with dc("1"), 1→0 with cdc("1"), and 2→1 with cdc("2") then
					// dc("1"). The counts change locally at once and are not rolled back if a
					// request fails. For example, agree "5", against "2" and isGood "2" become
					// "6", "1" and "1".
					vHolder2.iv_qsd_g_ad.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String isGood = items.get(groupPosition).isGood;
							String ansId = items.get(groupPosition).ansId;
							if (isGood.equals("0")) {
								LogUtils.i("赞");
								dc("1",ansId);
								items.get(groupPosition).ansAgree = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgree)+1);
								items.get(groupPosition).isGood = "1";
							}
							else if (isGood.equals("1")){
								LogUtils.i("取消赞");
								cdc("1", ansId);
								items.get(groupPosition).ansAgree = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgree)-1);
								items.get(groupPosition).isGood = "0";
							}else if (isGood.equals("2")){
								LogUtils.i("取消踩 再赞");
								cdc("2", ansId);
								dc("1", ansId);
								items.get(groupPosition).ansAgree = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgree)+1);
								items.get(groupPosition).ansAgainst = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgainst)-1);
								items.get(groupPosition).isGood = "1";
							}
							// Redraws through holder2, the row captured for this listener, rather
							// than the shared vHolder2 field.
							setDcBg(items.get(groupPosition).isGood, holder2.iv_qsd_g_ad, holder2.iv_qsd_g_ac);
							setDcValue(Integer.parseInt(items.get(groupPosition).ansAgree), Integer.parseInt(items.get(groupPosition).ansAgainst), holder2.tv_qsd_g_ad, holder2.tv_qsd_g_ac);
						}
					});
					
					// A down tap moves 0→2 with dc("2"), 1→2 with cdc("1") then dc("2"), and 2→0
					// with cdc("2"). For example, agree "4", against "0" and isGood "1" become
					// "3", "1" and "2". The two requests in the switch case are sent
					// independently, and neither waits for the other.
					vHolder2.iv_qsd_g_ac.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String isGood = items.get(groupPosition).isGood;
							String ansId = items.get(groupPosition).ansId;
							if (isGood.equals("0")) {
								LogUtils.i("反对");
								dc("2", ansId);
								items.get(groupPosition).ansAgainst = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgainst)+1);
								items.get(groupPosition).isGood = "2";
							}else if (isGood.equals("1")) {
								LogUtils.i("取消赞再反对");
								cdc("1", ansId);
								dc("2", ansId);
								items.get(groupPosition).ansAgree = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgree)-1);
								items.get(groupPosition).ansAgainst = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgainst)+1);
								items.get(groupPosition).isGood = "2";
							}else if (isGood.equals("2")) {
								LogUtils.i("取消反对");
								cdc("2", ansId);
								items.get(groupPosition).ansAgainst = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgainst)-1);
								items.get(groupPosition).isGood = "0";
							}
							
							
							setDcBg(items.get(groupPosition).isGood, holder2.iv_qsd_g_ad, holder2.iv_qsd_g_ac);
							setDcValue(Integer.parseInt(items.get(groupPosition).ansAgree), Integer.parseInt(items.get(groupPosition).ansAgainst), holder2.tv_qsd_g_ad, holder2.tv_qsd_g_ac);
						}
					});
				}else {
					// The text answer row follows the same flow as the audio branch, plus content
					// text and an optional image grid.
					vHolder = (viewHolder) convertView.getTag();
					final viewHolder holder = vHolder;
					bitmapUtils.display(vHolder.ll_qsd_g_header, items.get(groupPosition).ansUserImg);
					vHolder.tv_qsd_g_user.setText(items.get(groupPosition).name);
					vHolder.tv_qsd_g_content.setText(items.get(groupPosition).ansContent);
					vHolder.tv_qsd_g_d.setText(items.get(groupPosition).ansAgree);
					vHolder.tv_qsd_g_c.setText(items.get(groupPosition).ansAgainst);
					vHolder.tv_qsd_g_date.setText(items.get(groupPosition).ansDate);
					
					if (hasAdopt) {
						vHolder.tv_qsd_g_adopt.setVisibility(View.GONE);
						if (items.get(groupPosition).isAdopt == 1) {
							vHolder.iv_qsd_g_isadopt.setVisibility(View.VISIBLE);
						}
					}
					// Image names are prefixed with imgPath as in the child rows. Here a tap also
					// opens ImagePagerActivity with the full list of addresses and the index that
					// was tapped.
					if (!TextUtils.isEmpty(items.get(groupPosition).ansThu)) {
						String[] splitImg = items.get(groupPosition).ansThu.split(",");
						List<String> imgs = new ArrayList<String>();
						imgs.clear();
						
						for (String img : splitImg) {
							String imgN = imgPath + img;
							imgs.add(imgN);
						}
						myGridViewAdapter = new MyGridViewAdapter(getApplicationContext(),imgs);
						vHolder.mgv_qsd_g.setAdapter(myGridViewAdapter);
						
						// Copied to a final array so the click listener keeps this row's image
						// list even after the shared fields change.
						final String[] newLists = imgs.toArray(new String[imgs.size()]);
						vHolder.mgv_qsd_g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
								intent.putExtra("images", newLists);
								intent.putExtra("image_index", position);
								startActivity(intent);
							}
						});
					}
					
					if (items.get(groupPosition).ansUserId.equals(userId)) {
						vHolder.tv_qsd_g_ask.setVisibility(View.GONE);
					}else {
						vHolder.tv_qsd_g_ask.setVisibility(View.VISIBLE);
					}
					
					vHolder.tv_qsd_g_ask.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							intent = new Intent(getApplicationContext(),ReplyQsActivity.class);
							intent.putExtra("answerId", items.get(groupPosition).ansId);
							intent.putExtra("questionId", myQsItem.myQsId);
							startActivity(intent);
						}
					});
					
					if (!myQsItem.myQsUserId.equals(userId)) {
						vHolder.tv_qsd_g_adopt.setVisibility(View.GONE);
					}
					vHolder.tv_qsd_g_adopt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							adopt(items.get(groupPosition).ansId, groupPosition);
						}
					});
					
					//点赞点踩
					setDcBg(items.get(groupPosition).isGood, vHolder.iv_qsd_g_d, vHolder.iv_qsd_g_c);
					
					// Same up-vote state machine as the audio branch, redrawn through the captured
					// holder.
					vHolder.iv_qsd_g_d.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String isGood = items.get(groupPosition).isGood;
							String ansId = items.get(groupPosition).ansId;
							if (isGood.equals("0")) {
								LogUtils.i("赞");
								dc("1",ansId);
								items.get(groupPosition).ansAgree = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgree)+1);
								items.get(groupPosition).isGood = "1";
							}
							else if (isGood.equals("1")){
								LogUtils.i("取消赞");
								cdc("1", ansId);
								items.get(groupPosition).ansAgree = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgree)-1);
								items.get(groupPosition).isGood = "0";
							}else if (isGood.equals("2")){
								LogUtils.i("取消踩 再赞");
								cdc("2", ansId);
								dc("1", ansId);
								items.get(groupPosition).ansAgree = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgree)+1);
								items.get(groupPosition).ansAgainst = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgainst)-1);
								items.get(groupPosition).isGood = "1";
							}
							setDcBg(items.get(groupPosition).isGood, holder.iv_qsd_g_d, holder.iv_qsd_g_c);
							setDcValue(Integer.parseInt(items.get(groupPosition).ansAgree), Integer.parseInt(items.get(groupPosition).ansAgainst), holder.tv_qsd_g_d, holder.tv_qsd_g_c);
						}
					});
					
					// Same down-vote state machine as the audio branch.
					vHolder.iv_qsd_g_c.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String isGood = items.get(groupPosition).isGood;
							String ansId = items.get(groupPosition).ansId;
							if (isGood.equals("0")) {
								LogUtils.i("反对");
								dc("2", ansId);
								items.get(groupPosition).ansAgainst = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgainst)+1);
								items.get(groupPosition).isGood = "2";
							}else if (isGood.equals("1")) {
								LogUtils.i("取消赞再反对");
								cdc("1", ansId);
								dc("2", ansId);
								items.get(groupPosition).ansAgree = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgree)-1);
								items.get(groupPosition).ansAgainst = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgainst)+1);
								items.get(groupPosition).isGood = "2";
							}else if (isGood.equals("2")) {
								LogUtils.i("取消反对");
								cdc("2", ansId);
								items.get(groupPosition).ansAgainst = String.valueOf(Integer.parseInt(items.get(groupPosition).ansAgainst)-1);
								items.get(groupPosition).isGood = "0";
							}
							
							setDcBg(items.get(groupPosition).isGood, holder.iv_qsd_g_d, holder.iv_qsd_g_c);
							setDcValue(Integer.parseInt(items.get(groupPosition).ansAgree), Integer.parseInt(items.get(groupPosition).ansAgainst), holder.tv_qsd_g_d, holder.tv_qsd_g_c);
						}
					});
				}
				return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are all 0, so they cannot be stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows cannot be selected; only their inner views react to taps.
			return false;
		}
		
	}
	/**
	 * View references for the qsd_g_commen layout, which is used for text answers and follow-ups.
	 */
	public class viewHolder{
		public LinearLayout ll_qsd_g_header;
		public ImageView iv_qsd_g_isadopt;
		public TextView tv_qsd_g_user;
		public TextView tv_qsd_g_content;
		public MyGridView mgv_qsd_g;
		public ImageView iv_qsd_g_d;
		public ImageView iv_qsd_g_c;
		public TextView tv_qsd_g_date;
		public TextView tv_qsd_g_ask;
		public TextView tv_qsd_g_adopt;
		public TextView tv_qsd_g_d;
		public TextView tv_qsd_g_c;
	}
	
	/**
	 * View references for the qsd_g_audio layout, which is used for voice answers and follow-ups.
	 */
	public class viewHolder2{
		public LinearLayout ll_qsd_g_aheader;
		public ImageView iv_qsd_g_aisadopt;
		public TextView tv_qsd_g_auser;
		public TextView tv_qsd_g_aaudiotime;
		public ImageView iv_qsd_g_acontent;
		public ImageView iv_qsd_g_ad;
		public ImageView iv_qsd_g_ac;
		public TextView tv_qsd_g_adate;
		public TextView tv_qsd_g_aask;
		public TextView tv_qsd_g_aadopt;
		public TextView tv_qsd_g_ad;
		public TextView tv_qsd_g_ac;
	}
	
	/**
	 * Thumbnail grid adapter. It reuses convertView and shows each address from its list in a
	 * square, center-cropped ImageView.
	 */
	public class MyGridViewAdapter extends MyBaseAdapter<String>{

		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(getApplicationContext());
				// The side is parseInt pixels, so with a stored width of 200 each thumbnail is
				// 170×170.
				imageView.setLayoutParams(new AbsListView.LayoutParams(parseInt, parseInt));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else {
				imageView = (ImageView)convertView;
			}
			bitmapUtils.display(imageView, list.get(position));
			return imageView;
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, and inject must follow
		// setContentView so the @ViewInject fields and @OnClick binding find their views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myqs_detail);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		iv_back.setVisibility(View.VISIBLE);
		imgWidth = SharedPreferencesUtil.getStringData(getApplicationContext(), "imgWidth", null);
		// Throws if the "imgWidth" preference was never stored, since parseInt(null) fails. The
		// margin grows with width: 120→110, 140→110, 200→170, 215→155 and 300→240.
		h = Integer.parseInt(imgWidth);
		if (h<140) {
			parseInt = h-10;
		}else if (h>=140 && h<215) {
			parseInt = h-30;
		}else {
			parseInt = h-60;
		}
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		headerImg = SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null);
		LogUtils.i(headerImg+"headerImg-----------");
		// flag must be non-null, since equals is called on it. "qs" selects the question title;
		// any other value selects the answer title.
		myQsItem = (MyQsBean.MyQsItem) getIntent().getSerializableExtra("items");
		imgPath = getIntent().getStringExtra("imgPath");
		audioPath = getIntent().getStringExtra("audioPath");
		flag = getIntent().getStringExtra("flag");
		isZambia = SharedPreferencesUtil.getStringData(getApplicationContext(), "isZambia", null);
		if (flag.equals("qs")) {
			tv_main_title.setText("我的提问");
		}else {
			tv_main_title.setText("我的回答");
		}
		// Marks whether a cached avatar named after userId exists in the app's header image
		// folder.
		imgName = "headerImg"+userId+".jpg";
		File file = new File(CommenUtil.headerImgPath()+"/"+imgName);
		if (file.exists()) {
			isHeaderImgExist = true;
		}
		// A question with a sound file gets the audio header; any other question gets the
		// text-and-images header.
		if (!TextUtils.isEmpty(myQsItem.myQsSound)) {
			headerView = View.inflate(getApplicationContext(), R.layout.qs_item_audio, null);
			ll_qsa_header = (LinearLayout) headerView.findViewById(R.id.ll_qsa_header);
			tv_qsa_user = (TextView) headerView.findViewById(R.id.tv_qsa_user);
			iv_qsa_content = (ImageView) headerView.findViewById(R.id.iv_qsa_content);
			tv_qsa_issolved = (TextView) headerView.findViewById(R.id.tv_qsa_issolved);
			tv_qsa_audiotime = (TextView) headerView.findViewById(R.id.tv_qsa_audiotime);
			tv_qsa_date = (TextView) headerView.findViewById(R.id.tv_qsa_date);
			tv_qsa_commentcount = (TextView) headerView.findViewById(R.id.tv_qsa_commentcount);
			// Any myQsIsSol value other than "0" shows as solved.
			if (!myQsItem.myQsIsSol.equals("0")) {
				tv_qsa_issolved.setText("已解决");
			}else {
				tv_qsa_issolved.setText("未解决");
			}
			bitmapUtils.display(ll_qsa_header, myQsItem.icon);
			tv_qsa_user.setText(myQsItem.name);
			tv_qsa_commentcount.setText(myQsItem.myQsReplyCount);
			tv_qsa_audiotime.setText(myQsItem.myQsSoundTime + "\"");
			tv_qsa_date.setText(myQsItem.myQsDate);
			
			// The question clip uses flag 0, so each tap toggles it through handler case 0.
			iv_qsa_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String audioUrl = audioPath+myQsItem.myQsSound;
					playAudio(audioUrl, 0);
				}
			});
		}else {
			headerView = View.inflate(getApplicationContext(), R.layout.qs_item_commen,
					null);
			ll_qsc_header = (LinearLayout) headerView.findViewById(R.id.ll_qsc_header);
			mgv_qsc = (MyGridView) headerView.findViewById(R.id.mgv_qsc);
			tv_qsc_user = (TextView) headerView.findViewById(R.id.tv_qsc_user);
			tv_qsc_content = (TextView) headerView.findViewById(R.id.tv_qsc_content);
			tv_qsc_issolved = (TextView) headerView.findViewById(R.id.tv_qsc_issolved);
			tv_qsc_date = (TextView) headerView.findViewById(R.id.tv_qsc_date);
			tv_qsc_commentcount = (TextView) headerView.findViewById(R.id.tv_qsc_commentcount);
			
			// Only "1" shows as solved; any other value shows as unsolved.
			if (myQsItem.myQsIsSol.equals("1")) {
				tv_qsc_issolved.setText("已解决");
			}else {
				tv_qsc_issolved.setText("未解决");
			}
			
			bitmapUtils.display(ll_qsc_header, myQsItem.icon);
			tv_qsc_user.setText(myQsItem.name);
			tv_qsc_content.setText(myQsItem.myQsCon);
			tv_qsc_commentcount.setText(myQsItem.myQsReplyCount);
			tv_qsc_date.setText(myQsItem.myQsDate);
			// myQsThu is split on commas and prefixed with imgPath the same way answer images are.
			// For example, "x.png" becomes [imgPath+"x.png"].
			if (!TextUtils.isEmpty(myQsItem.myQsThu)) {
				String[] splitImg = myQsItem.myQsThu.split(",");
				lists = new ArrayList<String>();
				for (String img : splitImg) {
					String imgN = imgPath + img;
					lists.add(imgN);
				}
				final String[] newLists = lists.toArray(new String[lists.size()]);
				myGridViewAdapter = new MyGridViewAdapter(getApplicationContext(),lists);
				mgv_qsc.setAdapter(myGridViewAdapter);
				mgv_qsc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
						intent.putExtra("images", newLists);
						intent.putExtra("image_index", position);
						startActivity(intent);
					}
				});
			}
		}
		// The header is added here, before processData sets any adapter, which older ListView
		// versions require.
		elv_qs_detail.addHeaderView(headerView);
		// onResume follows straight after onCreate, so the first display sends two requests. Each
		// reply rebuilds the list, and the last one to arrive wins.
		getData();
	}
	
	@Override
	protected void onResume() {
		// Refetching here picks up replies and adoptions made on other screens.
		getData();
		super.onResume();
	}
	
	/**
	 * Returns the text after the last "/", so "dir/sub/clip.amr" gives "clip.amr". A string with
	 * no slash is returned whole, because lastIndexOf gives -1.
	 */
	public String getFileName(String file){
		String fileName = file.substring(file.lastIndexOf("/") + 1, file.length());
		return fileName;
	}
	
	/**
	 * The cache path is keyed by file name only, so two addresses that end in the same name share
	 * one local file.
	 */
	public String audioSavePath(String file){
		return CommenUtil.headerImgPath()+"/" + getFileName(file);
	}
	
	/**
	 * Set just before a message is posted; the handler reads it to pick the file to play.
	 */
	private String tempAudioFile = null;
	/**
	 * Created on the UI thread without a Looper argument, so every case runs on the main thread.
	 * msg.what is the flag given to playAudio.
	 */
	Handler msgHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Stops the answer and follow-up players, then toggles the question clip: it stops the
			// clip if it is playing, otherwise it starts a fresh player. Any exception is
			// swallowed and nothing plays.
			case 0:
			try {
				if (isGPlaying) {
					gplayer.stop();
					isGPlaying = false;
					gplayer.reset();
				}
				if (isCPlaying) {
					cplayer.stop();
					isCPlaying = false;
					cplayer.reset();
				}
			if (isTPlaying) {
				tplayer.stop();
				isTPlaying = false;
				tplayer.reset();
			}else {
			
				// The previous question player is reset before a new instance replaces it.
				if (tplayer != null)
					tplayer.reset();
				tplayer = new MediaPlayer();
				tplayer.setDataSource(tempAudioFile);
				tplayer.prepare();
				tplayer.start();
				isTPlaying = true;
				tplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						isTPlaying = false;
					}
				});
			}
				} catch (Exception e) {
				}
				break;
			// Stops the question and follow-up players. If the same answer is tapped again while
			// playing, it stops; otherwise it starts that answer's clip. For example, a tap on
			// answer 3 while answer 5 plays sets isGSame to false and starts 3.
			case 1:
				if (isTPlaying) {
					tplayer.stop();
					isTPlaying = false;
					tplayer.reset();
				}
				if (isCPlaying) {
					cplayer.stop();
					isCPlaying = false;
					cplayer.reset();
				}
				if (isGSame) {
					if (isGPlaying) {
						gplayer.stop();
						isGPlaying = false;
						gplayer.reset();
					}else {
						playGAudio(tempAudioFile);
					}
				}else {
					playGAudio(tempAudioFile);
				}
				
				break;
			// The follow-up counterpart of case 1, using isCSame and cplayer.
			case 2:
				if (isTPlaying) {
					tplayer.stop();
					isTPlaying = false;
					tplayer.reset();
				}
				if (isGPlaying) {
					gplayer.stop();
					isGPlaying = false;
					gplayer.reset();
				}
				if (isCSame) {
					if (isCPlaying) {
						cplayer.stop();
						isCPlaying = false;
						cplayer.reset();
					}else {
						playCAudio(tempAudioFile);
					}
				}else {
					playCAudio(tempAudioFile);
				}
				break;
			}
		}
	};
	/**
	 * Downloads the clip with xUtils to its cache path. On success, the handler case named by flag
	 * runs with that file; on failure, only a toast appears.
	 */
	public void downLoadAudio(final String url,final int flag){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, audioSavePath(url), true, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				tempAudioFile = audioSavePath(url);
				Message msg = msgHandler.obtainMessage(flag);
				msgHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "读取录音文件失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Plays from the local cache when a file with the same name exists. Otherwise it downloads
	 * first, so a first tap plays only after the download finishes.
	 */
	public void playAudio(String audioUrl,int flag){
		File file = new File(CommenUtil.headerImgPath()+"/"+getFileName(audioUrl));
		if (file.exists()) {
			tempAudioFile = CommenUtil.headerImgPath()+"/"+getFileName(audioUrl);
			Message msg = msgHandler.obtainMessage(flag);
			msgHandler.sendMessage(msg);
		}else {
			LogUtils.i("audioUrl--------------------------");
			LogUtils.i(audioUrl);
			downLoadAudio(audioUrl, flag);
		}
		
	}
	
	/**
	 * Prepares synchronously on the calling thread, then starts. The completion listener clears
	 * isCPlaying, so the next tap on the same clip replays it instead of stopping it. On any
	 * exception the flag stays false.
	 */
	public void playCAudio(String audioPathStr) {
		try {
			if (cplayer != null)
				cplayer.reset();
			cplayer = new MediaPlayer();
			cplayer.setDataSource(audioPathStr);
			cplayer.prepare();
			cplayer.start();
			 isCPlaying = true;
			 cplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isCPlaying = false;
				}
			 });
		} catch (Exception e) {
             
         }
	}
	/**
	 * Same sequence as playCAudio for answer clips, using gplayer and isGPlaying.
	 */
	public void playGAudio(String audioPathStr) {
		try {
			if(gplayer!=null)
				gplayer.reset();
			gplayer = new MediaPlayer();
			gplayer.setDataSource(audioPathStr);
			gplayer.prepare();
			gplayer.start();
			 isGPlaying = true;
			 gplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isGPlaying = false;
				}
			});
		} catch (Exception e) {
             
         }
	}
	
	/**
	 * Posts the question id, user id and user type. The progress overlay is hidden on both success
	 * and failure; only success reaches processData.
	 */
	public void getData(){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("myQsId", myQsItem.myQsId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/interface/aquestion/queryAllAnswerByQues.do",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("--------------------------------");
        		System.out.println(responseInfo.result);
        		fl_myqsdetail_process.setVisibility(View.GONE);
        		processData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				fl_myqsdetail_process.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "网络不稳定", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Set here or by adopt, and never reset to false, so once any load or adoption sets it, it
	 * stays true for this activity.
	 */
	boolean hasAdopt = false;
	/**
	 * The reply must parse, and its data list must be non-null, because size() is called on it.
	 * items is cleared first so each refetch replaces the answers.
	 */
	public void processData(String result){
		items.clear();
		myQsDetailBean = GsonUtil.jsonToBean(result,MyQsDetailBean.class);
		
		// The more button appears only after a reply, so collect cannot run before the first load.
		iv_more.setVisibility(View.VISIBLE);
		
		if (myQsDetailBean.data.size()>0) {
			items.addAll(myQsDetailBean.data);
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).isAdopt == 1) {
					hasAdopt = true;
					break;
				}
			}
		}
		// A new adapter on every load means every row is rebuilt from items.
		myAdapter = new MyAdapter();
		elv_qs_detail.setAdapter(myAdapter);

		//布局设置
		for (int i = 0; i < items.size(); i++) {
			// Expands every group, and the group click listener below returns true so a group can
			// never collapse.
			elv_qs_detail.expandGroup(i);
		}
		elv_qs_detail.setGroupIndicator(null);
		elv_qs_detail.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;// true:点击groupItem不收缩
			}
		});
	}
	
	/**
	 * Bound by ViewUtils.inject in onCreate; no setOnClickListener calls are needed for these two
	 * views.
	 */
	@OnClick({ R.id.iv_back, R.id.iv_more})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_more:
			collect();
			break;
		}
	}
	/**
	 * isCollection must be numeric or parseInt throws. "0" adds a collect entry and "1" a cancel
	 * entry; any other value leaves only the share entry. i is captured when the menu opens, so
	 * position 1 acts on the state at that moment.
	 */
	public void collect(){
		final int i = Integer.parseInt(myQsItem.isCollection);
		popList = new ArrayList<String>();
		popList.add("分享");
		switch (i) {
		case 0:		//未收藏
			popList.add("收藏");
			break;
		case 1:		//已收藏
			popList.add("取消收藏");
			break;
		}
		View popview = View.inflate(getApplicationContext(), R.layout.popwindow, null);
		// The popup is focusable and touchable outside, so a tap elsewhere dismisses it.
		final PopupWindow pw = new PopupWindow(popview,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.eduinfo_more_bg));
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(android.R.style.Animation_Dialog);
        pw.update();
        pw.setTouchable(true);
        pw.setFocusable(true);
        pw.showAsDropDown(iv_more);
		ListView lv_pop_more = (ListView) popview.findViewById(R.id.lv_pop_more);
		lv_pop_more.setAdapter(new PoPAdapter(getApplicationContext(), popList));
		lv_pop_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch(position){
				case 0:
					// The share address carries the question id as a query parameter; the rest of
					// it is fixed.
					String shareUrl = "http://app.service.example/interface/iquestion/shareHtml.do?questionId="+myQsItem.myQsId+"&appSrc=com.cn.telnoza.szdt_v2&type=android&downloadPath=/download/downloadPage.do?schoolId=18";
					showShare(shareUrl);
					break;
				case 1:
					switch (i) {
					case 0:		//添加收藏
						addCollect();
						break;
					case 1:		//取消收藏
						cancelCollect();
						break;
					}
					break;
				}
				// Every pick closes the popup, whichever action it started.
				pw.dismiss();
			}
		});
	}
	/**
	 * Posts the question id with type "0". An errorCode of "1" sets isCollection to "1", so the
	 * next menu offers cancel. Any other result or a failure changes nothing and shows no message.
	 */
	public void addCollect(){
		LogUtils.i("添加收藏");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tableId", myQsItem.myQsId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("type", "0");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/interface/aCollection/saveCollectAV2.do",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result+"---------------------");
				if (responseInfo.result != null) {
					commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
					if (commenBean.errorCode.equals("1")) {
						Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
						myQsItem.isCollection = "1";
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	/**
	 * Mirror of addCollect, calling the delete endpoint. On errorCode "1" it sets isCollection
	 * back to "0".
	 */
	public void cancelCollect(){
		LogUtils.i("取消收藏");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tableId", myQsItem.myQsId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("type", "0");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/interface/aCollection/deleteCollectAV2.do",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null) {
					commenBean = GsonUtil.jsonToBean(responseInfo.result, CommenBean.class);
					if (commenBean.errorCode.equals("1")) {
						Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
						myQsItem.isCollection = "0";
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	/**
	 * Sends the address as plain text through a chooser titled with the activity title.
	 * FLAG_ACTIVITY_NEW_TASK is set on the share intent.
	 */
	private void showSysShare(String url){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享到");
		intent.putExtra(Intent.EXTRA_TEXT, url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}
	
	private void showShare(String url) {
        // ShareSDK is initialized on each call before the share panel is built. The same address
        // is used as the title link, text, link and site link.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，在印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(getString(R.string.share));
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(url);
        // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        oks.setImagePath("");
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(this);
	}
	
	/**
	 * Writes both counts as plain decimal text.
	 */
	public void setDcValue(int itemd,int itemc,TextView tvd,TextView tvc){
		tvd.setText(String.valueOf(itemd));
		tvc.setText(String.valueOf(itemc));
	}
	
	/**
	 * "0" draws both arrows plain, "1" highlights up and "2" highlights down. Any other value
	 * leaves the layout's backgrounds as they are.
	 */
	public void setDcBg(String isGood,ImageView ivd,ImageView ivc){
		if (isGood.equals("0")) {
			ivd.setBackgroundResource(R.drawable.up);
			ivc.setBackgroundResource(R.drawable.down);
		}else if (isGood.equals("1")) {
			ivd.setBackgroundResource(R.drawable.uped);
			ivc.setBackgroundResource(R.drawable.down);
		}else if (isGood.equals("2")) {
			ivd.setBackgroundResource(R.drawable.up);
			ivc.setBackgroundResource(R.drawable.downed);
		}
	}
	
	/**
	 * Sends a vote: statu "1" is up and "2" is down, as the listeners call it. The reply is only
	 * logged, so the local counts stand either way.
	 */
	public void dc(String statu,String infoId){
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("statu", statu);
		params.addBodyParameter("infoId", infoId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("isZambia", isZambia);
		params.addBodyParameter("userType", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/interface/aquestion/zambia.do",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("----------------------------------------");
				LogUtils.i(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i(msg);
			}
		});
	}
	/**
	 * 取消赞或踩 cancelZambia
	 */
	public void cdc(String statu,String infoId){
		// Takes the same parameters as dc and removes the vote named by statu. Again the reply is
		// only logged.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("statu", statu);
		params.addBodyParameter("infoId", infoId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("isZambia", isZambia);
		params.addBodyParameter("userType", userType);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/interface/aquestion/cancelZambia.do",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("cancel----------------------------------------");
				LogUtils.i(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i(msg);
			}
		});
	}
	
	//采纳
	public void adopt(String qsId,final int position){
		// Posts the answer and question ids. position is the group index at tap time and is
		// applied to items as it stands when the reply arrives.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("answerId", qsId);
		params.addBodyParameter("questionId", myQsItem.myQsId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/interface/aquestion/adopt.do",params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("result:-----------------------------------------");
				LogUtils.i(responseInfo.result);
				List<CommenMsg.CommenMsgItem> msgItems = new ArrayList<CommenMsg.CommenMsgItem>();
				CommenMsg msg = GsonUtil.jsonToBean(responseInfo.result, CommenMsg.class);
				if (msg.data != null) {
					msgItems.addAll(msg.data);
					// Treats a non-"0" msg on the first data entry as success. The data list must
					// hold at least one entry when it is non-null.
					if (!msgItems.get(0).msg.equals("0")) {
						Toast.makeText(getApplicationContext(), "采纳成功", Toast.LENGTH_SHORT).show();
						hasAdopt = true;
						items.get(position).isAdopt = 1;
						myAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * One text row per menu entry. It reuses convertView through the PopHolder tag and the shared
	 * popHolder field.
	 */
	public class PoPAdapter extends MyBaseAdapter<String>{

		public PoPAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				popHolder = new PopHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.pop_item, null);
				popHolder.tv_pop_item = (TextView) convertView.findViewById(R.id.tv_pop_item);
				convertView.setTag(popHolder);
			}else {
				popHolder  = (PopHolder) convertView.getTag();
			}
			popHolder.tv_pop_item.setText(list.get(position));
			return convertView;
		}
	}
	
	/**
	 * Holds the single text view of a pop_item row.
	 */
	public class PopHolder{
		public TextView tv_pop_item;
	}
	
	
	/**
	 * Stops whichever clip is playing and clears its flag, so returning to the screen starts
	 * clean. Each player is stopped only when its flag says it is playing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isGPlaying) {
			gplayer.stop();
			isGPlaying = false;
			gplayer.reset();
		}
		if (isCPlaying) {
			cplayer.stop();
			isCPlaying = false;
			cplayer.reset();
		}
		if (isTPlaying) {
			tplayer.stop();
			isTPlaying = false;
			tplayer.reset();
		}
	}
	
	/**
	 * Repeats the onPause stop. After onPause has run the flags are false, so this normally does
	 * nothing.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (isGPlaying) {
			gplayer.stop();
			isGPlaying = false;
			gplayer.reset();
		}
		if (isCPlaying) {
			cplayer.stop();
			isCPlaying = false;
			cplayer.reset();
		}
		if (isTPlaying) {
			tplayer.stop();
			isTPlaying = false;
			tplayer.reset();
		}
	}
	
	/**
	 * The playing flags are set when a player starts and cleared on completion, on stop, or in
	 * onPause and onStop.
	 */
	boolean isTPlaying = false;
	boolean isGPlaying = false;
	boolean isCPlaying = false;
	/**
	 * These flags are set by the row click listeners just before playAudio; handler cases 1 and 2
	 * read them to decide between toggling off and starting.
	 */
	boolean isGSame = false;
	boolean isCSame = false;
	/**
	 * Both positions start at -1, so the first tap on any clip counts as a new clip as long as no
	 * ansId is -1.
	 */
	int gPosition = -1;
	int cPosition = -1;
}
