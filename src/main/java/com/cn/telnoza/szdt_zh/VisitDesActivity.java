/*
 * Shows one follow-up thread for a contact record, lets the user reply by text or voice, rate
 * items, open attached images and play voice clips. onCreate reads the ids from the launching
 * intent and calls getData, which posts them to the detail endpoint; on success proJson parses the
 * JSON and rebuilds the outer list. That outer adapter fills each row and builds a nested
 * ListVAdapter for the replies and a VisitGvAdapter for the image grid. submitData posts a reply
 * and hands the response to code(), which reloads the thread through getData when errorCode is
 * "0". Voice taps go through playAudio, which finds or downloads the clip, sets tempAudioFile and
 * sends msgHandler a message whose what value picks one of three MediaPlayers, with shared playing
 * flags.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.ErrorCodeBean;
import com.cn.telnoza.szdt_v2.bean.ResultBean;
import com.cn.telnoza.szdt_v2.bean.VisitBean;
import com.cn.telnoza.szdt_v2.util.AppConfig;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.AudioRecorder;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.NewListView;
import com.cn.telnoza.szdt_v2.view.RecordVisit;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity-wide state: the request ids, the text/voice reply mode, and the three player slots that
 * msgHandler and the adapters share.
 */
public class VisitDesActivity extends Activity {
	/**
	 * Injected fields are null until ViewUtils.inject runs in onCreate, so nothing may touch them
	 * before that call.
	 */
	@ViewInject(R.id.iv_back)
	private ImageView back;
	@ViewInject(R.id.tv_main_title)
	private TextView title;
	@ViewInject(R.id.visit_des_lv)
	private ListView visit_des_lv;
	private BitmapUtils bitmapUtils;
	/**
	 * Replaced by a new adapter on every proJson call.
	 */
	private VDesAdapter vAdapter;
	/**
	 * Reassigned for each row that has replies, so it ends up holding the adapter of the last row
	 * drawn.
	 */
	private ListVAdapter listAdapter;
	private VisitGvAdapter gvAdapter;
	private ViewHolder holder;
	private ViewHolder2 holder2;
	private ViewHolder4 holder4;
	/**
	 * Backs the outer list: proJson clears and refills this same list object and passes it to a
	 * new VDesAdapter.
	 */
	private List<VisitBean.VisitItem> item = new ArrayList<>();
	private List<VisitBean.VisitItem.ReContent> listcontent = new ArrayList<>();
	/**
	 * Rebuilt for every text row that has images; each grid gets its own list.
	 */
	private List<String> gList;
	/**
	 * contactId, pId and contactTId come from the intent extras and go into every request body.
	 */
	private String contactId;
	private String pId;
	private String contactTId;
	private VisitBean visitBean;
	@ViewInject(R.id.fl_progress_visit)
	private FrameLayout fl_progress_visit;
	/**
	 * h is the image width saved in preferences; parseInt is the derived thumbnail side used by
	 * VisitGvAdapter.
	 */
	private int h;
	private int parseInt;
	@ViewInject(R.id.et_ct_re_des)
	private EditText et_ct_re_des;
	@ViewInject(R.id.btn_ctd_send_des)
	private Button btn_ctd_send_des;
	@ViewInject(R.id.v_write)
	private ImageView v_write;
	@ViewInject(R.id.v_speek)
	private ImageView v_speek;
	@ViewInject(R.id.btn_v)
	private RecordVisit btn_v;
	/**
	 * Kept equal to the text field by the TextWatcher and sent as the text reply body.
	 */
	private String contactRDes = "";
	/**
	 * true means text reply mode, false means voice mode; click() sets it and submitData and
	 * code() branch on it.
	 */
	private boolean flg = true;
	/**
	 * Recording file that the voice upload reads; it is deleted when voice mode starts and after a
	 * voice reply succeeds.
	 */
	private String soundPath = "sdcard/TestRecord/reply.mp3";
	/**
	 * Duration string taken from btn_v at submit time and sent as soundTime.
	 */
	private String soundTime;
	private String icon="";
	private String userId;
	private String imgWidth;
	private ErrorCodeBean errorCodeBean;
	private ResultBean rBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which Android enforces by
		// throwing.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.visit_des);
		MyApplication.getInstance().addActivity(this);
		// Must follow setContentView so the ViewInject ids resolve against the inflated layout.
		ViewUtils.inject(this);
		title.setText("沟通回访");
		bitmapUtils = new BitmapUtils(getApplicationContext());
		back.setVisibility(View.VISIBLE);
		// Back finishes the screen and stops gplayer if it is playing.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VisitDesActivity.this.finish();
				if (isGPlaying) {
					gplayer.stop();
					gplayer.reset();
				}

			}
		});
		// The preference must hold an integer string; a null or non-numeric value makes parseInt
		// throw.
		imgWidth = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"imgWidth", null);
		h = Integer.parseInt(imgWidth);
		// The margin grows in steps with the width: h = 120 gives 115, h = 200 gives 190, h = 300
		// gives 280.
		if (h < 140) {
			parseInt = h - 5;
		} else if (h < 215) {
			parseInt = h - 10;
		} else {
			parseInt = h - 20;
		}
		// The launching intent must carry extras; getString on a null bundle would throw.
		Bundle bundle = getIntent().getExtras();
		contactId = bundle.getString("contactId");
		contactTId = bundle.getString("contactTId");
		pId = bundle.getString("pId");
		// Copied into static AppConfig fields, where they stay after this screen closes.
		AppConfig.CONTACTID = contactId;
		AppConfig.CONTACTTID = contactTId;
		icon = SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null);
		// A result of 0 is treated as no connection: the spinner is hidden and no fetch is made.
		// Otherwise the spinner stays up until getData succeeds.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			fl_progress_visit.setVisibility(View.GONE);
		}else {
			getData();
		}
		// Updating contactRDes on every change means submitData sends the current text, and
		// clearing the field in code() also resets it to "".
		et_ct_re_des.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				contactRDes = et_ct_re_des.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The send button is also listed in @OnClick, but click() has no case for it, so this
		// listener is what submits.
		btn_ctd_send_des.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitData();
			}
		});
	}

	/**
	 * Switches between voice and text entry by swapping which input and which toggle icon are
	 * visible.
	 */
	@OnClick({ R.id.v_speek, R.id.v_write, R.id.btn_ctd_send_des })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.v_speek:
			// Deleting any old recording here means the exists() check in submitData only passes
			// after a new recording.
			flg = false;
			File sFile = new File(soundPath);
			if (sFile.exists()) {
				sFile.delete();
			}
			btn_v.setVisibility(View.VISIBLE);
			// Each switch into voice mode gives the record button a fresh AudioRecorder.
			btn_v.setAudioRecord(new AudioRecorder());
			v_speek.setVisibility(View.GONE);
			v_write.setVisibility(View.VISIBLE);
			et_ct_re_des.setVisibility(View.GONE);
			break;
		// Back to text mode; any recording already made is left on disk.
		case R.id.v_write:
			flg = true;
			btn_v.setVisibility(View.GONE);
			v_write.setVisibility(View.GONE);
			v_speek.setVisibility(View.VISIBLE);
			et_ct_re_des.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends one reply, chosen by flg. Text mode posts type "0" with the typed text. Voice mode
	 * posts type "1" as a multipart request with the recording, its name and its duration. Both
	 * success callbacks pass the body to code() and show the success toast on any HTTP success;
	 * only code() checks errorCode.
	 */
	public void submitData() {
		if (flg) {
			// Limit is inclusive: 1 to 70 characters pass, while 0 or 71 show the toast and send
			// nothing.
			if (et_ct_re_des.getText().length() >= 1
					&& et_ct_re_des.getText().length() <= 70) {
				HttpUtils http = new HttpUtils();
				RequestParams p = new RequestParams();
				p.addBodyParameter("contactId", contactId);
				p.addBodyParameter("pId", pId);
				p.addBodyParameter("type", "0");
				p.addBodyParameter("teachId", contactTId);
				p.addBodyParameter("contactRDes", contactRDes);
				http.send(HttpMethod.POST, "http://a.visit-service.example/interface/acallback/replyV2.do", p,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								code(responseInfo.result);
								Toast.makeText(getApplicationContext(), "评论成功",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(HttpException error, String msg) {

							}
						});
			} else {
				Toast.makeText(getApplicationContext(), "请输入1-70字符", Toast.LENGTH_SHORT)
						.show();
			}

		} else {
			// The duration is read before the file check, so it is taken even when no recording
			// exists.
			soundTime = btn_v.time();
			File file = new File(soundPath);
			if (file.exists()) {
				HttpUtils httpUtils = new HttpUtils();
				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("pId", pId);
				requestParams.addBodyParameter("type", "1");
				requestParams.addBodyParameter("teachId", contactTId);
				requestParams.addBodyParameter("contactId", contactId);
				// Adding a File as a body parameter turns the request into a multipart upload.
				requestParams.addBodyParameter("file", file);
				requestParams.addBodyParameter("contactRSound", file.getName());
				requestParams.addBodyParameter("soundTime", soundTime);
				httpUtils.send(HttpMethod.POST, "http://a.visit-service.example/interface/acallback/replyV2.do",
						requestParams, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								code(responseInfo.result);
								Toast.makeText(getApplicationContext(), "评论成功",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(HttpException error, String msg) {

							}
						});
			} else {
				Toast.makeText(getApplicationContext(), "录音不存在", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Parses the reply response; errorCode "0" counts as success. On success it clears the text
	 * input, or deletes the recording in voice mode, then calls getData so the new reply shows.
	 * Any other code leaves input and list unchanged.
	 */
	public void code(String result) {
		errorCodeBean = GsonUtil.jsonToBean(result,
				ErrorCodeBean.class);
		if (errorCodeBean.errorCode.equals("0")) {
			if (flg) {
				et_ct_re_des.setText("");
			} else {
				File f = new File(soundPath);
				f.delete();
			}

			getData();
		}
	}

	/**
	 * Posts pId and contactId to the detail endpoint. On success it hides the spinner and passes
	 * the JSON to proJson; on failure nothing changes, so the spinner stays if it was visible.
	 */
	public void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("pId", pId);
		params.addBodyParameter("contactId", contactId);
		httpUtils.send(HttpMethod.POST, "http://a.visit-service.example/interface/acallback/callBackDetailV2.do",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						fl_progress_visit.setVisibility(View.GONE);
						proJson(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	/**
	 * Clearing item first makes every reload replace the rows instead of appending. A fresh
	 * VDesAdapter is set only when data is non-empty; an empty list shows a toast.
	 */
	public void proJson(String result) {
		item.clear();
		visitBean = GsonUtil.jsonToBean(result,
				VisitBean.class);
		if (visitBean.data.size() > 0) {
			item.addAll(visitBean.data);
			vAdapter = new VDesAdapter(this, item);
			visit_des_lv.setAdapter(vAdapter);
		} else {
			Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Outer list adapter, one row per VisitItem: author, time, avatar, a rating bar, either a
	 * voice clip or text with an image grid, and a nested list of replies.
	 */
	public class VDesAdapter extends MyBaseAdapter<VisitBean.VisitItem> {
		public VDesAdapter(Context context, List<VisitBean.VisitItem> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// The row is inflated only when no recycled view is given; its child views are cached
			// in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.comm_item, null);
				holder = new ViewHolder();
				holder.ll_vv_vis = (LinearLayout) convertView
						.findViewById(R.id.ll_vv_vis);
				holder.tv_user_comm = (TextView) convertView
						.findViewById(R.id.tv_user_comm);
				holder.tv_time_comm = (TextView) convertView
						.findViewById(R.id.tv_time_comm);
				holder.tv_content_comm = (TextView) convertView
						.findViewById(R.id.tv_content_comm);
				holder.tv_content_comm_tiem1 = (TextView) convertView
						.findViewById(R.id.tv_content_comm_tiem1);
				holder.txt_pl_down = (TextView) convertView
						.findViewById(R.id.txt_pl_down);
				holder.et_comm = (TextView) convertView
						.findViewById(R.id.et_comm);
				holder.iv_img_yy_content1 = (ImageView) convertView
						.findViewById(R.id.iv_img_yy_content1);
				holder.rl_vvv = (RelativeLayout) convertView
						.findViewById(R.id.rl_vvv);
				holder.comm_gv = (MyGridView) convertView
						.findViewById(R.id.comm_gv);
				holder.lv_pl_list_comm = (NewListView) convertView
						.findViewById(R.id.lv_pl_list_comm);
				holder.ratingBar1 = (RatingBar) convertView
						.findViewById(R.id.ratingBar1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// These two views are hidden on every row.
			holder.et_comm.setVisibility(View.GONE);
			holder.txt_pl_down.setVisibility(View.GONE);
			holder.tv_user_comm.setText(list.get(position).contactTName);
			holder.tv_time_comm.setText(list.get(position).contactTime);
			// An empty contactImg falls back to the default header drawable; otherwise bitmapUtils
			// loads the image into the row.
			if (!TextUtils.isEmpty(list.get(position).contactImg)) {
				bitmapUtils.display(holder.ll_vv_vis,
						list.get(position).contactImg);
			} else {
				holder.ll_vv_vis
						.setBackgroundResource(R.drawable.uc_headerimg);
			}
			// A new list per row gives each nested adapter its own data.
			listcontent = new ArrayList<VisitBean.VisitItem.ReContent>();
			if (list.get(position).contactRContent.size() > 0) {
				listcontent.addAll(list.get(position).contactRContent);
				listAdapter = new ListVAdapter(context, listcontent);
				holder.lv_pl_list_comm.setAdapter(listAdapter);
			}
			// A non-empty contactMark means the item was already rated. The change listener is
			// removed before setRating so a listener left by a recycled row does not fire. A touch
			// listener that returns true then makes the bar read-only. For example, "4" shows 4.0
			// stars.
			if (!TextUtils.isEmpty(list.get(position).contactMark)) {
				holder.ratingBar1.setOnRatingBarChangeListener(null);
				holder.ratingBar1.setRating(Float.parseFloat(list.get(position).contactMark));
				holder.ratingBar1.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			} else {
				// Unrated row: drop any touch blocker from recycling so the bar accepts input, and
				// confirm the choice in a dialog.
				holder.ratingBar1.setOnTouchListener(null);
				// Final copy so the dialog and network callbacks can reach this row's bar.
				final ViewHolder holder1=holder;
				holder.ratingBar1.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) {
						// Cancel calls setRating(0), which fires this listener again with 0 and
						// lands in the "not rated" toast.
						if (rating > 0) {
							new AlertDialog.Builder(context).setTitle(
									"温馨提示:确定后无法更改").setMessage("您确定选择" + rating + "分吗？")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													HttpUtils hp=new HttpUtils();
													RequestParams pRequestParams=new RequestParams();
													pRequestParams.addBodyParameter("contactId", contactId);
													// The rating is truncated to an int before sending,
													// so 3.5 stars is sent as "3".
													pRequestParams.addBodyParameter("rating", String.valueOf((int)rating));
													hp.send(HttpMethod.POST, "http://a.visit-service.example/interface/acallback/callBackRateV2.do",pRequestParams, new RequestCallBack<String>() {

														@Override
														public void onFailure(HttpException error, String msg) {

														}
														@Override
														public void onSuccess(ResponseInfo<String> responseInfo) {
															rBean = GsonUtil.jsonToBean(responseInfo.result,ResultBean.class);
															// On errorCode "0" the bar is locked with a touch
															// blocker. On failure the bar keeps its value and
															// stays editable.
															if (rBean.errorCode.equals("0")) {
																Toast.makeText(context, "评分成功", Toast.LENGTH_SHORT).show();
																holder1.ratingBar1.setOnTouchListener(new OnTouchListener() {
																	@Override
																	public boolean onTouch(View v, MotionEvent event) {
																		return true;
																	}
																});
															}else {
																Toast.makeText(context, "评分失败", Toast.LENGTH_SHORT).show();
															}
														}
													});
												}
											})
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
											holder1.ratingBar1.setRating(0);
										}
									}).show();
						} else {
							Toast.makeText(context, "您未评分,可以进行评分", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			// A non-empty contactSound makes this a voice row: text and grid are hidden and the
			// clip length is shown with a ″ mark.
			if (!TextUtils.isEmpty(list.get(position).contactSound)) {
				holder.rl_vvv.setVisibility(View.VISIBLE);
				holder.tv_content_comm.setVisibility(View.GONE);
				holder.comm_gv.setVisibility(View.GONE);
				holder.tv_content_comm_tiem1.setText(list.get(position).contactSoundTime + "″");
				holder.iv_img_yy_content1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// gPosition holds the contactId of the last tapped clip; tapping the same
						// id sets isGSame. contactId must parse as an int.
						if (gPosition == Integer.parseInt(list.get(position).contactId)) {
							isGSame = true;
						} else {
							gPosition = Integer.parseInt(list.get(position).contactId);
							isGSame = false;
						}
						final String audioUrl = list.get(position).contactSound;
						// Flag 0 sends the clip to tplayer; handler case 0 toggles on isTPlaying
						// alone and does not read isGSame.
						playAudio(audioUrl, 0);
						gPosition = Integer.parseInt(list.get(position).contactId);
					}
				});
			} else {
				// Text row: shows contactDes and, if contactDesImg is set, a grid of its
				// comma-separated image URLs.
				holder.rl_vvv.setVisibility(View.GONE);
				holder.tv_content_comm.setVisibility(View.VISIBLE);
				holder.tv_content_comm.setText(list.get(position).contactDes);
				if (!TextUtils.isEmpty(list.get(position).contactDesImg)) {
					holder.comm_gv.setVisibility(View.VISIBLE);
					// For example "a.jpg,b.jpg" gives two thumbnails and a two-element array for
					// the pager.
					String[] split = list.get(position).contactDesImg.split(",");
					gList = new ArrayList<String>();
					for (String str : split) {
						gList.add(str);
					}
					gvAdapter = new VisitGvAdapter(context, gList);
					holder.comm_gv.setAdapter(gvAdapter);
					// The URLs are copied into a final array so the click listener can pass them
					// to ImagePagerActivity.
					final String[] iStrings = new String[split.length];
					for (int i = 0; i < iStrings.length; i++) {
						iStrings[i] = gList.get(i);
					}
					holder.comm_gv.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							Intent intent = new Intent(
									getApplicationContext(),
									ImagePagerActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("image_index",
									position);
							bundle.putStringArray("images",
									iStrings);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else {
					holder.comm_gv.setVisibility(View.GONE);
				}

			}
			return convertView;
		}

	}

	/**
	 * Nested reply rows. fromto "1" is labeled as the student replying to the teacher; any other
	 * value is labeled the other way. Each reply shows either a voice clip or text.
	 */
	public class ListVAdapter extends MyBaseAdapter<VisitBean.VisitItem.ReContent> {
		public ListVAdapter(Context context,
				List<VisitBean.VisitItem.ReContent> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder3 holder3;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_visit_des_item, null);
				holder3 = new ViewHolder3();
				holder3.txt_list_des_visit = (TextView) convertView
						.findViewById(R.id.txt_list_des_visit);
				holder3.lt_sound = (LinearLayout) convertView
						.findViewById(R.id.lt_sound);
				holder3.iv_sound_vi1 = (ImageView) convertView
						.findViewById(R.id.iv_sound_vi1);
				holder3.tv_soundtime_vi1 = (TextView) convertView
						.findViewById(R.id.tv_soundtime_vi1);
				holder3.tv_v_list_des_con = (TextView) convertView
						.findViewById(R.id.tv_v_list_des_con);
				convertView.setTag(holder3);
			} else {
				holder3 = (ViewHolder3) convertView.getTag();
			}
			// A non-empty voice field shows the sound block and hides the text.
			if (!TextUtils.isEmpty(list.get(position).voice)) {
				holder3.lt_sound.setVisibility(View.VISIBLE);
				holder3.tv_v_list_des_con.setVisibility(View.GONE);
				if (list.get(position).fromto.equals("1")) {
					holder3.txt_list_des_visit.setText(list.get(position).stuName + "回复"
							+ list.get(position).teachName + "：");
					holder3.iv_sound_vi1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Here sameness is keyed on the thread's contactId rather than on the
							// reply, so every voice reply in this thread shares one gPosition
							// value.
							if (gPosition == Integer.parseInt(contactId)) {
								isGSame = true;
							} else {
								gPosition = Integer.parseInt(contactId);
								isGSame = false;
							}
							final String audioUrl = list.get(position).voice;
							// Flag 1 sends the clip to gplayer, where isGSame and isGPlaying
							// decide between stopping and playing.
							playAudio(audioUrl, 1);
							gPosition = Integer.parseInt(contactId);
						}
					});
					holder3.tv_soundtime_vi1.setText(list.get(position).soundTime + "″");
				} else {
					holder3.txt_list_des_visit.setText(list.get(position).teachName + "回复"
							+ list.get(position).stuName + "：");
					holder3.iv_sound_vi1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (gPosition == Integer.parseInt(contactId)) {
								isGSame = true;
							} else {
								gPosition = Integer.parseInt(contactId);
								isGSame = false;
							}
							final String audioUrl = list.get(position).voice;
							playAudio(audioUrl, 1);
							gPosition = Integer.parseInt(contactId);
						}
					});
					holder3.tv_soundtime_vi1.setText(list.get(position).soundTime + "″");
				}
			} else {
				// Text reply: the sound block is hidden and content is shown under the same label
				// rule.
				holder3.lt_sound.setVisibility(View.GONE);
				holder3.tv_v_list_des_con.setVisibility(View.VISIBLE);
				if (list.get(position).fromto.equals("1")) {
					holder3.txt_list_des_visit.setText(list.get(position).stuName + "回复"
							+ list.get(position).teachName + "：");
					holder3.tv_v_list_des_con.setText(list.get(position).content);
				} else {
					holder3.txt_list_des_visit.setText(list.get(position).teachName + "回复"
							+ list.get(position).stuName + "：");
					holder3.tv_v_list_des_con.setText(list.get(position).content);
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches the child views of one comm_item row so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		private TextView tv_content_comm_tiem1, tv_user_comm, tv_time_comm,
				tv_sub_comm, txt_pl_down, et_comm;
		private LinearLayout ll_vv_vis;
		private TextView tv_content_comm;
		private RatingBar ratingBar1;
		private ImageView iv_img_yy_content1;
		private RelativeLayout rl_vvv;
		private MyGridView comm_gv;
		private NewListView lv_pl_list_comm;
	}

	/**
	 * ViewUtils fills ViewInject fields only when an instance is passed to inject.
	 */
	public class ViewHolder2 {
		@ViewInject(R.id.tv_content_comm_tiem2)
		private TextView tv_content_comm_tiem2;
		@ViewInject(R.id.iv_user_comm2)
		private ImageView iv_user_comm2;
		@ViewInject(R.id.tv_user_comm2)
		private TextView tv_user_comm2;
		@ViewInject(R.id.tv_time_comm2)
		private TextView tv_time_comm2;
		@ViewInject(R.id.tv_sub_comm2)
		private TextView tv_sub_comm2;
		@ViewInject(R.id.txt_pl_down2)
		private TextView txt_pl_down2;
		@ViewInject(R.id.et_comm2)
		private TextView et_comm2;
		@ViewInject(R.id.ll_vv_vis2)
		private LinearLayout ll_vv_vis2;
		@ViewInject(R.id.ratingBar2)
		private RatingBar ratingBar2;
		@ViewInject(R.id.iv_img_yy_content)
		private ImageView iv_img_yy_content;
		@ViewInject(R.id.lv_pl_list_comm2)
		private NewListView lv_pl_list_comm2;
	}

	/**
	 * Caches the child views of one list_visit_des_item reply row.
	 */
	public class ViewHolder3 {
		private TextView txt_list_des_visit, tv_soundtime_vi1, tv_v_list_des_con;
		private LinearLayout lt_sound;
		private ImageView iv_sound_vi1;
	}

	public class ViewHolder4 {
		@ViewInject(R.id.tv_visit_sound)
		private TextView tv_visit_sound;
		@ViewInject(R.id.tv_soundtime_vi)
		private TextView tv_soundtime_vi;
		@ViewInject(R.id.iv_sound_vi)
		private ImageView iv_sound_vi;
	}

	/**
	 * Image grid cells: square parseInt by parseInt ImageViews with center crop. Recycled cells
	 * are reused, and bitmapUtils loads each URL into its cell.
	 */
	public class VisitGvAdapter extends MyBaseAdapter<String> {
		public VisitGvAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView img;
			if (convertView == null) {
				img = new ImageView(context);
				img.setLayoutParams(new AbsListView.LayoutParams(parseInt,
						parseInt));
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				img = (ImageView) convertView;
			}
			bitmapUtils.display(img, list.get(position));
			return img;
		}
	}

	/**
	 * Returns the text after the last '/': "dir/x/clip.amr" gives "clip.amr". With no '/',
	 * lastIndexOf gives -1 and the whole string comes back.
	 */
	public String getFileName(String file) {
		String fileName = file.substring(file.lastIndexOf("/") + 1,
				file.length());
		return fileName;
	}

	/**
	 * Cache path for a clip. Two URLs that end in the same file name map to the same local file.
	 */
	public String audioSavePath(String file) {
		String savePath = CommenUtil.headerImgPath() + "/" + getFileName(file);
		return savePath;
	}

	/**
	 * Path of the clip to play; it is set just before a message is sent and read inside
	 * handleMessage.
	 */
	private String tempAudioFile = null;
	// what：0 用 tplayer 播放，1 用 gplayer 播放，2 用 cplayer 播放
	Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Case 0 is a toggle: if tplayer is playing it is stopped, otherwise a new player
				// is prepared synchronously on the local file and started. Exceptions from
				// setDataSource or prepare are dropped and isTPlaying stays false.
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
					} else {
						if (tplayer != null) {
							tplayer.reset();
						}
						tplayer = new MediaPlayer();
						tplayer.setDataSource(tempAudioFile);
						tplayer.prepare();
						tplayer.start();
						isTPlaying = true;
						// The completion listener clears the flag, so the next tap after the clip
						// ends plays it again.
						tplayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								isTPlaying = false;
							}
						});
					}
				} catch (Exception e) {

				}
				break;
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
				// Same clip and still playing means stop. A different clip, or one that already
				// ended, starts playback.
				if (isGSame) {
					if (isGPlaying) {
						gplayer.stop();
						isGPlaying = false;
						gplayer.reset();
					} else {
						playGAudio(tempAudioFile);
					}
				} else {
					playGAudio(tempAudioFile);
				}
				break;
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
				// Same toggle pattern as case 1, driven by isCSame and isCPlaying on cplayer.
				if (isCSame) {
					if (isCPlaying) {
						cplayer.stop();
						isCPlaying = false;
						cplayer.reset();
					} else {
						playCAudio(tempAudioFile);
					}
				} else {
					playCAudio(tempAudioFile);
				}
				break;
			}
		}
	};

	/**
	 * Downloads the clip to its cache path. Only on success does it set tempAudioFile and post the
	 * flag to msgHandler; on failure a toast is shown and nothing plays.
	 */
	public void downLoadAudio(final String url, final int flag) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, audioSavePath(url), true, new RequestCallBack<File>() {
			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				// Progress is only passed to the superclass.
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
				Toast.makeText(getApplicationContext(), "读取录音文件失败",
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * 本地已有录音则直接播放，否则先下载再播放
	 * @param audioUrl 录音地址
	 * @param flag 交给 msgHandler 的消息类型
	 */
	public void playAudio(String audioUrl, int flag) {
		// The cache check uses only the file name, so a clip downloaded earlier is reused. The
		// handler message is sent in both branches, so playback always happens in handleMessage.
		String audioName = getFileName(audioUrl);
		File file = new File(CommenUtil.headerImgPath() + "/" + audioName);
		if (file.exists()) {
			tempAudioFile = CommenUtil.headerImgPath() + "/" + audioName;
			Message msg = msgHandler.obtainMessage(flag);
			msgHandler.sendMessage(msg);
		} else {
			downLoadAudio(audioUrl, flag);
		}
	}

	/**
	 * Each playing flag is true from start until the clip completes or is stopped; the handler and
	 * the back button read them.
	 */
	boolean isTPlaying = false;
	boolean isGPlaying = false;
	boolean isCPlaying = false;
	boolean isGSame = false;
	boolean isCSame = false;
	/**
	 * -1 before any tap, so the first tap counts as a new clip unless its id is -1.
	 */
	int gPosition = -1;
	int cPosition = -1;
	private MediaPlayer tplayer;
	private MediaPlayer gplayer;
	private MediaPlayer cplayer;

	/**
	 * Resets the previous cplayer, builds a new one, prepares it synchronously and starts it. If
	 * any step throws, the exception is dropped and isCPlaying is not set.
	 */
	public void playCAudio(String audioPathStr) {
		try {
			if (cplayer != null) {
				cplayer.reset();
			}
			cplayer = new MediaPlayer();
			cplayer.setDataSource(audioPathStr);
			cplayer.prepare();
			cplayer.start();
			isCPlaying = true;
			cplayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isCPlaying = false;
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Same sequence for gplayer. Handler case 1 calls it both for a new clip and to replay a
	 * finished one.
	 */
	public void playGAudio(String audioPathStr) {
		try {
			if (gplayer != null) {
				gplayer.reset();
			}
			gplayer = new MediaPlayer();
			gplayer.setDataSource(audioPathStr);
			gplayer.prepare();
			gplayer.start();
			isGPlaying = true;
			gplayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isGPlaying = false;
				}
			});
		} catch (Exception e) {

		}
	}
}
