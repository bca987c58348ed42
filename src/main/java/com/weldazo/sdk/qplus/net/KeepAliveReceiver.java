/*
 * Sends a client-online packet every 90 seconds, driven by a repeating RTC_WAKEUP alarm whose
 * broadcast this receiver catches. register() builds a package-specific action, registers the
 * single receiver for it and starts the alarm. unregister() removes the receiver and cancels the
 * alarm through a matching PendingIntent. Both methods are synchronized on the class and guarded
 * by the registered flag, so a repeated call does nothing.
 */
package com.weldazo.sdk.qplus.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.weldazo.sdk.qplus.packet.PacketType;
import com.weldazo.sdk.qplus.protocol.writer.NotifyClientOnlinePacket;

/**
 * Periodically notifies the server that this client is still online.
 */
public final class KeepAliveReceiver extends BroadcastReceiver {

	private static KeepAliveReceiver instance;

	private static boolean registered = false;

	private static String keepAliveAction = "com.weldazo.api.action_keep_alive";

	public static synchronized void register(final Context context) {
		if (!registered) {
			if (instance == null) {
				instance = new KeepAliveReceiver();
			}
			registered = true;
			final AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);

			// Register and broadcast intent
			keepAliveAction = keepAliveAction + "." + context.getPackageName();
			// The action now ends in "." plus the package name (package a.b gives the base action
			// plus ".a.b"), so each app's alarm reaches only its own receiver.
			final IntentFilter filter = new IntentFilter(
					KeepAliveReceiver.keepAliveAction);
			context.registerReceiver(instance, filter);
			final Intent intent = new Intent();
			intent.setAction(KeepAliveReceiver.keepAliveAction);
			// Request code 0 with no flags; unregister builds an intent with the same action so
			// PendingIntent matching finds this one to cancel.
			final PendingIntent pi = PendingIntent.getBroadcast(context, 0,
					intent, 0);
			// The first alarm fires immediately, then every 90000 ms.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System
					.currentTimeMillis(), 90000, pi);
		}
	}

	public static synchronized void unregister(final Context context) {
		if (registered) {
			registered = false;
			if (instance != null) {
				context.unregisterReceiver(instance);
				instance = null;
			}
			final AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			final Intent intent = new Intent();
			intent.setAction(KeepAliveReceiver.keepAliveAction);
			final PendingIntent pi = PendingIntent.getBroadcast(context, 0,
					intent, 0);
			alarmManager.cancel(pi);
		}
	}

	@Override
	public final void onReceive(Context context, final Intent intent) {
		final String action = intent.getAction();
		// Broadcasts with any other action are ignored.
		if (!KeepAliveReceiver.keepAliveAction.equals(action))
			return;
		// The packet is encoded with the current session key and written straight to the socket by
		// send(), outside the send queue and its timeout. Any failure is dropped silently.
		try {
			NotifyClientOnlinePacket msg = (NotifyClientOnlinePacket) PacketType.C2U_NOTIFY_CLIENT_ONLINE
					.getPacket();
			msg.finishEmpty();
			byte[] buffer = msg.encode(PacketDispatcher
					.getSessionKey());
			PacketDispatcher.getInstance().send(buffer, 0,
					buffer.length);
		} catch (Exception ex) {
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}
}
