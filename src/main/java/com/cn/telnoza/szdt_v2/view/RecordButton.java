/*
 * Turns a press-and-hold on this button into a voice recording that is converted to MP3 and posted
 * to a server. ACTION_DOWN opens the recording dialog and starts an AudioRecorder2Mp3Util and a
 * timer thread. While recordState is RECORD_ON, that thread counts tenths of a second and messages
 * recordHandler, which swaps the dialog image by the last volume read. ACTION_UP tears the
 * recorder down and either discards the take (slid up or under one second) or notifies the
 * listener and starts a background thread that checks network and login before requestVoice
 * uploads the file. At 60 seconds the timer thread feeds a synthetic ACTION_UP back through
 * onTouchEvent on the main thread, so the normal finish path runs.
 */
package com.cn.telnoza.szdt_v2.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.bean.MsgBean;
import com.cn.telnoza.szdt_v2.bean.RequesPath;
import com.cn.telnoza.szdt_v2.util.AppConfig;
import com.cn.telnoza.szdt_v2.util.AudioRecorder2Mp3Util;
import com.cn.telnoza.szdt_v2.util.BaseApi;
import com.cn.telnoza.szdt_v2.util.GsonUtil;
import com.cn.telnoza.szdt_v2.util.NetWorkUtil;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_zh.LoginActivity;
import com.cn.telnoza.szdt_zh.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SdCardPath")
public class RecordButton extends Button {
	
	private Context mContext;
	private Dialog mRecordDialog;
	/**
	 * Strategy supplied by setAudioRecord; stop, deleteOldFile and getFilePath are called on it
	 * without a null check, so it must be set before a recording ends.
	 */
	private RecordStrategy mAudioRecorder;
	private TextView dialogTextView,toast_w;
	//语音类工具类
	private AudioRecorder2Mp3Util util = null;
	/**
	 * False until the first recording starts; after that, every new press asks the util to clean
	 * files with code 3 before it records again.
	 */
	boolean canClean = false;
	//按钮Y坐标
	private float downY;
	//手动监听
	private RecordListener listener;
	//录音线程
	private Thread mRecordThread;
    //录音状态标记
    private int recordState = 0;
    /**
     * recordState takes only these two values; it is written on the main thread and polled by the
     * timer thread, whose loop runs only while it is RECORD_ON.
     */
    private static final int RECORD_OFF = 0;
    private static final int RECORD_ON = 1;
    //最少录音时间1秒
    private static final int MIN_RECORD_TIME = 1;
    //录音计时
    private float recodeTime = 0.0f;
    //是否取消录音
    private boolean isCanceled = false;
    //录音时音量值
    private double voiceValue = 0.0; 
    private ImageView dialogImg;
    /**
     * Each successful upload response's data is appended here, and only the newest entry is
     * checked.
     */
    private List<MsgBean.MsgSucc>listMsgSuccs =new ArrayList<MsgBean.MsgSucc>();
	private MsgBean msgBean;
	private RequesPath requesPath;
	
