/*
 * Checks that QPlusAPI.init installs ErrorReporter as the default uncaught-exception handler. On
 * an uncaught exception, that handler writes a crash file to the storage folder, naming the
 * package and the exception, and then calls System.exit(10). A SecurityManager turns that exit
 * into an exception the test can catch. The old handler and security manager are restored in
 * finally, before the crash files are read.
 */
package com.weldazo.sdk.qplus.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.weldazo.sdk.qplus.api.QPlusAPI;
import com.weldazo.sdk.qplus.storage.StorageUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void initInstallsTheReporterAndAnUncaughtExceptionWritesTheCrashFile() throws Exception {
		// Saved so that the handler init installs does not stay in place for later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		SecurityManager security = System.getSecurityManager();
		try {
			QPlusAPI.getInstance().init("xiyike-chat-key", RuntimeEnvironment.getApplication());
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			assertSame(ErrorReporter.getInstance(), handler);
			// the reporter ends the process once the file is written: here System.exit is refused instead
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
			SecurityException exit = assertThrows(SecurityException.class,
					() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("洗衣机卡住了")));
			// The reporter exits with status 10.
			assertEquals("exit 10", exit.getMessage());
		} finally {
			System.setSecurityManager(security);
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		String crash = "";
		// Every file whose name starts with "crash" is read, so the check does not depend on the
		// exact file name.
		for (File f : StorageUtil.getStorageDir().listFiles((dir, name) -> name.startsWith("crash"))) {
			crash += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		}
		assertTrue(crash, crash.contains("PackageName=com.gartezo.xiyike")
				&& crash.contains("java.lang.IllegalStateException: 洗衣机卡住了"));
	}
}
