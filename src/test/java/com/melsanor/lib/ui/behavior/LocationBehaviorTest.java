/*
 * Drives the library's location behaviors on a screen backed by Robolectric's shadow location
 * manager, with GPS off and the network provider on. Fixes are fed through simulateLocation and
 * gathered in a list, and the registered listeners are read back by the simple name of each one's
 * enclosing class. This lets the tests tell Baidu's listener from Google's locate and see when a
 * behavior has stopped listening. The cases are a fix that ends listening, Google taking over
 * after Baidu's timeout, refusals when the location service or the network is off, reverse lookup
 * of an address, and the system's own single fix.
 */
package com.melsanor.lib.ui.behavior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.global.Configuration;
import com.melsanor.lib.locate.WXLocateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Locating through the behaviors: Baidu, then Google; the system's own location; the address of a place. */
@RunWith(RobolectricTestRunner.class)
public class LocationBehaviorTest {

	/**
	 * Reuses the template screen from NetBehaviorTest and counts calls to handleLocateException.
	 */
	public static class Screen extends NetBehaviorTest.Screen {
		int locateExceptions;
		@Override public void handleLocateException() { locateExceptions++; }
	}

	private Screen screen;
	private ShadowLocationManager lm;
	/**
	 * Every fix handed to a behavior's callback, in arrival order.
	 */
	private final List<Location> fixes = new ArrayList<>();
	private LocationBehaviorBaidu baidu;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(Screen.class).setup().get();
		lm = shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE));
		// With only the network provider on, the behaviors register there, which is the one
		// provider listening() inspects.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		baidu = new LocationBehaviorBaidu(screen);
	}

	@After
	public void tearDown() {
		// Stops Baidu after each test so that no listener or timer of one test outlives it.
		baidu.stopLocation();
	}

	/**
	 * Builds a network fix stamped with the current time.
	 */
	static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private List<String> listening() {
		List<String> owners = new ArrayList<>();
		for (LocationListener l : lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER)) {
			// getEnclosingClass returns null for a top-level class, so this assumes every listener
			// is a nested or anonymous class of its behavior.
			owners.add(l.getClass().getEnclosingClass().getSimpleName());
		}
		return owners;
	}

	@Test
	public void baiduGivesTheFixAndStops() {
		assertTrue(baidu.startLocation(fixes::add, 0));
		// Waits for a listener before sending, because simulateLocation only reaches listeners
		// already registered.
		AppTestSupport.await(() -> !listening().isEmpty());
		lm.simulateLocation(fix(32.0415, 118.7841));
		AppTestSupport.await(() -> !fixes.isEmpty());
		assertEquals(32.0415, fixes.get(0).getLatitude(), 1e-9);
		assertEquals(118.7841, fixes.get(0).getLongitude(), 1e-9);
		// Listening stops after the first fix, and the count staying at one shows that no second
		// delivery follows.
		AppTestSupport.await(() -> listening().isEmpty());
		assertEquals(1, fixes.size());
	}

	@Test
	public void googleTakesOverWhenBaiduGivesNoFixIn10s() {
		// No fix is sent here, so the only way forward is Baidu's timeout.
		assertTrue(baidu.startLocation(fixes::add, 0));
		// Baidu's timer gives up after 10 s, stops Baidu's client and starts Google's locate
		AppTestSupport.await(() -> listening().equals(Collections.singletonList("GoogleLocate")));
		lm.simulateLocation(fix(30.2590, 120.1400));
		AppTestSupport.await(() -> !fixes.isEmpty());
		assertEquals(30.2590, fixes.get(0).getLatitude(), 1e-9);
		AppTestSupport.await(() -> listening().isEmpty());
	}

	@Test
	public void refusesWithoutLocationServiceOrNetwork() {
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With the network provider off, startLocation returns false and shows an alert whose
		// message is checked.
		assertFalse(baidu.startLocation(fixes::add, 0));
		assertEquals("定位服务没有启动，请点击确定去设置该选项",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network and all networks makes the second call find no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).clearAllNetworks();
		assertFalse(baidu.startLocation(fixes::add, 0));
		// The count is one after both refusals, so exactly one of them reported through
		// handleLocateException.
		assertEquals(1, screen.locateExceptions);
		assertEquals("当前网络连接不稳定，请确保网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addressOfAPlaceThroughBaidusWebService() {
		// Points the address lookup at the configured root_url, where AppTestSupport.backend()
		// answers it.
		WXLocateManager.baiduApiUrl = Configuration.getProperty("root_url");
		AppTestSupport.backend();
		baidu.startLocation(fixes::add, 0);
		List<String> addresses = new ArrayList<>();
		baidu.getAddress(32.0415, 118.7841, addresses::add);
		AppTestSupport.await(() -> !addresses.isEmpty());
		assertEquals("江苏省南京市玄武区中山路18号", addresses.get(0));
		// and when not locating
		baidu.stopLocation();
		// The same lookup after stopLocation still gives the address, so getAddress does not
		// depend on an active locate.
		baidu.getAddress(32.0415, 118.7841, addresses::add);
		AppTestSupport.await(() -> addresses.size() == 2);
		assertEquals("江苏省南京市玄武区中山路18号", addresses.get(1));
	}

	@Test
	public void systemLocationGivesOneFix() {
		LocationBehavior behavior = new LocationBehavior(screen);
		assertTrue(behavior.startLocation(fixes::add, 0));
		lm.simulateLocation(fix(32.0415, 118.7841));
		// The system behavior's fix is handled on the main looper, so the looper is idled before
		// the counts are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, fixes.size());
		assertTrue(listening().isEmpty());
	}
}
