/*
 * Base for chat sessions that queue outgoing text, image and voice messages and report their
 * status to an Android Handler. Text, small images and uploaded voice or big-image references go
 * into messageQueue. sendNext drains that queue one message at a time: the head goes to
 * sendMessageToServer and is removed only when onSendResult arrives. A recorded voice either goes
 * through the shared VoiceUploader (method 1) and comes back through onResult, or waits in
 * voiceQueue, where sendVoiceFile and onVoiceUploadResult stream it frame by frame through the
 * FileFrameReader callbacks. createMessage decodes incoming payloads using the same byte layouts
 * that the create methods build.
 */
package com.weldazo.sdk.qplus.api.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;

import com.weldazo.sdk.qplus.api.codec.FileFrameReader;
import com.weldazo.sdk.qplus.api.codec.VoiceRecorder;
import com.weldazo.sdk.qplus.api.codec.VoiceUploader;
import com.weldazo.sdk.qplus.api.login.LoginUtils;
import com.weldazo.sdk.qplus.api.session.beans.QPlusBigImageMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessageType;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.storage.ByteUtils;
import com.weldazo.sdk.qplus.util.Logger;
import com.weldazo.sdk.qplus.storage.StorageUtil;
import com.weldazo.sdk.qplus.message.MessageType;
import com.weldazo.sdk.qplus.protocol.writer.OutgoingPacket;
import com.weldazo.sdk.qplus.upload.PhotoUploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 聊天会话抽象基类
 */
