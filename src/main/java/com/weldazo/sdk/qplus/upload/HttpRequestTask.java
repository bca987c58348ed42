/*
 * Sends one HTTP request built from a BaseRequest, making up to three attempts, and reports the
 * outcome through a ResponseCallback. It runs in one of two ways. As an AsyncTask, doInBackground
 * loops the attempts and onPostExecute reports on the main thread. Through executeSync, the
 * attempts and the report run on the calling thread in one call. Both paths share the attempt
 * counter, status code and retry flag fields, so a second run on the same instance starts with
 * only the attempts the first run left.
 */
package com.weldazo.sdk.qplus.upload;

import android.os.AsyncTask;

import com.weldazo.sdk.qplus.api.login.LoginUtils;
import com.weldazo.sdk.qplus.net.PacketDispatcher;
import com.weldazo.sdk.qplus.http.request.BaseRequest;
import com.weldazo.sdk.qplus.storage.ByteUtils;
import com.weldazo.sdk.qplus.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class HttpRequestTask extends AsyncTask<Object, Void, Void> {
	private ResponseCallback callback;
	/**
	 * 0 sends a GET to the bare url and 1 sends a POST to url plus the action; the constructor
	 * always overwrites this default.
	 */
	private int method = 1;
	private static String TAG = HttpRequestTask.class.getSimpleName();
	/**
	 * Set by each attempt; if it is still true after the loop, the last attempt failed and onError
	 * is reported.
	 */
	private boolean shouldRetry = false;
	/**
	 * The loop test post-decrements this, so 3 allows attempts while it reads 3, 2 and 1 and stops
	 * at 0; onCancelled sets -1 to end the loop.
	 */
	private int retriesLeft = 3;
	/**
	 * Stays 0 if every attempt threw before a response arrived, so onError can receive 0.
	 */
	private int statusCode;
	private BaseRequest params;
	/**
	 * Kept in a field so that onCancelled, running on the main thread, can abort it.
	 */
	private HttpRequestBase request;
	private String url;

	@Override
	protected Void doInBackground(Object... params) {
		return doRequest();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// Runs on the main thread after doRequest; a 401 also lands here, since that path returns
		// with shouldRetry set.
		if (shouldRetry) {
			if (callback != null) {
				callback.onError(statusCode);
			}

		} else {
			// status == 401 is skipped
			if (statusCode != HttpStatus.SC_UNAUTHORIZED) {

				if (callback != null) {
					callback.onSuccess();
				}
				Logger.debug(TAG, "http success " + params.getAction());
			}
		}
	}

	/***
	 * 
	 * @param url
	 *            url for http request
	 * @param params
	 *            params
	 * @param callback
	 *            callback for http request
	 * @param method
	 *            HttpGet or HttpPost
	 */
	public HttpRequestTask(String url, BaseRequest params,
			ResponseCallback callback, int method) {
		super();
		this.method = method;
		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	/**
	 * Each attempt uses a fresh client with a 30 second connect timeout, and the loop stops at the
	 * first attempt that leaves shouldRetry false.
	 */
	private Void doRequest() {
		while (retriesLeft-- > 0) {
			shouldRetry = false;
			if (callback != null) {
			}
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);

			try {

				switch (method) {
				case 0:
					request = new HttpGet(url);
					break;
				case 1:
					Logger.debug(TAG, "post url " + url + params.getAction() + "?"
							+ params.toString());

					// The action is appended directly to the base url with no separator added.
					request = new HttpPost(url + params.getAction());

					HttpPost httpPost = (HttpPost) request;
					String paramsStr = params.toString();

					boolean encrypted = params.isEnabled();

					if (encrypted) {
						httpPost.addHeader(new BasicHeader("ENCRYPT", "AES"));
						int number = 8;
						byte[] plain = ByteUtils.stringToBytes(paramsStr);
						// Pads with zero bytes up to the next multiple of 8, always adding 1 to 8
						// bytes: 13 bytes gets 3 to make 16, and 16 bytes gets a full 8 to make
						// 24.
						int padLength = 8 - (plain.length % number);// 填充字节总数
						byte[] content = new byte[plain.length + padLength];
						System.arraycopy(plain, 0, content, 0, plain.length);

						// Encrypts the padded buffer with the session key held by
						// PacketDispatcher, passing the pad count along; the result becomes the
						// raw body.
						byte[] encrypt = LoginUtils.encrypt3DES(
								PacketDispatcher.getSessionKey(), content,
								0, padLength);

						httpPost.setEntity(new ByteArrayEntity(encrypt));

					} else {
						// Unencrypted bodies are sent as UTF-8 form fields from getParams, not as
						// the toString form used for encryption.
						UrlEncodedFormEntity en = null;
						en = new UrlEncodedFormEntity(params.getParams(),
								HTTP.UTF_8);
						httpPost.setEntity(en);

					}
					break;
				default:
					break;
				}
				// Extra headers from params are added for GET and POST alike, so params must be
				// non-null even for a GET.
				ArrayList<BasicHeader> header = params.getHeaders();
				if (header.size() > 0) {
					for (BasicHeader basicHeader : header) {
						request.addHeader(basicHeader);
					}
				}

				HttpResponse response = client.execute(request);
				statusCode = response.getStatusLine().getStatusCode();

				Logger.debug(TAG, "state code = " + statusCode);

				if (callback != null) {
					Header[] aheaders = response.getAllHeaders();
					shouldRetry = false;
				}
				if (statusCode == HttpStatus.SC_OK) {
					if (callback != null) {
						// A 200 counts as success only if the callback accepts the entity, and
						// false from handleEntity triggers another attempt; with no callback, a
						// 200 ends the loop.
						shouldRetry = !callback.handleEntity(response
								.getEntity());
					}
				} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
					// A 401 logs the body and ends the task with no further attempts, leaving
					// shouldRetry true so that onError receives 401.
					shouldRetry = true;
					ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
					response.getEntity().writeTo(byteArray);
					byte[] data = byteArray.toByteArray();
					String waring = "";
					waring = ByteUtils.bytesToString(data);
					Logger.debug(TAG, waring);
					return null;
				} else {
					// Any other status logs the body and tries again.
					shouldRetry = true;
					ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
					response.getEntity().writeTo(byteArray);
					byte[] data = byteArray.toByteArray();
					String waring = "";

					waring = ByteUtils.bytesToString(data);
					Logger.debug(TAG, waring);

				}

			} catch (Exception e) {
				// Network failures, an aborted request and body read errors all count as a failed
				// attempt.
				shouldRetry = true;
			}
			if (!shouldRetry) {
				break;
			}

		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (request != null) {
			// Going below zero makes the next loop test fail, and abort makes a blocking execute
			// throw into the catch.
			retriesLeft = -1;
			request.abort();
		}
	}

	/*
	 * Execute http request synchronously in current thread.
	 */
	public final void executeSync() {
		// Uses the same attempt loop as doRequest, except that a 401 breaks out instead of
		// returning, so the report below still runs and calls onError(401).
		while (retriesLeft-- > 0) {
			shouldRetry = false;
			if (callback != null) {
			}
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);

			try {

				switch (method) {
				case 0:
					request = new HttpGet(url);
					break;
				case 1:
					Logger.debug(TAG, "post url " + url + params.toString());

					request = new HttpPost(url + params.getAction());

					HttpPost httpPost = (HttpPost) request;
					String paramsStr = params.toString();

					boolean encrypted = params.isEnabled();

					if (encrypted) {
						httpPost.addHeader(new BasicHeader("ENCRYPT", "AES"));
						int number = 8;
						byte[] plain = ByteUtils.stringToBytes(paramsStr);
						int padLength = 8 - (plain.length % number);// 填充字节总数
						byte[] content = new byte[plain.length + padLength];
						System.arraycopy(plain, 0, content, 0, plain.length);

						byte[] encrypt = LoginUtils.encrypt3DES(
								PacketDispatcher.getSessionKey(), content,
								0, padLength);
						httpPost.setEntity(new ByteArrayEntity(encrypt));

					} else {
						UrlEncodedFormEntity en = null;
						en = new UrlEncodedFormEntity(params.getParams(),
								HTTP.UTF_8);
						httpPost.setEntity(en);

					}
					break;
				default:
					break;
				}
				ArrayList<BasicHeader> header = params.getHeaders();
				if (header.size() > 0) {
					for (BasicHeader basicHeader : header) {
						request.addHeader(basicHeader);
					}
				}

				HttpResponse response = client.execute(request);
				statusCode = response.getStatusLine().getStatusCode();
				Logger.debug(TAG, "state code = " + statusCode + ", command : "
						+ params.getAction());

				if (callback != null) {
					Header[] aheaders = response.getAllHeaders();
					shouldRetry = false;
				}
				if (statusCode == HttpStatus.SC_OK) {
					if (callback != null) {
						shouldRetry = !callback.handleEntity(response
								.getEntity());
					}
				} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
					shouldRetry = true;
					break;
				} else {
					shouldRetry = true;
				}
			} catch (Exception e) {
				shouldRetry = true;
			}
			if (!shouldRetry) {
				break;
			}
		}
		// Reports on the calling thread, with the same choice onPostExecute makes.
		if (shouldRetry) {
			if (callback != null) {
				callback.onError(statusCode);
			}

			Logger.debug(TAG, "http failed " + params.getAction());
		} else {
			// status == 401 is skipped
			if (statusCode != HttpStatus.SC_UNAUTHORIZED) {

				if (callback != null) {
					callback.onSuccess();
				}
				Logger.debug(TAG, "http success " + params.getAction());
			}
		}

	}

}
