/*
 * Static helpers that send HTTP requests with Apache HttpClient: GET to a string, bytes or a file,
 * multipart POST to a string, and JSON or plain-string POST through WCFClientHelper. Each Apache
 * request builds a new DefaultHttpClient from getHttpParams, and the addPart overloads build the
 * MultipartEntity passed to getStringByPost. The status of the last GET or multipart POST is kept
 * in the static STATUS_CODE, which all callers and threads share; errorHandle reads it, so it must
 * run right after the request it concerns.
 */
package com.melsanor.lib.util;

import com.melsanor.lib.global.Constants;
import com.melsanor.lib.global.SessionApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * Overwritten by every GET and multipart POST; set to 204 on connect timeout, left at its
	 * previous value on other IO errors, and never touched by the JSON or string posts.
	 */
	public static int STATUS_CODE;
	static LogUtil log = LogUtil.createInstance(HttpUtil.class);

	private static HttpResponse getHttpGetResponse(String strUrl) throws ClientProtocolException, IOException {
		HttpClient httpclient = new DefaultHttpClient(getHttpParams());
		HttpGet httpGet = new HttpGet(strUrl);
		return httpclient.execute(httpGet);
	}

	/**
	 * 直接返回Http GET请求返回的内容String
	 * 
	 * @param strUrl
	 * @return
	 */
	public static String getStringByGet(String strUrl) {
		{
			if (strUrl == null || strUrl.indexOf("http") < 0) {
				return null;
			}
			String rs = null;

			try {
				HttpResponse httpResp = getHttpGetResponse(strUrl);
				HttpEntity entity = httpResp.getEntity();
				// The status is stored before the body is read, so it is set even when reading the
				// body fails.
				STATUS_CODE = httpResp.getStatusLine().getStatusCode();
				// EntityUtils uses the charset declared in the response, falling back to
				// ISO-8859-1 when none is given.
				if (entity != null)
					rs = EntityUtils.toString(entity);
			} catch (ConnectTimeoutException e) {
				// A connect timeout is recorded as 204 and null is returned, so errorHandle later
				// logs it as code 204.
				STATUS_CODE = HttpStatus.SC_NO_CONTENT;// 204
			} catch (IOException e) {
				e.printStackTrace();
			}

			return rs;
		}
	}

	private static String URL_GO_FIRST = "http://12345";

	private static void visitURLFirst(HttpClient httpclient) {
		HttpGet hg = new HttpGet(URL_GO_FIRST);
		try {
			httpclient.execute(hg);
		} catch (Exception e) {
		}
	}

	/**
	 * 直接返回Http GET请求返回的内容byte
	 * 
	 * @param strUrl
	 * @return
	 */
	public static byte[] getByteByGet(String strUrl) {
		if (strUrl == null || strUrl.indexOf("http") < 0) {
			return null;
		}
		byte[] rs = null;
		try {
			HttpResponse httpResp = getHttpGetResponse(strUrl);
			HttpEntity entity = httpResp.getEntity();
			// Recorded before the body is copied, as in getStringByGet.
			STATUS_CODE = httpResp.getStatusLine().getStatusCode();

			if (entity != null)
				rs = EntityUtils.toByteArray(entity);
		} catch (ConnectTimeoutException e) {
			log.makeLogText("ConnectTimeoutException");
			STATUS_CODE = HttpStatus.SC_NO_CONTENT;// 204
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * 获取http get请求的返回结果并写入至指定文件
	 * 
	 * @param url
	 * @param path
	 * @return
	 */
	public static boolean download2FileByGet(String url, String path) {
		// True only when a body existed and was written; the status code is not checked, so an
		// error page body is saved and still returns true.
		boolean isSuc = false;
		try {
			HttpResponse httpResp = getHttpGetResponse(url);
			HttpEntity entity = httpResp.getEntity();
			STATUS_CODE = httpResp.getStatusLine().getStatusCode();

			if (entity != null) {
				InputStream instream = entity.getContent();
				FileUtils.write(instream, path);
				instream.close();
				isSuc = true;
			}
		} catch (ConnectTimeoutException e) {
			isSuc = false;
			STATUS_CODE = HttpStatus.SC_NO_CONTENT;// 204
		} catch (IOException e) {
			e.printStackTrace();
			isSuc = false;
		}
		return isSuc;
	}

	/**
	 * Returns null for a rejected URL, an empty response entity or any exception; otherwise the
	 * trimmed UTF-8 body.
	 */
	public static String getStringByPost(String url, MultipartEntity entity) {
		if (url == null || url.indexOf("http") < 0) {
			return null;
		}
		HttpClient httpclient = null;
		HttpPost httpPost = new HttpPost(url);
		ByteArrayOutputStream strBuf = new ByteArrayOutputStream();
		try {

			// defaultHttpClient
			httpclient = new DefaultHttpClient(getHttpParams());
			// Forces HTTP/1.1 on this client before the request is executed.
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			// With a null entity the POST is sent without a body.
			if (entity != null)
				httpPost.setEntity(entity);

			// 返回为url为路径，post发送数据后返回流
			HttpResponse httpResp = httpclient.execute(httpPost);

			// 处理返回结果，如果失败需要重试等未做处理
			HttpEntity entityResp = httpResp.getEntity();
			// 返回的状态码
			int status = httpResp.getStatusLine().getStatusCode();
			STATUS_CODE = status;

			if (entityResp != null) {
				// 转化为文件流

				InputStream instream = entityResp.getContent();
				// Reads in 2048-byte chunks and sleeps 10 ms after each, so a 100 KB body read in
				// full chunks takes about 50 reads and an extra half second.
				byte[] tmp = new byte[2048];
				// 一次读不完，所以是个循环
				int l;
				while ((l = instream.read(tmp)) != -1) {
					strBuf.write(tmp, 0, l);
					// 延迟10 ms
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				instream.close();
				// 读完再按UTF-8解码，多字节字符不会被拆开
				return new String(strBuf.toByteArray(), "UTF-8").trim();

			}
		} catch (ConnectTimeoutException e) {
			STATUS_CODE = HttpStatus.SC_NO_CONTENT;// 204
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 只含参数的

	 * @param strUrl
	 * @param param
	 * @return
	 */
	public static String getStringByJsonPost(String strUrl, String param) {
		if (strUrl == null || strUrl.indexOf("http") < 0) {
			return null;
		}
		// Stays null if posting or decoding throws; the exception is only printed.
		String rsult = null;

		// A new helper pair is wired per call: the WCF helper sends through the
		// URLConnection-based HTTPClientHelper, so STATUS_CODE is not updated here.
		WCFClientHelper wcfClientHelper = new WCFClientHelper();
		HTTPClientHelper httpClientHelper = new URLConnectionHTTPClientHelper();

		wcfClientHelper.setHttpClientHelper(httpClientHelper);

		try {
			byte[] result = wcfClientHelper.postJSONData(strUrl, param);

			// Decoded with the platform default charset.
			rsult = new String(result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsult;
	}

	/**
	 * 只含参数的

	 * @param strUrl
	 * @param param
	 * @return
	 */
	public static String getStringByStringPost(String strUrl, String param) {
		if (strUrl == null || strUrl.indexOf("http") < 0) {
			return null;
		}
		String rsult = null;

		WCFClientHelper wcfClientHelper = new WCFClientHelper();
		HTTPClientHelper httpClientHelper = new URLConnectionHTTPClientHelper();

		wcfClientHelper.setHttpClientHelper(httpClientHelper);

		try {
			// Same flow as getStringByJsonPost but posts the parameter as plain string data.
			byte[] result = wcfClientHelper.postStringData(strUrl, param);

			rsult = new String(result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsult;
	}

	public static MultipartEntity getEntityForPost() {
		return new MultipartEntity();
	}

	/**
	 * 向MultipartEntity添加String参数
	 * 
	 * @param entity
	 * @param key
	 * @param value
	 * @return
	 */
	
	public static MultipartEntity addPart(MultipartEntity entity, String key, String value) {
		// A null entity starts a new one, so callers can pass null on the first call and chain on
		// the returned entity.
		if (entity == null)
			entity = HttpUtil.getEntityForPost();
		try {
			// The string value is encoded as UTF-8 in its part.
			entity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * 向MultipartEntity中添加文件
	 * 
	 * @param entity
	 * @param fileName
	 * @param is
	 * @return
	 */
	public static MultipartEntity addPart(MultipartEntity entity, String fileName, InputStream is) {
		if (entity == null)
			entity = HttpUtil.getEntityForPost();
		// The name is used both as the form field name and as the file name of the part.
		entity.addPart(fileName, new InputStreamBody(is, fileName));
		return entity;
	}

	/**
	 * 向MultipartEntity中添加文件
	 * 
	 * @param entity
	 * @param inputName
	 * @param is
	 * @param fileName
	 * @return
	 */
	public static MultipartEntity addPart(MultipartEntity entity, String inputName, InputStream is, String fileName) {
		if (entity == null)
			entity = HttpUtil.getEntityForPost();
		// Unlike the three-argument version, the form field name and the reported file name can
		// differ.
		entity.addPart(inputName, new InputStreamBody(is, fileName));

		return entity;
	}

	/**
	 * 向MultipartEntity中添加文件
	 * 
	 * @param entity
	 * @param fileName
	 * @param data
	 * @return
	 */
	public static MultipartEntity addPart(MultipartEntity entity, String fileName, byte[] data) {
		if (entity == null)
			entity = HttpUtil.getEntityForPost();
		// Wraps the in-memory bytes, with the name used as both field name and file name.
		entity.addPart(fileName, new ByteArrayBody(data, fileName));

		return entity;
	}

	/**
	 * 向MultipartEntity中添加文件
	 * 
	 * @param entity
	 * @param inputName
	 * @param data
	 * @param fileName
	 * @return
	 */
	public static MultipartEntity addPart(MultipartEntity entity, String inputName, byte[] data, String fileName) {
		if (entity == null)
			entity = HttpUtil.getEntityForPost();

		entity.addPart(inputName, new ByteArrayBody(data, fileName));

		return entity;
	}

	/**
	 * 获取params
	 * 
	 * @return
	 * @throws ConnectTimeoutException
	 */
	private static HttpParams getHttpParams() throws ConnectTimeoutException {

		final HttpParams parameter = new BasicHttpParams();
		// The constant is taken as seconds and converted to milliseconds; the read timeout is
		// fixed at 40 seconds and the socket buffer at 8192 bytes.
		HttpConnectionParams.setConnectionTimeout(parameter, Constants.NET_CONNECT_TIMEOUT * 1000);// 连接超时

		HttpConnectionParams.setSoTimeout(parameter, 40000);// 读取超时
		HttpConnectionParams.setSocketBufferSize(parameter, 8 * 1024);
		return parameter;
	}

	/**
	 * 错误处理过程
	 */
	public static void errorHandle() {
		// Does nothing after a 200; any other code, including the 204 recorded for timeouts, is
		// logged, added to the session log and sent with the crash log file.
		if (STATUS_CODE != HttpStatus.SC_OK) {
			switch (STATUS_CODE) {
			case HttpStatus.SC_SERVICE_UNAVAILABLE:
				log.makeLogText("503");
				break;
			case HttpStatus.SC_BAD_REQUEST:
				log.makeLogText("400");
				break;
			case HttpStatus.SC_NOT_FOUND:
				log.makeLogText("404");
				break;
			case HttpStatus.SC_FORBIDDEN:
				log.makeLogText("403");
				break;
			default:
				// Codes without their own case are logged as their number, e.g. 500 logs "500".
				log.makeLogText(STATUS_CODE + "");
				break;
			}
			SessionApp.appendLogString("Network Connection Error:" + STATUS_CODE);
			CrashHandler.getInstance().sendLogFile(SessionApp.getInstance().getApplicationContext());
		}
	}

}
