/* Stand-in for the Baidu location SDK's LocationClient. There is no Baidu service or device here:
 * the client takes its fixes from Android's LocationManager (which Robolectric can feed with
 * shadowOf(locationManager).simulateLocation(...) / setLastKnownLocation(...)).
 *  - Providers: GPS_PROVIDER when the option opens GPS (a fresh option does); NETWORK_PROVIDER as well when the option's
 *    priority is NetWorkFirst, or when GPS is not opened or the GPS provider is off.
 *  - start(): delivers the newest last known fix of those providers as TypeCacheLocation (unless
 *    the option disables the cache), and registers for updates with the option's scan span as
 *    minTime. A scan span below 1000 ms means one fix per start(): a cached fix counts as that fix,
 *    otherwise the first live fix does, and the updates are then removed (the client stays started
 *    until stop(), and a later start() asks for another fix). When no chosen provider is on and no
 *    cached fix was given, a failed fix (TypeNetWorkException, latitude/longitude Double.MIN_VALUE)
 *    is delivered instead.
 *  - Live fixes become TypeGpsLocation (GPS provider) or TypeNetWorkLocation (any other provider).
 *  - City/province are filled through android.location.Geocoder when Geocoder.isPresent() and the
 *    option's address type is "all" or "detail"; otherwise they stay null.
 *  - Every fix reaches each registered BDLocationListener's onReceiveLocation on the main thread;
 *    stop() removes the updates and drops fixes not yet delivered.
 *  - setLocOption() takes a copy of the option; on a started client it re-registers the updates with
 *    the new option (without a cached fix). */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();

    private LocationClientOption option = new LocationClientOption();
    private LocationManager locationManager;
    private boolean started;
    /** Bumped by start() and stop(): fixes posted for an older session are dropped. */
    private int session;
    /** Registered with the LocationManager and still wanting fixes. */
    private boolean listening;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onSystemFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        // The context is only used from start() on: an Application may build its client before its
        // base context is attached.
        this.context = context;
    }

    public synchronized void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : new LocationClientOption(option);
        if (started) {
            register(false);
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        Location cached;
        LocationClientOption opt;
        int forSession;
        synchronized (this) {
            started = true;
            session++;
            cached = register(true);
            opt = option;
            forSession = session;
        }
        if (cached != null) {
            publish(cached, BDLocation.TypeCacheLocation, opt, forSession); // outside the lock: may geocode
        }
    }

    public synchronized void stop() {
        started = false;
        session++;
        unregister();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    // ---------------------------------------------------------------------------------------------

    private LocationManager locationManager() {
        if (locationManager == null && context != null) {
            Context app = context.getApplicationContext();
            locationManager = (LocationManager) (app != null ? app : context)
                    .getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    /**
     * Called with the lock held. Registers for updates as the option says; returns the cached fix
     * to deliver (start() only), or null.
     */
    private Location register(boolean withCache) {
        unregister();
        final LocationClientOption opt = option;
        final int forSession = session;
        LocationManager lm = locationManager();
        if (lm == null) {
            post(failedFix(), forSession);
            return null;
        }

        List<String> providers = new ArrayList<String>();
        boolean gpsOn = opt.openGps && isEnabled(lm, LocationManager.GPS_PROVIDER);
        if (opt.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (opt.priority == LocationClientOption.NetWorkFirst || !gpsOn) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }

        Location cached = null;
        if (withCache && !opt.cacheDisabled) {
            cached = newestLastKnown(lm, providers);
            if (cached != null && !opt.isPeriodic()) {
                return cached; // the one fix asked for
            }
        }

        long minTime = opt.isPeriodic() ? opt.scanSpan : 0L;
        boolean anyOn = false;
        for (String provider : providers) {
            try {
                lm.requestLocationUpdates(provider, minTime, 0f, systemListener, Looper.getMainLooper());
                listening = true;
                anyOn |= isEnabled(lm, provider);
            } catch (RuntimeException e) { // SecurityException, IllegalArgumentException (no such provider)
                Log.w(TAG, "cannot listen to provider " + provider + ": " + e);
            }
        }
        if (!anyOn && cached == null) {
            post(failedFix(), forSession);
            if (!opt.isPeriodic()) {
                unregister(); // the failure is the one fix; periodic clients keep waiting for a provider
            }
        }
        return cached;
    }

    /** Called with the lock held. */
    private void unregister() {
        if (listening) {
            listening = false;
            try {
                locationManager.removeUpdates(systemListener);
            } catch (RuntimeException e) {
                Log.w(TAG, "removeUpdates: " + e);
            }
        }
    }

    private static boolean isEnabled(LocationManager lm, String provider) {
        try {
            return lm.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Location newestLastKnown(LocationManager lm, List<String> providers) {
        Location newest = null;
        for (String provider : providers) {
            try {
                Location known = lm.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                    newest = known;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "getLastKnownLocation(" + provider + "): " + e);
            }
        }
        return newest;
    }

    /** A live fix from the LocationManager, on the main thread. */
    private void onSystemFix(Location location) {
        LocationClientOption opt;
        int forSession;
        synchronized (this) {
            if (!started || !listening || location == null) {
                return;
            }
            opt = option;
            forSession = session;
            if (!opt.isPeriodic()) {
                unregister(); // one fix per start()
            }
        }
        int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        publish(location, type, opt, forSession);
    }

    private void publish(Location location, int type, LocationClientOption opt, final int forSession) {
        long t = location.getTime() != 0 ? location.getTime() : System.currentTimeMillis();
        final BDLocation fix = new BDLocation(type, location.getLatitude(), location.getLongitude(),
                location.hasAccuracy() ? location.getAccuracy() : 0f, formatTime(t));
        if (!opt.wantsAddress() || !Geocoder.isPresent()) {
            post(fix, forSession);
            return;
        }
        Geocoder geocoder = new Geocoder(locationContext());
        if (Build.VERSION.SDK_INT >= 33) {
            geocodeAsync(geocoder, fix, forSession);
        } else {
            try {
                @SuppressWarnings("deprecation")
                List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                fillAddress(fix, found);
            } catch (Exception e) { // IOException (no backend), IllegalArgumentException
                Log.w(TAG, "geocoder: " + e);
            }
            post(fix, forSession);
        }
    }

    private void geocodeAsync(Geocoder geocoder, final BDLocation fix, final int forSession) {
        try {
            geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1,
                    new Geocoder.GeocodeListener() {
                        @Override
                        public void onGeocode(List<Address> addresses) {
                            fillAddress(fix, addresses);
                            post(fix, forSession);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            Log.w(TAG, "geocoder: " + errorMessage);
                            post(fix, forSession);
                        }
                    });
        } catch (RuntimeException e) {
            Log.w(TAG, "geocoder: " + e);
            post(fix, forSession);
        }
    }

    private static void fillAddress(BDLocation fix, List<Address> addresses) {
        if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null) {
            Address address = addresses.get(0);
            fix.setAddress(address.getAdminArea(), address.getLocality());
        }
    }

    private Context locationContext() {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private static BDLocation failedFix() {
        return new BDLocation(BDLocation.TypeNetWorkException, Double.MIN_VALUE, Double.MIN_VALUE, 0f,
                formatTime(System.currentTimeMillis()));
    }

    private static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private void post(final BDLocation fix, final int forSession) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LocationClient.this) {
                    if (!started || forSession != session) {
                        return; // stopped or restarted since
                    }
                }
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }
}
