/*
 * Shared base for the locators. It holds the context and result listener, and subclasses report
 * each accepted fix through completeLocate, which forwards the source name and coordinates to that
 * listener.
 */
package com.melsanor.lib.locate;

import android.content.Context;

/**
 * 
 * 基类
 * 
 * 
 */
public abstract class BaseLocate {

	public enum LOCATE_SOURCE {
		Wifi, Station, Google, Baidu
	}

	protected boolean isLocateSuccess = false;
	protected Context context;
	protected WXLocationListener listener;
	
	public BaseLocate(Context context, WXLocationListener listener) {
		this.context = context;
		this.listener = listener;
	}

	protected void completeLocate(String locateSource, double latitude, double longitude) {
		listener.onLocationChanged(locateSource, latitude, longitude);
	}

	protected abstract boolean startLocate();
	
	protected abstract boolean stopLocate();
}
