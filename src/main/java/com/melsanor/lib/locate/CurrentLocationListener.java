package com.melsanor.lib.locate;

import android.location.Location;

/**
 * 当前位置的监听器
 *
 */
public interface CurrentLocationListener {
	/**
	 * 处理当前位置
	 * @param currentLocation
	 */
	public void dealCurrentLocation(Location currentLocation);
}
