/* Stand-in for the old WeChat SDK's BaseReq: the type IWXAPI.sendReq takes. The code only ever
 * sends its subclasses PayReq and SendMessageToWX.Req and reads nothing from the base type, so it
 * has no members. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
