/*
 * Checks LocationHelperBaidu and LocationHelper on the application's shadow location manager,
 * sending each fix on the GPS provider once a listener is registered there. init takes a listener,
 * a number and a coordinate type name, and startLocate begins listening. The tests check that a
 * fix reaches the listener, that stopLocate removes every listener, and that a restart delivers
 * the newest last-known fix. They also check that LocationHelper takes one fix and can be set up
 * again with a new listener, and that a fix at 0,0 makes Baidu's helper hand over to
 * LocationHelper.
 */
package com.melsanor.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.gartezo.xiyike.AppTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** LocationHelperBaidu: Baidu's fix, and the system's own location when Baidu's fix is no place. */
@RunWith(RobolectricTestRunner.class)
public class LocationHelperBaiduTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so each test gets its own shadow handle and fix
	 * list.
	 */
	private final ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	private final List<Location> fixes = new ArrayList<>();

	private void send(double lat, double lng) {
		// Waits for a GPS listener first, since a fix sent before one is registered reaches
		// nobody.
		AppTestSupport.await(() -> !lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		lm.simulateLocation(l);
	}

	@Test
	public void baidusFixReachesTheListener() {
		LocationHelperBaidu helper = new LocationHelperBaidu(app);
		assertTrue(helper.init(fixes::add, 0, "gcj02"));
		assertTrue(helper.startLocate());
		send(32.05, 118.78);
		AppTestSupport.await(() -> !fixes.isEmpty());
		assertEquals(32.05, fixes.get(0).getLatitude(), 1e-9);
		helper.stopLocate();
		// Called with no provider, this checks the listeners of every provider.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());

		// started again after the stop, in the southern hemisphere: Baidu gives the newest known fix
		Location south = new Location(LocationManager.GPS_PROVIDER);
		south.setLatitude(-33.87);
		south.setLongitude(151.21);
		// Stamped a second ahead, so it is newer than the fix sent before.
		south.setTime(System.currentTimeMillis() + 1000);
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, south);
		assertTrue(helper.init(fixes::add, 0, "gcj02"));
		assertTrue(helper.startLocate());
		// No fix is sent this time, so the second entry can only come from the last known
		// location.
		AppTestSupport.await(() -> fixes.size() == 2);
		assertEquals(-33.87, fixes.get(1).getLatitude(), 1e-9);
		helper.stopLocate();
	}

	@Test
	public void theSystemLocationTakesSouthernFixesAndStartsAgainWithANewListener() {
		LocationHelper helper = new LocationHelper(app);
		assertTrue(helper.init(fixes::add, 0, ""));
		helper.startLocate();
		send(-33.87, 151.21);
		AppTestSupport.await(() -> !fixes.isEmpty());
		// one fix and it stops; then it is asked again
		List<Location> again = new ArrayList<>();
		// The second fix must reach only the new list; fixes staying at one shows that the first
		// listener is no longer called.
		assertTrue(helper.init(again::add, 0, ""));
		helper.startLocate();
		send(-34.60, -58.38);
		AppTestSupport.await(() -> !again.isEmpty());
		assertEquals(-34.60, again.get(0).getLatitude(), 1e-9);
		assertEquals(1, fixes.size());
	}

	@Test
	public void aFixAtZeroHandsOverToTheSystemLocation() {
		LocationHelperBaidu helper = new LocationHelperBaidu(app);
		helper.init(fixes::add, 0, "gcj02");
		helper.startLocate();
		// A fix at 0,0 is not passed on; the wait is for a listener whose enclosing class is
		// LocationHelper.
		send(0, 0);
		AppTestSupport.await(() -> lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).stream()
				.anyMatch(l -> l.getClass().getEnclosingClass() == LocationHelper.class));
		assertTrue(fixes.isEmpty());
		send(30.26, 120.14);
		AppTestSupport.await(() -> !fixes.isEmpty());
		assertEquals(120.14, fixes.get(0).getLongitude(), 1e-9);
		// After handing on the one fix, every listener is removed.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}
}
