package com.weldazo.sdk.qplus.api;

import com.weldazo.sdk.qplus.api.login.QPlusGeneralListener;
import com.weldazo.sdk.qplus.api.session.beans.QPlusMessage;
import com.weldazo.sdk.qplus.http.request.NoticeListRequest;

import java.util.ArrayList;
import java.util.List;

final class QPlusAPIClosure8 extends NoticeListRequest {

    private QPlusAPI api;
    private List<QPlusMessage> notices = null;

    QPlusAPIClosure8(QPlusAPI api, String host, String port) {
        super(host, port);
        this.api = api;
    }

    @Override
    public final void onNotices(ArrayList<QPlusMessage> notices) {
        this.notices = notices;
    }

    @Override
    public final void onSuccess() {
        if (api.generalListeners != null) {
            for (Object l : api.generalListeners.toArray()) {
                ((QPlusGeneralListener) l).onGetNoticeList((ArrayList<QPlusMessage>) this.notices);
            }
        }
    }

    @Override
    public final void onError(int errorCode) {
        if (api.generalListeners != null) {
            for (Object l : api.generalListeners.toArray()) {
                ((QPlusGeneralListener) l).onGetNoticeList(null);
            }
        }
    }
}
