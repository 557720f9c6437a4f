/*
 * Lets the user write a reply with text and images, with a record button that is given the
 * question and answer ids, and sends the text and image files in one multipart POST. Images chosen
 * in LoadImgActivity come back as one comma-separated path string. A background task recompresses
 * them to JPEG in a temp folder and appends them to imgList, which the grid adapter displays from
 * the same list object. imgList keeps the add-more tile path as its last entry, so the click
 * handler, the upload loop and onActivityResult all treat the final slot specially.
 */
package com.cn.telnoza.szdt_zh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.base.MyBaseAdapter;
import com.cn.telnoza.szdt_v2.util.CommenUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_v2.view.AudioRecorder;
import com.cn.telnoza.szdt_v2.view.ReplyRecordButton;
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
import java.util.ArrayList;
import java.util.List;

public class ReplyQsActivity extends Activity {

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	
	@ViewInject(R.id.tv_send)
	private TextView tv_send;
	
	@ViewInject(R.id.tv_main_title)
	private TextView tv_main_title;
	
	@ViewInject(R.id.et_reply_qs)
	private EditText et_reply_qs;
	
	@ViewInject(R.id.gv_reply_qs)
	private GridView gv_reply_qs;
	
	@ViewInject(R.id.tv_reply_qs_addimg)
	private TextView tv_reply_qs_addimg;
	
	@ViewInject(R.id.iv_reply_qs_audio)
	private ImageView iv_reply_qs_audio;
	
	@ViewInject(R.id.btn_reply_qs_audio)
	private ReplyRecordButton btn_reply_qs_audio;
	
	Intent intent;
	
