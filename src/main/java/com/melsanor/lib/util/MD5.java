/*
 * Delegates to the commons-codec DigestUtils.md5Hex.
 */
package com.melsanor.lib.util;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5 {

	/*字符串的MD5（32位小写十六进制），用作缓存文件名*/
	public static String md5(String str) {
		return DigestUtils.md5Hex(str);
	}
}
