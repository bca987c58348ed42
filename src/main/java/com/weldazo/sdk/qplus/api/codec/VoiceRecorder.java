/*
 * Records microphone audio as 8 kHz mono 16-bit PCM on one thread and encodes it into an AMR file
 * on a second thread. run() reads PCM chunks into frameQueue and, when capture ends, queues an
 * empty block flagged ready as an end marker. RecordWriter polls that queue, encodes whole
 * 160-sample frames, appends the output to the file, and updates the message duration and the
 * listener. The static canStart flag lets only one capture run at a time. stop() only asks the
 * capture to end: the loop then reads until no data is returned. Reaching the frame limit stops
 * the recording. A result under one second is deleted and reported as too short.
 */
package com.weldazo.sdk.qplus.api.codec;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.amr.codec.AmrEncoder;
import com.weldazo.sdk.qplus.api.login.LoginUtils;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.api.session.ChatSession.ChatType;
import com.weldazo.sdk.qplus.buffer.ShortBlock;
import com.weldazo.sdk.qplus.util.Logger;
import com.weldazo.sdk.qplus.storage.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

// 录音类
public class VoiceRecorder implements Runnable {

    public static final String TAG = VoiceRecorder.class.getSimpleName();
    boolean started;
    private boolean stopRequested;

    /**
     * This also sets the chunk size of each read in run(): one second of samples, 8000 shorts.
     */
    private static int sampleRate = 8000;
    /**
     * The writer turns this into a frame limit of 20 ms frames plus 20 spare frames: 60000 / 20 +
     * 20 = 3020.
     */
    public static long maxDurationMs = 60000;
    private static int bufferSize = 0;
    int sentBytes = 0;
    private AudioRecord audioRecord;
    private RecordWriter writer;
    int pitch = 0;
    float tempo = 0;
    /**
     * This is static, so the single start slot is shared by every instance; run() sets it back to
     * true when capture ends.
     */
    private static boolean canStart = true;
    private QPlusVoiceMessage voiceMessage;

    public VoiceRecorder(ChatType type, Context context, int pitch, float tempo) {
	this.started = false;
	this.pitch = pitch;
	this.tempo = tempo;
	voiceMessage = new QPlusVoiceMessage();
	voiceMessage.setType(QPlusMessageType.VOICE);
    }

    LinkedBlockingQueue<ShortBlock> frameQueue;

    /**
     * Claims the shared start slot and returns false while another capture holds it.
     */
    private synchronized boolean acquire() {
	if (canStart) {
	    canStart = false;
	    return true;
	}
	return false;
    }

    public static boolean isAvailable() {
	return canStart;
    }

    /**
     * When the slot is taken this returns false and starts no thread; otherwise run() goes on a
     * new thread.
     */
    public final boolean start() {
	if (!acquire()) {
	    return false;
	} else {
	    new Thread(this).start();
	    return true;
	}
    }

    /**
     * When audioRecord.stop() throws, the recorder is released and nulled here, which also ends
     * the capture loop.
     */
    public final synchronized void stop() {
	stopRequested = true;
	// 停止录音
	if (audioRecord != null) {
	    try {
		audioRecord.stop();
	    } catch (Exception e) {
		audioRecord.release();
		audioRecord = null;
	    }
	}
    }

    private RecordListener listener;
    File file;

