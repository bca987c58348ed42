/*
 * Abstract base for HTTP clients that turns byte-array and string requests into calls on two
 * abstract stream methods, get(url, OutputStream) and post(url, InputStream, int, OutputStream),
 * which subclasses implement. The convenience overloads buffer the response in a
 * ByteArrayOutputStream and then return its bytes or decode them as a String. Request headers are
 * kept in a shared Hashtable that subclasses can read when they send.
 */
package com.melsanor.lib.util;

import com.melsanor.lib.exception.NetworkException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;

public abstract class HTTPClientHelper {
    /**
     * Read through the getLastResponse accessors; no method in this class assigns these fields, so
     * they stay 0 and null unless a subclass sets them.
     */
    protected int responseCode;
    protected String responseMsg;
    /**
     * Hashtable rejects null keys and values, so setting a header to null throws
     * NullPointerException instead of storing it.
     */
    protected Map<String, String> properties = new Hashtable<>();

    public int getLastResponseCode() {
        return this.responseCode;
    }

    public String getLastResponseMessage() {
        return this.responseMsg;
    }

    public void setRequestProperty(String key, String value) {
        this.properties.put(key, value);
    }

    public String getRequestProperty(String key) {
        return this.properties.get(key);
    }

    public void removeRequestProperty(String key) {
        this.properties.remove(key);
    }

    public byte[] get(String url) throws NetworkException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        this.get(url, output);
        return output.toByteArray();
    }

    public String getString(String url) throws NetworkException {
        byte[] data = this.get(url);
        // Decodes with the platform default charset, so non-ASCII text can differ between
        // machines; use the charset overload when the server's encoding is known.
        return data == null ? null : new String(data);
    }

    public String getString(String url, String respCharset) throws NetworkException, UnsupportedEncodingException {
        byte[] data = this.get(url);
        return data == null ? null : new String(data, respCharset);
    }

    public void post(String url, byte data[]) throws NetworkException {
        this.post(url, data, null);
    }

    public void post(String url, byte[] data, OutputStream output) throws NetworkException {
        // A null or zero-length array is sent as a null stream with length 0, e.g. new byte[0]
        // becomes post(url, null, 0, output), so subclasses must accept a null body.
        if (data != null && data.length > 0) {
            this.post(url, new ByteArrayInputStream(data), data.length, output);
        } else {
            this.post(url, null, 0, output);
        }
    }

    public void post(String url, InputStream input, long expectedLen) throws NetworkException {
        // The long length is narrowed to int; values above Integer.MAX_VALUE wrap, e.g. 3000000000
        // becomes -1294967296.
        this.post(url, input, (int) expectedLen, null);
    }

    public abstract void get(String url, OutputStream output) throws NetworkException;

    public abstract void post(String url, InputStream input, int expectedLen, OutputStream output) throws NetworkException;

    public byte[] postAndGetBytes(String url) {
        return this.postAndGetBytes(url, null);
    }

    public String postAndGetString(String url) {
        // The cast picks the byte[] overload; without it the call would be ambiguous with
        // postAndGetString(String, String).
        return this.postAndGetString(url, (byte[]) null);
    }

    public String postAndGetString(String url, String respCharset) throws UnsupportedEncodingException {
        return this.postAndGetString(url, null, respCharset);
    }

    public byte[] postAndGetBytes(String url, byte[] data) {
        // The response is collected fully in memory before it is returned.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        this.post(url, data, output);
        return output.toByteArray();
    }

    public String postAndGetString(String url, byte[] data) {
        byte[] rst = this.postAndGetBytes(url, data);
        return rst == null ? null : new String(rst);
    }

    public String postAndGetString(String url, byte[] data, String respCharset) throws UnsupportedEncodingException {
        byte[] rst = this.postAndGetBytes(url, data);
        return rst == null ? null : new String(rst, respCharset);
    }
}
