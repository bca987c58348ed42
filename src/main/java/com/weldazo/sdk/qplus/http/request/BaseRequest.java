/*
 * Collects an action name, form parameters and headers for one request, then hands the whole
 * object to an HttpRequestTask, which reads them through the public getters. Subclasses fill
 * parameters and headers in their constructors or setters before calling execute or
 * executeWithMode.
 */
package com.weldazo.sdk.qplus.http.request;

import java.util.ArrayList;

import com.weldazo.sdk.qplus.upload.HttpRequestTask;
import com.weldazo.sdk.qplus.upload.ResponseCallback;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * 所有请求request继承的基类。
 *
 */
public abstract class BaseRequest {
        private String action;
        /**
         * Parameters keep insertion order and duplicates, since each addParam call appends a new
         * pair.
         */
        private ArrayList<NameValuePair> params;
        private ArrayList<BasicHeader> headers;

        private boolean enabled = true; //是否允许发送

        public BaseRequest(String action) {
            this.params = new ArrayList<NameValuePair>();
            this.headers = new ArrayList<BasicHeader>();
            this.action = action;
        }

        public final String getAction() {
            return action;
        }

        /**
         * Returns the internal list itself, not a copy, as getHeaders also does.
         */
        public final ArrayList<NameValuePair> getParams() {
            return params;
        }

        protected final void addParam(String key, String value) {
            // String.valueOf turns a null value into the text "null" rather than failing.
            BasicNameValuePair cur = new BasicNameValuePair(key, String.valueOf(value));
            params.add(cur);
        }

        protected final void addParam(String key, int value) {
            BasicNameValuePair cur = new BasicNameValuePair(key, String.valueOf(value));
            params.add(cur);
        }

        protected final void addParam(String key, long value) {
            BasicNameValuePair cur = new BasicNameValuePair(key, String.valueOf(value));
            params.add(cur);
        }

        protected final void addHeader(String name, String header) {
            BasicHeader cur = new BasicHeader(name, header);
            headers.add(cur);
        }

        public final String toString() {
            StringBuffer sb = new StringBuffer();
            for(NameValuePair p: params) {
                // Every pair is followed by "&", so params a=1 and b=2 give "a=1&b=2&", and an
                // empty list gives an empty string. Values are not URL-encoded here.
                sb.append(p.getName()+ "=" + p.getValue() + "&");
            }
            return sb.toString();
        }

        public final ArrayList<BasicHeader> getHeaders() {
            return headers;
        }

        /**
         * 执行request请求的方法
         * @param url 请求连接
         * @param callback 网络需求返回后对应的处理逻辑
         */
        public final HttpRequestTask execute(String url, ResponseCallback callback) {
            // Always uses mode 1 and calls the task's execute(), whereas executeWithMode takes the
            // caller's mode and calls executeSync(). Both return the task so the caller can keep
            // hold of it.
            HttpRequestTask task = new HttpRequestTask(url, this, callback, 1);
            task.execute();
            return task;
        }
        public final HttpRequestTask executeWithMode(String url, ResponseCallback callback, int mode) {
            HttpRequestTask task = new HttpRequestTask(url, this, callback, mode);
            task.executeSync();
            return task;
        }

        public final boolean isEnabled() {
            return enabled;
        }
    }
