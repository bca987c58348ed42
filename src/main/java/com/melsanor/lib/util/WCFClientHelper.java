/*
 * Wraps an HTTPClientHelper to POST JSON to URLs formed by appending a method name to baseURL,
 * returning raw bytes, a string, a JSONObject or any JSON value. setHttpClientHelper must be
 * called before any post, and baseURL must be set by the constructor or setter for the
 * method-based calls; the asserts check baseURL only when assertions are enabled. Each call sets
 * Accept and Content-type on the shared helper before posting, so the helper keeps whatever
 * headers the last call set. The overload that takes a parameter name logs failures and returns
 * null. The byte-based chain, postJSON then postJSONAndGetString then postJSONAndGetJSON or
 * postJSONAndGetJSONValue, turns parse failures into NetworkException.
 */
package com.melsanor.lib.util;

import com.melsanor.lib.exception.NetworkException;

import java.io.ByteArrayOutputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WCFClientHelper {

    private static final Logger LOG = LoggerFactory.getLogger(WCFClientHelper.class);

    /**
     * No constructor sets this, and every post method dereferences it, so it must be injected
     * before the first call.
     */
    private HTTPClientHelper httpClientHelper;
    /**
     * Joined to the method name with no separator added, so a base ending in a slash plus
     * "GetUser" gives the full endpoint.
     */
    private String baseURL;

    public WCFClientHelper() {

    }

    public WCFClientHelper(final String baseURL) {
        assert (baseURL != null);
        this.baseURL = baseURL;
    }

    public void setHttpClientHelper(final HTTPClientHelper helper) {
        httpClientHelper = helper;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(final String baseURL) {
        this.baseURL = baseURL;
    }

    /**
     * Wraps paramObj under the single key paramNamne, e.g. {"user": {...}}, posts it and decodes
     * the response with the platform default charset. Any exception, including an unset helper, is
     * logged and yields null instead of propagating.
     */
    public String postJSONAndGetString(final String method, final String paramNamne, final JSONObject paramObj) {
        assert (baseURL != null);
        JSONObject obj = null;
        ByteArrayOutputStream buffer = null;
        String resp = null;
        try {
            obj = new JSONObject();
            obj.put(paramNamne, paramObj);
            buffer = new ByteArrayOutputStream();
            httpClientHelper.setRequestProperty("Accept", "application/json");
            httpClientHelper.setRequestProperty("Content-type", "application/json");
            final String url = baseURL + method;
            final String body = obj.toString();
            LOG.debug("[postJSONAndGetString] POST request \"{}\" to {}", body, url);
            httpClientHelper.post(url, body.getBytes(), buffer);
            resp = new String(buffer.toByteArray());
            LOG.debug("[postJSONAndGetString] Response \"{}\"", resp);
        } catch (final Exception e) {
            LOG.error("[postJSONAndGetString] 调用 WCF Service 失败", e);
        } finally {
            // This runs even when an earlier step failed before buffer was created; closeQuietly
            // ignores the null.
            IOUtils.closeQuietly(buffer);
        }
        return resp;
    }

    public JSONObject postJSON(final String method, final String paramNamne, final JSONObject paramObj) throws JSONException {
        final String resp = postJSONAndGetString(method, paramNamne, paramObj);
        // A null from the logging overload passes through as null, while text that is not a JSON
        // object throws JSONException to the caller.
        return (resp == null) ? null : (new JSONObject(resp));
    }

    /**
     * Sends param itself as the whole body with no wrapping key; a null param posts with no body
     * through the one-argument postAndGetBytes.
     */
    public byte[] postJSON(final String method, final JSONObject param) {
        assert (baseURL != null);
        httpClientHelper.setRequestProperty("Accept", "application/json");
        httpClientHelper.setRequestProperty("Content-type", "application/json");
        final String url = baseURL + method;
        byte[] resp;
        if (param != null) {
            final String body = param.toString();
            LOG.debug("[postJSONAndGetString] POST request \"{}\" to {}", body, url);
            resp = httpClientHelper.postAndGetBytes(url, body.getBytes());
        } else {
            resp = httpClientHelper.postAndGetBytes(url);
        }
        return resp;
    }

    public String postJSONAndGetString(final String method, final JSONObject param) {
        final byte[] bytes = postJSON(method, param);
        // Decodes with the platform default charset and logs the reply here, since the byte
        // overload does not log responses.
        final String s = new String(bytes);
        LOG.debug("[postJSONAndGetString] Response \"{}\"", s);
        return s;
    }

    public JSONObject postJSONAndGetJSON(final String method, final JSONObject param) {
        final String s = postJSONAndGetString(method, param);
        try {
            return new JSONObject(s);
        } catch (final JSONException e) {
            // The raw response text goes into the exception so callers can see what the service
            // actually returned.
            throw new NetworkException(NetworkException.NETWORK_OPETATION_WCF_POST_JSON, e, "Failed to convert response to JSONObject: Resp = " + s);
        }
    }

    public Object postJSONAndGetJSONValue(final String method, final JSONObject param) {
        final String s = postJSONAndGetString(method, param);
        try {
            final JSONTokener jt = new JSONTokener(s);
            // nextValue reads the first JSON value of any kind, so an array, string, number or
            // boolean reply comes back as its org.json type where postJSONAndGetJSON would fail.
            return jt.nextValue();
        } catch (final JSONException e) {
            throw new NetworkException(NetworkException.NETWORK_OPETATION_WCF_POST_JSON, e, "Failed to convert response to JSONO Value: Resp = " + s);
        }
    }

    /**
     * Unlike postJSON, url is used exactly as given rather than joined to baseURL, and body must
     * already be serialized.
     */
    public byte[] postJSONData(final String url, final String body) {
        httpClientHelper.setRequestProperty("Accept", "application/json");
        httpClientHelper.setRequestProperty("Content-type", "application/json");
        byte[] resp;
        if (body != null) {
            LOG.debug("[postJSONAndGetString] POST request \"{}\" to {}", body, url);
            resp = httpClientHelper.postAndGetBytes(url, body.getBytes());
        } else {
            resp = httpClientHelper.postAndGetBytes(url);
        }
        return resp;
    }

    public byte[] postStringData(final String url, final String body) {
        httpClientHelper.setRequestProperty("Accept", "application/json");
        // Same flow as postJSONData, but the body is declared form-encoded while JSON is still
        // requested back; the caller must form-encode body.
        httpClientHelper.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
        byte[] resp;
        if (body != null) {
            LOG.debug("[postJSONAndGetString] POST request \"{}\" to {}", body, url);
            resp = httpClientHelper.postAndGetBytes(url, body.getBytes());
        } else {
            resp = httpClientHelper.postAndGetBytes(url);
        }
        return resp;
    }

}
