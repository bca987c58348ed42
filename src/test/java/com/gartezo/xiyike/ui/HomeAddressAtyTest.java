/*
 * Exercises HomeAddressAty and the list screens it opens, chaining them by hand because
 * Robolectric only records a started activity: open builds the screen an activity has just
 * started, pick taps a row by its text, and answer feeds a finished screen's result back to its
 * starter. settle follows each networked step; it waits until no NetByGetThread is alive, then
 * drains the main looper. The tests cover saving through the pickers, saving with results handed
 * straight in by receiveResult, the refusals, and the location fixes that fill
 * XiyikeApplication.position.
 */
package com.gartezo.xiyike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.global.XiyikeApplication;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The family address: the area pickers, the store, saving it, and the location it starts. */
@RunWith(RobolectricTestRunner.class)
public class HomeAddressAtyTest {

	@Before
	public void setUp() {
		AppTestSupport.backend();
	}

	@Test
	public void addressPickedAndSavedLetsMainOpenTheRegionAndBooking() {
		AppTestSupport.loggedInMember("13900040001");
		HomeAddressAty home = Robolectric.buildActivity(HomeAddressAty.class).setup().get();
		// The screen's first requests are let finish before the pickers are used.
		settle();
		home.findViewById(R.id.home_address_rl_province).performClick();
		ProvinceListAty provinces = open(home, ProvinceListAty.class);
		CityListAty cities = pick(provinces, "江苏省", CityListAty.class);
		DistrictListAty districts = pick(cities, "南京市", DistrictListAty.class);
		// The district list finishes with its result rather than opening another screen.
		pick(districts, "鼓楼区", null);
		// Results go back up the chain in reverse, district to city, city to province, province to
		// the address screen, which ends holding all three names.
		answer(districts, cities);
		answer(cities, provinces);
		answer(provinces, home);
		assertEquals("江苏省 南京市 鼓楼区", text(home, R.id.home_address_text_province) + " "
				+ text(home, R.id.home_address_text_city) + " " + text(home, R.id.home_address_text_town));

		((EditText) home.findViewById(R.id.home_address_text_detail)).setText("中山北路100号");
		home.findViewById(R.id.home_rl_store).performClick();
		StoreListAty stores = open(home, StoreListAty.class);
		pick(stores, "湖南路店", null);
		answer(stores, home);
		assertEquals("湖南路店", text(home, R.id.home_address_store_name));
		home.findViewById(R.id.home_address_btn_save).performClick();
		settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());

		MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
		settle();
		main.findViewById(R.id.main_item_region).performClick();
		Intent region = shadowOf(main).getNextStartedActivity();
		assertEquals(RegionAty.class.getName(), region.getComponent().getClassName());
		// Once the store is saved, MainAty hands its image URL on to the region screen.
		assertTrue(region.getStringExtra("UnitImageURL").endsWith("/img/area/S02.png"));
		main.findViewById(R.id.main_img_booking).performClick();
		// With the address saved, the booking button starts BookingAty.
		assertEquals(BookingAty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void goCardSaveGoesOnToYearCardsAndTheNextVisitListsTheSavedCitysDistricts() {
		AppTestSupport.loggedInMember("13900040002");
		Context app = RuntimeEnvironment.getApplication();
		// With GoCard set, a successful save goes on to YearCardListAty.
		HomeAddressAty home = Robolectric.buildActivity(HomeAddressAty.class,
				new Intent(app, HomeAddressAty.class).putExtra("GoCard", true)).setup().get();
		settle();
		// the answer CityListAty passes up from DistrictListAty
		home.findViewById(R.id.home_address_rl_city).performClick();
		// receiveResult delivers it to the request just started with result code 200, so the city
		// and district screens never run.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 200, new Intent().putExtra("city", "苏州市")
				.putExtra("cityId", "320500").putExtra("district", "姑苏区").putExtra("downId", "320508").putExtra("code", "SZ08"));
		((EditText) home.findViewById(R.id.home_address_text_detail)).setText("观前街10号");
		home.findViewById(R.id.home_rl_store).performClick();
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 200,
				new Intent().putExtra("storeId", "S09").putExtra("storeName", "观前街店"));
		home.findViewById(R.id.home_address_btn_save).performClick();
		settle();
		assertEquals(YearCardListAty.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());

