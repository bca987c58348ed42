/*
 * Obtains positions through the Baidu LocationClient and hands valid ones to the
 * CurrentLocationListener as Android Location objects. init builds and configures the client once
 * and registers a callback that classifies each result by its location type. startLocate starts
 * the client from a Timer thread, and stopLocate stops and discards both the timer and the client.
 * A result that is not a cache, GPS or network fix, or whose latitude is within 0.1 of zero, is
 * logged and handed to a one-shot LocationHelper, which reports to the same listener. Every
 * callback also sends the session log through CrashHandler.
 */
package com.melsanor.lib.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melsanor.lib.global.SessionApp;
import com.melsanor.lib.locate.CurrentLocationListener;
import com.melsanor.lib.ui.BaseLocation;

import java.util.Timer;
import java.util.TimerTask;

public class LocationHelperBaidu extends BaseLocation {

    private static final String TAG = "LocationHelper";
    /**
     * Created in init and set back to null by stopLocate. The timer task reads it when it runs, so
     * a null client makes the start do nothing.
     */
    public LocationClient mLocationClient = null;
    private Timer timer = new Timer();
    /**
     * Shared body for every start. It is never scheduled itself; startLocate calls it from a new
     * wrapper task each time.
     */
    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            if (mLocationClient != null) {
                mLocationClient.start();
            }
        }
    };

    public LocationHelperBaidu(Context context) {
        this.context = context;
    }

    /**
     * Fails and sends the log when neither network nor GPS location is allowed. The client, its
     * options and the callback are created only when no client exists. The listener is also stored
     * only on that path, so calling init again on a live client keeps the previous listener.
     */
    @Override
    public boolean init(CurrentLocationListener currentLocationListener, final int
            time, String locationType) {
        boolean bln = true;
        if (!CommonUtils.isNetworkLocationAllow(context) && !CommonUtils.isGPSLocationAllow(context)) {
            SessionApp.appendLogString(
                    "Locate Failure！Network and GPS not start" +
                            "  locate time for " +
                            DateUtils.getDate() + " " + DateUtils.getTime());
            CrashHandler.getInstance().sendLogFile(context);
            bln = false;
        } else {
            if (mLocationClient == null) {
                mLocationClient = new LocationClient(context);
                LocationClientOption option = new LocationClientOption();
                option.setOpenGps(true);
                option.setAddrType("detail");
                // locationType is passed through as the coordinate system name the Baidu client
                // should report in.
                option.setCoorType(locationType);
                if (CommonUtils.isNetworkLocationAllow(context)) {
                    option.setPriority(LocationClientOption.NetWorkFirst); //设置定位优先级：网络优先

                } else {
                    option.setPriority(LocationClientOption.GpsFirst); //设置定位优先级：GPS优先

                }
                option.setProdName("locSDKDemo2");
                // A non-zero time sets the scan interval in milliseconds, e.g. 30 becomes 30000.
                // With 0, no scan interval is set on the option.
                if (time != 0) {
                    option.setScanSpan(time * 1000);
                }
                mLocationClient.setLocOption(option);

                this.currentLocationListener = currentLocationListener;
                mLocationClient.registerLocationListener(new BDLocationListener() {

                    @Override
                    public void onReceivePoi(BDLocation location) {
                    }

                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        boolean isLocation = false;
                        if (location == null) {
                            SessionApp.appendLogString(
                                    "Locate is null!" +
                                            "  locate time for " +
                                            DateUtils.getDate() + " " + DateUtils.getTime()
                            );

                        } else {
                            // Cache, GPS and network results count as fixes. The network-exception
                            // type and every other type are failures, and the other types are
                            // logged with their numeric code.
                            int locat_type = location.getLocType();
                            switch (locat_type) {
                                case BDLocation.TypeCacheLocation:
                                    isLocation = true;
                                    SessionApp.appendLogString(
                                            "Locate Cache" +
                                                    "  locate time for " +
                                                    DateUtils.getDate() + " " + DateUtils.getTime()
                                    );
                                    break;
                                case BDLocation.TypeGpsLocation:
                                    isLocation = true;
                                    SessionApp.appendLogString(
                                            "GPS Locate Success" +
                                                    "  locate time for " +
                                                    DateUtils.getDate() + " " + DateUtils.getTime()
                                    );
                                    break;
                                case BDLocation.TypeNetWorkLocation:
                                    isLocation = true;
                                    SessionApp.appendLogString(
                                            "Network Locate Success" +
                                                    "  locate time for " +
                                                    DateUtils.getDate() + " " + DateUtils.getTime()
                                    );
                                    break;

                                case BDLocation.TypeNetWorkException:
                                    isLocation = false;
                                    SessionApp.appendLogString(
                                            "Locate Failure！Network abnormal" +
                                                    "  locate time for " +
                                                    DateUtils.getDate() + " " + DateUtils.getTime()
                                    );
                                    break;
                                default:
                                    isLocation = false;
                                    SessionApp.appendLogString(
                                            "Locate Failure！" +
                                                    "LocateType：" + locat_type +
                                                    "  locate time for " +
                                                    DateUtils.getDate() + " " + DateUtils.getTime()
                                    );
                            }
                            // Checked after the type switch, so it overrides a successful type. A
                            // latitude within 0.1 of zero, such as 0.05, is treated as no fix.
                            if (Math.abs(location.getLatitude()) < 0.1) {
                                isLocation = false;
                                SessionApp.appendLogString(
                                        "Locate is 00" +
                                                "  locate time for " +
                                                DateUtils.getDate() + " " + DateUtils.getTime()
                                );
                            }
                            Log.e("locate_type", "" + locat_type);
                        }
                        CrashHandler.getInstance().sendLogFile(SessionApp.getInstance().getApplicationContext());

                        // The Baidu result is copied into a plain Android Location, labelled by
                        // whether network location is allowed. Only latitude and longitude are
                        // carried over.
                        Location loction = null;
                        if (isLocation) {
                            if (CommonUtils.isNetworkLocationAllow
                                    (SessionApp.getInstance().getApplicationContext())) {
                                loction = new Location(LocationManager.NETWORK_PROVIDER);
                            } else {
                                loction = new Location(LocationManager.GPS_PROVIDER);
                            }
                            loction.setLatitude(location.getLatitude());
                            loction.setLongitude(location.getLongitude());
                            // Reads the outer instance's field, so a listener cleared by
                            // stopLocate is not called.
                            if (LocationHelperBaidu.this.currentLocationListener != null) {
                                LocationHelperBaidu.this.currentLocationListener.dealCurrentLocation(loction);
                            }

                        } else {
                            // Fall back to the system location service
                            BaseLocation cellLocationGoogle = new LocationHelper
                                    (SessionApp.getInstance().getApplicationContext());

                            // Each failed result builds a new LocationHelper with time 0, so that
                            // helper stops itself after its first valid fix. It is given the
                            // listener this instance currently holds.
                            cellLocationGoogle.init(LocationHelperBaidu.this.currentLocationListener, 0, "");
                            cellLocationGoogle.startLocate();
                        }

                    }
                });
            }

        }
        return bln;

    }

    @Override
    public boolean startLocate() {
        // hasLocationStart keeps repeated calls from scheduling more starts until stopLocate
        // resets it. After stopLocate, init must run again first, because stopLocate discards the
        // client and the shared task then does nothing.
        if (!hasLocationStart) {
            if (timer == null) {// stopLocate后再次定位
                timer = new Timer();
            }
            // TimerTask只能安排一次，每次定位用新的TimerTask执行task
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's thread about 10 ms after scheduling and starts the
                    // client if one exists.
                    task.run();
                }
            }, 10);
            hasLocationStart = true;
        }
        return true;
    }

    @Override
    public boolean stopLocate() {
        try {
            // Cancelling ends the timer thread. A second stopLocate finds timer null, and the
            // resulting exception is caught and printed here.
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        timer = null;
        if (mLocationClient != null) {
            mLocationClient.stop();
            // With the client dropped, the next init builds a new client with fresh options and a
            // new callback.
            mLocationClient = null;
        }
        hasLocationStart = false;
        currentLocationListener = null;
        return true;
    }

}
