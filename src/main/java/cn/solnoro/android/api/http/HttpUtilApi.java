/*
 * Performs a blocking GET over HttpURLConnection with a 10 s connect and 30 s read timeout,
 * copying the body in 4 KB chunks into memory before decoding it.
 */
package cn.solnoro.android.api.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtilApi {

	/**
	 * GET 请求,返回响应体(UTF-8),失败返回null
	 */
	public static String callApiGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Any status except 200, even another 2xx code, returns null before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit path, including the early null return and the exception path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
