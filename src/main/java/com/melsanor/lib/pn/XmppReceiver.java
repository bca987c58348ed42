/*
 * Broadcast receiver that forwards intents carrying RECEIVE_ACTION to one static
 * XmppReceiverListener. It picks the callback from the application_status preference: BEFORE,
 * which is also the default, goes to xmppReceiver, and AFTER goes to xmppNotifier. Receiver sets
 * the listener and writes that preference.
 */
package com.melsanor.lib.pn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.melsanor.lib.util.LogUtil;

public class XmppReceiver extends BroadcastReceiver {

	public static final String RECEIVE_ACTION = "com.android.expatcircle";
	
	/**
	 * Static, so every receiver instance shares the listener set through Receiver; with none set,
	 * broadcasts are dropped.
	 */
	static XmppReceiverListener xmppReceiverListener;
	
	LogUtil log = LogUtil.createInstance(XmppReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(RECEIVE_ACTION)) {
			try {
				
				SharedPreferences sp = context.getSharedPreferences(
						"xmppclient_preferences", Context.MODE_PRIVATE);
				String status = sp.getString(
						"application_status", NotificationService.BEFORE);
				// A stored status other than BEFORE or AFTER matches neither branch and is
				// ignored.
				if (status.equals(NotificationService.BEFORE)) {

					if (xmppReceiverListener != null) {
						log.makeLogText("Call Receiver");
						xmppReceiverListener.xmppReceiver(intent);
					}

				} else if (status.equals(NotificationService.AFTER)) {
					
					if (xmppReceiverListener != null) {
						log.makeLogText("Call Notifier");
						xmppReceiverListener.xmppNotifier(intent);
					}
				}

			} catch (Exception e) {
				// Exceptions from reading preferences or from the listener are logged and not
				// rethrown.
				Log.e("Exception", "" + e.toString());
				e.printStackTrace();
			}
		}

	}

	public static class Receiver {
		
		public static void setXmppReceiverListener(XmppReceiverListener listener) {
			xmppReceiverListener = listener;
		}
		
		public static void setXmppReceiverStatus(Context context,
				String status) {
			SharedPreferences sp = context.getSharedPreferences(
					"xmppclient_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("application_status", status);
			// commit writes synchronously, so the next broadcast reads the new status.
			editor.commit();
		}
	}

	public interface XmppReceiverListener {
		public void xmppReceiver(Intent intent);
		public void xmppNotifier(Intent intent);
	}
}
