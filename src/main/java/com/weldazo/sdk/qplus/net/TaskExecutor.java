/*
 * Runs submitted Callables one at a time, in submission order, on a single background thread per
 * instance. PacketDispatcher owns one instance for sending and one for receiving.
 */
package com.weldazo.sdk.qplus.net;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public final class TaskExecutor {

	private ScheduledExecutorService executor;

	public TaskExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
	}

	public final <T> Future<T> submit(
			final Callable<T> task) {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
		return executor.submit(task);
	}

}
