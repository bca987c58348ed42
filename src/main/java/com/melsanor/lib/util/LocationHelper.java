/*
 * Obtains the device position from Android's LocationManager and forwards each usable fix to a
 * CurrentLocationListener. init checks that network or GPS location is allowed, resolves the
 * provider once, and stores the listener and interval. startLocate then registers the shared
 * locationListener, and stopLocate removes it. Every callback writes to the session log and sends
 * the log file through CrashHandler, and when time is 0 the first usable fix stops updates.
 * getAddressbyGeoPoint separately turns a Location into a short address string through Geocoder.
 */
package com.melsanor.lib.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.melsanor.lib.global.SessionApp;
import com.melsanor.lib.locate.CurrentLocationListener;
import com.melsanor.lib.ui.BaseLocation;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class LocationHelper extends BaseLocation {

    private static final String TAG = "LocationHelper";
    private LocationManager locationManager;
    private String provider;
    private int time;

    private LogUtil log = LogUtil.createInstance(LocationHelper.class);
    private Timer timer = new Timer();

    /**
     * A fix is delivered only when it is non-null and its latitude is at least 0.1 degrees from
     * zero. A latitude such as 0.05 counts as no fix and is only logged.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            log.makeLogText("onLocationChanged");
            if (location == null) {
                SessionApp.appendLogString(
                        "Google Locate is null!" +
                                "  locate time for " +
                                DateUtils.getDate() + " " + DateUtils.getTime()
                );
            } else if (Math.abs(location.getLatitude()) < 0.1) {
                SessionApp.appendLogString(
                        "Google Locate is 00" +
                                "  locate time for " +
                                DateUtils.getDate() + " " + DateUtils.getTime()
                );
            } else {
                SessionApp.appendLogString(
                        "Google Locate Success" +
                                "  locate time for " +
                                DateUtils.getDate() + " " + DateUtils.getTime()
                );
                if (currentLocationListener != null) {
                    currentLocationListener.dealCurrentLocation(location);
                }
                // time is stored in milliseconds but only tested for zero here. A zero value makes
                // the lookup one-shot, ending after the first usable fix.
                if (time == 0) {
                    stopLocate();
                }
            }
            // Sent after every callback, including the null and near-zero ones.
            CrashHandler.getInstance().sendLogFile(SessionApp.getInstance().getApplicationContext());
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle
                extras) {

        }
    };

    public LocationHelper(Context context) {
        this.context = context;
    }


    /**
     * Returns false and sends the log when neither network nor GPS location is allowed. The
     * manager and provider are resolved only on the first successful call; later calls just
     * replace the interval and the listener.
     */
    @Override
    public boolean init(CurrentLocationListener currentLocationListener, int
            time,
                        String locationType) {
        boolean bln = false;


        if (!CommonUtils.isNetworkLocationAllow(context) && !CommonUtils
                .isGPSLocationAllow(context)) {
            SessionApp.appendLogString(
                    "Locate Failure！Network and GPS not start" +
                            "  locate time for " +
                            DateUtils.getDate() + " " + DateUtils.getTime()
            );
            CrashHandler.getInstance().sendLogFile(context);
        } else {
            log.makeLogText("init");
            if (locationManager == null) {
                Criteria criteria = new Criteria();
                //设置地位信息的精确度// Fine：高精度，Coarse：低精度
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                //设置是否需要返回海拔信息
                criteria.setAltitudeRequired(false);
                //设置是否要有返回对方向信息
                criteria.setBearingRequired(false);
                //设置是否允许运营商收费
                criteria.setCostAllowed(true);
                //设置对电源的需求
                criteria.setPowerRequirement(Criteria.POWER_HIGH);
                criteria.setSpeedRequired(false);

                if (CommonUtils.isNetworkLocationAllow(context)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                } else {
                    provider = LocationManager.GPS_PROVIDER;
                }

                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // The provider kept is the one getBestProvider picks from enabled providers for
                // these criteria. It replaces the network or GPS name chosen just above.
                provider = locationManager.getBestProvider(criteria, true);
            }
            // Seconds from the caller become milliseconds, e.g. 5 becomes 5000.
            this.time = time * 1000;
            this.currentLocationListener = currentLocationListener;
            bln = true;
        }
        return bln;
    }


    @Override
    public boolean startLocate() {
        // Requires a successful init, because locationManager is only created there. Updates are
        // requested with no minimum time or distance, so every fix the provider produces reaches
        // the listener.
        log.makeLogText("startLocate");

        SessionApp.appendLogString(
                "Google Locate start" +
                        ", locate time for " +
                        DateUtils.getDate() + " " + DateUtils.getTime()
        );
        //注册监听函数
        locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        return true;
    }

    @Override
    public boolean stopLocate() {
        //取消监听函数
        locationManager.removeUpdates(locationListener);
        // A cancelled Timer cannot be scheduled again, so this instance's timer is finished after
        // the first stop.
        timer.cancel();
        // With the listener dropped, a later startLocate without a new init delivers fixes to no
        // one.
        currentLocationListener = null;
        return true;
    }

    /**
     * 根据GeoPoint获得Address信息
     *
     * @param geoPoint 含有位置经纬度信息的GeoPoint对象
     * @return 包含地址信息的字符串
     */
    public String getAddressbyGeoPoint(Location geoPoint) {
        StringBuilder sb = new StringBuilder();
        Geocoder gc = new Geocoder(context, Locale.getDefault());
        List<Address> lstAddr = null;
        try {
            lstAddr = gc.getFromLocation(geoPoint.getLatitude(), geoPoint.getLongitude(), 1);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        if (lstAddr != null && lstAddr.size() > 0) {
            Address addr = lstAddr.get(0);
            if (addr.getAddressLine(1) != null) {
                sb.append(addr.getAddressLine(1)).append(" ");
            }
            if (addr.getAddressLine(2) != null) {
                sb.append(addr.getAddressLine(2)).append(" ");
                sb.append(" \u00B1" + geoPoint.getAccuracy() + "米");

            }

        }
        return sb.toString();
    }

}
