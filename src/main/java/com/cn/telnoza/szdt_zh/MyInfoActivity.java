/*
 * Profile screen showing the nickname, the bound school account and the avatar. onResume reads all
 * of them from SharedPreferences, so edits made in the nickname and binding screens appear on
 * return. A popup offers the camera (request 1) or the album (request 2), and onActivityResult
 * passes the chosen path to uploadHeader. uploadHeader downsamples the image, writes a JPEG named
 * after the user and posts it. On success it stores the returned URL under three keys and moves
 * the JPEG into the header directory, where showHeader looks first.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyApplication;
import com.cn.telnoza.szdt_v2.bean.UserInfoBean;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.PhotoPopupWindow;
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
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 个人信息：头像、昵称、绑定的学校账号
 */
public class MyInfoActivity extends Activity {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	@ViewInject(R.id.iv_myinfo_header)
	private ImageView iv_myinfo_header;
	@ViewInject(R.id.tv_myinfo_nickname)
	private TextView tv_myinfo_nickname;
	@ViewInject(R.id.tv_myinfo_school)
	private TextView tv_myinfo_school;

	private PhotoPopupWindow photoPopupWindow;
	private BitmapUtils bitmapUtils;
	private String userId;
	private String imgName;// 本地头像文件名，个人中心读取同一个文件
	private String tempStr;// 拍照保存的路径
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myinfo);
		MyApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		iv_back.setVisibility(View.VISIBLE);
		tv_main_title.setText("个人信息");
		bitmapUtils = new BitmapUtils(this);
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		// userId is read once, so the avatar file name and the uploaded userId stay fixed for this
		// screen's life.
		imgName = "headerImg" + userId + ".jpg";
	}

	@Override
	protected void onResume() {
		super.onResume();
		String nickName = SharedPreferencesUtil.getStringData(getApplicationContext(), "nickName", null);
		// An empty nickname falls back to the account name.
		if (TextUtils.isEmpty(nickName)) {
			nickName = SharedPreferencesUtil.getStringData(getApplicationContext(), "name", null);
		}
		tv_myinfo_nickname.setText(nickName);
		String bindName = SharedPreferencesUtil.getStringData(getApplicationContext(), "bindName", null);
		tv_myinfo_school.setText(TextUtils.isEmpty(bindName) ? "未绑定" : bindName);
		showHeader();
	}

	private void showHeader() {
		// A local copy exists only after a successful upload and is preferred. Otherwise the saved
		// URL is loaded. With neither, the image view is left unchanged.
		if (new File(CommenUtil.headerImgPath(), imgName).exists()) {
			CommenUtil.setHeaderImg(imgName, iv_myinfo_header);
		} else {
			String headerImg = SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null);
			if (!TextUtils.isEmpty(headerImg)) {
				bitmapUtils.display(iv_myinfo_header, headerImg);
			}
		}
	}

	@OnClick({ R.id.iv_back, R.id.rl_myinfo_header, R.id.rl_myinfo_nickname, R.id.rl_myinfo_school })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_myinfo_header:// 修改头像
			// Kept in a field so itemsOnClick can dismiss it.
			photoPopupWindow = new PhotoPopupWindow(this, itemsOnClick);
			photoPopupWindow.showAtLocation((View) findViewById(R.id.ll_myinfo),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rl_myinfo_nickname:// 修改昵称
			intent = new Intent(MyInfoActivity.this, CgNickNameActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_myinfo_school:// 绑定的学校账号
			intent = new Intent(MyInfoActivity.this, BindSchoolActivity.class);
			startActivity(intent);
			break;
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			photoPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_alert_bindschool_switch_p:// 拍照
				// A timestamp to the second names each shot. tempStr keeps the path because
				// onActivityResult reads the photo from there.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				String str = formatter.format(new Date(System.currentTimeMillis()));
				tempStr = CommenUtil.headerImgPath() + "/" + str + "h.jpg";
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempStr)));
				try {
					// Request code 1 selects the camera branch in onActivityResult.
					startActivityForResult(camera, 1);
				} catch (Exception e) {
					LogUtils.e("camera:" + e);
					Toast.makeText(getApplicationContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.tv_alert_bindschool_unbind_p:// 相册
				Intent album = new Intent(MyInfoActivity.this, AlbumActivity.class);
				// Asks the album for a single image; only the first entry of the returned pathList
				// is used.
				album.putExtra("max", 1);
				startActivityForResult(album, 2);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The result alone is not trusted; the file must actually exist.
			if (tempStr != null && new File(tempStr).exists()) {
				uploadHeader(tempStr);
			} else {
				Toast.makeText(getApplicationContext(), "没有获取图片", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			ArrayList<String> pathList = data.getStringArrayListExtra("pathList");
			if (pathList != null && pathList.size() > 0) {
				uploadHeader(pathList.get(0));
			}
		}
	}

	/**
	 * 缩小图片后上传头像
	 */
	public void uploadHeader(String path) {
		// A hasNetWork result of 0 is treated as offline, and nothing is decoded or sent.
		if (NetWorkUtil.hasNetWork(getApplicationContext()) == 0) {
			Toast.makeText(getApplicationContext(), "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// The temp file already has the final avatar name, so a successful upload only needs a
		// rename.
		final File upFile = new File(CommenUtil.tempImgPath(), imgName);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills in width and height without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int size = Math.max(options.outWidth, options.outHeight);
			options.inSampleSize = 1;
			// Doubles the sample size until the longest side divided by it is at most 480. For
			// example, 2000 px gives 2000, 1000, 500, then 250, so it stops at 8.
			while (size / options.inSampleSize > 480) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			// decodeFile returns null for data it cannot decode.
			if (bitmap == null) {
				Toast.makeText(getApplicationContext(), "没有获取图片", Toast.LENGTH_SHORT).show();
				return;
			}
			FileOutputStream fos = new FileOutputStream(upFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			LogUtils.e("compress:" + e);
			Toast.makeText(getApplicationContext(), "没有获取图片", Toast.LENGTH_SHORT).show();
			return;
		}
		String userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("userType", userType);
		params.addBodyParameter("headImg", upFile);
		httpUtils.send(HttpRequest.HttpMethod.POST, BaseApi.UPDATE_HEADER_IMG, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				UserInfoBean userInfoBean = GsonUtil.jsonToBean(responseInfo.result, UserInfoBean.class);
				// Success requires errorCode "1" and a non-empty image URL. Anything else,
				// including a null parse, counts as failure.
				if (userInfoBean != null && "1".equals(userInfoBean.errorCode)
						&& !TextUtils.isEmpty(userInfoBean.userHeadImage)) {
					String url = userInfoBean.userHeadImage;
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "headerImg", url);
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "userHeaderImg", url);
					// Keeps only the text after the last slash; for example "img/u/42.jpg" gives
					// "42.jpg".
					SharedPreferencesUtil.saveStringData(getApplicationContext(), "headerImgName",
							url.substring(url.lastIndexOf("/") + 1));
					File headerFile = new File(CommenUtil.headerImgPath(), imgName);
					// Removes the previous avatar so only the new upload remains under that name.
					headerFile.delete();
					upFile.renameTo(headerFile);
					// Redisplays from the local file just moved into place.
					showHeader();
					Toast.makeText(getApplicationContext(), "头像修改成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("error:" + msg);
				Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
