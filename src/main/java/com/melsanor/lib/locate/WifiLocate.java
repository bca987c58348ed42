/*
 * Asks the system's network location provider for a fix, but only while Wi-Fi is on and
 * CommonUtils.isNetworkLocationAllow passes; otherwise startLocate returns false at once. The
 * first update is reported through completeLocate, and then stopLocate unregisters the listener.
 */
package com.melsanor.lib.locate;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.melsanor.lib.util.CommonUtils;

/**
 * wifi定位：wifi开启时取系统的网络定位（由周围的wifi热点算出）
 */
public class WifiLocate extends BaseLocate {

	private LocationManager locationManager;

	public WifiLocate(Context context, WXLocationListener listener) {
		super(context, listener);
	}

	@Override
	protected boolean startLocate() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled() || !CommonUtils.isNetworkLocationAllow(context)) {
			return false;
		}
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A minimum time and distance of 0 take updates as often as the provider sends them; the
		// listener stops them after the first one.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		return true;
	}

	@Override
	protected boolean stopLocate() {
		// The null check means stopLocate does nothing if startLocate returned false. Clearing the
		// field keeps a second call from unregistering again.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager = null;
		}
		return true;
	}

	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			completeLocate(LOCATE_SOURCE.Wifi.toString(), location.getLatitude(), location.getLongitude());
			isLocateSuccess = true;
			stopLocate();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};
}
