/*
 * Turns crash capture on or off from a boolean stored under the "acra.enable" key in the app's
 * default shared preferences. start() registers this object as a preference listener and reads the
 * flag. Later changes to that key install or uninstall the ErrorReporter singleton as the
 * process-wide handler for uncaught exceptions. The Context is kept in a static field that
 * getInstance sets, so getInstance must run before start(). createCrashFile supplies the
 * timestamped path that ErrorReporter writes reports to.
 */
package com.weldazo.sdk.qplus.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.weldazo.sdk.qplus.util.Logger;
import com.weldazo.sdk.qplus.storage.StorageUtil;

import java.io.File;

public final class CrashReportSetup implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static Context context;
	private static CrashReportSetup sInstance = null;

	/**
	 * Every call overwrites the static Context with the one passed, even when the instance already
	 * exists.
	 */
	public static CrashReportSetup getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CrashReportSetup(context);
		}
		CrashReportSetup.context = context;
		return sInstance;
	}

	private static CrashReportSetup sDefaultInstance = null;

	/**
	 * A separate, lazily made instance that never sets a Context; ErrorReporter reaches clear()
	 * through it.
	 */
	public static CrashReportSetup getDefaultInstance() {
		if (sDefaultInstance == null) {
			sDefaultInstance = new CrashReportSetup();
		}
		return sDefaultInstance;
	}

	private CrashReportSetup() {
	}

	private CrashReportSetup(final Context context) {
		CrashReportSetup.context = context;
	}

	public final void start() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(this);

		boolean enabled;
		try {
			// Both a missing key and a read that throws, such as a value of another type stored
			// under this key, count as enabled.
			enabled = prefs.getBoolean("acra.enable", true);
		} catch (Exception ex) {
			enabled = true;
		}
		if (enabled) {
			enableReporting();
		} else {
			Logger.debug("ACRA", "ACRA is disabled for " + context.getPackageName()
					+ ".");
		}
	}

	private void enableReporting() {
		Logger.debug("ACRA", "ACRA is enabled for " + context.getPackageName()
				+ ",intializing...");
		final ErrorReporter reporter = ErrorReporter.getInstance();
		reporter.setRecipients(new String[] { "reporter1@mail.example",
				"reporter2@mail.example" });
		reporter.install(context);
	}

	public static File createCrashFile() {
		// The name is "crash" plus the formatted time plus ".txt". hh is the 12-hour hour and the
		// pattern has no AM/PM marker.
		return new File(StorageUtil.getStorageDir(), "crash"
				+ DateFormat.format("yyyy-MM-dd hh-mm-ss",
						System.currentTimeMillis()) + ".txt");
	}

	/**
	 * 暂不支持
	 */
	public static void clear() {
	}

	@Override
	public final void onSharedPreferenceChanged(final SharedPreferences prefs,
			final String key) {
		// Only this key is acted on. True repeats enableReporting, which installs the reporter
		// again, and false uninstalls it. An unreadable value counts as true, as in start().
		if ("acra.enable".equals(key)) {
			Boolean enabled;
			try {
				enabled = prefs.getBoolean(key, true);
			} catch (Exception ex) {
				enabled = true;
			}
			if (enabled) {
				enableReporting();
			} else {
				ErrorReporter.getInstance().uninstall();
			}
		}
	}
}
