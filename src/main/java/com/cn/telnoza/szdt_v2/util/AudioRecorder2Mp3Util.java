/*
 * Records 16-bit mono PCM at 8000 Hz from the microphone on a background thread, appending it to
 * the raw file, and later encodes that whole file to MP3 with LAME. startRecording opens the
 * AudioRecord and starts the writer thread. The volatile isRecording flag is shared between the
 * caller and that thread and ends its loop. stopRecordingAndConvertFile clears the flag, waits for
 * the thread, stops the device and converts; close releases the device. Because the raw file is
 * opened for appending, repeated start/stop cycles pile up in one file until cleanFile deletes it.
 */
package com.cn.telnoza.szdt_v2.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import android.app.Activity;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lidroid.xutils.util.LogUtils;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * 录音 (16 位单声道 PCM, 存到 rawPath) 并转成 mp3 (mp3Path).
 * 可以重复调用，完成时需要调用close方法关闭
 */
public class AudioRecorder2Mp3Util {
	/**
	 * With 16-bit mono samples this rate means 16000 bytes per second, which both the write pacing
	 * and the encoder's AudioFormat rely on.
	 */
	private static final int SAMPLE_RATE = 8000;
	private static final int BITRATE = 32;

	/** 当前音量 (分贝) */
	public static volatile double volume;

	private Activity activity;
	private String rawPath;
	private String mp3Path;
	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * Volatile because the caller's thread writes it and the writer thread polls it on every loop
	 * pass.
	 */
	private volatile boolean isRecording;

	public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path) {
		this.activity = activity;
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	/*
	 * 开始录音, 录音数据追加到 rawPath; 录音设备打不开时返回 false
	 */
	public boolean startRecording() {
		// A second call while recording returns success without opening another device or thread.
		if (isRecording) {
			return true;
		}
		mkParent(rawPath);
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				android.media.AudioFormat.CHANNEL_IN_MONO,
				android.media.AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize reports failure with a negative code, so 1600 bytes are used instead:
		// 800 samples, or 0.1 s at 8000 Hz.
		if (bufferSize <= 0) {
			bufferSize = SAMPLE_RATE / 5;
		}
		try {
			// stopRecordingAndConvertFile only stops the device, so an AudioRecord left from an
			// earlier cycle is released here before a new one is built.
			releaseRecord();
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					android.media.AudioFormat.CHANNEL_IN_MONO,
					android.media.AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
			// A device that cannot be opened shows up as an uninitialized state, not as a
			// constructor exception, so it is turned into one for the catch below.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IllegalStateException("AudioRecord not initialized");
			}
			audioRecord.startRecording();
		} catch (Exception e) {
			LogUtils.e("录音启动失败: " + e);
			releaseRecord();
			return false;
		}
		isRecording = true;
		final int size = bufferSize;
		// The thread gets its own reference, so releaseRecord nulling the field later does not
		// affect a loop still running.
		final AudioRecord record = audioRecord;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeRaw(record, size);
			}
		});
		recordThread.start();
		return true;
	}

	private void writeRaw(AudioRecord record, int size) {
		byte[] buffer = new byte[size];
		long start = System.nanoTime();
		long total = 0;
		OutputStream out = null;
		try {
			out = new FileOutputStream(rawPath, true);
			while (isRecording) {
				int read = record.read(buffer, 0, buffer.length);
				if (read < 0) {
					LogUtils.e("录音读取失败: " + read);
					break;
				}
				if (read == 0) {
					Thread.sleep(10);
					continue;
				}
				// Only whole 16-bit samples are written; for example 1601 bytes read becomes 1600.
				read -= read % 2;
				out.write(buffer, 0, read);
				volume = decibel(buffer, read);
				// 读取不阻塞时按采样率控制写入速度
				total += read;
				// This is the playback time written minus the wall time elapsed. For example,
				// 16000 bytes is 1000 ms of audio; after 400 ms the thread sleeps 600 ms.
				long ahead = total * 1000 / (SAMPLE_RATE * 2)
						- (System.nanoTime() - start) / 1000000;
				if (ahead > 0) {
					Thread.sleep(ahead);
				}
			}
		} catch (Exception e) {
			LogUtils.e("录音写入失败: " + e);
		} finally {
			closeQuietly(out);
			// Resets the shared level so a display shows silence once writing ends.
			volume = 0;
		}
	}

	/**
	 * Returns mean sample power in decibels relative to one unit. For example, every sample at
	 * 1000 gives a mean square of 1e6, so 60 dB; full scale is about 90 dB.
	 */
	private static double decibel(byte[] buffer, int length) {
		double sum = 0;
		int count = length / 2;
		for (int i = 0; i < count; i++) {
			short s = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
			sum += (double) s * s;
		}
		// Guards against division by zero and against log10(0), which is negative infinity.
		if (count == 0 || sum == 0) {
			return 0;
		}
		return 10 * Math.log10(sum / count);
	}

	/*
	 * 停止录音并把 rawPath 转成 mp3Path, 成功返回 true
	 */
	public boolean stopRecordingAndConvertFile() {
		isRecording = false;
		if (recordThread != null) {
			try {
				// The writer thread must close the raw file before conversion reads it; the wait
				// is capped at 2 s.
				recordThread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			recordThread = null;
		}
		if (audioRecord != null) {
			try {
				audioRecord.stop();
			} catch (Exception e) {
				LogUtils.e("录音停止失败: " + e);
			}
		}
		return convert();
	}

	private boolean convert() {
		File raw = new File(rawPath);
		if (!raw.exists()) {
			return false;
		}
		mkParent(mp3Path);
		// This must match the capture format: 8000 Hz, 16-bit, mono, signed, little-endian.
		AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
		LameEncoder encoder = new LameEncoder(format, BITRATE,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(raw);
			out = new FileOutputStream(mp3Path);
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			int length;
			// fill returns a short block only at the end of the file, and returns 0 when nothing
			// is left, which ends the loop.
			while ((length = fill(in, pcm)) > 0) {
				length -= length % 2;
				if (length > 0) {
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, length, mp3));
				}
			}
			// Flushes the samples LAME still holds into the final frames.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			return true;
		} catch (Exception e) {
			LogUtils.e("mp3 转换失败: " + e);
			return false;
		} finally {
			encoder.close();
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * A single read may return fewer bytes than asked, so reads are repeated until the buffer is
	 * full or the stream ends.
	 */
	private static int fill(InputStream in, byte[] buffer) throws IOException {
		int total = 0;
		while (total < buffer.length) {
			int read = in.read(buffer, total, buffer.length - total);
			if (read < 0) {
				break;
			}
			total += read;
		}
		return total;
	}

	/*
	 * 删除文件: 1 = raw, 2 = mp3, 3 = 两个都删
	 */
	public void cleanFile(int cleanFlag) {
		// The flags are bits, so 3 sets both and deletes both files.
		if ((cleanFlag & 1) != 0) {
			new File(rawPath).delete();
		}
		if ((cleanFlag & 2) != 0) {
			new File(mp3Path).delete();
		}
	}

	/*
	 * 释放录音设备
	 */
	public void close() {
		isRecording = false;
		releaseRecord();
	}

	private void releaseRecord() {
		if (audioRecord != null) {
			try {
				audioRecord.release();
			} catch (Exception e) {
				LogUtils.e("录音释放失败: " + e);
			}
			audioRecord = null;
		}
	}

	private static void mkParent(String path) {
		File parent = new File(path).getParentFile();
		// A failed mkdirs is only logged; the later stream open then fails and is caught there.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			LogUtils.e("创建目录失败: " + parent);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
