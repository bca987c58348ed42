/*
 * Builds a JSON string by hand for uploading an image file as Base64 text, tagged with an order ID
 * and with customer and user IDs read from preferences.
 */
package com.gartezo.xiyike.util;

import android.content.Context;

import com.gartezo.xiyike.global.PreferencesUtil;

import java.io.File;

public class URLUtils {

	public URLUtils() {
	}

	/**
	 * Builds the JSON body for uploading a photo attached to the given order.
	 */
	public static String createPhotoBody(Context context, File file,
			String  orderId) {
		String strFile = "";
		// 照片上传到服务器端前先转换为base64
		strFile = Base64File.encodeBase64File(file.getAbsolutePath());
		// '%2b' is the percent-encoded '+', so a form decoder reads '+' back instead of a space.
		strFile = strFile.replace("+", "%2b");

		// Values are inserted verbatim. Locale and Token hold the text "null", and ChannelID is
		// the string "7".
		String body = "{\"Locale\":\"null\",\"CustomerID\":\"" + PreferencesUtil.get(context, "customerId") + "\",\"UserID\":\""
				+ PreferencesUtil.get(context, "userId") + "\",\"ChannelID\":\"7\",\"Token\":\"null\""
				+ ",\"Parameters\":{\"ObjectID\":" + "\"" + orderId
				+ "\",\"ExpandName\":\"jpg\"," + "\"Base64str\":\"" + strFile + "\"}" + "}";
		System.out.println(">>>>>>>>>>" + body);
		return body;
	}
}
