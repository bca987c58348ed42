/*
 * Tests the locate library against Robolectric's telephony, wifi and location shadows. It covers
 * WXLocateManager's station, wifi and network timers, LocationStateBaidu's city lookup, and the
 * coordinate conversion request. manager() builds each WXLocateManager with a callback that writes
 * every fix into fixes as "source lat,lng". Each timer test starts a timer, feeds a location if
 * one is needed, waits for a first entry and then stops the timer. ShadowPlaces replaces the
 * geocoder for the whole class and answers every reverse lookup with a static list that the test
 * sets.
 */
package com.melsanor.lib.locate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.global.Configuration;
import com.melsanor.lib.ui.behavior.NetBehaviorTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** The station and wifi locates, Baidu's city and province, and Baidu's coordinate conversion. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocateTest.ShadowPlaces.class)
public class LocateTest {

	/** The device's geocoder: it names every point with the places a test sets (Robolectric's own keeps them per instance). */
	@Implements(Geocoder.class)
	public static class ShadowPlaces {
		/**
		 * The list is static so a test can set it before LocationStateBaidu creates its own
		 * Geocoder.
		 */
		static List<Address> places = new ArrayList<>();
		/**
		 * Reports a geocoder as present whatever the device.
		 */
		@Implementation protected static boolean isPresent() { return true; }
		/**
		 * The listener form of the lookup ignores the point and max and hands back places at once,
		 * on the calling thread.
		 */
		@Implementation protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener l) { l.onGeocode(places); }
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	/**
	 * Each fix is stored as "source lat,lng" in arrival order; the tests read only the first one.
	 */
	private final List<String> fixes = new ArrayList<>();

	private WXLocateManager manager() {
		// The third argument is a set-up NetBehaviorTest.Screen activity. manager() always runs
		// initLocateManager before handing the manager out.
		WXLocateManager m = new WXLocateManager(app, (source, lat, lng) -> fixes.add(source + " " + lat + "," + lng),
				Robolectric.buildActivity(NetBehaviorTest.Screen.class).setup().get());
		m.initLocateManager();
		return m;
	}

	static Location fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Each location is stamped with the current time, in milliseconds since the epoch.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void stationLocatesFromTheCdmaCellAndWifiFromTheNetworkFix() {
		CdmaCellLocation cell = new CdmaCellLocation();
		// A degree is 3600 seconds of four quarters each, or 14400 quarter seconds, so 461520 /
		// 14400 = 32.05 and 1710432 / 14400 = 118.78.
		cell.setCellLocationData(1, 461520, 1710432, 2, 3); // 32.05, 118.78 in quarter seconds
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
		WXLocateManager m = manager();
		m.startTimer(WXLocateManager.STATION, 0);
		AppTestSupport.await(() -> !fixes.isEmpty());
		// Each timer is stopped before fixes is cleared and reused for the next locate.
		m.stopTimer();
		assertEquals("Station 32.05,118.78", fixes.get(0));

		fixes.clear();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// The wifi locate listens on the network provider, so wifi and that provider are both
		// turned on first.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		m = manager();
		m.startTimer(WXLocateManager.WIFI, 0);
		// simulateLocation reaches only listeners that are already registered. The test therefore
		// waits for the manager to ask for updates before it feeds the fix.
		AppTestSupport.await(() -> !lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.26, 120.14));
		AppTestSupport.await(() -> !fixes.isEmpty());
		m.stopTimer();
		assertEquals("Wifi 30.26,120.14", fixes.get(0));
	}

	private static Address place(String province, String city) {
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(province);
		a.setLocality(city);
		return a;
	}

	@Test
	public void baiduGivesTheFixWithItsCityOrElseItsProvince() {
		// One place with both a province and a city; the city should win.
		ShadowPlaces.places = Collections.singletonList(place("浙江省", "杭州市"));
		LocationStateBaidu state = new LocationStateBaidu(app);
		state.startUpdating();
		lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.26, 120.14));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LocationStateBaidu.UPDATE_RESULT_OK, state.waitUpdating(0));
		// The test expects location type 2 for this GPS fix and writes it out as " GPS".
		assertEquals("杭州市 30.26,120.14 GPS", state.getCityName() + " " + state.getLatitude() + ","
				+ state.getLongitude() + (state.getLocationType() == 2 ? " GPS" : ""));

		// With no locality the province 上海市 is used as the city name.
		ShadowPlaces.places = Collections.singletonList(place("上海市", null));
		state.startUpdating();
		lm.simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.23, 121.47));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上海市", state.getCityName());

		// no provider on: the failed fix
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		state.startUpdating();
		shadowOf(Looper.getMainLooper()).idle();
		// With GPS off the update ends as FAILED. stop then ends the updates before the test
		// returns.
		assertEquals(LocationStateBaidu.UPDATE_RESULT_FAILED, state.waitUpdating(0));
		state.stop();
	}

	@Test
	public void googleToBaiduSendsLongitudeAsXAndAnswersLatitudeFirst() {
		// baiduApiUrl is static, and here it points the conversion at root_url, where
		// AppTestSupport.backend() answers.
		WXLocateManager.baiduApiUrl = Configuration.getProperty("root_url");
		AppTestSupport.backend();
		List<double[]> converted = new ArrayList<>();
		// The arguments go latitude first. The answer array comes back latitude first as well:
		// (32.0415, 118.7841) becomes [32.04774, 118.79054].
		manager().googleToBaidu(32.0415, 118.7841, converted::add);
		AppTestSupport.await(() -> !converted.isEmpty());
		// The 1e-5 tolerance compares to five decimal places.
		assertEquals(32.04774, converted.get(0)[0], 1e-5);
		assertEquals(118.79054, converted.get(0)[1], 1e-5);
	}

	@Test
	public void googleGivesASouthernFix() {
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// GPS off and network on leaves the Google locate only the network provider. The negative
		// latitude checks that a southern fix keeps its sign.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		WXLocateManager m = manager();
		m.startGooogleTimer();
		AppTestSupport.await(() -> !lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -33.87, 151.21));
		AppTestSupport.await(() -> !fixes.isEmpty());
		m.stopGoogleTimer();
		assertEquals("Google -33.87,151.21", fixes.get(0));
	}
}
