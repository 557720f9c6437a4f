/*
 * A push-to-talk button that records an MP3 while held and shows a dialog whose image follows the
 * input volume. A press starts AudioRecorder2Mp3Util and a timer thread. The timer adds 0.1 s per
 * tick, copies the utility's static volume and posts to a Handler that redraws the dialog image.
 * Sliding up toggles a cancel flag. Releasing stops and converts the recording, then deletes it
 * through the RecordStrategy, warns that it was too short, or passes the strategy's file path to
 * the RecordListener. recordState, recodeTime, voiceValue and isCanceled are shared between the
 * touch thread and the timer thread, and setAudioRecord must be called before a recording ends.
 */
package com.cn.telnoza.szdt_v2.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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

import com.cn.telnoza.szdt_v2.bean.MsgBean;
import com.cn.telnoza.szdt_v2.bean.RequesPath;
import com.cn.telnoza.szdt_v2.util.AudioRecorder2Mp3Util;
import com.cn.telnoza.szdt_zh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SdCardPath")
public class RecordVisit extends Button {
    /**
     * The timer loop runs only while the state is RECORD_ON, and a press is ignored while it is
     * on.
     */
    private static final int RECORD_OFF = 0;// 不在录音
    private static final int RECORD_ON = 1;// 正在录音
    /**
     * Compared with recodeTime on release, so a release after 0.8 s counts as too short.
     */
    private static final int MIN_RECORD_TIME = 1; // 最短录音时间，单位秒
    private Dialog mRecordDialog;

    private Thread mRecordThread;
    /**
     * Set only when the 60 s limit is reached; release and cancel quit it so the blocked timer
     * thread can return.
     */
    private Looper mRecordLooper;// 计时线程超时提示用的Looper
    private RecordStrategy mAudioRecorder;// 录音的工具类
    private Context mContext;
    private TextView toast_w;
    private ImageView dialogImg;
    private TextView dialogTextView;

    private int recordState = RECORD_OFF;// 录音的状态
    /**
     * Seconds, written by the timer thread and read on release and by time().
     */
    private float recodeTime = 0.0f; // 录音的时间
    /**
     * Copied from AudioRecorder2Mp3Util.volume by the timer thread and read by setDialogImage on
     * the Handler's thread.
     */
    private double voiceValue = 0.0; // 用于获取录音的音量大小
    /**
     * Y position of the press, the baseline for the slide-up cancel distance.
     */
    private float downY;
    private boolean isCanceled = false; // 是否取消录音 判断是在button内滑动还是在外部滑动
    private RecordListener listener;

    private RequesPath requesPath;
    private MsgBean msgBean;
    private List<MsgBean.MsgSucc> listMsgSuccs = new ArrayList<>();
    /**
     * Created on press, then closed and set to null on release or cancel, so each recording uses a
     * new instance.
     */
    private AudioRecorder2Mp3Util util=null;
    /**
     * False until the first recording starts; after that, every press calls cleanFile(3) before
     * recording again.
     */
    boolean canClean=false;

    public RecordVisit(Context context) {
        super(context);
        init(context);
    }

