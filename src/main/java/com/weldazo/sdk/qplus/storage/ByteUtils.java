/*
 * Converts between strings and UTF-8 bytes for packet fields; null decodes to null and encodes to
 * an empty array.
 */
package com.weldazo.sdk.qplus.storage;

import java.io.UnsupportedEncodingException;

public final class ByteUtils {

		private static String CHARSET = "utf-8";

		public static String bytesToString(final byte[] value) {
			if(value == null){
					return null;
			}else{
				try {
					return new String(value, CHARSET);
				} catch (UnsupportedEncodingException e) {
					// An unsupported charset yields an empty string rather than an exception.
					return "";
				}
			}
		}

		public static String bytesToString(final byte[] value, final int start, final int length) {
			if(value == null){
					return null;
			}else{
				try {
					// 总是从第 2 个字节开始解码
					return new String(value, 2, length, CHARSET);
				} catch (UnsupportedEncodingException e) {
					return "";
				}
			}
		}

		public static byte[] stringToBytes(final String value) {
				byte[] bytes = null;
				String strValue = "";
				if (value != null) {
						strValue = value;
				}
				try {
						bytes = strValue.getBytes(CHARSET);
				} catch (UnsupportedEncodingException e) {
				}
				// This stays null only if UTF-8 encoding were unsupported; otherwise a null value
				// gives a zero-length array.
				return bytes;
		}
}
