/*
 * Static guard for activities whose static state was lost. When the checked object is null, it
 * records the event, sends the collected log, shows the expired-session message and restarts the
 * app from its launch activity. A non-null object causes nothing to happen.
 */
package com.melsanor.lib.exception;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.melsanor.lib.global.AppManager;
import com.melsanor.lib.global.SessionApp;
import com.melsanor.lib.util.CrashHandler;
import com.melsanor.lib.util.LogUtil;

public class SessionAppNullException{
	private static final long serialVersionUID = -5470583046217452547L;


	/**
	 * Set once a null is detected; this class only ever sets it to true.
	 */
	public static boolean isNUll = false;
	
	static LogUtil log=LogUtil.createInstance(SessionAppNullException.class);
	
	public static void checkStaticObject(Object object,Activity activity,String sessionExpiredMsg) {
		if (object == null) {
			isNUll = true;
			String result = "SessionInvalidException："
					+ activity.getClass().getName();
			log.makeLogText(result);
			SessionApp.appendLogString(result);
			CrashHandler.getInstance().sendLogFile(
					SessionApp.getInstance().getApplicationContext());
			Toast.makeText(activity, sessionExpiredMsg,
					Toast.LENGTH_SHORT).show();
			AppManager.getAppManager().finishALLExceptLastActivity();
			
			// Rebuilds the package's own launch intent. CLEAR_TOP means that, if the launch
			// activity is still in the task, the activities above it are closed instead of a new
			// copy being stacked.
			Intent intent = SessionApp.getInstance().getApplicationContext().getPackageManager()
					.getLaunchIntentForPackage(SessionApp.getInstance().getApplicationContext().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			
			activity.finish();
		}
	}
}