    @Override
    public void run() {
	if (audioRecord == null) {
	    // The capture buffer is eight times the platform minimum for this format.
	    bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
		    AudioFormat.ENCODING_PCM_16BIT) * 8;
	    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
		    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, // PCM_16BIT
		    bufferSize);
	}
	Logger.d(TAG, "recorder is " + audioRecord);
	boolean isError = false;
	try {
	    // A failure here skips the capture loop, but the writer is still started and the end
	    // marker still queued, so the file is closed and onFinish runs before onError.
	    audioRecord.startRecording();
	} catch (Exception e) {
	    isError = true;
	}
	frameQueue = new LinkedBlockingQueue<ShortBlock>();

	// A random UUID name gives each recording a new file, which the writer then opens in
	// read-write mode.
	file = new File(StorageUtil.getVoiceDir().getAbsoluteFile() + "/" + UUID.randomUUID().toString() + ".amr");
	if (file != null && file.exists()) {
	    file.delete();
	}
	try {
	    file.createNewFile();
	} catch (IOException e) {
	    isError = true;
	}
	voiceMessage.setResFile(file);
	voiceMessage.setDate(LoginUtils.getUtcTimeSeconds());
	voiceMessage.setSending(false);
	// The writer starts only after the file exists, because it opens that file as soon as it runs.
	writer = new RecordWriter();
	new Thread(writer).start();
	Logger.i(TAG, "开始录音");
	// The loop ends when the recorder was released by a failed stop, when an error is flagged, or
	// when a read returns no samples.
	while (audioRecord != null && !isError) {
	    if (stopRequested) {
		stop(); // end recording
	    }
	    short[] data = new short[sampleRate];
	    int len = 0;
	    try {
		len = audioRecord.read(data, 0, data.length);
		Logger.d(TAG, "send fr read count : " + len);
	    } catch (Exception e) {
		break;
	    }
	    // Both error codes are negative, so besides setting isError they also reach the len <= 0
	    // break below.
	    switch (len) {
	    case AudioRecord.ERROR_BAD_VALUE:
	    case AudioRecord.ERROR_INVALID_OPERATION:
		isError = true;
		break;
	    default:
		break;
	    }
	    if (len > 0) {
		ShortBlock block = new ShortBlock(data, 0, len);
		try {
		    frameQueue.put(block);
		} catch (InterruptedException e) {
		    // impossible block
		}
		// started is set by the writer once one second has been encoded, so progress is only
		// reported after that.
		if (started && listener != null) {
		    listener.onProgress(voiceMessage, sentBytes, (int) voiceMessage.getDuration());
		}
	    } else {
		Logger.d(TAG, "len is " + len + "< 0, break the loop");
		break;
	    }
	}
	// 录音停止后，把结束标志写入队列
	ShortBlock sb = new ShortBlock(null, 0, 0);
	try {
	    sb.ready = true;
	    frameQueue.put(sb);
	} catch (InterruptedException e) {
	    // impossible block
	}
	// 释放RecordBuffer资源,停止录音
	stop();
	if (audioRecord != null) {
	    audioRecord.release();
	    audioRecord = null;
	}
	Logger.i(TAG, "停止录音");

	if (listener != null && isError) {
	    listener.onError();
	}
	// The slot is freed when capture ends, not when encoding ends, so a new recording can start
	// while the writer is still finishing.
	canStart = true;
    }

    public final void setListener(RecordListener listener) {
	this.listener = listener;
    }

    /**
     * The consumer thread: it encodes queued PCM into the file and ends after the end marker or a
     * failed encode.
     */
    final class RecordWriter implements Runnable {
	private VoiceRecorder rec = VoiceRecorder.this;

	public final void run() {
	    AudioProcessor encoder = new AmrEncoder();
	    encoder.setParam(rec.pitch, rec.tempo);
	    int result = 0;
	    RandomAccessFile accessor = null;
	    try {
		accessor = new RandomAccessFile(file, "rw");
	    } catch (Exception e) {
		// 文件打不开（如存储不可用）：停止录音并结束
		rec.stop();
		encoder.release();
		if (rec.listener != null) {
		    rec.listener.onFinish(rec.getVoiceMessage());
		}
		return;
	    }
	    // shortSB holds 51 frames (8160 samples), which fits at most 159 leftover samples plus one
	    // 8000-sample chunk.
	    byte[] amr_data = new byte[16384];
	    short[] buffer = new short[320];
	    // 160 samples make one 20ms frame
	    short[] shortSB = new short[160 * 51];
	    // 记录上一次剩余的情况
	    int lastData = 0;
	    int total = 0;
	    // 即将超出最大时间
	    boolean toExpired = false;
	    int maxFr = (int) (rec.maxDurationMs / 20) + 20;// frame in 20ms.
	    int totalWrite = 0;
	    for (;;) {
		// poll does not block, so an empty queue waits 15 ms and polls again.
		ShortBlock sb = frameQueue.poll();
		if (sb == null) {
		    // won't sleep too long
		    synchronized (this) {
			try {
			    this.wait(15);
			} catch (InterruptedException e) {
			}
		    }
		} else {
		    // Once the limit is reached, data blocks are still encoded; only this log and the end
		    // marker behave differently.
		    if (toExpired && !sb.ready) {
			Logger.d(TAG, "throw data");
		    }
		    boolean isTooShort = false;
		    // 要转码的packet
		    if (sb.ready) {
			// The end marker encodes the leftover samples held in buffer. res[0] counts frames (20
			// ms each) and res[1] is the number of bytes in amr_data.
			if (!toExpired) {
			    short[] res = encoder.process(buffer, 0, amr_data, lastData, 0, 1);
			    total += res[0];
			    if (total - maxFr >= 0) {
				Logger.d(TAG, "isFinish last : " + total);
				rec.stop();
			    }
			    result = res[1];
			    if (rec.getVoiceMessage() != null) {
				rec.getVoiceMessage().setDuration(total * 20);
			    }
			    rec.sentBytes += result;
			    try {
				accessor.write(amr_data, 0, result);
				totalWrite += result;
			    } catch (IOException e) {
				// ignore
			    }
			    if (rec.started && rec.listener != null) {
				rec.listener.onProgress(rec.getVoiceMessage(), sentBytes,
					(int) rec.getVoiceMessage().getDuration());
			    }
			}

			// This is checked even after the limit was hit; under 1000 ms the file is deleted
			// below.
			if (rec.getVoiceMessage().getDuration() < 1000) {
			    isTooShort = true;
			}
		    } else {
			// Leftover samples are put before the new chunk and only whole 160-sample frames are
			// encoded. For example, 100 leftover plus 8000 new gives 8100 samples: 8000 (50
			// frames) are encoded and 100 are kept in buffer.
			boolean encoded = false;
			short[] res = null;
			try {
			    System.arraycopy(buffer, 0, shortSB, 0, lastData);
			    System.arraycopy(sb.data, 0, shortSB, lastData, sb.count);
			    int shortLen = lastData + sb.count;
			    int toProcess = shortLen;
			    lastData = toProcess % 160;
			    Logger.d(TAG, "last data : " + lastData);
			    int aligned = shortLen / 160 * 160;// 整除
			    if (lastData != 0) {
				// Fewer than 160 samples in total means every sample is leftover, so it is copied
				// from the start of shortSB.
				if (shortLen < 160) {
				    System.arraycopy(shortSB, 0, buffer, 0, lastData);
				} else {
				    System.arraycopy(shortSB, aligned, buffer, 0, lastData);
				    // 结尾
				    toProcess = shortLen - lastData;
				}
			    }
			    res = encoder.process(shortSB, 0, amr_data, toProcess, 0, 0);
			    total += res[0];
			    // toExpired makes the end marker skip the final flush of leftover samples.
			    if (total - maxFr >= 0) {
				toExpired = true;
				Logger.d(TAG, "isFinish : " + total);
				rec.stop();
			    }
			    result = res[1];
			    encoded = true;
			} catch (Exception e) {
			    // an encoding error ends the recording below
			}
			if (encoded) {
			    if (rec.getVoiceMessage() != null) {
				rec.getVoiceMessage().setDuration(total * 20);
				Logger.d(TAG, "time up : " + rec.getVoiceMessage().getDuration());
			    }
			    rec.sentBytes = rec.sentBytes + res[0];
			    try {
				accessor.write(amr_data, 0, result);
				totalWrite += result;
			    } catch (IOException e) {
				// ignore
			    }
			    // The first time encoded audio reaches one second, onReady fires once and started
			    // turns on progress reports from both threads.
			    if (!rec.started) {
				if (rec.getVoiceMessage().getDuration() >= 1000) {
				    if (listener != null) {
					listener.onReady(rec.getVoiceMessage());
				    }
				    started = true;
				}
			    }
			    if (started && rec.listener != null) {
				rec.listener.onProgress(rec.getVoiceMessage(), sentBytes,
					(int) rec.getVoiceMessage().getDuration());
			    }
			    // A successful data block returns to polling, so only the end marker or a failed
			    // encode reaches the closing code below.
			    continue;
			}
		    }
		    Logger.d(TAG, "send frames, write: " + total + " " + totalWrite);
		    if (accessor != null) {
			try {
			    Logger.i("", "write end");
			    // The "#!AMR" bytes are written after the frames, at the end of the file.
			    accessor.write("#!AMR".getBytes());
			    accessor.close();
			} catch (IOException e) {
			}
		    }
		    if (isTooShort && rec.listener != null) {
			rec.listener.onTooShort();
		    }
		    // The too-short file is deleted after it is closed, yet the message is still passed to
		    // onFinish.
		    if (isTooShort && file != null && file.exists()) {
			file.delete();
		    }
		    encoder.release();
		    if (rec.listener != null) {
			rec.listener.onFinish(rec.getVoiceMessage());
		    }
		    break;

		}

	    }

	}
    }

    public final QPlusVoiceMessage getVoiceMessage() {
	return voiceMessage;
    }

    /**
     * Callbacks come from both the capture thread and the writer thread.
     */
    public interface RecordListener {
	public void onReady(QPlusVoiceMessage message);

	public void onProgress(QPlusVoiceMessage message, int recorderLength, int duration);

	public void onTooShort();

	public void onFinish(QPlusVoiceMessage message);

	public void onError();
    }
}