		// A fresh screen reads the saved city, district, detail and store back.
		HomeAddressAty again = Robolectric.buildActivity(HomeAddressAty.class).setup().get();
		settle();
		assertEquals("苏州市 姑苏区 观前街10号 观前街店", text(again, R.id.home_address_text_city) + " "
				+ text(again, R.id.home_address_text_town) + " " + text(again, R.id.home_address_text_detail) + " "
				+ text(again, R.id.home_address_store_name));
		again.findViewById(R.id.home_address_rl_town).performClick();
		DistrictListAty districts = open(again, DistrictListAty.class);
		settle();
		// The district list holds only the saved city's districts, one per line.
		assertEquals("姑苏区\n工业园区\n", AppTestSupport.screenText(districts.findViewById(R.id.province_listview)));
	}

	@Test
	public void saveIsRefusedWithoutAnAddressAStoreOrADistrict() {
		JsonObject member = AppTestSupport.loggedInMember("13900040003");
		HomeAddressAty home = Robolectric.buildActivity(HomeAddressAty.class).setup().get();
		settle();
		home.findViewById(R.id.home_address_btn_save).performClick();
		settle();
		// The checks come in order, detail address, store, then district; each only speaks once
		// the one before passes.
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		((EditText) home.findViewById(R.id.home_address_text_detail)).setText("中山北路8号");
		home.findViewById(R.id.home_address_btn_save).performClick();
		settle();
		assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());
		// a store but no district: the server's refusal
		home.findViewById(R.id.home_rl_store).performClick();
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 200,
				new Intent().putExtra("storeId", "S01").putExtra("storeName", "鼓楼店"));
		home.findViewById(R.id.home_address_btn_save).performClick();
		settle();
		assertEquals("请选择区县", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// The refusals leave hasFamilyAddress at 0 on the backend's member.
		assertEquals(0, member.get("hasFamilyAddress").getAsInt());
	}

	@Test
	public void theDevicesFixesFillThePositionWhileTheAddressIsOpen() {
		AppTestSupport.loggedInMember("13900040004");
		// Only the open screen matters here; the fixes below reach the app while it is running.
		Robolectric.buildActivity(HomeAddressAty.class).setup();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix(32.0700, 118.7700));
		shadowOf(Looper.getMainLooper()).idle();
		// The position is longitude then latitude, comma-joined, as the doubles print: 118.7700
		// and 32.0700 read as 118.77,32.07.
		assertEquals("118.77,32.07", XiyikeApplication.position);
		// the option HomeAddressAty sets asks for a fix every second, not once
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		shadowOf(lm).simulateLocation(fix(31.3150, 120.6300));
		shadowOf(Looper.getMainLooper()).idle();
		// 31.3150 prints as 31.315, as the doubles print without trailing zeros.
		assertEquals("120.63,31.315", XiyikeApplication.position);
	}

	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Both stamps are taken now, from the wall clock and from the elapsed realtime clock, as
		// for a fresh fix.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	/** Waits until no request of the app is on its way, and its answer is handled. */
	static void settle() {
		// A request thread is spotted by its class name ending in NetByGetThread; while one is
		// alive, an answer is still on its way.
		AppTestSupport.await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.isAlive() && t.getClass().getName().endsWith("NetByGetThread")));
		// The answer may be posted as the thread ends, so the looper runs once more after the
		// wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity that from started last, running. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		// getNextStartedActivity also removes the intent, so each open consumes one start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps the row showing name in a list screen, and runs the screen it opens (if any). */
	static <T extends Activity> T pick(Activity list, String name, Class<T> next) {
		settle();
		// The store list has its own list view id; the province, city and district lists share
		// province_listview.
		ListView view = (ListView) list.findViewById(list instanceof StoreListAty ? R.id.store_list_listview : R.id.province_listview);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// A row matches only when its first line is exactly the name, so a name that merely
			// starts another doesn't match.
			if (AppTestSupport.screenText(view.getAdapter().getView(i, null, view)).startsWith(name + "\n")) {
				// No row view is passed; the index serves as both position and id.
				view.performItemClick(null, i, i);
				// A null next is for lists that finish with a result instead of opening a screen.
				return next == null ? null : open(list, next);
			}
		}
		// Fails when no loaded row carries the name.
		throw new AssertionError(name + " not listed");
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void answer(Activity child, Activity parent) {
		assertTrue(child.isFinishing());
		// The child's own intent stands for the request, which Robolectric matches to the parent's
		// pending start for a result.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
