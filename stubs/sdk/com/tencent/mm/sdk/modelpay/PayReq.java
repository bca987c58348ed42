/* Stand-in for the old WeChat SDK's PayReq: the payment request MallAty and PayMethodAty fill and
 * hand to IWXAPI.sendReq. Only the fields they set. Nothing is paid with it here. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
