/*
 * Serves a singleton queue of voice-message uploads on one background thread. enqueue starts the
 * thread if needed and queues a task. run takes tasks one at a time and posts the message's file
 * to UploadFile, asking GetFileInfo how many bytes the server already holds so it can resume from
 * there. The first request sends at most 4096 bytes and returns a file id; later requests resume
 * from the server length with no limit. When an upload's end value is -1, the id is stored as the
 * message's resource id, and the callback then reports success or failure.
 */
package com.weldazo.sdk.qplus.api.codec;

import com.amr.codec.AmrFile;
import com.weldazo.sdk.qplus.api.login.LoginUtils;
import com.weldazo.sdk.qplus.api.session.beans.QPlusVoiceMessage;
import com.weldazo.sdk.qplus.upload.AmrStreamBody;
import com.weldazo.sdk.qplus.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据几种情况<br>
 * 1.没有uploadid。从0位置开始<br>
 * 2.有upload id得到的length = -1 那么重试<br>
 * 3.有upload id 得到的length != -1.从length开始。最多失败5次
 */
public final class VoiceUploader extends LinkedBlockingQueue<VoiceUploader.UploadTask> implements Runnable {

	/**
	 * Set by start(); run() keeps taking tasks while it is true.
	 */
	private boolean running = false;
	private Thread uploadThread;

	private static VoiceUploader instance;

	public static synchronized VoiceUploader getInstance() {
		if (instance == null) {
			instance = new VoiceUploader();
		}
		return instance;
	}

	private VoiceUploader() {
	}

