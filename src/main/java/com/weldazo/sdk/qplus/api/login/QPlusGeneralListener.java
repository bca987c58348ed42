/*
 * Callbacks through which the SDK reports login, logout and cancel events, friend list changes,
 * notices, history queries and resource fetch results.
 */
package com.weldazo.sdk.qplus.api.login;

import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;

import java.util.ArrayList;

public interface QPlusGeneralListener {

    void onLoginSuccess(boolean reconnect);

    void onLoginFailed(LoginError error);

    void onLoginCanceled();

    void onLogout(LoginError e);

    void onGetFriendList(ArrayList<String> friends);

    void onAddFriend(String vid, boolean isSuccess);

    void onDeleteFriend(String vid, boolean isSuccess);

    void onNewNotice();

    void onGetNoticeList(ArrayList<QPlusMessage> list);

    void onGetHistoryMessageList(ArrayList<QPlusMessage> list, int chatType, String vid);

    void onGetRes(QPlusMessage message, boolean success);
}
