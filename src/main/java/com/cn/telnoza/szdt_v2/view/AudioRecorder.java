/*
 * Microphone recorder implementing RecordStrategy. ready creates a MediaRecorder that writes
 * AMR-NB to a new timestamp-named file in a folder on external storage. start prepares and starts
 * it, calling ready itself when needed, and stop, or any failure in start, releases it.
 * isRecording gates start, stop and amplitude reads, and filePath keeps the last file so it can be
 * read or deleted after stop.
 */
package com.cn.telnoza.szdt_v2.view;

import android.media.MediaRecorder;
import android.os.Environment;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * 用MediaRecorder实现的录音策略,录成amr文件
 */
public class AudioRecorder implements RecordStrategy {

	private MediaRecorder recorder;
	private String fileFolder = Environment.getExternalStorageDirectory()
			.getPath() + "/TestRecord";
	private String filePath;
	private boolean isRecording = false;

	public AudioRecorder() {
	}

	@Override
	public void ready() {
		File folder = new File(fileFolder);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		filePath = fileFolder + "/" + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, then the encoder and the output
		// file, all before prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(filePath);
	}

	@Override
	public void start() {
		if (isRecording) {
			return;
		}
		if (recorder == null) {
			ready();
		}
		try {
			recorder.prepare();
			recorder.start();
			isRecording = true;
		} catch (IOException e) {
			LogUtils.e("录音失败:" + e.getMessage());
			// release resets the state, so the next start builds a fresh recorder through ready.
			release();
		} catch (RuntimeException e) {
			LogUtils.e("录音失败:" + e.getMessage());
			release();
		}
	}

	@Override
	public void stop() {
		if (recorder != null && isRecording) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短时stop会抛异常
				LogUtils.e("停止录音失败:" + e.getMessage());
			}
		}
		// release runs whether or not stop succeeded.
		release();
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		isRecording = false;
	}

	@Override
	public double getAmplitude() {
		if (recorder == null || !isRecording) {
			return 0;
		}
		// getMaxAmplitude returns the peak since its previous call, so each poll reports a fresh
		// peak.
		return recorder.getMaxAmplitude();
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public void deleteOldFile() {
		if (filePath == null) {
			return;
		}
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}
}
