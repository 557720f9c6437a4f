/*
 * Lets a signed-in user compose and post a question, either as text with up to nine pictures or as
 * a recorded voice clip, with a point reward and a school or public visibility choice. onCreate
 * wires the views and listeners. onActivityResult collects photos from the camera or album and
 * switches between text and voice mode. qClick starts an upLoadThread when the send label is
 * tapped, and that thread posts a multipart form to the release endpoint through the picture,
 * text-only or voice branch, the last via getSoundPath and isSuccessData. The profile fields
 * cached from SharedPreferences, pathList, integral, sType and audioPath are shared across these
 * steps.
 */
package com.cn.telnoza.szdt_zh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.bean.SuccessBean;
import com.cn.telnoza.szdt_v2.util.AppConfig;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.AudioRecorder;
import com.cn.telnoza.szdt_v2.view.GridViewAdapter;
import com.cn.telnoza.szdt_v2.view.MyGridView;
import com.cn.telnoza.szdt_v2.view.PhotoPopupWindow;
import com.cn.telnoza.szdt_v2.view.RecordRele;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReleaseActivity extends Activity{
	@ViewInject(R.id.tv_fareques)
	private TextView tv_rele;
	@ViewInject(R.id.editText1)
	private EditText et;
	@ViewInject(R.id.tv_ques_zs)
	private TextView tv;
	@ViewInject(R.id.tv_inte)
	private TextView tv_inte;
	@ViewInject(R.id.seekBar1)
	private SeekBar seekBar1;
	@ViewInject(R.id.gv_more_pic)
	private MyGridView gv_more_pic;
	private GridViewAdapter adapter;
	// 底部栏
	@ViewInject(R.id.img_select)
	private ImageView img_select;
	@ViewInject(R.id.txt_select)
	private TextView txt_select;
	@ViewInject(R.id.img_rele_more)
	private ImageView img_rele_more;
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_title;
	@ViewInject(R.id.rl_sl)
	private RelativeLayout rl_sl;

	//语音布局
	@ViewInject(R.id.rl_yy_st)
	private RelativeLayout rl_yy_st;
	@ViewInject(R.id.img_yy_pic)
	private ImageView img_yy_pic;
	@ViewInject(R.id.img_yy_dele)
	private ImageView img_yy_dele;
	@ViewInject(R.id.img_yy_con)
	private RecordRele img_yy_con;
	@ViewInject(R.id.tv_yy_time)
	private TextView tv_yy_time;
	//图文布局
	@ViewInject(R.id.rl_tw_st)
	private RelativeLayout rl_tw_st;
	//问题公私有
	@ViewInject(R.id.rg_rele)
	private RadioGroup rg_rele;
	@ViewInject(R.id.mybtn_queschool)
	private RadioButton mybtn_queschool;
	@ViewInject(R.id.mybtn_quesall)
	private RadioButton mybtn_quesall;

	@ViewInject(R.id.ll_rele)
	private LinearLayout ll_rele;
	@ViewInject(R.id.photoalbumchoiceitem_photo)
	private ImageView photoalbumchoiceitem_photo;
	private BitmapUtils bitmapUtils;

	/**
	 * Created lazily by the first photo result in onActivityResult and built over pathList, so
	 * later list edits are shown through notifyDataSetChanged.
	 */
	private MyGridViewAdapter myGridViewAdapter;
	/**
	 * Filled from the album result's "idList" extra.
	 */
	ArrayList<String> idList = new ArrayList<String>();
	/**
	 * Local file paths of the chosen pictures, in upload order; the picture branch of upLoadThread
	 * sends them as image1, image2 and so on.
	 */
	ArrayList<String> pathList = new ArrayList<String>();
	/**
	 * Mirrors the editor text; onTextChanged refreshes it on each edit.
	 */
	private String content="";
	/**
	 * Reward points chosen on the seek bar, kept as a decimal string; qClick compares it with
	 * jfString before sending.
	 */
	private String integral = "0";
	private String userId, nickName = "", icon = "", userType, jfString;
	/**
	 * True when the school radio button is checked, which makes qClick send type "0"; false sends
	 * type "1".
	 */
	private boolean flag = false;
	private String sType = "0";
	/**
	 * wInt is the stored image width, and parseInt is the thumbnail side derived from it in
	 * onCreate.
	 */
	private int parseInt, wInt;
	private ProgressDialog progressDialog;
	/**
	 * Holds the text handed to beforeTextChanged; the other two watcher callbacks read its length.
	 */
	private CharSequence temp;
	private List<SuccessBean.Success> suList = new ArrayList<SuccessBean.Success>();
	private SuccessBean successBean;
	private String imgWidth;

	/**
	 * Single fixed location of the voice recording: playback, upload and both deletions all use
	 * this path.
	 */
	private String audioPath="sdcard/TestRecord/reply.mp3";
	boolean isTPlaying;
	private String soundTime;
	/**
	 * Runs on the thread that builds the activity. Message 0 toggles playback: if playing, stop
	 * and reset; otherwise reset any old player, make a new one, prepare it synchronously and
	 * start it. The completion listener clears isTPlaying so the next tap replays instead of
	 * stopping. Any exception is swallowed, so a bad file simply plays nothing.
	 */
	Handler msgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try {
					if (isTPlaying) {
						tplayer.stop();
						isTPlaying = false;

						tplayer.reset();
					} else {
						if (tplayer != null) {
							tplayer.reset();
						}

						tplayer = new MediaPlayer();
						tplayer.setDataSource(audioPath);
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
			default:
				break;
			}
		}
	};
	/**
	 * Output path handed to the camera; onActivityResult reads it back for request code 1.
	 */
	private String tempStr = "";
	/**
	 * One-shot send guard: cleared on the first tap so repeated taps don't start more upload
	 * threads. It is set again when points are short and in onResume.
	 */
	private boolean btn_send=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myques);

		MyApplication.getInstance().addActivity(this);
		// Fills every @ViewInject field and binds qClick through @OnClick; it must follow
		// setContentView and precede any use of those fields.
		ViewUtils.inject(this);
		tv_title.setText("发布提问");
		tv_rele.setVisibility(View.VISIBLE);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Upload progress dialog: horizontal, not cancelable, with progress and max counted in
		// kilobytes by the onLoading callbacks.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("上传中，请稍等...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
		bitmapUtils = new BitmapUtils(getApplicationContext());
		
		
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
		icon = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"headerImg", null);
		nickName = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"nickName", null);
		jfString = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"integral", null);
		imgWidth = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"imgWidth", null);
		// Thumbnail side from the stored width: for example, 120 gives 100, 200 gives 160 and 300
		// gives 209.
		wInt = Integer.parseInt(imgWidth);
		if (wInt <= 140) {
			parseInt = wInt - 20;
		} else if (wInt < 215) {
			parseInt = wInt - 40;
		} else {
			parseInt = wInt - 91;
		}
		// Keeps the character counter and content current, and in text mode only (label "图文输入")
		// enables the send label when the text is non-empty.
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String len = String.valueOf(temp.length());
				tv.setText(len);
				content = et.getText().toString();
				if(txt_select.getText().equals("图文输入")){
				if(temp.length()==0){
					tv_rele.setTextColor(0xffcfcfcf);
			     	tv_rele.setClickable(false);
				}else{
					tv_rele.setTextColor(0xffffffff);
					tv_rele.setClickable(true);
				}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Warns only when the length equals exactly 300; the watcher itself does not cap
				// the input.
				if (temp.length() == 300) {
					Toast.makeText(getApplicationContext(), "您输入的字数已到达上限",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// integral is read back from the label, so it is always the decimal string of
				// progress.
				tv_inte.setText(progress + "");
				integral = tv_inte.getText().toString();
			}
		});

		// Recolours the two buttons and sets flag, which qClick turns into the type parameter.
		rg_rele.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.mybtn_queschool:

					mybtn_queschool.setTextColor(0xffffffff);
					mybtn_quesall.setTextColor(0xff333333);
					flag = true;
					break;
				case R.id.mybtn_quesall:

					mybtn_queschool.setTextColor(0xff333333);
					mybtn_quesall.setTextColor(0xffffffff);
					flag = false;
					break;
				}
			}
		});
		// Checking the public button here fires the listener above, so flag starts false and the
		// colours are applied.
		mybtn_quesall.setChecked(true);
		
		// Exposes the send label and the voice duration label through static AppConfig fields so
		// other classes can change them; those fields keep references to this activity's views.
		AppConfig.TXT = tv_rele;
		// Send starts disabled until text or a recording exists.
		tv_rele.setTextColor(0xffcfcfcf);
     	tv_rele.setClickable(false);
     	AppConfig.TV_AUDIO=tv_yy_time;
		
	}

	/**
	 * One click handler for the send label, mode pickers, attachment popup, voice play button and
	 * voice delete button.
	 */
	@OnClick({R.id.tv_fareques, R.id.rl_sl,R.id.img_select,R.id.img_rele_more,R.id.img_yy_pic,R.id.img_yy_dele })
	@SuppressLint("NewApi")
	public void qClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fareques:
			if(btn_send){//按钮点击一次
				btn_send=false;
				// The two branches differ only in sType: school gives "0" and public gives "1".
				// Without a userId, LoginActivity opens with login=rele, and btn_send stays false
				// until onResume resets it.
				if (flag) {
					if (!TextUtils.isEmpty(userId)) {
						// Example: reward "30" against balance "20" gives 30 > 20, so the user
						// sees the shortage toast and can tap again.
						if(Integer.parseInt(integral)>Integer.parseInt(jfString)){
							Toast.makeText(getApplicationContext(), "积分不足",
									Toast.LENGTH_SHORT).show();
							btn_send=true;
						}else{
							sType = "0";
							new upLoadThread().start();
						}
					} else {
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity.class);
						intent.putExtra("login", "rele");
						startActivity(intent);
					}
				} else {
					if (!TextUtils.isEmpty(userId)) {
						if(Integer.parseInt(integral)>Integer.parseInt(jfString)){
							Toast.makeText(getApplicationContext(), "积分不足",
									Toast.LENGTH_SHORT).show();
							btn_send=true;
						}else{
							sType = "1";
							new upLoadThread().start();
						}
					}else{
						Intent intent = new Intent(getApplicationContext(),
								LoginActivity.class);
						intent.putExtra("login", "rele");
						startActivity(intent);
					}
				}
			}else{//按钮点击两次
				// A tap while a send is pending only greys out and disables the label.
				tv_rele.setTextColor(0xffcfcfcf);
				tv_rele.setClickable(false);
			}
			
			break;
		// Both mode pickers stop playback and open ReleaseActivity2 with request 3; the chosen
		// mode comes back as result code 3 or 4 in onActivityResult.
		case R.id.rl_sl:
			if(tplayer != null){
				tplayer.stop();
			}
			Intent intent = new Intent(this, ReleaseActivity2.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.img_select:
			if(tplayer != null){
				tplayer.stop();
			}
			Intent intent1 = new Intent(this, ReleaseActivity2.class);
			startActivityForResult(intent1, 3);
			
			break;
		// Hides the keyboard first so the popup, anchored to the bottom of ll_rele, is not
		// covered; its item taps go to itemsOnClick.
		case R.id.img_rele_more:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			 // 实例化PopupWindow，自定义弹出框
			  photoPopupWindow = new PhotoPopupWindow(this,
						itemsOnClick);
				photoPopupWindow.showAtLocation(
						(View) this.findViewById(R.id.ll_rele),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			 
			break;
			// Message 0 toggles between play and stop in msgHandler.
			case R.id.img_yy_pic:				
				
				playAudio(0);
			
				break;
			// Asks for confirmation before deleting the recording. Once the file is gone, send is
			// disabled, the duration is cleared and playback is stopped.
			case R.id.img_yy_dele:
				final File file=new File(audioPath);
				if(file.exists()){
				
				new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage(
						"您确定要删除录音吗？")
				.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
									
										file.delete();
										if(!file.exists()){
											tv_rele.setTextColor(0xffcfcfcf);
									     	tv_rele.setClickable(false);
									     	tv_yy_time.setText("");
									     	if(tplayer != null){
												tplayer.stop();
											}
										}
									}
								})
						.setNegativeButton(
								"取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
									}
								}).show();
				}else{
					Toast.makeText(this, "录音不存在",Toast.LENGTH_SHORT)
							.show();
				}
				
				break;
		}
	}

	
	/**
	 * Reloads the profile so a login made from this screen takes effect, and re-arms the send
	 * guard; imgWidth is not reloaded.
	 */
	@Override
	protected void onResume() {
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
		icon = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"headerImg", null);
		nickName = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"nickName", null);
		jfString = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"integral", null);
		btn_send=true;
		super.onResume();
	}
	/**
	 * Routes the request through msgHandler, whose what value is the flag; only 0 is handled
	 * there. A missing file gives a toast instead.
	 */
	public void playAudio(int flag) {
		File f = new File(audioPath);
		if (f.exists() ) {
			 Message msg=msgHandler.obtainMessage(flag);
	    	 msgHandler.sendMessage(msg);
		} else {
			Toast.makeText(this, "录音不存在", Toast.LENGTH_SHORT)
					.show();
		}
	}
	private MediaPlayer tplayer;
	/**
	 * 上传
	 */
	public class upLoadThread extends Thread {
		@Override
		public void run() {
			if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "网络未连接",
								Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				if (!TextUtils.isEmpty(userId)) {
					if(txt_select.getText().equals("图文输入")){
						// Each path becomes one numbered file part: two pictures give image1 and
						// image2. tag "0" marks a text post, while the voice upload uses "1".
						if (pathList.size() != 0) {
							HttpUtils httpUtil = new HttpUtils();
							RequestParams p = new RequestParams();
							File[] files = new File[pathList.size()];
							for (int i = 0; i < pathList.size(); i++) {
								files[i] = new File(pathList.get(i));
								p.addBodyParameter("image" + (i + 1), files[i]);
							}
							// 接口
							p.addBodyParameter("tag", "0");
							p.addBodyParameter("integral", integral);
							p.addBodyParameter("userId", userId);
							p.addBodyParameter("userType", userType);
							p.addBodyParameter("content", content);
							p.addBodyParameter("type", sType);
							p.addBodyParameter("school", String.valueOf(BaseApi.SCHOOL_ID));
							p.addBodyParameter("icon", icon);
							p.addBodyParameter("nickName", nickName);

							httpUtil.send(HttpRequest.HttpMethod.POST,
									"http://api.example/interface/aquestion/release.do",
									p, new RequestCallBack<String>() {
										@Override
										public void onStart() {
											progressDialog.show();

										}

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											progressDialog.dismiss();
											successBean = GsonUtil.jsonToBean(
													responseInfo.result,
													SuccessBean.class);
											// Only the first entry's msg is read: "0" means
											// failure, "1" means success, which clears the form
											// and finishes, and any other value means too few
											// points. An empty data list shows nothing.
											if (successBean.data.size() > 0) {
												suList.clear();
												suList.addAll(successBean.data);
												if (suList.get(0).msg
														.equals("0")) {
													Toast.makeText(
															getBaseContext(),
															"发布失败",
															Toast.LENGTH_SHORT)
															.show();
												} else if (suList.get(0).msg
														.equals("1")) {
													et.setText("");
													tv.setText("0");
													tv_rele.setTextColor(0xffcfcfcf);
											     	tv_rele.setClickable(false);
													Toast.makeText(
															getBaseContext(),
															"发布成功",
															Toast.LENGTH_SHORT)
															.show();
													finish();
												} else {
													Toast.makeText(
															getBaseContext(),
															"您的积分不足",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}

										@Override
										public void onLoading(long total,
												long current,
												boolean isUploading) {
											// Byte counts are shown in kilobytes: a total of
											// 2,048,000 bytes gives a max of 2000.
											progressDialog
													.setProgress((int) (current / 1024));
											progressDialog
													.setMax((int) (total / 1024));
											if(isUploading){
												tv_rele.setClickable(false);
											}
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											progressDialog.dismiss();
										}
									});
						} else {
							// Text-only posts are sent only when the editor is non-empty, and this
							// path shows no progress dialog.
							if(et.getText().length()>0){
								HttpUtils httpUtil = new HttpUtils();
								RequestParams p = new RequestParams();
								// 接口
								p.addBodyParameter("tag", "0");
								p.addBodyParameter("integral", integral);
								p.addBodyParameter("userId", userId);
								p.addBodyParameter("userType", userType);
								p.addBodyParameter("content", content);
								p.addBodyParameter("type", sType);
								p.addBodyParameter("school", String.valueOf(BaseApi.SCHOOL_ID));
								p.addBodyParameter("icon", icon);
								p.addBodyParameter("nickName", nickName);
								
								httpUtil.send(HttpRequest.HttpMethod.POST,
										"http://api.example/interface/aquestion/release.do",
										p, new RequestCallBack<String>() {

											@Override
											public void onSuccess(
													ResponseInfo<String> responseInfo) {
												successBean = GsonUtil.jsonToBean(
														responseInfo.result,
														SuccessBean.class);
												if (successBean.data.size() > 0) {
													suList.clear();
													suList.addAll(successBean.data);
													if (suList.get(0).msg
															.equals("0")) {
														Toast.makeText(
																getBaseContext(),
																"发布失败",
																Toast.LENGTH_SHORT)
																.show();
													} else if (suList.get(0).msg
															.equals("1")) {
														Toast.makeText(
																getBaseContext(),
																"发布成功",
																Toast.LENGTH_SHORT)
																.show();
														et.setText("");
														tv.setText("0");
														finish();
													} else {
														Toast.makeText(
																getBaseContext(),
																"您的积分不足",
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											}

											@Override
											public void onLoading(long total,
													long current,
													boolean isUploading) {
											       if(isUploading){
											    	   tv_rele.setTextColor(0xffcfcfcf);
											     		tv_rele.setClickable(false);
											       }
											}

											@Override
											public void onFailure(HttpException error,
													String msg) {
												
											}
										});
						}}
					}else{
						// Any label other than the text-mode one is treated as voice mode.
						getSoundPath();
					}
						 
					
				}
			}
		}
	}
	/**
	 * Sends the recording as the "file" part with tag "1" and the duration from the recorder view
	 * as soundTime; no text content is included. Replies are handled by isSuccessData.
	 */
	public void getSoundPath(){
		soundTime = img_yy_con.time();
		if(!TextUtils.isEmpty(audioPath)){
		
					HttpUtils https = new HttpUtils();
					RequestParams rp = new RequestParams();
					File file = new File(audioPath);
					rp.addBodyParameter("file", file);
					rp.addBodyParameter("tag", "1");
					rp.addBodyParameter("integral", integral);
					rp.addBodyParameter("userId", userId);
					rp.addBodyParameter("userType", userType);
					rp.addBodyParameter("type", sType);
					rp.addBodyParameter("school", String.valueOf(BaseApi.SCHOOL_ID));
					rp.addBodyParameter("icon", icon);
					rp.addBodyParameter("nickName", nickName);
					rp.addBodyParameter("soundTime", soundTime);
					
					https.send(HttpRequest.HttpMethod.POST, "http://api.example/interface/aquestion/release.do", rp, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							 progressDialog.show();
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							 progressDialog.dismiss();
							 isSuccessData(responseInfo.result);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							progressDialog.setProgress((int) (current / 1024));
							 progressDialog.setMax((int) (total / 1024));
							 if(isUploading){
								 tv_rele.setClickable(false);
							 }
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							 progressDialog.dismiss();
							}
					});	
		}else{
			Toast.makeText(getApplicationContext(), "语音不存在，请重新录制",Toast.LENGTH_SHORT).show(); 
		}
	}
	/**
	 * Reads the reply the same way as the text branches: the first entry's msg of "0" fails, "1"
	 * succeeds, clears the duration and finishes, and anything else reports too few points.
	 */
	public void isSuccessData(String result){
		successBean = GsonUtil.jsonToBean(result,
				SuccessBean.class);
		if (successBean.data.size() > 0) {
			suList.clear();
			suList.addAll(successBean.data);
			if (suList.get(0).msg.equals("0")) {
				Toast.makeText(this, "发布失败",Toast.LENGTH_SHORT).show();
			} else if (suList.get(0).msg.equals("1")) {
		         
				Toast.makeText(this, "发布成功",Toast.LENGTH_SHORT).show();
				tv_rele.setTextColor(0xffcfcfcf);
		     	tv_rele.setClickable(false);
		     	tv_yy_time.setText("");
				finish();
			} else {
				Toast.makeText(this,"您的积分不足",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Grid adapter that shows each path as a square, centre-cropped thumbnail whose side is
	 * parseInt pixels, loaded by BitmapUtils.
	 */
	public class MyGridViewAdapter extends MyBaseAdapter<String> {

		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView imageView=null;
			// Recycled views are reused as they are, since each one is already an ImageView of the
			// right size.
			if(convertView == null){
			    imageView = new ImageView(getApplicationContext());
				imageView.setLayoutParams(new AbsListView.LayoutParams(parseInt,
						parseInt));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (ImageView) convertView;
			}
			bitmapUtils.display(imageView, list.get(position));
			return imageView;
		}
	}

	/**
	 * Two independent switches: the first handles photos by request code (1 for the camera, 2 for
	 * the album), and the second handles the mode returned by ReleaseActivity2 by result code (3
	 * for text, 4 for voice).
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// 拍照
				// 根据文件地址创建文件
				 String fileName = tempStr;
				 // The camera result is handled whatever the result code; a cancelled capture
				 // leaves no file, so nothing is added.
				 File files=new File(fileName);
				 
					// With nine paths already present, the new photo is dropped with a toast.
					if (pathList.size() >= 9) {
						Toast.makeText(getApplicationContext(),
								"最多上传9张图片", Toast.LENGTH_SHORT).show();
					} else {
						if(files.exists()){
						pathList.add(files.getPath());
						}
					}
					if (myGridViewAdapter == null) {
						myGridViewAdapter = new MyGridViewAdapter(
								getApplicationContext(), pathList);
						gv_more_pic.setAdapter(myGridViewAdapter);
					} else {
						myGridViewAdapter.notifyDataSetChanged();
					}
			
			break;
		case 2:
			// 打开相册后返回

			if (data != null) {
				// The album returns its own id and path lists; the paths are appended to the
				// existing selection.
				idList = data.getStringArrayListExtra("idList");
				imgPathList=data.getStringArrayListExtra("pathList");
				pathList.addAll(imgPathList);
				// Removes later duplicates and keeps the first occurrence: [a, b] plus [b, c]
				// gives [a, b, b, c] and then [a, b, c].
				for (int i = 0; i < pathList.size(); i++) {
					for (int j = pathList.size() - 1; j > i; j--) {
						if (pathList.get(j).equals(pathList.get(i))) {
							pathList.remove(j);
						}
					}
				}
				
					if (pathList.size() >= 9) {
						Toast.makeText(getApplicationContext(),
								"最多上传9张图片", Toast.LENGTH_SHORT).show();
						// Trims from the end down to nine: eleven paths lose the entries at index
						// 9 twice. The toast also shows at exactly nine.
						while (pathList.size() > 9) {
							pathList.remove(9);
						}
						if (myGridViewAdapter == null) {
							myGridViewAdapter = new MyGridViewAdapter(
									getApplicationContext(), pathList);
							gv_more_pic.setAdapter(myGridViewAdapter);
						} else {
							myGridViewAdapter.notifyDataSetChanged();
						}
					}else if(pathList != null){
						if (myGridViewAdapter == null) {
							myGridViewAdapter = new MyGridViewAdapter(
									getApplicationContext(), pathList);
							gv_more_pic.setAdapter(myGridViewAdapter);
						} else {
							myGridViewAdapter.notifyDataSetChanged();
						}
					}
			}

			break;

		}
		switch (resultCode) {
		// Text mode: shows the picture layout, hides the voice layout, and clears the text and
		// pictures. pathList only gains entries in cases 1 and 2, which both create the adapter,
		// so the adapter is non-null whenever the list is non-empty.
		case 3:
			if (data != null) {
				String tw = data.getExtras().getString("tw");
				txt_select.setText(tw);
				rl_tw_st.setVisibility(View.VISIBLE);
				rl_yy_st.setVisibility(View.GONE);
				et.setText("");
				tv.setText("0");
				if(pathList.size()>0){
				pathList.clear();
				myGridViewAdapter.notifyDataSetChanged();
				}

			}
			
			break;
		// Voice mode: deletes any earlier recording and gives the recorder view a fresh
		// AudioRecorder. Since the file was just deleted, the check below normally disables send
		// until a new recording enables it.
		case 4:
			if (data != null) {
				File filesFile=new File(audioPath);
				if(filesFile.exists()){
					filesFile.delete();
				}
				String yy = data.getExtras().getString("yy");
				txt_select.setText(yy);
				rl_tw_st.setVisibility(View.GONE);
				rl_yy_st.setVisibility(View.VISIBLE);
				img_yy_con.setAudioRecord(new AudioRecorder());
				File f = new File(audioPath);
				if (f.exists()) {
					tv_rele.setTextColor(0xffffffff);
			     	tv_rele.setClickable(true);
				} else {
					tv_rele.setTextColor(0xffcfcfcf);
			     	tv_rele.setClickable(false);
			     	tv_yy_time.setText("");
				}

			}
			break;
		}
	}

	/**
	 * Stops playback and deletes the recording whenever the screen stops, including when the
	 * camera, album or mode picker covers it, so a recording does not survive leaving this screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (isTPlaying) {
			tplayer.stop();
			isTPlaying = false;

			tplayer.reset();
		}
		File lFile = new File(audioPath);
		if (lFile.exists()) {
			lFile.delete();
		}
	}

	/**
	 * 为弹出窗口实现监听类
	 */

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			photoPopupWindow.dismiss();
			switch (v.getId()) {

			case R.id.tv_alert_bindschool_unbind_p:
				Intent getAlbum = new Intent(ReleaseActivity.this,
						AlbumActivity.class);
				startActivityForResult(getAlbum, 2);

				break;
			case R.id.tv_alert_bindschool_switch_p:
				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				//在指定路径下创建文件   
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				  Date curDate = new Date(System.currentTimeMillis());
				  String str = formatter.format(curDate);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
				 Uri.fromFile(new File(CommenUtil.headerImgPath()+"/"+str+"h.jpg")));
				tempStr = CommenUtil.headerImgPath()+"/"+str+"h.jpg";
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}

	};
	private PhotoPopupWindow photoPopupWindow;
	private MediaPlayer mp;

	/**
	 * Receives the album's path list before it is merged into pathList.
	 */
	private List<String> imgPathList=new ArrayList<String>();
     
}
