/*
 * Checks that an uncaught exception on a background thread is written to the file at
 * FileUtils.getLogFilePath(), in a line giving the thread name, the exception class and its
 * message.
 */
package com.melsanor.lib.util;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void aCrashOnAnyThreadIsKeptInTheLogFile() throws Exception {
		Thread washer = new Thread(() -> {
			throw new IllegalStateException("洗衣机坏了");
		}, "washer");
		washer.start();
		// The dying thread runs its uncaught-exception handler before it ends, so join waits for
		// the log write as well.
		washer.join();
		String log = new String(Files.readAllBytes(Paths.get(FileUtils.getLogFilePath())), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("Crash in washer: java.lang.IllegalStateException: 洗衣机坏了"));
	}
}
