/* Stand-in for the old WeChat SDK's SendMessageToWX: its Req is the share request handed to
 * IWXAPI.sendReq (recorded in WXAPIFactory.SENT_REQS; no WeChat app is opened, nothing is shared).
 * Only the members WeixinUtils sets: the message and the scene (0 a chat, 1 the moments timeline). */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;
    }
}