	public RecordButton(Context context) {
		super(context);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		setText("按住 说话");
	}
	/**
	 * 设置录音策略
	 * @param record
	 */
	public void setAudioRecord(RecordStrategy record) {
		mAudioRecorder = record;
	}
	/**
	 * 录音事件回调监听
	 * @param listener
	 */
	public void setRecordListener(RecordListener listener) {
		this.listener = listener;
	}
	/**
	 * 录音回调接口
	 *
	 */
	public interface RecordListener {
		void recordEnd(String filePath);
	}
	/**
	 * 设置录音时显示效果
	 * @param flag
	 */
	private void showVoiceDialog(int flag) {
		// The dialog and its two views are built once and then reused; ACTION_UP and ACTION_CANCEL
		// rely on an earlier ACTION_DOWN having created it.
		if (mRecordDialog == null) {
			mRecordDialog = new Dialog(mContext, R.style.Dialogstyle);
			mRecordDialog.setContentView(R.layout.dialog_record);
			dialogImg = (ImageView) mRecordDialog
			.findViewById(R.id.record_dialog_img);
			dialogTextView = (TextView) mRecordDialog
					.findViewById(R.id.record_dialog_txt);
		}
		// Flag 1 (RECORD_ON) shows the release-to-cancel state; every other value, including
		// RECORD_OFF, shows the normal recording state, and the button label changes to match.
		switch (flag) {
		case 1:
			dialogImg.setImageResource(R.drawable.record_cancel);   
			dialogTextView.setText("松开手指可取消录音");
			setText("松开手指 取消录音");
			break;
		default:
			dialogImg.setImageResource(R.drawable.record_animate_01);
			dialogTextView.setText("向上滑动可取消录音");
			setText("松开手指 完成录音");
			break;
		}
		dialogTextView.setTextSize(14);
		mRecordDialog.show();
	}
	/**
	 * 自定义吐司
	 * @param toastText
	 */
	private void showWarnToast(String toastText) {
		Toast toast = new Toast(mContext);
		View warnView = LayoutInflater.from(mContext).inflate(
				R.layout.toast_warn, null);
		toast_w = (TextView) warnView.findViewById(R.id.toast_w); 
		toast_w.setText(toastText);
		toast.setView(warnView);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * 计时线程
	 */
	private void callRecordTimeThread() {
	    // A new thread is made for each recording; the field keeps the latest one so ACTION_UP,
	    // ACTION_CANCEL and the 60-second branch can interrupt it.
	    mRecordThread = new Thread(recordThread);
	    mRecordThread.start();
	}
	/**
	 * 录音Dialog图片随音量大小切换
	 */
	  private void setDialogImage() {
		    // Maps the volume in steps of 4 from 40 to 88 onto frames 01 to 14; for example 50.3
		    // falls between 48 and 52 and shows frame 04, and anything below 40 shows frame 01.
		    if (voiceValue < 40.0) {
		    	dialogImg.setImageResource(R.drawable.record_animate_01); 
		    } else if (voiceValue > 40.0 && voiceValue < 44.0) {
		    	dialogImg.setImageResource(R.drawable.record_animate_02); 
		  } else if (voiceValue > 44.0 && voiceValue < 48.0) {
		    	dialogImg.setImageResource(R.drawable.record_animate_03); 
		  } else if (voiceValue > 48.0 && voiceValue < 52.0) {
		      dialogImg.setImageResource(R.drawable.record_animate_04);
		 } else if (voiceValue > 52.0 && voiceValue < 56.0) {
			  dialogImg.setImageResource(R.drawable.record_animate_05);
		  } else if (voiceValue > 56.0 && voiceValue < 60.0) {
		      dialogImg.setImageResource(R.drawable.record_animate_06);
		 } else if (voiceValue > 60.0 && voiceValue < 64.0) {
			   dialogImg.setImageResource(R.drawable.record_animate_07);
		 } else if (voiceValue > 64.0 && voiceValue < 68.0) {
			  dialogImg.setImageResource(R.drawable.record_animate_08);
		 } else if (voiceValue > 68.0 && voiceValue < 72.0) {
			    dialogImg.setImageResource(R.drawable.record_animate_09);
		 } else if (voiceValue > 72.0 && voiceValue < 76.0) {
			    dialogImg.setImageResource(R.drawable.record_animate_10);
		} else if (voiceValue > 76.0 && voiceValue < 80.0) {
			    dialogImg.setImageResource(R.drawable.record_animate_11);
		 } else if (voiceValue > 80.0 && voiceValue < 84.0) {
			    dialogImg.setImageResource(R.drawable.record_animate_12);
		 } else if (voiceValue > 84.0 && voiceValue < 88.0) {
			    dialogImg.setImageResource(R.drawable.record_animate_13);
		 } else if (voiceValue > 88.0 ) {
			    dialogImg.setImageResource(R.drawable.record_animate_14);
		 }
	 } 
	/**
	 * 计时线程,录音达到60秒时停止录音并发送语音
	 */
	private Runnable recordThread = new Runnable() {

		@Override
		public void run() {
			// Counts in 0.1-second steps, so about ten ticks must pass before recodeTime reaches
			// MIN_RECORD_TIME and the take is long enough to keep.
			recodeTime = 0.0f;
			while (recordState == RECORD_ON) {
				try {
					if (recodeTime < 60) {
						Thread.sleep(100);
						recodeTime += 0.1;
						// While the gesture is in the cancel zone, the volume is not read and no
						// message is sent, so the cancel image stays in place.
						if (!isCanceled) {
							voiceValue = AudioRecorder2Mp3Util.volume;
							// Image changes must run on the handler's thread, so the timer thread
							// only posts an empty message.
							recordHandler.sendEmptyMessage(1);
						}
					} else {
						mAudioRecorder.stop();
						mRecordThread.interrupt();
						//在主线程像松开手指一样停止录音、转换并上传语音
						post(new Runnable() {
							@Override
							public void run() {
								if (!isCanceled) {
									showWarnToast("时间过长  语音已发送");
								}
								// recordState is still RECORD_ON here, so the synthetic ACTION_UP
								// runs the full finish path and, unless cancelled, starts the
								// upload.
								onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
							}
						});
						// Leaves the loop at once instead of waiting for ACTION_UP to change
						// recordState.
						break;
					}
				} catch (InterruptedException e) {
					// Interrupts from ACTION_UP or ACTION_CANCEL wake the sleep and land here; the
					// loop then sees RECORD_OFF and ends.
					e.printStackTrace();
				}
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler recordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setDialogImage();
		};
	};
	//判断网络
	public Runnable runnable = new Runnable(){   
        @Override
		public void run() {   
             if(NetWorkUtil.hasNetWork(getContext())==0){
    			  //吐司需在主线程显示
    			  post(new Runnable() {
    				  @Override
    				  public void run() {
    					  Toast.makeText(getContext(), "网络未连接", Toast.LENGTH_SHORT).show();
    				  }
    			  });
    		  }else{
    			  // A missing or empty userId counts as not logged in.
    			  if(!TextUtils.isEmpty(SharedPreferencesUtil.getStringData(getContext(), "userId", null))){
    				  //上传服务器
    					requestVoice();
    			  }else{
    				  Intent intent = new Intent(AppConfig.COMMUNITYMAKEWISHACTIVITY, LoginActivity.class);
    				  AppConfig.COMMUNITYMAKEWISHACTIVITY.startActivity(intent);}
    		
     	 }
        }   
}; 
	
	
	/**
	 * 手指移动
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the button keeps getting MOVE, UP and CANCEL for the gesture; a
		// DOWN while already recording is ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (recordState != RECORD_ON) {
				showVoiceDialog(RECORD_OFF);
				downY = event.getY();
				// ACTION_UP and ACTION_CANCEL close util and set it to null, so each press
				// normally creates a fresh recorder for the same raw and MP3 paths.
				if(util == null) { // 可以重复调用，完成时需要调用close方法关闭
					util = new AudioRecorder2Mp3Util(null, "/sdcard/TestRecord/" + "reply"
							+ ".raw", "/sdcard/TestRecord/" + "reply"
							+ ".mp3");
				}

				if (canClean) {
					util.cleanFile(3);
				}
				util.startRecording();
				//录音开始
				recordState = RECORD_ON;
				// recordState is set first, because the timer loop exits at once when it is not
				// RECORD_ON.
				callRecordTimeThread();
				canClean = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (recordState == RECORD_ON) {
				// Setting RECORD_OFF before the interrupt below makes the timer loop end as soon
				// as it wakes.
				recordState = RECORD_OFF;
				if (mRecordDialog.isShowing()) {
					mRecordDialog.dismiss();
				}
				//dialog取消
				util.stopRecordingAndConvertFile();
				util.cleanFile(1);
				util.close();
				util = null;
				//释放
				mRecordThread.interrupt();
				voiceValue = 0.0;
				

				
				// There are three outcomes: a slid-up take is discarded; a take under one second
				// is discarded with a toast and its MP3 removed; otherwise the listener gets the
				// strategy's path and the upload thread starts. For example, 0.8 seconds is
				// dropped and 1.3 seconds is sent.
				if (isCanceled) {
					mAudioRecorder.deleteOldFile();	
				} else if (recodeTime < MIN_RECORD_TIME) {
					showWarnToast("时间太短  录音失败");
					mAudioRecorder.deleteOldFile();
					File ff = new File("sdcard/TestRecord/" + "reply"
							+ ".mp3");
					if(ff.exists()) {
						ff.delete();
					}
				} else {
					
					 //回调监听
					if (listener != null) {
						listener.recordEnd(mAudioRecorder.getFilePath());
					}
					
					Thread thread = new Thread(runnable);
					//上传语音方法
					thread.start();					
                    
				}
				// Reset so the next press starts in the normal, not the cancel, state.
				isCanceled = false;
			    setText("按住 说话");
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float moveY = event.getY();
			//判断移动距离>50像素,取消录音
			if (downY - moveY > 50) {
				isCanceled = true;
				showVoiceDialog(RECORD_ON);
			}
			//判断移动距离<20像素,恢复录音
			if (downY - moveY < 20) {
				isCanceled = false;
				showVoiceDialog(RECORD_OFF);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Unlike ACTION_UP, this always stops the strategy and deletes its file, and it never
			// calls the listener or uploads.
			if (recordState == RECORD_ON) {
				recordState = RECORD_OFF;
				if (mRecordDialog.isShowing()) {
					mRecordDialog.dismiss();
				}
				//dialog取消
				util.stopRecordingAndConvertFile();
				util.cleanFile(1);
				util.close();
				util = null;
				//释放
				mAudioRecorder.stop();
				mRecordThread.interrupt();
				voiceValue = 0.0;
				mAudioRecorder.deleteOldFile();
			}
			break;
		}
		return true;
	}
	public void requestVoice() {
		HttpUtils httpUtils=new HttpUtils();
		//请求参数List
		RequestParams param = new RequestParams();
		param.addBodyParameter("tag","1");
		//用户Id
		String userId = SharedPreferencesUtil.getStringData(getContext(), "userId", null);
		param.addBodyParameter("userId",userId );
		//用户头像
		String icon = SharedPreferencesUtil.getStringData(getContext(), "headerImg", null);
		param.addBodyParameter("icon",icon );
		//用户类型
		String userType = SharedPreferencesUtil.getStringData(getContext(), "userType", null);
		param.addBodyParameter("userType", userType);
		//文件目录
		File file = new File("sdcard/TestRecord/" + "reply" + ".mp3");
		param.addBodyParameter("file", file);
		//时长
		int i = Math.round(recodeTime);
        String soundTime = String.valueOf(i);
		param.addBodyParameter("soundTime", soundTime);
		//学校Id
		 String schoolId = String.valueOf(BaseApi.SCHOOL_ID);
		param.addBodyParameter("schoolId", schoolId);
		// The body carries the login fields from preferences, the MP3 file, the duration and
		// BaseApi.SCHOOL_ID; only onSuccess reports to the user.
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://a.wishbox.example/interface/aCommunity/saveWish.do", param, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//解析JSon
				msgBean = GsonUtil.jsonToBean(responseInfo.result, MsgBean.class);
				// The newly appended entry's msg decides the outcome: "1" shows success and
				// finishes the activity held in AppConfig when there is one, and anything else
				// shows failure.
				listMsgSuccs.add(msgBean.data);
				if(listMsgSuccs.get(listMsgSuccs.size() - 1).msg.equals("1")){
					  	Toast.makeText(getContext(), "许愿成功", Toast.LENGTH_SHORT).show();
					  	if(AppConfig.COMMUNITYMAKEWISHACTIVITY!=null){
					  	    AppConfig.COMMUNITYMAKEWISHACTIVITY.finish();}
				  }else{
					  Toast.makeText(getContext(), "许愿失败", Toast.LENGTH_SHORT).show();
				  }
				   
				}
		});	
	}
}
