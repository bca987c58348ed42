/*
 * Background service that owns the push connection. On creation it registers an XmppReceiver for
 * RECEIVE_ACTION and starts the shared XmppManager connecting and logging in. On destruction it
 * unregisters the receiver and releases the manager, so the next creation builds a fresh one.
 */
package com.melsanor.lib.pn;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.melsanor.lib.util.LogUtil;

public class NotificationService extends Service {
	LogUtil log = LogUtil.createInstance(NotificationService.class);

	/*
	 * BroadcastReceiver初始进行notification
	 */
	public final static String BEFORE = "before";
	/*
	 * BroadcastReceiver活动进行notification
	 */
	public final static String AFTER = "after";
	private XmppReceiver xReceiver;
	/**
	 * Static, so it outlives the instance; set in onCreate and cleared in onDestroy.
	 */
	private static Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		log.makeLogText("Service onCreate");

		context = this;

		xReceiver = new XmppReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction(XmppReceiver.RECEIVE_ACTION);
		registerReceiver(xReceiver, filter);

		// Returns at once; connecting, registering and login run on a background thread.
		XmppManager.getInitialize(context).connectionLogin();

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(xReceiver);
		XmppManager.release();
		context = null;

		log.makeLogText("Service onDestroy");

		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		log.makeLogText("Service onStart");

		super.onStart(intent, startId);

	}

}
