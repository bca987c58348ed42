/* Stand-in for the old WeChat SDK's IWXAPI: the handle the app registers its app id with and sends
 * requests through. Only the two methods the code calls; see WXAPIFactory for what they do here. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
