/*
 * Thin static wrapper over android.util.Log. Only the debug methods honour the flag set by init,
 * which starts as true. d, i, info, error and log always write. init does not use its Context.
 */
package com.weldazo.sdk.qplus.util;

import android.content.Context;
import android.util.Log;

/**
 * SDK 日志，android.util.Log 的封装；init 的第二个参数打开 debug 日志
 */
public final class Logger {

	private static boolean debugEnabled = true;

	public static void init(Context context, boolean debug) {
		debugEnabled = debug;
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.e(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg, Throwable tr) {
		if (debugEnabled) {
			Log.d(tag, msg, tr);
		}
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}
}