    public RecordVisit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordVisit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setText("按住 说话");
    }

    /**
     * 外部需要调用
     */
    public void setAudioRecord(RecordStrategy record) {
        mAudioRecorder = record;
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
     * The dialog is built once and reused. Flag 1 shows the cancel state and any other value shows
     * the recording state, and the button label changes with it.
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

    private void showWarnToast(String toastText) {
        Toast toast = new Toast(mContext);
        View warnView = LayoutInflater.from(mContext)
                .inflate(R.layout.toast_warn, null);
        toast_w = (TextView) warnView.findViewById(R.id.toast_w);
        toast_w.setText(toastText);
        toast.setView(warnView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 录音计时线程
     */
    private void callRecordTimeThread() {
        // A new thread is started for each press, but it reuses the same Runnable.
        mRecordThread = new Thread(recordThread);
        mRecordThread.start();
    }

    private Runnable recordThread = new Runnable() {
        @Override
        public void run() {
            // Reset so that each recording counts from zero.
            recodeTime = 0.0f;
            while (recordState == RECORD_ON) {
                try {
                    // One tick sleeps 100 ms, so about 600 ticks reach the 60 s limit.
                    if (recodeTime < 60) {
                        Thread.sleep(100);
                        recodeTime += 0.1;
                        // While cancelling, level updates are skipped so the dialog keeps showing
                        // the cancel image.
                        if (!isCanceled) {
                            voiceValue = AudioRecorder2Mp3Util.volume; // 获取音量
                            recordHandler.sendEmptyMessage(0x1);
                        }
                    } else {
                        // At the limit this stops the strategy and prepares a Looper on this
                        // thread so the Toast can be shown. It stores the Looper so release can
                        // quit it, and loop() blocks until then.
                        mAudioRecorder.stop();
                        mRecordThread.interrupt();
                        Looper.prepare();
                        mRecordLooper = Looper.myLooper();
                        showWarnToast("时间过长  请发送");
                        Looper.loop();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 录音时，根据音量来切换图片
     */
    private void setDialogImage() {
        // Levels are split into 4-unit bands from 40 to 88. For example, 30 shows image 01, 50
        // shows 04 and 90 shows 14.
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
     * 录音时候的触屏事件处理 1.按钮按下 提示框展示（并展示录音提示） 开启线程计时，通过音量获取振幅信息，传递到Handler更新UI，开始录音
     * 2.向上移动 取消操作boolean判断 3.抬起手指 消失录音框 停止录音操作，中断线程
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed by returning true, so the button keeps receiving MOVE and UP
        // after DOWN.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (recordState != RECORD_ON) {
                    showVoiceDialog(0);
                    downY = event.getY();
                    if(util==null){
                        // The output paths are fixed, so each recording overwrites the previous
                        // reply files.
                        util = new AudioRecorder2Mp3Util(null,"/sdcard/TestRecord/reply.raw", "/sdcard/TestRecord/reply.mp3");
                    }
                    if(canClean) {
                        // Removes the previous session's files before a new recording starts.
                        util.cleanFile(3);
                    }
                    util.startRecording();
                    recordState = RECORD_ON;
                    callRecordTimeThread();
                    canClean = true;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float moveY = event.getY();
                // The two thresholds give a dead zone. With downY 300, moving to 240 (60 px up)
                // cancels, and moving back to 285 (15 px) resumes. Anything between 20 and 50 px
                // keeps the current state.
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
                    // Switched off before the interrupt so the timer loop exits instead of ticking
                    // again.
                    recordState = RECORD_OFF;
                    if (mRecordDialog.isShowing()) {
                        mRecordDialog.dismiss();
                    }
                    util.stopRecordingAndConvertFile();
                    util.cleanFile(1);
                    util.close();
                    util = null;

                    mRecordThread.interrupt();
                    if (mRecordLooper != null) {
                        mRecordLooper.quit();
                    }
                    // Reset so the next dialog starts at the lowest level image.
                    voiceValue = 0.0;

                    // A cancelled recording is deleted. One shorter than MIN_RECORD_TIME is warned
                    // about and deleted. Otherwise the path goes to the listener. For example, a
                    // 0.5 s release without cancel shows the toast.
                    if (isCanceled) {
                        // 取消录音
                        mAudioRecorder.deleteOldFile();
                    } else if (recodeTime < MIN_RECORD_TIME) {
                        showWarnToast("时间太短  录音失败");
                        mAudioRecorder.deleteOldFile();// 删除记录
                        File file = new File("sdcard/TestRecord/reply.mp3");
                        if (file.exists()) {
                            file.delete();
                        }
                    } else if (listener != null) { // 正常录音结束
                        // The reported path comes from the RecordStrategy, not from the MP3
                        // utility.
                        listener.recordEnd(mAudioRecorder.getFilePath());
                    }
                    // Reset so that the next press starts uncancelled with the idle label.
                    isCanceled = false;
                    setText("按住 说话");
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Works like release, but it also stops the strategy and always deletes the file.
                // It does not call the listener, reset isCanceled or restore the label.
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
                    if (mRecordLooper != null) {
                        mRecordLooper.quit();
                    }
                    voiceValue = 0.0;
                    mAudioRecorder.deleteOldFile();
                }
            default:
                break;
        }

        return true;
    }

    /**
     * 录音结束的回调接口
     */
    public interface RecordListener {
        /**
         * Called with the strategy's file path only when a recording ends normally.
         */
        public void recordEnd(String url);
    }

    public void requestVoice(String url) {
    }

    /**
     * Rounds the elapsed seconds, so 2.46 gives "2" and 2.5 gives "3".
     */
    public String time() {
        return String.valueOf(Math.round(recodeTime));
    }

    /**
     * Delegates to the strategy, so setAudioRecord must have been called first.
     */
    public String getPath() {
        return mAudioRecorder.getFilePath();
    }
}
