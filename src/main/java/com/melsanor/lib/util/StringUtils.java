/*
 * isEmpty treats whitespace-only text as empty. A mobile number must be exactly 11 digits: 1, then
 * 3 to 9, then nine more. For example, "12345678901" fails on its second digit.
 */
package com.melsanor.lib.util;

import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/*是否为手机号码*/
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
