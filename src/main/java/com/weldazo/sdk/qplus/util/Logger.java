package com.weldazo.sdk.qplus.util;

import android.util.Log;

/**
 * 简单日志，android.util.Log 的封装
 */
public final class Logger {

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
