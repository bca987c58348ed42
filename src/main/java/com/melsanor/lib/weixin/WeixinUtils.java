/*
 * Holds one static IWXAPI for the whole app: initWeiXinApi replaces it and sendAppToWeixin sends
 * through it. initWeiXinApi must therefore run first, or api is still null.
 */
package com.melsanor.lib.weixin;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享：先initWeiXinApi注册APP_ID，再sendAppToWeixin分享
 */
public class WeixinUtils {

	private static IWXAPI api;

	/*向微信注册应用*/
	public static void initWeiXinApi(Context context, String appId) {
		api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
	}

	/**
	 * 分享文字到微信
	 * scene：0 分享给好友（会话），1 分享到朋友圈
	 */
	public static void sendAppToWeixin(Context context, String title, String text, int scene) {
		// The same text becomes both the shared text object and the message description.
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.title = title;
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}
