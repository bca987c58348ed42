/*
 * Plays a file of encoded audio frames, decoded by AmrDecoder into 8 kHz mono 16-bit PCM, through
 * a streaming AudioTrack. play() builds a PlayTask on the caller's thread and queues it on a
 * dedicated audio-priority HandlerThread, cancelling any task still running. The decode thread
 * runs one task at a time, reading frames, decoding them and writing PCM until the data ends, a
 * stop is requested or a 20-second stall timeout fires. Progress and lifecycle events are posted
 * as numbered messages to a second Handler, which forwards them to the PlayListener. One shared
 * instance and one static Timer serve all tasks.
 */
package com.weldazo.sdk.qplus.api.codec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.amr.codec.AmrDecoder;
import com.weldazo.sdk.qplus.util.Logger;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer {
	public static final String TAG = AudioPlayer.class.getSimpleName();

	/**
	 * Sample rate in Hz, used both for the AudioTrack and for its minimum buffer size query.
	 */
	private final static int FREQ = 8000;
	/**
	 * Eager singleton built during class initialization, so its callback Handler binds to the
	 * looper of the thread that first loads this class.
	 */
	private static AudioPlayer instance = new AudioPlayer();

	public static AudioPlayer getInstance() {
		return instance;
	}

	private PlayListener listener;

	private DecodeHandler decodeHandler;

	private Handler handler;

	/**
	 * One Timer thread shared by every PlayTask for the stall timeout; tasks are cancelled and
	 * purged when data resumes or playback ends.
	 */
	private static Timer timeoutTimer = new Timer("Play-Time");

	/**
	 * Runs on the HandlerThread; message 0 calls PlayTask.run directly, so queued tasks play
	 * strictly one after another and a new task starts only after the previous run returns.
	 */
	final class DecodeHandler extends Handler {
		/**
		 * The most recently queued task, the one cancel() will stop; play() sets it before sending
		 * the message.
		 */
		PlayTask task = null;

		public DecodeHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Only flags the task; the decode thread sees the flag on its next loop pass and releases
		 * the track itself.
		 */
		public final void cancel() {
			if (this.task != null) {
				this.task.requestStop();
				this.task = null;
			}
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				((PlayTask) msg.obj).run();
				break;
			default:
			}
		}
	}

	public AudioPlayer() {
		synchronized (AudioPlayer.this) {
			// Message codes: 0 start, 1 position in seconds under the "position" key, 2 stop, 3
			// error. Overriding dispatchMessage skips any posted Runnable, and while no listener
			// is set every event is dropped.
			handler = new Handler(){
				@Override
				public void dispatchMessage(Message msg) {
					if (listener != null) {
						switch (msg.what) {
						case 0:
							listener.onPlayStart();
							break;
						case 1:
							listener.onPlaying(msg.getData().getFloat("position"));
							break;
						case 2:
							listener.onPlayStop();
							break;
						case 3:
							listener.onError();
							break;
						default:
							break;
						}
					}
				}
			};

			if (this.decodeHandler == null) {
				HandlerThread handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_AUDIO);
				handlerThread.start();
				this.decodeHandler = new DecodeHandler(handlerThread.getLooper());
			}
		}
	}

	/**
	 * The PlayTask constructor runs here on the caller's thread, so the track is created, the
	 * start event posted and the file opened before queueing. The previous task is cancelled
	 * first, so it exits at its next loop check and the new one runs after it.
	 */
	public final void play(final String filePath, final boolean delete) {
		if (TextUtils.isEmpty(filePath)) {
			Logger.error(TAG, "play file path is empty.");
		} else {
			File file = new File(filePath);
			PlayTask task = new PlayTask(file, delete);
			Message msg = new Message();
			msg.what = 0;
			msg.obj = task;
			this.decodeHandler.cancel();
			this.decodeHandler.task = task;
			this.decodeHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns at once; the stop event (code 2) follows when the running task leaves its loop. With
	 * no task queued it does nothing.
	 */
	public final void stop() {
		this.decodeHandler.cancel();
	}

	final class PlayTask implements Runnable {

		private AudioPlayer owner = AudioPlayer.this;
		private boolean notifyOnStop = true;
		/**
		 * Set from the caller's thread, the stall TimerTask and the constructor; volatile so the
		 * decode loop sees the change on its next check.
		 */
		volatile boolean stopRequested = false;
		private AudioTrack track;
		private AmrRandomAccessFile reader;
		private Decoder decoder;
		private TimerTask timeoutTask;

		public PlayTask(File file, boolean delete) {
			this.track = createAudioTrack(AudioTrack.getMinBufferSize(FREQ,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
			// Start is posted before the file opens. If opening fails, the task is marked stopped
			// and error (3) is posted; run() still executes later, breaks at once and posts stop
			// (2), so the listener sees start, error, stop.
			owner.handler.sendEmptyMessage(0);
			if(decoder==null){
                decoder=new AmrDecoder();
        }
            try {
                reader=decoder.openFile(file, "r", delete);
            }catch(FileNotFoundException e){
                this.stopRequested=true;
                owner.handler.sendEmptyMessage(3);
            }catch (NullPointerException e){
                Logger.error(TAG, "file not found");
                this.stopRequested = true;
                owner.handler.sendEmptyMessage(3);
            }
		}

		/**
		 * 81920 shorts, room for 512 frames of 160 samples each.
		 */
		private static final int PLAYER_BUF_SIZE_IN_SHORT = 640*128;

		@Override
		public final void run() {
			// Extra 10 ms waits allowed, once input has ended, while the playback head stays still
			// before the loop gives up.
			int timeout = 3;
			short[] play_buf = new short[PLAYER_BUF_SIZE_IN_SHORT];
			byte[] read_buf = new byte[256];
			try {
				this.track.play();
				float lastPosition = -1;
				int[] decodeResult = new int[2];
				boolean readEnded = false;
				Logger.debug(TAG, "start play");
				while (true) {
					if (this.stopRequested) {
						break;
					}
					// Head position in frames divided by the rate gives seconds, e.g. 12000 / 8000
					// = 1.5; an event is posted only when this value changes.
					float position = 1f * this.track.getPlaybackHeadPosition()
							/ this.track.getPlaybackRate();
					if (lastPosition != position && !this.stopRequested) {
						Message msg = Message.obtain();
						msg.what = 1;
						Bundle data = new Bundle();
						data.putFloat("position", position);
						msg.setData(data);
						this.owner.handler.sendMessage(msg);
						lastPosition = position;
					}
					try {
						// decodeResult[0] is the frame count from readFrame, where a negative
						// value ends input and zero means nothing new yet; once it goes negative
						// or reading has ended, no further reads happen, so the end state sticks.
						if (!readEnded && decodeResult[0] >= 0) {
							decodeResult = this.reader.readFrame(read_buf, read_buf.length);
						}
					} catch (EOFException eofE) {
						decodeResult[0] = -1;
						readEnded = true;
					} catch (IOException ioE) {
						decodeResult[0] = -1;
						readEnded = true;
					}

					if (decodeResult[0] <= 0) {
						// Zero frames means no new data yet: pause output and poll every 10 ms
						// instead of ending.
						if (decodeResult[0] == 0) {
							Logger.debug(TAG, "pause " + decodeResult[0] + " " + readEnded);
							if (this.track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED) {
								this.track.pause();
							}
							// stop playback if no new data arrives within 20 seconds
							if (this.timeoutTask == null) {
								this.timeoutTask = new TimerTask() {
									@Override
									public final void run() {
										stopRequested = true;
									}
								};
								timeoutTimer.schedule(this.timeoutTask, 20000);
							}
							synchronized (this) {
								try {
									wait(10);
								} catch (InterruptedException e) {
								}
							}
						} else {
							// end of data: give the track a few more rounds to drain
							if (lastPosition == position) {
								// Counts down only on passes where the head has not moved: from 3
								// to -1 takes four still passes, about 40 ms, so buffered audio
								// drains before the break.
								--timeout;
								synchronized (this) {
									try {
										wait(10);
									} catch (InterruptedException e) {
									}
								}
							}
							if (timeout < 0) {
								break;
							}
						}
						continue;
					}
					try {
						// Decodes decodeResult[0] frames from read_buf into play_buf; any decoder
						// exception ends playback through the finally block.
						this.decoder.decode(read_buf, play_buf, decodeResult[0]);
					} catch (Exception e) {
						break;
					}
					// Resumes output after a zero-data pause.
					if(this.track.getPlayState()!=AudioTrack.PLAYSTATE_PLAYING){
                        this.track.play();
                    }
					// Data arrived, so the pending stall timeout is cancelled and removed from the
					// shared timer's queue.
					if (this.timeoutTask != null) {
						this.timeoutTask.cancel();
						timeoutTimer.purge();
						this.timeoutTask = null;
					}
					// Each frame decodes to 160 samples, which is 20 ms at 8000 Hz; e.g. 3 frames
					// write 480 samples.
					this.track.write(play_buf, 0, 160 * decodeResult[0]);
					try {
						this.track.flush();
					} catch (Exception e) {
					}
				}
			} catch (final Exception e) {
				Logger.error(TAG, "" + e.getMessage());
			} finally {
				// Runs on every exit from the loop, including exceptions, so the timer task, track
				// and reader are released and stop is posted.
				if (this.timeoutTask != null) {
					this.timeoutTask.cancel();
					timeoutTimer.purge();
					this.timeoutTask = null;
				}
				releaseResources(this.track, this.reader);
				if (notifyOnStop) {
					owner.handler.sendEmptyMessage(2);
				} else {
					Logger.debug(TAG, "stop without callback");
				}
				Logger.debug(TAG, "stop..play");
			}
		}

		// 播放线程看到停止标志后退出，并在 run 结尾释放播放器和文件
		public final void requestStop() {
			this.stopRequested = true;
		}

		/**
		 * Static synchronized, so releases from all tasks are serialized on the PlayTask class
		 * lock; the reader is closed before the track is handled.
		 */
		private static synchronized void releaseResources(final AudioTrack track,
				final AmrRandomAccessFile reader) {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			// 停止并释放播放器，已释放的不再处理（停止播放与播放结束都会走到这里）
			if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
				track.flush();
				track.stop();
				track.release();
			}
		}
	}

	static AudioTrack createAudioTrack(int minBufferSize) {
		// The buffer is four times the reported minimum, e.g. 1280 bytes shifted left by 2 becomes
		// 5120.
		AudioTrack retAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				FREQ, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBufferSize << 2,
				AudioTrack.MODE_STREAM);

		Logger.debug(TAG, "buffer size : " + minBufferSize);
		return retAudioTrack;
	}

	public final PlayListener getListener() {
		return listener;
	}

	public final void setListener(PlayListener listener) {
		this.listener = listener;
	}
}
