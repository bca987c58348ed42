/*
 * Declares location services: starting fixes delivered to a listener at an interval, stopping
 * them, and looking up an address from latitude and longitude.
 */
package com.melsanor.lib.ui.behavior;

import com.melsanor.lib.locate.CurrentLocationListener;
import com.melsanor.lib.locate.LocateGeocoderListener;

public interface ILocationBehavior {
	/*开始定位*/
	public boolean startLocation(CurrentLocationListener clListener, int intervel);
	/*停止定位*/
	public void stopLocation();
	/*根据经纬度，获取定位*/
	public void getAddress(double lat, double lng, LocateGeocoderListener lgListener);
}
