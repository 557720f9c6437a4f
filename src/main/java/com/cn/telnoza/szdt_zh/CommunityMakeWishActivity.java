/*
 * Lets a signed-in user post a wish, either as text of 4 to 200 characters alone or together with
 * a photo taken by the camera or picked from the gallery, and sends it by POST to a wish-saving
 * endpoint. Clicks are routed through the annotated wClick handler. Camera and gallery results
 * come back in onActivityResult, which fills picPath, and at send time that field decides whether
 * getPath uploads a multipart file or a text-only request goes out. User id, type and header image
 * are read from shared preferences in onCreate and again in onResume, so a login finished in
 * another screen is seen on return. The canSubmit flag blocks a second send while a request is
 * pending.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.MsgBean;
import com.cn.telnoza.szdt_v2.bean.MsgBean.MsgSucc;
import com.cn.telnoza.szdt_v2.util.AppConfig;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.AudioRecorder;
import com.cn.telnoza.szdt_v2.view.PhotoPopupWindow;
import com.cn.telnoza.szdt_v2.view.RecordButton;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CommunityMakeWishActivity extends Activity {

	/**
	 * Created anew on each tap of the photo area or image; itemsOnClick dismisses it before
	 * acting, so it must already be set when one of its items is clicked.
	 */
	private PhotoPopupWindow photoPopupWindow;

	/**
	 * Fields marked ViewInject stay null until ViewUtils.inject runs in onCreate, after
	 * setContentView.
	 */
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	@ViewInject(R.id.tv_main_title)
	private TextView tv_title;

	@ViewInject(R.id.iv_select_img)
	private ImageView iv_select;

	@ViewInject(R.id.rllllllll)
	private RelativeLayout rl_photo;

	@ViewInject(R.id.rl_makewish)
	private RelativeLayout rl_makewish;

	@ViewInject(R.id.tv_wish_send)
	private TextView tv_send;

	@ViewInject(R.id.etxt_conten)
	private EditText etxt_conten;

	@ViewInject(R.id.txt)
	private TextView txt;

	@ViewInject(R.id.wiv_camera)
	private ImageView iv_camera;

	/**
	 * Filled from shared preferences, so each may be null when its key is absent; a null or empty
	 * userId sends the user to login instead of posting.
	 */
	private String icon = "";
	private String userId;
	private String userType;

	/**
	 * Snapshot of the edit text, taken just before each request is built.
	 */
	private String content;
	private Bitmap bitmap;
	/**
	 * Local path of the chosen image, set in onActivityResult and cleared in voice mode; null
	 * makes a send take the text-only branch.
	 */
	private String picPath;

	/**
	 * Target path handed to the camera as EXTRA_OUTPUT, kept so onActivityResult can check whether
	 * the camera actually wrote the file.
	 */
	private String tempStr = "";

	private ProgressDialog progressDialog;

	private MsgBean msgBean;
	private List<MsgSucc> listMsgSuccs = new ArrayList<MsgBean.MsgSucc>();

	// 说话
	@ViewInject(R.id.btn_yy)
	private RecordButton rbtn; // 录音按钮
	@ViewInject(R.id.wiv_speek)
	private ImageView wiv_speek; // 说话按钮
	@ViewInject(R.id.wiv_write)
	private ImageView wiv_write; // 写字按钮
	@ViewInject(R.id.rl_txtcontent)
	private RelativeLayout rl; // 文本输入

	@ViewInject(R.id.rl_mmm)
	private RelativeLayout rl_mmLayout; // 录音布局

	private CharSequence temp; // 监听前的文本

	/**
	 * Cleared when a send starts; restored when there is no network, on a length error, on request
	 * failure and in onResume.
	 */
	private boolean canSubmit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.community_makewish);
		MyApplication.getInstance().addActivity(this);
		// Injection needs the content view in place so the ViewInject fields and the OnClick
		// method can bind.
		ViewUtils.inject(this);
		tv_title.setText("许愿");
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A non-cancelable horizontal dialog shown only during the photo upload, with its counters
		// formatted as kilobytes.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("上传中，请稍等...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
		progressDialog
				.setProgressNumberFormat("%1d kb/%2d kb");

		tv_send.setVisibility(View.VISIBLE);
		// Alpha 35 out of 255 leaves the text box background mostly transparent.
		rl.getBackground().setAlpha(35);
		// Mirrors the typed text into the preview label on every change, falling back to the fixed
		// placeholder text when the box is empty.
		etxt_conten.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (etxt_conten.getText().toString().equals("")) {
					txt.setText("匿名愿望");
				} else {
					String stxt = etxt_conten.getText().toString();
					txt.setText(stxt);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Read here for a first send; onResume reads the same keys again.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
		icon = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"headerImg", null);
		// Stores this instance in a static AppConfig field.
		AppConfig.COMMUNITYMAKEWISHACTIVITY = this;
	}

	/**
	 * Every listed view id is bound to wClick, which dispatches on the clicked view's id; an id
	 * with no matching case reaches default and does nothing.
	 */
	@OnClick({ R.id.rllllllll, R.id.iv_select_img, R.id.wiv_camera, R.id.wiv_speek, R.id.wiv_write,
			R.id.tv_wish_send, 2131558737, 2131558732 })
	public void wClick(View v) {
		switch (v.getId()) {
		// Tapping the photo area or the image hides the keyboard first, then shows the photo popup
		// anchored to the bottom of the photo area.
		case R.id.rllllllll:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etxt_conten.getWindowToken(), 0);
			photoPopupWindow = new PhotoPopupWindow(this, itemsOnClick);
			photoPopupWindow
					.showAtLocation((View) findViewById(R.id.rllllllll),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_select_img:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(etxt_conten.getWindowToken(), 0);
			photoPopupWindow = new PhotoPopupWindow(this, itemsOnClick);
			photoPopupWindow
					.showAtLocation((View) findViewById(R.id.rllllllll),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.wiv_camera:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The file name is the current time as 14 digits followed by "h.jpg", so two captures
			// within the same second reuse one name.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			tempStr = CommenUtil.headerImgPath() + "/" + str + "h.jpg";
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(CommenUtil.headerImgPath() + "/"
							+ str + "h.jpg")));
			// Request code 1 routes the result to the camera branch of onActivityResult.
			startActivityForResult(intent, 1);
			break;
		// Voice mode shows the record button, hides text entry, image and camera, recycles the
		// preview bitmap and nulls picPath.
		case R.id.wiv_speek:
			rbtn.setVisibility(View.VISIBLE);
			tv_send.setClickable(false);
			rbtn.setAudioRecord(new AudioRecorder());
			wiv_write.setVisibility(View.VISIBLE);
			etxt_conten.setVisibility(View.GONE);
			wiv_speek.setVisibility(View.GONE);
			iv_select.setVisibility(View.GONE);
			rl_makewish.setBackgroundResource(R.drawable.makewish_bg);
			rl_photo.setClickable(false);
			iv_camera.setVisibility(View.GONE);
			// The bitmap is recycled first; clearing the view right after keeps it from drawing a
			// recycled bitmap.
			releaseImageViewResouce(iv_select);
			iv_select.setImageBitmap(null);
			picPath = null;
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(etxt_conten.getWindowToken(), 0);
			break;
		// Reverses the voice-mode visibility and reopens the keyboard; the image removed in voice
		// mode is not restored, so a photo must be picked again.
		case R.id.wiv_write:
			rbtn.setVisibility(View.GONE);
			etxt_conten.setVisibility(View.VISIBLE);
			wiv_speek.setVisibility(View.VISIBLE);
			wiv_write.setVisibility(View.GONE);
			iv_select.setVisibility(View.VISIBLE);
			rl_photo.setClickable(true);
			iv_camera.setVisibility(View.VISIBLE);
			InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm3.showSoftInput(etxt_conten, 0);
			break;
		// Checks run in order: pending send, network, login, text length, then either the file
		// upload or the text-only post.
		case R.id.tv_wish_send:
			if(canSubmit){
				canSubmit = false;
				// A return value of 0 is treated as no connection, and the flag is restored so the
				// user can retry.
				if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
					canSubmit = true;
					Toast.makeText(getApplicationContext(), "网络未连接",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(userId) == false) {
					if (picPath != null) {
						// Bounds are inclusive: 4 and 200 characters pass, while 3 or 201 show the
						// toast.
						if (etxt_conten.getText().length() >= 4
								&& etxt_conten.getText().length() <= 200) {
							getPath();
						} else {
							canSubmit = true;
							Toast.makeText(getApplicationContext(), "输入4-200字符",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (etxt_conten.getText().length() >= 4
								&& etxt_conten.getText().length() <= 200) {
							// Sends an empty path and no file part. On success it clears the box
							// and closes the screen without reading the reply body.
							HttpUtils httpUtils = new HttpUtils();
							RequestParams rpParams = new RequestParams();
							rpParams.addBodyParameter("tag", "0");
							rpParams.addBodyParameter("userId", userId);
							rpParams.addBodyParameter("icon", icon);
							rpParams.addBodyParameter("userType", userType);
							rpParams.addBodyParameter("path", "");
							rpParams.addBodyParameter("schoolId",String.valueOf(BaseApi.SCHOOL_ID));
							content = etxt_conten.getText().toString();
							rpParams.addBodyParameter("content", content);
							httpUtils.send(HttpMethod.POST,
									"https://a.wishapp.example/interface/aCommunity/saveWish.do", rpParams, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									etxt_conten.setText("");
									Toast.makeText(getApplicationContext(),
											"许愿成功", Toast.LENGTH_SHORT).show();
									finish();
								}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									// Re-enables sending after a failed request; no message is
									// shown.
									canSubmit = true;
								}
								
								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									if(isUploading){
										tv_send.setClickable(false);
									}
								}
							});
						} else {
							canSubmit = true;
							Toast.makeText(getApplicationContext(), "输入4-200字符",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// canSubmit stays false here until onResume resets it when this screen
					// returns.
					Intent intent1 = new Intent(this, LoginActivity.class);
					intent1.putExtra("login", "makewish");
					startActivity(intent1);
				}
			}else{
				// A click while a send is pending only makes the send label unclickable.
				tv_send.setClickable(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Re-reading the preferences picks up a user id saved by the login screen when this
		// activity comes back to the foreground.
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"userType", null);
		icon = SharedPreferencesUtil.getStringData(getApplicationContext(),
				"headerImg", null);
		// Reset on every resume, including the return from the login screen opened by a send.
		canSubmit = true;
		super.onResume();
	}

	// 加载本地图片
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Handles the popup's two items: a camera capture with request code 1, or a gallery pick with
	 * request code 2.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			photoPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_alert_bindschool_switch_p:// 拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				tempStr = CommenUtil.headerImgPath() + "/" + str + "h.jpg";
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(CommenUtil.headerImgPath() + "/"
								+ str + "h.jpg")));
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_alert_bindschool_unbind_p:
				// 相册
				Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
				getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(getAlbum, 2);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver resolver = getContentResolver();
		switch (requestCode) {
		case 1:
			// A cancelled capture normally leaves no file, so the placeholder background comes
			// back with a toast.
			File sFile = new File(tempStr);
			if (sFile.exists()) {
				bitmap = getLoacalBitmap(tempStr);
				iv_select.setImageBitmap(bitmap);
				rl_makewish.setBackgroundColor(Color.BLACK);
				File file = new File(tempStr);
				picPath = file.getPath();
			} else {
				rl_makewish.setBackgroundResource(R.drawable.makewish_bg);
				Toast.makeText(getApplicationContext(), "没有获取图片",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			if (data != null) {
				try {
					Uri originalUri = data.getData();
					Bitmap img = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					iv_select.setImageBitmap(img);
					rl_makewish.setBackgroundColor(Color.BLACK);
					// The DATA column of the media store supplies a file path for the picked
					// image, which getPath later wraps in a File for the upload.
					String[] projection = { MediaStore.Images.Media.DATA };
					// managedQuery ties the cursor's lifecycle to this activity.
					Cursor cursor = managedQuery(originalUri, projection, null,
							null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					picPath = path;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "没有获取图片",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the image as a multipart file plus the same fields as the text post, to the same
	 * endpoint. The reply is parsed as MsgBean, and a msg of "1" closes the screen; any other
	 * value shows a toast.
	 */
	public void getPath() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams param = new RequestParams();
		param.addBodyParameter("tag", "0");
		param.addBodyParameter("userId", userId);
		param.addBodyParameter("icon", icon);
		param.addBodyParameter("userType", userType);
		File file = new File(picPath);
		param.addBodyParameter("file", file);
		param.addBodyParameter("schoolId", String.valueOf(BaseApi.SCHOOL_ID));
		content = etxt_conten.getText().toString();
		param.addBodyParameter("content", content);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://a.wishapp.example/interface/aCommunity/saveWish.do", param,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						progressDialog.show();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						msgBean = GsonUtil.jsonToBean(
								responseInfo.result, MsgBean.class);
						// The parsed data is appended to listMsgSuccs, and the msg of its first
						// element is compared with "1".
						listMsgSuccs.add(msgBean.data);
						if (listMsgSuccs.get(0).msg.equals("1")) {
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									"许愿失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						progressDialog.dismiss();
						canSubmit = true;
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Progress is shown in whole kilobytes; for example, 5120 bytes sent gives
						// 5.
						progressDialog.setProgress((int) (current/1024));
						progressDialog.setMax((int) (total/10240));
						if(isUploading){
							tv_send.setClickable(false);
						}
					}
				});
	}

	/**
	 * 释放imageview占有的内存
	 */
	public static void releaseImageViewResouce(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * Returns the current local time as 14 digits in yyyyMMddHHmmss, the same pattern used for
	 * camera file names.
	 */
	private String getCurrentDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}

}
