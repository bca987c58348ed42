/*
 * Catches uncaught exceptions for the whole process, writes a crash file, then kills the process.
 * The file holds build and device details, custom key/value pairs and the stack traces. install()
 * saves the previous default handler and puts this object in its place; uninstall() puts the saved
 * one back. uncaughtException runs the steps in order: collectDeviceInfo fills reportData,
 * buildCustomData flattens customData and the stack trace is captured as text. Then saveReport
 * writes the file and returns its path, and saveLogcat points logcat's file output at that path.
 */
package com.weldazo.sdk.qplus.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.weldazo.sdk.qplus.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

public final class ErrorReporter implements Thread.UncaughtExceptionHandler {

	private static ErrorReporter sInstance;

	private Context context;
	private final Properties reportData;
	private Map<String, String> customData;
	/**
	 * Holds the handler that was the default at the last install(); uninstall restores it only
	 * when it is non-null.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Holds the printed trace text from uncaughtException until saveReport writes it after the
	 * properties.
	 */
	private String stackTrace;

	/**
	 * Builds one "key = value" line per entry, each ending in a newline: {"user"="42"} gives "user
	 * = 42\n", and an empty map gives "". Line order follows HashMap iteration.
	 */
	private String buildCustomData() {
		String customMessage = "";
		for (Entry<String, String> element : customData.entrySet()) {
			String curKey = element.getKey();
			String curValue = element.getValue();
			customMessage += curKey + " = " + curValue + "\n";
		}
		return customMessage;
	}

	public ErrorReporter() {
		reportData = new Properties();
		customData = new HashMap<String, String>();
	}

	public static ErrorReporter getInstance() {
		if (sInstance == null) {
			sInstance = new ErrorReporter();
		}
		return sInstance;
	}

	public final void setRecipients(String[] recipients) {
		// do nothing
	}

	public final void install(Context context) {
		// The current default is read before it is replaced, so uninstall can put it back.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		this.context = context;
	}

	/**
	 * Any exception is logged and stops filling at that point, so entries put before it remain in
	 * reportData.
	 */
	private void collectDeviceInfo(Context context) {
		try {
			final PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			if (packageInfo != null) {
				reportData.put("VersionName",
						packageInfo.versionName != null ? packageInfo.versionName
								: "not set");
				reportData.put("VersionCode",
						Integer.toString(packageInfo.versionCode));
			} else {
				// The PackageName value put here is overwritten two lines later by the real
				// package name.
				reportData.put("PackageName", "Package info unavailable");
			}
			reportData.put("PackageName", context.getPackageName());
			reportData.put("PhoneModel", Build.MODEL);
			reportData.put("AndroidVersion", Build.VERSION.RELEASE);
			reportData.put("SDKVersion", Build.VERSION.SDK);
			reportData.put("Board", Build.BOARD);
			reportData.put("Brand", Build.BRAND);
			reportData.put("Device", Build.DEVICE);
			reportData.put("Display", Build.DISPLAY);
			reportData.put("FingerPrint", Build.FINGERPRINT);
			reportData.put("Host", Build.HOST);
			reportData.put("Id", Build.ID);
			reportData.put("Model", Build.MODEL);
			reportData.put("Product", Build.PRODUCT);
			reportData.put("Tags", Build.TAGS);
			reportData.put("Time", new Date(Build.TIME).toGMTString());
			reportData.put("Type", Build.TYPE);
			reportData.put("User", Build.USER);
			reportData.put("Local", Locale.getDefault().toString());
			final StatFs totalStat = new StatFs(Environment
					.getDataDirectory().getPath());
			// Each size is the block count times the block size of the data directory's
			// filesystem. For example, 1000000 blocks of 4096 bytes give 4096000000 bytes, which
			// Formatter renders in readable units.
			final long totalBlockSize = totalStat.getBlockSize();
			reportData.put("TotalMem", Formatter.formatFileSize(context,
					totalStat.getBlockCount() * totalBlockSize));
			final StatFs availableStat = new StatFs(Environment
					.getDataDirectory().getPath());
			final long availableBlockSize = availableStat.getBlockSize();
			reportData.put("AvailableMem", Formatter.formatFileSize(context,
					availableStat.getAvailableBlocks() * availableBlockSize));
		} catch (Exception ex) {
			Logger.debug("ErrorReporter",
					"Error while retrieving crash data", ex);
		}
	}

	@Override
	public final void uncaughtException(final Thread t, final Throwable e) {
		try {
			// clear() is static and is reached here through the default instance.
			CrashReportSetup.getDefaultInstance().clear();

			final Throwable error;
			// A null throwable still produces a report, with a placeholder exception standing as
			// the error.
			if (e == null) {
				error = new Exception("Report requested by developer");
			} else {
				error = e;
			}
			collectDeviceInfo(context);
			reportData.put("CustomData", buildCustomData());
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter(sw);
			error.printStackTrace(pw);
			// printStackTrace on error already includes its "Caused by" chain; this loop then
			// prints each cause again as a full trace of its own.
			Throwable cause = error.getCause();
			while (cause != null) {
				cause.printStackTrace(pw);
				cause = cause.getCause();
			}
			stackTrace = sw.toString();
			// The properties carry an empty StackTrace entry; the trace itself goes into the file
			// as raw text after them, in saveReport.
			reportData.put("StackTrace", "");
			pw.close();
			Logger.error("AndroidRuntime", stackTrace);
			// saveReport returns null on failure; saveLogcat then gets null in its command array,
			// and the resulting exception is caught and logged there.
			final String reportFileName = saveReport();
			saveLogcat(reportFileName);
		} finally {
			// Runs whether or not the report steps succeed, so the process ends here; exit code 10
			// follows the kill.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	/**
	 * Creates the storage directory if it is missing. It then writes reportData in Properties
	 * format, followed by the stack trace bytes and two newlines. It returns the file path, or
	 * null on any exception.
	 */
	private String saveReport() {
		try {
			Logger.debug("ErrorReporter",
					"Writing crash report file.");
			final File crashRootFile = CrashReportSetup.createCrashFile();
			final File crashReportDir = crashRootFile.getParentFile();
			if (!crashReportDir.exists()) {
				crashReportDir.mkdirs();
			}
			final FileOutputStream crashRootFileOs = new FileOutputStream(
					crashRootFile);
			reportData.store(crashRootFileOs, "");
			crashRootFileOs.write(stackTrace.getBytes());
			crashRootFileOs.write("\n\n".getBytes());
			crashRootFileOs.flush();
			crashRootFileOs.close();
			return crashRootFile.getPath();
		} catch (Exception ex) {
			Logger.debug("ErrorReporter",
					"An error occured while writing the report file...", ex);
			return null;
		}
	}

	public final void uninstall() {
		if (defaultHandler != null) {
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		}
	}

	/**
	 * Runs "logcat -d -v time -f <path>", which dumps the current log buffer with timestamps to
	 * that file and exits. waitFor blocks until it ends, and failures are only logged.
	 */
	private static void saveLogcat(final String crashReportFileName) {
		try {
			/* 把log写到文件 */
			final String[] logcmd = { "logcat", "-d", "-v", "time", "-f",
					crashReportFileName };
			final java.lang.Process process = Runtime.getRuntime().exec(logcmd);
			process.waitFor();
			Logger.info("ErrorReporter",
					"saveLogToFile finished.exitCode = "
							+ process.exitValue());
		} catch (Exception ioex) {
			Logger.debug(
					"ErrorReporter",
					"saveLogToFile failed", ioex);
		}
	}
}
