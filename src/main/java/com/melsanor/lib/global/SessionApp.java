/*
 * Application class that stores itself as a static singleton on start, installs the crash handler
 * and initialises the Frontia base. It also holds process-wide session values and a bounded
 * in-memory log that other classes append to and readers drain.
 */
package com.melsanor.lib.global;

import android.app.ActivityManager;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.melsanor.lib.util.CrashHandler;

import java.util.List;

public class SessionApp extends FrontiaApplication {

	private static String UID;
	
	private static StringBuffer logString = new StringBuffer();
	
	public static String SESSION_STATUS_MARK = "RIGHT";
	/**
	 * 应用当前语言环境
	 */
	public static String languageCode;
	
	/**
	 * 应用当前区域
	 */
	public static String country;
	
	
	/**
	 * True only while the static marker is non-null and exactly RIGHT.
	 */
	public boolean isSessionLoadOK(){
		return SESSION_STATUS_MARK!=null && 
				SESSION_STATUS_MARK.equals("RIGHT");
	}
	
	/**
	 * 应用中文名
	 */
	public static String applicationName;

	private static SessionApp instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashHandler.getInstance().init(this);
		
		FrontiaApplication.initFrontiaApplication(this);
	}

	/**
	 * Null until onCreate has run.
	 */
	public static SessionApp getInstance() {
		return instance;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		AppManager.getAppManager().finishAllActivity();
		System.exit(0);
	}

	protected void onDestroy() {
	}


	public static void appendLogString(String string){
		// Once the buffer exceeds 10240 chars it is discarded before appending, so at 10300 chars
		// only the new line survives.
		if (logString.length()>1024*10){
			logString = new StringBuffer("");
		}
		logString.append(string).append("\n");
	}
	
	public static String readLogString(){
		// Reading empties the buffer, so each line is returned by one read only.
		String result = logString.toString();
		logString.setLength(0);
		
		return result;
	}
    
	public boolean isServiceStart(){
        boolean isStart = false;
        ActivityManager myManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Checks at most 30 running services for the NotificationService class name.
        List<ActivityManager.RunningServiceInfo> mServiceList = myManager.getRunningServices(30);
        for (int i = 0; i < mServiceList.size(); i++){
            //判断服务是否开启的方法(其实就是判断该服务是否在系统运行中的服务list裡面)
        	Log.e("service",mServiceList.get(i).service.getClassName());
            if ("com.melsanor.lib.pn.NotificationService".equals(mServiceList.get(i).service.getClassName())){
                isStart = true;
                break;
            }
        }
        return isStart;
	}
	
}
