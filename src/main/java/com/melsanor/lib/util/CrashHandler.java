/*
 * Process-wide handler for uncaught exceptions. It appends the stack trace to the log that
 * SessionApp collects, then writes that log to the log file. Finally it passes the exception on to
 * the handler that was installed before it. init must run before a crash, because it sets the
 * context whose package name is written. Calling init again does not chain the handler to itself.
 */
package com.melsanor.lib.util;

import android.content.Context;
import android.util.Log;

import com.melsanor.lib.global.SessionApp;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获的异常记入崩溃日志；把 SessionApp 收集的运行日志记入日志文件
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/*在Application中调用，接管未捕获的异常*/
	public void init(Context context) {
		this.context = context.getApplicationContext();
		// Skipping when already installed keeps defaultHandler from becoming this object, which
		// would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		SessionApp.appendLogString("Crash in " + thread.getName() + ": " + trace);
		Log.e("CrashHandler", "uncaught exception", ex);
		sendLogFile(context);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	public void sendLogFile(Context context) {
		String log = SessionApp.readLogString();
		// An empty log writes nothing, not even the timestamp and package header.
		if (log.length() == 0) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(FileUtils.getLogFilePath(), true);
			try {
				writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
						+ " " + context.getPackageName() + "\n" + log);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
