/*
 * A hold-to-talk Android button that records a voice reply while pressed, shows a dialog whose
 * image follows the input volume, and on release discards, reports or uploads the recording.
 * onTouchEvent drives the whole cycle: ACTION_DOWN starts an AudioRecorder2Mp3Util and a timer
 * thread, ACTION_MOVE switches between recording and cancel state by finger travel, and ACTION_UP
 * or ACTION_CANCEL stop and release the recorder. The timer thread shares recordState, recodeTime,
 * isCanceled and voiceValue with the touch code and posts to recordHandler to update the dialog
 * image. setAudioRecord must be called before the first release, because release calls methods on
 * mAudioRecorder.
 */
package com.cn.telnoza.szdt_v2.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.telnoza.szdt_v2.util.AudioRecorder2Mp3Util;
import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.cn.telnoza.szdt_zh.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class ReplyRecordButton extends Button {
    private static final int RECORD_OFF = 0;// 不在录音
    private static final int RECORD_ON = 1;// 正在录音
    /**
     * Compared against recodeTime, which counts seconds in 0.1 steps.
     */
    private static final int MIN_RECORD_TIME = 1; // 最短录音时间，单位秒
    private Dialog mRecordDialog;
    private Thread mRecordThread;
    private RecordStrategy mAudioRecorder;// 录音的工具类
    private Context mContext;
    private ImageView dialogImg;
    private TextView dialogTextView;

    private int recordState = RECORD_OFF;// 录音的状态
    private float recodeTime = 0.0f; // 录音的时间
    private double voiceValue = 0.0; // 用于获取录音的音量大小
    /**
     * Y of the ACTION_DOWN touch, the baseline for the slide-to-cancel distances in ACTION_MOVE.
     */
    private float downY;
    private boolean isCanceled = false; // 是否取消录音 判断是在button内滑动还是在外部滑动

    private RecordListener listener;
    private String qsId;
    private String ansId;

    public ReplyRecordButton(Context context) {
        super(context);
        init(context);
    }

    public ReplyRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReplyRecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setText("按住 说话");
    }

    /**
     * The strategy is used on release to delete, stop or get the recording's path; the two ids are
     * sent as questionId and answerId by the upload runnable.
     */
    public void setAudioRecord(RecordStrategy record,String qsId,String ansId) {
        mAudioRecorder = record;
        this.qsId = qsId;
        this.ansId =ansId;
    }

    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
    }

    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 根据录音声音振幅大小改变图片
            setDialogImage();
        };
    };

    /**
     * Builds the dialog once and reuses it on every later call; flag 1 shows the cancel look, any
     * other value shows the recording look and also updates the button's own text.
     */
    private void showVoiceDialog(int flag) {
        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(mContext, R.style.Dialogstyle);
            mRecordDialog.setContentView(R.layout.dialog_record);
            // 录音框初始化
            dialogImg = (ImageView) mRecordDialog.findViewById(R.id.record_dialog_img);
            dialogTextView = (TextView) mRecordDialog.findViewById(R.id.record_dialog_txt);
        }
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
     * Shows a centred toast using the custom toast_warn layout instead of the default text toast.
     */
    private void showWarnToast(String toastText) {
        Toast toast = new Toast(mContext);
        View warnView = LayoutInflater.from(mContext)
                .inflate(R.layout.toast_warn, null);
        TextView warnText = (TextView) warnView.findViewById(R.id.toast_w);
        warnText.setText(toastText);
        toast.setView(warnView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 录音计时线程
     */
    private void callRecordTimeThread() {
        // A new thread is made for every press; it ends on its own once recordState is no longer
        // RECORD_ON.
        mRecordThread = new Thread(recordThread);
        mRecordThread.start();
    }

    private Runnable recordThread = new Runnable() {
        @Override
        public void run() {
            recodeTime = 0.0f;
            // Each pass sleeps 100 ms and adds 0.1, so holding for about 1.5 s gives roughly 15
            // passes and recodeTime near 1.5; an interrupt during sleep is caught and the loop
            // rechecks the state.
            while (recordState == RECORD_ON) {
                try {
                    Thread.sleep(100);
                    recodeTime += 0.1;
                    // While the finger is in the cancel zone no volume messages are sent, so the
                    // cancel image set by showVoiceDialog(1) is not overwritten.
                    if (!isCanceled) {
                        voiceValue = AudioRecorder2Mp3Util.volume; // 获取音量
                        recordHandler.sendEmptyMessage(0x1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 录音时，根据音量来切换图片
     */
    private void setDialogImage() {
        // Volume bands 4 units wide from 40 up to 88 pick images 01 to 14; for example a
        // voiceValue of 50 lies between 48 and 52 and selects record_animate_04.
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
        } else if (voiceValue > 88.0) {
            dialogImg.setImageResource(R.drawable.record_animate_14);
        }
    }

    /**
     * Created on ACTION_DOWN and set back to null on release, so each press records with a fresh
     * instance.
     */
    AudioRecorder2Mp3Util util=null;
    /**
     * Stays false until the first recording has started; from the second press on, cleanFile(3)
     * runs before recording begins.
     */
    boolean canClean=false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second ACTION_DOWN while already recording is ignored.
                if (recordState != RECORD_ON) {
                    showVoiceDialog(0);
                    downY = event.getY();
                    if(util==null){
                        // Fixed raw and MP3 paths; the upload runnable reads the MP3 from the same
                        // location.
                        util = new AudioRecorder2Mp3Util(null,"/sdcard/reply.raw", "/sdcard/reply.mp3");
                    }
                    if(canClean) {
                        util.cleanFile(3); // 清除上次隔断残留语音
                    }

                    util.startRecording();
                    // The state must be RECORD_ON before the timer thread starts, otherwise its
                    // loop would exit at once.
                    recordState = RECORD_ON;
                    callRecordTimeThread();
                    canClean = true;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float moveY = event.getY();
                // Example: downY 200 and moveY 140 give 60, over 50, so cancel; moveY 185 gives
                // 15, under 20, so back to recording; travel between 20 and 50 keeps the current
                // state.
                if (downY - moveY > 50) {
                    isCanceled = true;
                    showVoiceDialog(1);
                }
                if (downY - moveY < 20) {
                    isCanceled = false;
                    showVoiceDialog(0);
                }
            }
            break;

            case MotionEvent.ACTION_UP:
                if (recordState == RECORD_ON) {
                    // Turning the state off first lets the timer loop end after its current sleep.
                    recordState = RECORD_OFF;
                    if (mRecordDialog.isShowing()) {
                        mRecordDialog.dismiss();
                    }
                    // The recorder is stopped and converted before cleanFile(1) and close, and is
                    // then dropped so the next press builds a new one.
                    util.stopRecordingAndConvertFile();
                    util.cleanFile(1);
                    util.close();
                    util = null;

                    mRecordThread.interrupt();
                    voiceValue = 0.0;

                    // Outcome order: a cancelled gesture is discarded; otherwise under one second
                    // shows a warning and deletes; otherwise the listener gets the path, and the
                    // upload starts only when recodeTime is 60 or less.
                    if (isCanceled) {
                        // 取消录音
                        mAudioRecorder.deleteOldFile();
                    } else if (recodeTime < MIN_RECORD_TIME) {
                        showWarnToast("时间太短  录音失败");
                        mAudioRecorder.deleteOldFile();// 删除记录
                    } else { // 正常录音结束
                        if (listener != null) {
                            System.out.println("listener------------------------------");
                            listener.recordEnd(mAudioRecorder.getFilePath());
                        }
                        if (recodeTime > 60) {
                            Toast.makeText(mContext, "录音不能超过60秒", Toast.LENGTH_SHORT).show();
                        }else {
                            // The upload runs on its own thread and reads recodeTime, qsId and
                            // ansId at that moment.
                            Thread thread = new Thread(runnable);
                            thread.start();
                            mAudioRecorder.deleteOldFile();
                        }
                    }
                    // Reset so the next press starts in recording state with the default button
                    // text.
                    isCanceled = false;
                    setText("按住 说话");
                }
                break;
            // A cancelled gesture also stops mAudioRecorder and deletes its file, without
            // notifying the listener or uploading; control then reaches the default break.
            case MotionEvent.ACTION_CANCEL:
                if (recordState == RECORD_ON) {
                    recordState = RECORD_OFF;
                    if (mRecordDialog.isShowing()) {
                        mRecordDialog.dismiss();
                    }
                    util.stopRecordingAndConvertFile();
                    util.cleanFile(1);
                    util.close();
                    util = null;
                    mAudioRecorder.stop();
                    mRecordThread.interrupt();
                    voiceValue = 0.0;
                    mAudioRecorder.deleteOldFile();
                }
            default:
                break;
        }

        // Returning true for every action keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }

    /**
     * 录音结束的回调接口
     */
    public interface RecordListener {
        /**
         * Called with mAudioRecorder.getFilePath() after a normal release.
         */
        public void recordEnd(String url);
    }

    /**
     * 上传录音回复
     */
    public Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Each profile value falls back to null when it is not stored.
            String userId = SharedPreferencesUtil.getStringData(getContext(), "userId", null);
            String userType = SharedPreferencesUtil.getStringData(getContext(), "userType", null);
            String headerImg = SharedPreferencesUtil.getStringData(getContext(), "headerImg", null);
            String nickName = SharedPreferencesUtil.getStringData(getContext(), "nickName", null);
            String rTime = String.valueOf(recodeTime);
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("tag", "1");
            params.addBodyParameter("answerId", ansId);
            params.addBodyParameter("questionId", qsId);
            params.addBodyParameter("userId", userId);
            params.addBodyParameter("userType", userType);
            params.addBodyParameter("icon", headerImg);
            params.addBodyParameter("content", "");
            params.addBodyParameter("nickName", nickName);
            params.addBodyParameter("audioFile", new File("sdcard/reply.mp3"));
            // The duration is sent as whole seconds: recodeTime 3.2 becomes "3.2", and the text
            // before the last dot gives "3".
            params.addBodyParameter("soundTime", rTime.substring(0, rTime.lastIndexOf(".")));
            // Multipart POST of the reply; success shows a toast and failure only prints the
            // message.
            httpUtils.send(HttpRequest.HttpMethod.POST,"http://api.example/interface/aquestion/replay.do",params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Toast.makeText(getContext(), "评论成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    System.out.println(msg);
                }
            });
        }
    };

}