	/**
	 * The thread is started even when msg is null, but a null message is never queued.
	 */
	public final void enqueue(QPlusVoiceMessage msg, UploadListener callback) {
		start();
		if (msg != null) {
			try {
				put(new UploadTask(msg, callback));
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public final void run() {
		while (running) {
			UploadTask task = null;
			try {
				task = take();
			} catch (InterruptedException e) {
				continue;
			}
			File file = task.message.getResFile();
			// A missing file drops the task without calling its callback.
			if (file != null && file.exists()) {
				String[] upResult = new String[2];
				String fileId = null;
				// Five attempts in all: a -1 length, a null result and an exception each use one,
				// while a partial upload gives its attempt back through count++.
				int count = 5;
				while (count-- > 0) {
					try {
						long startPos = fetchLength(fileId);
						// -1 means GetFileInfo answered with a status other than 200.
						if (startPos == -1) {
							continue;
						}
						// 4096 for the first request, -1 once a file id exists
						int maxLen = fileId == null ? 4096 : -1;
						upResult = upload(file, startPos, maxLen, fileId);
						if ((upResult == null)) {
							continue;
						}
						// An end value of -1 from the stream body is taken as completion; any
						// other value means more bytes are still to be sent.
						if (Integer.parseInt(upResult[1]) == -1) {
							fileId = upResult[0];
							task.message.setResID(fileId);
							break;
						} else {
							fileId = upResult[0];
							// an unfinished upload does not use up a retry
							count++;
						}
					} catch (Exception e) {
						upResult = null;
					}
				}
				// 重试用尽而未传完（没有资源 id）也是失败
				if (upResult == null || task.message.getResID() == null) {
					if (task.callback != null) {
						task.callback.onResult(false, task.message);
					}
				} else {
					if (task.callback != null) {
						task.callback.onResult(true, task.message);
					}
				}
			}
		}
		// Queued tasks left behind when running turns false are dropped without callbacks.
		clear();
		synchronized (this) {
			uploadThread = null;
		}
	}

	/**
	 * Returns true only when this call launched the thread.
	 */
	public final boolean start() {
		boolean started = false;
		synchronized (this) {
			if (running) {
				Logger.d("voiceUpload", "aready start");
			} else {
				running = true;
				uploadThread = new Thread(this);
				uploadThread.start();
				started = true;
			}
		}
		return started;
	}

	final class UploadTask {
		private QPlusVoiceMessage message;

		private UploadListener callback;

		public UploadTask(QPlusVoiceMessage message, UploadListener callback) {
			super();
			this.message = message;
			this.callback = callback;
		}
	}

	/**
	 * Sends a multipart POST with Ext, Pos, an optional FileID, and a file part that streams from
	 * pos for at most maxLen bytes. On status 200 it returns the FileID from the JSON body and the
	 * body's end value as text; otherwise it returns null. Malformed JSON or a missing FileID
	 * throws.
	 */
	private static String[] upload(File file, long pos, long maxLen, String fileid) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpContext ctx = new BasicHttpContext();
		String host = LoginUtils.serverUrl;
		Logger.d("", "upload=" + host);
		HttpPost post = new HttpPost(host + "UploadFile");

		post.addHeader("UID", URLEncoder.encode(LoginUtils.userId + ""));
		post.addHeader("UKEY", LoginUtils.userKey);
		AmrFile raf;
		try {
			raf = new AmrFile(file, // name
					"r", // random access file mode
					true); // it is amr file
		} catch (FileNotFoundException e) {
			throw e;
		}

		MultipartEntity entity = new MultipartEntity();
		entity.addPart("Ext", new StringBody("amr", Charset.forName("utf-8")));
		entity.addPart("Pos", new StringBody(pos + "", Charset.forName("utf-8")));
		if (fileid != null) {
			entity.addPart("FileID", new StringBody(fileid, Charset.forName("utf-8")));
		}

		// create file body
		AmrStreamBody fileBody = new AmrStreamBody(raf, file.getName(), pos, maxLen);
		entity.addPart("uploaded_file", fileBody);
		post.setEntity(entity);

		// The whole response is read before the per-call client's connection manager is shut down.
		HttpResponse response = client.execute(post, ctx);
		InputStream is = response.getEntity().getContent();
		int responseCode = response.getStatusLine().getStatusCode();
		String[] result = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = null;
		while ((line = reader.readLine()) != null) {
			buffer.append(line);
		}
		Logger.d("voiceUpload", "return " + buffer);
		reader.close();
		client.getConnectionManager().shutdown();
		Logger.d("voiceUpload", "resp code = " + responseCode);
		if (responseCode == HttpStatus.SC_OK) {
			String fileID;
			JSONObject jo;
			try {
				jo = new JSONObject(buffer.toString());
				fileID = jo.getString("FileID");
			} catch (JSONException e) {
				throw e;
			}
			Logger.d("voiceUpload", "up count : " + fileBody.getCount());
			result = new String[2];
			result[0] = fileID;
			result[1] = fileBody.getEnd() + "";
		}

		return result;
	}

	/**
	 * Without a file id this returns 0 and sends no request. Otherwise it returns the server's
	 * Length, or -1 for a status other than 200.
	 */
	private static long fetchLength(String fileId) throws Exception {
		long res = 0;
		if (fileId == null) {
			res = 0;
		} else {
			HttpClient client = new DefaultHttpClient();
			HttpContext ctx = new BasicHttpContext();
			String host = LoginUtils.serverUrl;
			Logger.d("", "GetFileInfo=" + host);
			HttpPost post = new HttpPost(host + "GetFileInfo");

			post.addHeader("UID", URLEncoder.encode(LoginUtils.userId + ""));
			post.addHeader("UKEY", LoginUtils.userKey);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("FileID", fileId + ""));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(entity);

			HttpResponse response = client.execute(post, ctx);
			InputStream is = response.getEntity().getContent();
			int responseCode = response.getStatusLine().getStatusCode();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer buffer = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			Logger.d("voiceUpload", "return " + buffer);
			reader.close();
			client.getConnectionManager().shutdown();
			Logger.d("voiceUpload", "resp code = " + responseCode);
			if (responseCode == HttpStatus.SC_OK) {
				JSONObject jo;
				try {
					jo = new JSONObject(buffer.toString());
				} catch (JSONException e) {
					throw e;
				}
				res = jo.getLong("Length");
			} else {
				res = -1;
			}
		}

		return res;
	}

	public interface UploadListener {
		public void onResult(boolean success, QPlusVoiceMessage message);
	}
}