public abstract class ChatSession implements FileFrameReader.FrameListener,
VoiceUploader.UploadListener, VoiceRecorder.RecordListener {
	public static enum ChatType {
		SingleChat,
		RoomChat,
		GroupChat,
	}

	/**
	 * Receives every status Message; it may be null, so each post checks it first.
	 */
	Handler handler;
	String targetId;
	/**
	 * Set by sendVoiceFile before a voice file starts streaming; it is not read anywhere in this
	 * class.
	 */
	long startTime;
	/**
	 * True when no voice from voiceQueue is being uploaded. onReady calls startUpload only when
	 * this flag goes from idle to busy, and onVoiceUploadResult sets it back once the queue is
	 * empty.
	 */
	private boolean idle;
	/**
	 * The head is the message currently being sent: sendNext marks it sending and onSendResult
	 * removes it, so at most one message is in flight.
	 */
	LinkedBlockingQueue<QPlusMessage> messageQueue;
	private LinkedBlockingQueue<QPlusVoiceMessage> voiceQueue;
	/**
	 * One recorder for the whole process, shared by all sessions. startRecording creates it and
	 * stopRecorder clears it, both under the VoiceRecorder.class lock.
	 */
	private static VoiceRecorder recorder = null;

	private boolean closed = false;

	ChatSession(ChatType type, String targetId, Handler handler) {
		this.idle = true;
		this.targetId = targetId;
		this.messageQueue = new LinkedBlockingQueue<QPlusMessage>();
		this.voiceQueue = new LinkedBlockingQueue<QPlusVoiceMessage>();
		this.handler = handler;
	}

	/**
	 * Returns false if interrupted while putting; otherwise the unbounded queue accepts the voice
	 * immediately.
	 */
	private boolean enqueueVoice(QPlusVoiceMessage msg) {
		try {
			voiceQueue.put(msg);
			return true;
		} catch (InterruptedException e) {
			return false;
		}
	}

	/**
	 * Builds a TEXT message, queues it and calls sendNext. The message goes out at once only if it
	 * is now the head and that head is not already sending. Returns null if interrupted while
	 * queueing.
	 */
	public final QPlusMessage createTextMessage(String text) {
		QPlusMessage message = new QPlusMessage();
		message.setType(QPlusMessageType.TEXT);
		message.setContent(ByteUtils.stringToBytes(text));
		message.setSending(false);
		message.setDate(LoginUtils.getUtcTimeSeconds());
		message.setSenderID(LoginUtils.userId);
		message.setTargetID(targetId);

		try {
			messageQueue.put(message);
		} catch (InterruptedException e) {
			return null;
		}

		sendNext();

		return message;
	}

	/**
	 * Called only from onResult after VoiceUploader reports success. It packs the duration and
	 * resource id into the layout that the EMT_VOICEFILE_EX branch of createMessage parses, then
	 * queues the message like text.
	 */
	private QPlusMessage createVoiceMessage(QPlusVoiceMessage message) {
		byte[] res = ByteUtils.stringToBytes(message.getResID());
		// Duration is in milliseconds and is stored as 20 ms units using integer division; e.g.
		// 3010 ms gives 150 units, which createMessage turns back into 3000 ms.
		byte[] lens = LoginUtils.toLittleEndianBytes((int) (message
				.getDuration() / 20));
		byte[] content = new byte[res.length + lens.length];

		// 前两个字节为时长（以20ms为单位）
		System.arraycopy(res, 0, content, 2, res.length);
		// Only the first two bytes of the converted count are kept, so the unit count has to fit
		// in two bytes.
		content[0] = lens[0];
		content[1] = lens[1];

		message.setContent(content);
		//设置语音消息封装包时的默认值
		message.setSending(false);
		message.setSenderID(LoginUtils.userId);
		message.setTargetID(targetId);

		try {
			messageQueue.put(message);
		} catch (InterruptedException e) {
			message = null;
			return message;
		}

		sendNext();

		return message;
	}

	/**
	 * Scales the bitmap to the screen size, encodes it as JPEG at quality 70 and picks a path by
	 * size. Under 64512 bytes it becomes a SMALL_IMAGE that is queued right away. Otherwise the
	 * full JPEG is saved to a temp file, a 200x200 thumbnail is made and the file is uploaded; the
	 * BIG_IMAGE message is queued only in the upload success callback, so the big-image message
	 * returned here is not yet in the queue. Returns null if scaling gives null, encoding fails or
	 * a step throws.
	 */
	public final QPlusMessage createImageMessage(Bitmap image) {
		QPlusMessage message = null;
		// Fallback size used when SessionManager has no Context.
		int width = 320;
		int height = 480;
		final Context context = SessionManager.getInstance().getContext();
		if (context != null) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
		}
		Bitmap scaled = LoginUtils.scaleBitmap(image, width, height);
		if (scaled != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			if (scaled.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
				if (out.toByteArray().length < 64512) {
					message = new QPlusMessage();
					message.setType(QPlusMessageType.SMALL_IMAGE);
					try {
						message.setContent(out.toByteArray());
						messageQueue.put(message);
					} catch (Exception e) {
						return null;
					} finally {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				} else {
					message = new QPlusBigImageMessage();
					message.setType(QPlusMessageType.BIG_IMAGE);

					// The file name comes from the current time; an existing file with the same
					// name is deleted first so that createNewFile starts with an empty file.
					final long fileName = System.currentTimeMillis();

					File tempFile = new File(StorageUtil.getStorageDir().getAbsolutePath()
							+ "/" + fileName + ".jpg.temp");

					if (tempFile.exists()) {
						tempFile.delete();
					}

					try {
						tempFile.createNewFile();
					} catch (IOException e) {
						return null;
					}
					
					FileOutputStream fout = null;
					ByteArrayOutputStream bos = null;
					try {
						// 保存小图
						Bitmap bm = LoginUtils.scaleBitmap(scaled, 200, 200);
						
						// 大图内容写入文件
						fout = new FileOutputStream(tempFile);

						// The full-size JPEG, not the thumbnail, is what gets written to the file
						// that is uploaded.
						fout.write(out.toByteArray());
						fout.flush();

						((QPlusBigImageMessage) message)
								.setResFile(tempFile);

						bos = new ByteArrayOutputStream();

						// The thumbnail bitmap is recycled right after encoding; only thumbData is
						// kept for the success callback.
						bm.compress(Bitmap.CompressFormat.JPEG, 60, bos);
						bm.recycle();
						final byte[] thumbData = bos.toByteArray();

						((QPlusBigImageMessage) message)
								.setThumbData(thumbData);

						// 上传大图到服务器
						final QPlusMessage bigImageMessage = message;
						PhotoUploadTask photoupload = new PhotoUploadTask(
								tempFile.getAbsolutePath()) {

							@Override
							public void onUploadSuccess(String mResultUrl) {
								// Locking on the class object serialises success callbacks across
								// all sessions while content is built and queued.
								synchronized (ChatSession.class)
								{
									final String resUrl = LoginUtils.serverUrl + mResultUrl;
									
									QPlusBigImageMessage imageMsg = (QPlusBigImageMessage) bigImageMessage;
									
									byte[] destination= null;
									int position = 0;
									final byte[] data = ByteUtils.stringToBytes(resUrl);
									
									final int thumbLen = thumbData.length;
									// Layout is one byte of URL length, the URL bytes, two bytes
									// of thumbnail length, then the thumbnail. E.g. a 40-byte URL
									// and a 3000-byte thumbnail give 1+40+2+3000 = 3043 bytes,
									// with the thumbnail starting at index 43. The EMT_PICEX
									// branch of createMessage reads this same layout.
									destination = new byte[position + 1+data.length+ 2 + (thumbLen) ];

									// 设置url
									destination[position++] = (byte) data.length;
									System.arraycopy(data, 0, destination,
											position, data.length);
									position += data.length;

									// 设置缩略图
									byte[] nums = LoginUtils.toLittleEndianBytes(thumbLen);

									destination[position++] = nums[0];
									destination[position++] = nums[1];

									System.arraycopy(thumbData, 0, destination, position,
											thumbLen);
									
									
									
									imageMsg.setContent(destination);
									imageMsg.setResURL(resUrl);

									try {
										// The message enters the send queue only here, after the
										// upload, so sendNext is called again to send it if it is
										// the head.
										messageQueue.put(imageMsg);
										sendNext();
									} catch (InterruptedException e) {
										// An interruption posts the same what=21, arg1=1
										// notification that onUploadFailure posts.
										if (handler != null) {
											Message msg = Message.obtain();
											msg.what = 21;
											msg.obj = bigImageMessage;
											msg.arg1 = 1;
											handler.sendMessage(msg);
										}
									}
									
									
									
								}
							}

							@Override
							public void onUploadFailure() {
								// On failure the message never enters messageQueue; the handler
								// receives it with arg1=1.
								if (handler != null) {
									Message msg = Message.obtain();
									msg.what = 21;
									msg.obj = bigImageMessage;
									msg.arg1 = 1;
									handler.sendMessage(msg);
								}
							}

						};

						photoupload.execute();
					} catch (Exception e) {
						return null;
					} finally {
						try {
							if (fout != null)
								fout.close();
						} catch (IOException e1) {
						}
						
						try
						{
							if (bos != null)
							{
								bos.close();
							}
							
						}catch (IOException e) {
							
						}
					}
				}

				// Only the scaled copy is recycled, and only when it differs from the caller's
				// bitmap, which is left untouched.
				if (scaled != image) {
					scaled.recycle();
				}
				// On the small-image path these fields are set after the message was queued but
				// before the sendNext below sends it.
				message.setDate(LoginUtils.getUtcTimeSeconds());

				// 设置图片消息封包的默认值
				message.setSending(false);
				message.setSenderID(LoginUtils.userId);
				message.setTargetID(targetId);
				sendNext();

			} else {
				message = null;
			}
		} 

		return message;
	}

	/**
	 * Starts the shared recorder only if none is active and VoiceRecorder.isAvailable() is true;
	 * otherwise it posts what=25 with RECORDER_BUSY and returns false. The voice is marked method
	 * 1, which makes onReady hand it to VoiceUploader rather than voiceQueue. This session is set
	 * as the recorder's listener.
	 */
	public final boolean startRecording(boolean privated, int pitch,
			float tempo) {
		boolean started = true;
		synchronized (VoiceRecorder.class) {
			if (recorder == null && VoiceRecorder.isAvailable()) {
				recorder = createRecorder(pitch, tempo);
				QPlusVoiceMessage voice = recorder.getVoiceMessage();
				voice.setMethod(1);
				recorder.setListener(this);
				recorder.start();
			} else {
				if (handler != null) {
					Message msg = Message.obtain();
					msg.what = 25;
					msg.obj = RecordError.RECORDER_BUSY;
					handler.sendMessage(msg);
				}
				started = false;
			}
		}
		return started;
	}

	/**
	 * Stops and clears the shared recorder so the next startRecording from any session can create
	 * one; does nothing when no recorder is active.
	 */
	public static void stopRecorder() {
		synchronized (VoiceRecorder.class) {
			if (recorder != null) {
				recorder.stop();
				recorder = null;
			}
		}
	}

	abstract VoiceRecorder createRecorder(int pitch, float tempo);

	abstract QPlusVoiceMessage createVoice(Object... params);

	abstract void sendMessageToServer(QPlusMessage message);

	abstract void sendVoice(QPlusVoiceMessage voice, Object... params);

	abstract void sendData(byte[] data, Object... params);

	abstract OutgoingPacket encodeAudio(byte[] frame, int size, int frameCount);

	abstract void sendFile(Object... params);

	abstract File createTempFile(Object... params);

	abstract void sendCurrentVoice();

	abstract void startUpload();

	/**
	 * Sends the head only if it is not already marked sending, so repeated calls while a send is
	 * pending do nothing. It is synchronized like onSendResult, so the check and the mark happen
	 * together.
	 */
	final synchronized void sendNext() {
		QPlusMessage message = messageQueue.peek();
		if (message != null && !message.isSending()) {
			message.setSending(true);
			sendMessageToServer(message);
		}
	}

	/**
	 * Clears both queues and sets closed, so a later successful onResult is reported as a failure
	 * instead of being queued. The static recorder is left as it is.
	 */
	public void close() {
		messageQueue.clear();
		voiceQueue.clear();
		closed = true;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}

	@Override
	public final void onReady(QPlusVoiceMessage voice) {
		Message msg = Message.obtain();
		if (voice != null && voice.getResFile() != null
				&& voice.getResFile().exists()) {
			msg.obj = voice;
			
			voice.setSenderID(LoginUtils.userId);
			voice.setTargetID(targetId);
			
			if (voice.getMethod() == 1) {
				VoiceUploader.getInstance().enqueue(voice, this);
			} else {
				enqueueVoice(voice);
				if (idle) {
					idle = false;
					startUpload();
				}
			}
			msg.what = 19;
		} else {
			msg.what = 25;
			msg.obj = RecordError.UNKNOWN_ERROR;
		}
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	@Override
	public final void onProgress(QPlusVoiceMessage voice, int sent, int total) {
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = 20;
			msg.obj = voice;
			msg.arg1 = sent;
			msg.arg2 = total;
			handler.sendMessage(msg);
		}
	}

	@Override
	public final void onResult(boolean sent, QPlusVoiceMessage voice) {
		if (!closed && sent) {
			createVoiceMessage(voice);
		} else {
			Message msg = Message.obtain();
			msg.what = 21;
			assert (voice != null);
			if (handler != null) {
				msg.obj = voice;
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public final void onFinish(QPlusVoiceMessage voice) {
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = 23;
			msg.obj = voice;
			handler.sendMessage(msg);
		}
	}

	@Override
	public final void onTooShort() {
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = 25;
			msg.obj = RecordError.VOICE_TOO_SHORT;
			handler.sendMessage(msg);
		}
	}

	@Override
	public final void onError() {
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = 25;
			msg.obj = RecordError.UNKNOWN_ERROR;
			handler.sendMessage(msg);
		}
	}

	@Override
	public final void onFrame(byte[] frame, int size, int frameCount) {
		encodeAudio(frame, size, frameCount);
	}

	@Override
	public final void onFinished() {
		sendCurrentVoice();
	}

	/**
	 * Removes the in-flight head, posts it as what=21 with arg1 set to result, and sends the next
	 * queued message. It assumes each result belongs to the current head, which holds because
	 * sendNext keeps only one message in flight.
	 */
	final synchronized void onSendResult(int result) {
		Logger.log("", "发送消息结果 ： " + result);
		QPlusMessage message = messageQueue.poll();
		assert (message != null);

		Message msg = Message.obtain();
		msg.what = 21;
		if (handler != null) {
			msg.obj = message;
			msg.arg1 = result;
			handler.sendMessage(msg);
		}
		sendNext();
	}

	/**
	 * Decodes a received payload into a message of the matching QPlusMessageType, returning null
	 * when a length check fails.
	 */
	public static QPlusMessage createMessage(MessageType type, long date,
			byte[] content) {
		QPlusMessage message = null;
		QPlusMessageType mType = null;
		switch (type) {
		// EMT_TEXT falls through into default to get the TEXT type. Any other unlisted type
		// reaches default with message still null, so null is returned.
		case EMT_TEXT:
			message = new QPlusMessage();
			message.setContent(content);
		default:
			mType = QPlusMessageType.TEXT;
			break;
		case EMT_PIC:
			message = new QPlusMessage();
			message.setContent(content);
			mType = QPlusMessageType.SMALL_IMAGE;
			break;
		case EMT_PICEX:
			message = new QPlusBigImageMessage();
			message.setContent(content);
			
	
			int position = 0;
			// Each bound is checked before reading. E.g. content {3,'a','b','c',lo,hi,...} needs
			// at least 1+3+2 = 6 bytes: the URL is bytes 1 to 3, the thumbnail length comes from
			// bytes 4 and 5, and the thumbnail starts at index 6.
			if (content == null || content.length < position + 1) {
				message = null;
				break;
			}
			int urlLen = content[position] & 0xFF;
			if (content.length < position + 1 + urlLen + 2) {
				message = null;
				break;
			}

			
			byte[] urlData = new byte[urlLen];
			System.arraycopy(content, position + 1, urlData,
					0, urlLen);

			String url = ByteUtils.bytesToString(urlData);
			
			
			position = position + 1 + urlLen;
			int thumbLen = LoginUtils.combineBytes(content[position],
					content[position + 1]);
			// Rejects a negative length or one longer than the bytes left after the two length
			// bytes.
			if (thumbLen < 0 || content.length - (position + 2) < thumbLen) {
				message = null;
				break;
			}
			byte[] thumbData = new byte[thumbLen];
			System.arraycopy(content, position + 2, thumbData, 0,
					thumbLen);
			
			
			((QPlusBigImageMessage) message).setThumbData(thumbData);
			((QPlusBigImageMessage) message).setResURL(url);
			mType = QPlusMessageType.BIG_IMAGE;
			break;
		// For a plain voice file the whole content is the resource id, and no duration is set.
		case EMT_VOICEFILE:
			message = new QPlusVoiceMessage();
			((QPlusVoiceMessage) message).setResID(ByteUtils.bytesToString(content));
			mType = QPlusMessageType.VOICE_FILE;
			break;
		case EMT_VOICEFILE_EX:
			// Needs at least the two duration bytes. The rest is the resource id, and the duration
			// is rebuilt as units times 20 ms, the inverse of createVoiceMessage.
			if (content == null || content.length < 2) {
				message = null;
				break;
			}
			message = new QPlusVoiceMessage();
			((QPlusVoiceMessage) message).setResID(ByteUtils.bytesToString(
					content, 2,
					content.length - 2));
			int len = LoginUtils.combineBytes(content[0],
					content[1]);
			((QPlusVoiceMessage) message).setDuration(len * 20); 
			mType = QPlusMessageType.VOICE_FILE;
			break;
		}
		if (message != null) {
			message.setType(mType);
			message.setDate(date);
		}
		return message;
	}

	/**
	 * When result is 0 or 2 it starts streaming the head of voiceQueue: a FileFrameReader feeds
	 * its frames into onFrame and the voice is marked sending. If the reader cannot start or the
	 * file is missing, the voice is still marked sending, sendCurrentVoice is called and a failure
	 * is posted with arg1=1. Any other result clears the head's sending flag and calls
	 * sendCurrentVoice. In every case the voice stays queued until onVoiceUploadResult.
	 */
	final synchronized void sendVoiceFile(int result, long startTime) {
		switch (result) {
		case 0:
		case 2:
			QPlusVoiceMessage msg = voiceQueue.peek();
			if (msg != null) {
				try {
					this.startTime = startTime;
					FileFrameReader reader = new FileFrameReader(
							msg.getResFile(), this);
					if (reader.start()) {
						msg.setSending(true);
					} else {
						msg.setSending(true);
						sendCurrentVoice();
						if (handler != null) {
							Message resultMsg = Message.obtain();
							resultMsg.what = 21;
							resultMsg.obj = msg;
							resultMsg.arg1 = 1;
							handler.sendMessage(resultMsg);
						}
					}
				} catch (FileNotFoundException e) {
					msg.setSending(true);
					sendCurrentVoice();
					if (handler != null) {
						Message resultMsg = Message.obtain();
						resultMsg.what = 21;
						resultMsg.obj = msg;
						resultMsg.arg1 = 1;
						handler.sendMessage(resultMsg);
					}
				}
			}
			break;
		default:
			msg = voiceQueue.peek();
			if (msg != null) {
				msg.setSending(false);
			}
			sendCurrentVoice();
		}
	}

	/**
	 * Result 0 removes the head only if it was marked sending and posts arg1=0. Result 1 removes
	 * the head whatever its state and posts arg1=1, where obj may be null if the queue was empty.
	 * Any other value removes nothing. Afterwards the new head, if any, is uploaded and idle is
	 * cleared; otherwise idle is set.
	 */
	final synchronized void onVoiceUploadResult(int result) {
		QPlusVoiceMessage msg;
		switch (result) {
		case 0:
			msg = voiceQueue.peek();
			if (msg != null && msg.isSending()) {
				voiceQueue.poll();
				if (handler != null) {
					Message resultMsg = Message.obtain();
					resultMsg.what = 21;
					resultMsg.obj = msg;
					resultMsg.arg1 = 0;
					handler.sendMessage(resultMsg);
				}
			}
			break;

		case 1:
			msg = voiceQueue.poll();
			if (handler != null) {
				Message resultMsg = Message.obtain();
				resultMsg.what = 21;
				resultMsg.obj = msg;
				resultMsg.arg1 = 1;
				handler.sendMessage(resultMsg);
			}
			idle = true;
			break;

		}

		msg = voiceQueue.peek();
		if (msg != null) {
			idle = false;
			startUpload();
		} else {
			idle = true;
		}
	}
}
