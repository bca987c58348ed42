/*
 * Builds an authenticated "AddFriend" request carrying FriendID, set to the given friend name, and
 * Type fixed at 0. runWith sends it with the request itself as callback, and handleEntity accepts
 * any response body without reading it.
 */
package com.weldazo.sdk.qplus.http.request;

import org.apache.http.HttpEntity;

import com.weldazo.sdk.qplus.upload.HttpRequestTask;
import com.weldazo.sdk.qplus.upload.ResponseCallback;

/**
 * 添加新好友程序请求
 *
 */
public class AddFriendRequest extends AuthenticatedRequest implements ResponseCallback {

    public AddFriendRequest(String username, String key) {
        super("AddFriend", username, key);
    }

    public final void setFriendId(int friendid, String friendname) {
        this.addParam("FriendID", friendname);
        this.addParam("Type", 0);
    }

    @Override
    public final boolean handleEntity(HttpEntity entity) {
        return true;
    }

    public final HttpRequestTask runWith(String hostIP) {
        return super.execute(hostIP, this);
    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onSuccess() {

    }
}
