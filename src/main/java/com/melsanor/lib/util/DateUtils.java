/*
 * Formats the current moment as a date or time string. Each call builds its own SimpleDateFormat,
 * so no formatter is shared between threads.
 */
package com.melsanor.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志中用的当前日期、时间
 */
public class DateUtils {

	/*当前日期 yyyy-MM-dd*/
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/*当前时间 HH:mm:ss*/
	public static String getTime() {
		return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