	private String imgWidth;
	private String answerId;
	private String questionId;
	private String userId;
	private String userType;
	/**
	 * Local image paths followed by the add-more tile; changes show in the grid only after
	 * notifyDataSetChanged.
	 */
	List<String> imgList = new ArrayList<String>();
	private List<File> fileList = new ArrayList<File>();
	private String addMore;
	/**
	 * Guards the one-time insertion of the add-more tile.
	 */
	private boolean isAdded = false;
	private MyGridViewAdapter adapter;
	private BitmapUtils bitmapUtils;
	/**
	 * imgWidth as an int, used for both width and height of each grid cell, so cells are square.
	 */
	private int parseInt;
	/**
	 * Set by the background task when a picked image's name is already in the list, and cleared
	 * once the toast has shown.
	 */
	private boolean hasDuplicateImage = false;
	/**
	 * Cleared before a send starts and set back only when validation rejects the text, so one
	 * reply is posted per screen.
	 */
	private boolean canSubmit = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reply_qs);
		ViewUtils.inject(this);
		imgWidth = SharedPreferencesUtil.getStringData(getApplicationContext(), "imgWidth", null);
		parseInt = Integer.parseInt(imgWidth);
		answerId = getIntent().getStringExtra("answerId");
		questionId = getIntent().getStringExtra("questionId");
		userId = SharedPreferencesUtil.getStringData(getApplicationContext(), "userId", null);
		userType = SharedPreferencesUtil.getStringData(getApplicationContext(), "userType", null);
		iv_back.setVisibility(View.VISIBLE);
		tv_send.setVisibility(View.VISIBLE);
		tv_main_title.setText("发表回复");
		
		bitmapUtils = new BitmapUtils(getApplicationContext());
		//录音
		btn_reply_qs_audio.setAudioRecord(new AudioRecorder(), questionId, answerId);
		
		addMore = CommenUtil.headerImgPath() + "/addmore.png";
		if (!isAdded) {
			// The list is empty here, so the tile at index 0 is also the last entry.
			imgList.add(0, addMore);
			LogUtils.i("add---------------------");
			isAdded = true;
		}
		tv_reply_qs_addimg.setVisibility(View.GONE);
		gv_reply_qs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Only the last cell, the add-more tile, opens the picker; with 9 images plus the
				// tile the size is 10, which is over 9 and gives the limit toast instead.
				if (arg2 == imgList.size()-1) {
					if (imgList.size() > 9) {
						Toast.makeText(getApplicationContext(), "图片不能超过9张", Toast.LENGTH_SHORT).show();
					}else {
						intent = new Intent(getApplicationContext(), LoadImgActivity.class);
						// Request code 0 is not checked later; onActivityResult switches on the
						// result code.
						startActivityForResult(intent, 0);
					}
				}
			}
		});
	}
	@OnClick({R.id.tv_send,R.id.tv_reply_qs_addimg,R.id.iv_reply_qs_audio,R.id.iv_back})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_reply_qs_addimg:
			intent = new Intent(getApplicationContext(), LoadImgActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_send:
			if (canSubmit) {
				canSubmit = false;
				postReply();
			}else {
				// A tap while a send is under way disables the button rather than posting again.
				tv_send.setClickable(false);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 上传回复
	 */
	public void postReply() {
		String replyText = et_reply_qs.getText().toString().trim();
		String nickName = SharedPreferencesUtil.getStringData(getApplicationContext(), "nickName", null);
		String headerImg = SharedPreferencesUtil.getStringData(getApplicationContext(), "headerImg", null);
		if (imgList.size() == 0 && TextUtils.isEmpty(replyText)) {
			canSubmit = true;
			Toast.makeText(getApplicationContext(), "请输入回复内容", Toast.LENGTH_SHORT).show();
		}else if (replyText.length()>=4&&replyText.length()<=400) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("tag",  "0");
			params.addBodyParameter("answerId", answerId);
			params.addBodyParameter("questionId", questionId);
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("userType", userType);
			params.addBodyParameter("content", replyText);
			params.addBodyParameter("icon", headerImg);
			params.addBodyParameter("nickName", nickName);
			// Stops before the last entry, the add-more tile; for [a.jpg, b.jpg, tile] it sends
			// original0=a.jpg and original1=b.jpg.
			for (int i = 0; i < imgList.size()-1; i++) {
				params.addBodyParameter("original"+i, new File(imgList.get(i)));
			}
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/interface/aquestion/replay.do", params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// Closes the screen at the first progress callback, so the user leaves once
					// the upload starts; the success toast still shows because it uses the
					// application context.
					finish();
					super.onLoading(total, current, isUploading);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println(msg);
				}
			});
		}else {
			canSubmit = true;
			Toast.makeText(getApplicationContext(), "回复内容的长度限制为4-500个字符", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onResume() {
		LogUtils.i("onresume----------------------------");
		// The adapter is built on the first resume after onCreate; later resumes, such as
		// returning from the picker, only refresh it.
		if (adapter == null) {
			adapter = new MyGridViewAdapter(getApplicationContext(), imgList);
			gv_reply_qs.setAdapter(adapter);
		}else {
			adapter.notifyDataSetChanged();
		}
		
		super.onResume();
	}
	public class MyGridViewAdapter extends MyBaseAdapter<String>{

		public MyGridViewAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = null;
			// Recycled cells are reused as they are; only new ImageViews get the square size and
			// centre-crop scaling.
			if (convertView==null) {
				iv = new ImageView(getApplicationContext());
				iv.setLayoutParams(new AbsListView.LayoutParams(parseInt,parseInt));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else {
				iv = (ImageView)convertView;
			}
			LogUtils.i(position+"----"+list.size());			
			bitmapUtils.display(iv, list.get(position));
			return iv;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.i("onActivityResult--------------------------------");
		// Switches on the result code; 1 means images were chosen, and any other result leaves
		// imgList and its tile untouched.
		switch (resultCode) {
		case 1://选择图片
			tv_reply_qs_addimg.setVisibility(View.GONE);
			// Removes the tile so new images land after the existing ones; onPostExecute puts it
			// back at the end.
			imgList.remove(imgList.size()- 1);
			String imgsPath = data.getStringExtra("imgsPath");
			compressImgs(imgsPath);
			tv_send.setText("处理中");
			// Sending stays disabled until compression finishes in onPostExecute.
			tv_send.setClickable(false);
			break;
		default:
			break;
		}
	}
	/**
	 * 压缩图片，保存到临时文件夹
	 * @param imgPath
	 */
	public void compressImgs(final String imgPath){
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String[] split = imgPath.split(",");
				for (int i = 0; i < split.length; i++) {
					Bitmap bitmap = BitmapFactory.decodeFile(split[i]);
					// Keeps the leading slash, so "/sdcard/DCIM/a.jpg" gives "/a.jpg" and the
					// target becomes tempImgPath() + "/a.jpg".
					String imgName = split[i].substring(split[i].lastIndexOf("/"), split[i].length());
					File file = new File(CommenUtil.tempImgPath()+imgName);
					// Duplicates are matched by file name only, so two different images with the
					// same name count as one.
					if (!imgList.contains(CommenUtil.tempImgPath()+imgName)) {
						try {
							FileOutputStream fos = new FileOutputStream(file);
							// Recompressed at JPEG quality 30 to shrink the upload.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
							fos.flush();
							fos.close();
							imgList.add(CommenUtil.tempImgPath()+imgName);
						} catch (Exception e) {
							// An image that fails to decode or write is skipped, and the rest are
							// still processed.
							e.printStackTrace();
						}
					}else {
						if (!hasDuplicateImage) {
							hasDuplicateImage = true;
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				tv_send.setText("发送");
				tv_send.setClickable(true);
				// Restores the add-more tile as the last entry before the grid refreshes.
				imgList.add(addMore);
				if (hasDuplicateImage) {
					Toast.makeText(getApplicationContext(), "已删除重复照片", Toast.LENGTH_SHORT).show();
					hasDuplicateImage = false;
				}
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
			
		}.execute();
	}
}
