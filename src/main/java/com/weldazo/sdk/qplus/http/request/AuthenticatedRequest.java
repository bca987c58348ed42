/*
 * Gives every user-scoped request a UID header with the URL-encoded user name and a UKEY header
 * with the key. It also supplies empty callbacks and a handleEntity that returns true, for
 * subclasses to override.
 */
package com.weldazo.sdk.qplus.http.request;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;

import com.weldazo.sdk.qplus.upload.ResponseCallback;

/**
 * 用户名/用户key验证请求
 *
 */
public class AuthenticatedRequest extends BaseRequest implements ResponseCallback{
    private static String uidHeaderName = "UID";
    private static String ukeyHeaderName = "UKEY";

    public AuthenticatedRequest(String action, String username, String userkey) {
        super(action);
        // The name is escaped before the header is built, so spaces or non-ASCII characters never
        // reach UID raw.
        username = URLEncoder.encode(username);
        this.addHeader(uidHeaderName, username);
        this.addHeader(ukeyHeaderName, userkey);
    }

    @Override
    public boolean handleEntity(HttpEntity entity) {
        return true;
    }

    public void onProgress(float progress) {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onSuccess() {

    }
}
