/*
 * Performs HTTP GET and POST over HttpURLConnection, copying a request body from an InputStream
 * and a successful response into an OutputStream. Both public methods go through doHttp. doHttp
 * opens the connection with the inherited request properties, stores the status in the inherited
 * responseCode and responseMsg fields, and disconnects any opened connection in its finally block.
 * Any failure surfaces as a NetworkException.
 */
package com.melsanor.lib.util;

import com.melsanor.lib.exception.NetworkException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class URLConnectionHTTPClientHelper extends HTTPClientHelper {

  /**
   * Log Info
   */
  public static Logger LOG = LoggerFactory
      .getLogger(URLConnectionHTTPClientHelper.class);

  @Override
  public void post(String url, InputStream input, int length,
                   OutputStream output) {
    doHttp(url, "POST", input, length, output);
  }

  @Override
  public void get(String url, OutputStream output) throws NetworkException {
    doHttp(url, "GET", null, 0, output);
  }

  private void doHttp(String url, String method, InputStream input, int length,
                      OutputStream output) throws NetworkException {
    HttpURLConnection conn = null;

    try {
      System.setProperty("http.keepAlive", "false");
      conn = openConnection(url, method);

      // read the response when there is somewhere to put it, write when there is a body
      conn.setDoInput(output != null);
      conn.setDoOutput(input != null);

      // if content length specified
      if (input == null) {
        // no body: no streaming mode
      } else if (length >= 0) {
        // A non-negative length sends a Content-Length header and streams exactly that many bytes.
        // A negative length uses chunked transfer, where 0 asks for the default chunk size.
        conn.setFixedLengthStreamingMode(length);

      } else { // use chunked
        conn.setChunkedStreamingMode(0);
      }

      // write up
      if (input != null) {
        IOUtils.copy(input, conn.getOutputStream());
      }

      // get response code
      responseCode = conn.getResponseCode();
      responseMsg = conn.getResponseMessage();

      // Only status 200 copies the body to output. Any other status returns normally with output
      // untouched, so callers read responseCode to see the outcome.
      if (responseCode == HttpURLConnection.HTTP_OK) {
        LOG.debug("HTTP POST: WRITE response data");

        InputStream responseStream = conn.getInputStream();
        int copied = IOUtils.copy(responseStream, output);
        LOG.debug("HTTP POST: {} bytes data received", copied);

        responseStream.close();
      }

    } catch (Exception ex) {
      // Any exception, including a failed write or read, is wrapped by
      // NetworkException.newHTTPException. It is rethrown after the finally block has
      // disconnected.
      throw NetworkException.newHTTPException(ex);

    } finally {
      try {
        closeConnection(conn);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void closeConnection(HttpURLConnection conn) {
    if (conn != null) {
      conn.disconnect();
    }
  }

  private HttpURLConnection openConnection(String url, String method)
      throws Exception {

    assert url != null;

    // Turns off keep-alive for the whole process. The connection then gets 60-second connect and
    // read timeouts before each stored request property is applied.
    System.setProperty("http.keepAlive", "false");

    // open URL connection
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setConnectTimeout(60 * 1000); // 60 seconds
    conn.setReadTimeout(60 * 1000); // 60 seconds
    conn.setRequestMethod(method);

    // merge extra properties
    for (Map.Entry<String, String> prop : properties.entrySet()) {
      conn.setRequestProperty(prop.getKey(), prop.getValue());
    }
    return conn;
  }
}
