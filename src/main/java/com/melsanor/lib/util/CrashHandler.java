package com.melsanor.lib.util;

import android.content.Context;

import com.melsanor.lib.global.SessionApp;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把 SessionApp 收集的运行日志记入日志文件
 */
public class CrashHandler {

	private static CrashHandler instance;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void sendLogFile(Context context) {
		String log = SessionApp.readLogString();
		if (log.length() == 0) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(FileUtils.getLogFilePath(), true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
					+ " " + context.getPackageName() + "\n" + log);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
