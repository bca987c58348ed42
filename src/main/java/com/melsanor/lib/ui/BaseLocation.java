/*
 * An abstract locator: callers call init, then startLocate and stopLocate. hasLocationStart starts
 * as false so subclasses can track whether a locate is running.
 */
package com.melsanor.lib.ui;

import android.content.Context;

import com.melsanor.lib.locate.CurrentLocationListener;

/**
 * 定位模板：init后startLocate，结果交给currentLocationListener
 */
public abstract class BaseLocation {

	protected Context context;
	protected CurrentLocationListener currentLocationListener;
	protected boolean hasLocationStart = false;

	/*time：定位间隔（秒，0为只定位一次），locationType：坐标类型*/
	public abstract boolean init(CurrentLocationListener currentLocationListener, int time, String locationType);

	public abstract boolean startLocate();

	public abstract boolean stopLocate();
}
