/*
 * Uploads one file in the background as a multipart POST to the UploadPhoto endpoint of the login
 * server, then hands the returned URL to the success hook. The UID and UKEY headers carry identity
 * values from LoginUtils. ProgressEntity reports bytes written, which the task turns into a
 * percentage and publishes through AsyncTask progress. upload records the outcome in resultCode, 1
 * for failure and 2 for a parsed URL, and onPostExecute picks the hook from it.
 */
package com.weldazo.sdk.qplus.upload;

import android.os.AsyncTask;

import com.weldazo.sdk.qplus.api.login.LoginUtils;
import com.weldazo.sdk.qplus.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class PhotoUploadTask extends AsyncTask {

	private String filePath;
	/**
	 * Total multipart size; it is set before execute because the progress listener divides by it
	 * while the body is written.
	 */
	long contentLength;
	private static String TAG = PhotoUploadTask.class.getSimpleName();
	private int resultCode = -1;
	private HttpPost request;

	@Override
	protected Object doInBackground(Object... params) {
		return upload();
	}

	@Override
	protected void onPostExecute(Object result) {

		String url = (String) result;

		if (resultCode == 0) {
			Logger.debug(TAG, "取消上传" + resultCode);
		}

		// After upload, resultCode is always 1 or 2, so only 1 leads to the failure hook.
		if (resultCode == 1) {
			Logger.debug(TAG, "上传失败" + resultCode);
			onUploadFailure();

		} else {

			Logger.debug(TAG, "上传成功1" + resultCode);
			onUploadSuccess(url);
		}
	}

	public static void onProgress() {
	}

	@Override
	public void onProgressUpdate(Object... values) {
	}

	/**
	 * These hooks are empty here; a subclass overrides them to react to the outcome.
	 */
	public void onUploadSuccess(String url) {
	};

	public void onUploadFailure() {

	};

	public PhotoUploadTask(String filePath) {
		this.filePath = filePath;
	}

	private String upload() {
		HttpClient client = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		String url = LoginUtils.serverUrl;
		Logger.debug("", "upload=" + url);

		request = new HttpPost(url + "UploadPhoto");
		// The user id is URL-encoded for its header, while the key is sent unchanged.
		request.addHeader("UID", URLEncoder.encode(LoginUtils.userId));
		request.addHeader("UKEY", LoginUtils.userKey);

		BufferedReader reader = null;
		String result = null;

		try {

			ProgressEntity entity = new ProgressEntity(
					new ProgressListener() {
						public void onBytesWritten(long totalBytes) {
							// Percent of the body written so far: 512 of 2048 bytes gives 25.
							int progress = (int) ((float) totalBytes
									/ contentLength * 100);
							PhotoUploadTask.onProgress();
							publishProgress(progress);
						}
					});
			FileBody fileBody = new FileBody(new File(filePath));

			entity.addPart("uploaded_file", fileBody);

			contentLength = entity.getContentLength();
			request.setEntity(entity);

			HttpResponse response = client.execute(request, localContext);
			InputStream is = response.getEntity().getContent();
			Logger.debug("HttpMultipartPost", "完了1");

			int respCode = response.getStatusLine().getStatusCode();
			Logger.debug(TAG, "===" + respCode);

			// The body is read in full even on a non-200 status, so it can be logged.
			reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			Logger.debug("HttpMultipartPost", "return " + sb);

			reader.close();
			if (respCode != HttpStatus.SC_OK) {
				resultCode = 1;
				Logger.debug("HttpMultipartPost", "resp code = " + respCode);
				return null;
			}

			resultCode = 2;

			// A 200 body must be JSON with a URL field; a parse failure drops into the catch,
			// which resets resultCode to 1.
			JSONObject object = new JSONObject(sb.toString());
			result = object.getString("URL");
		} catch (Exception e) {
			Logger.error(TAG, e.getMessage() + "");
			if (resultCode != 0) {
				resultCode = 1;
			}
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		Logger.debug("", "cancel upload");
		// Aborting makes the blocking execute throw, which upload catches; AsyncTask then calls
		// onCancelled instead of onPostExecute.
		if (request != null) {
			request.abort();
		}
	}

}
