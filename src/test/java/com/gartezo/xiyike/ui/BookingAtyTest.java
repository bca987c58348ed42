/*
 * Follows booking through BookingAty for members made by memberWithAddress, which fills the
 * profile fields and the backend address the booking screen reads. The tests click the screen's
 * pickers and buttons, then check the intents started, the dialogs shown, or the order the backend
 * stored, found by lastOrder. One test moves the default time zone so that the local hour is about
 * 21; tearDown puts it back, since TimeZone.setDefault changes the whole JVM and would leak into
 * later tests.
 */
package com.gartezo.xiyike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Booking a pickup: from MainAty's booking button to the success dialog and the order list. */
@RunWith(RobolectricTestRunner.class)
public class BookingAtyTest {

	/**
	 * The zone in force when this test instance is made, put back after each test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		AppTestSupport.backend();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** A logged-in member with a real name, a store and a family address, as the address screen leaves one. */
	static JsonObject memberWithAddress(String phone) {
		JsonObject member = AppTestSupport.loggedInMember(phone);
		// These go onto the object loggedInMember returned, and later requests see them; the
		// nameless test relies on this when it empties the name after creation.
		member.addProperty("VipRealName", "张三");
		member.addProperty("UnitID", "S1");
		member.addProperty("UnitName", "小西街店");
		member.addProperty("UnitImageURL", "http://localhost/img/unit.png");
		member.addProperty("hasFamilyAddress", 1);
		AppTestSupport.backend().addresses.put(member.get("VipID").getAsString(), JsonParser.parseString(
				"{\"province\":\"江苏省\",\"cityName\":\"南京市\",\"districtName\":\"鼓楼区\",\"address\":\"中山路1号\"}")
				.getAsJsonObject());
		return member;
	}

	@Test
	public void bookingFromMainMakesTheOrderAndTheDialogOpensTheOrderList() {
		JsonObject member = memberWithAddress("13900005001");
		MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
		Intent[] started = new Intent[1];
		// the booking button goes on once the member's info (with its address) has come
		AppTestSupport.await(() -> {
			// Each poll clicks again and takes the intent started; the wait ends on the first
			// click that starts BookingAty.
			main.findViewById(R.id.main_img_booking).performClick();
			started[0] = shadowOf(main).getNextStartedActivity();
			return started[0].getComponent().getClassName().equals(BookingAty.class.getName());
		});
		BookingAty booking = Robolectric.buildActivity(BookingAty.class, started[0]).setup().get();
		TextView address = (TextView) booking.findViewById(R.id.book_text_address);
		AppTestSupport.await(() -> address.getText().toString().equals("中山路1号"));
		AppTestSupport.await(() -> text(booking, R.id.book_text_book_unit).equals("小西街店"));

		booking.findViewById(R.id.book_text_server_region).performClick();
		Intent region = shadowOf(booking).getNextStartedActivity();
		assertEquals(RegionAty.class.getName(), region.getComponent().getClassName());
		assertEquals("http://localhost/img/unit.png", region.getStringExtra("UnitImageURL"));
		booking.findViewById(R.id.book_text_luxery).performClick();
		assertEquals(LuxuryAty.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());

		// The date field's text, whose first four characters are left off when it is compared with
		// ReserveDate below.
		String day = pick(booking, R.id.book_text_book_date, 1);
		// The slots run hourly from 8:00-9:00, so index 2 is 10:00-11:00.
		assertEquals("10:00-11:00", pick(booking, R.id.book_text_book_time, 2));
		// Index 1 of the service type picker is the mode sent as ServiceMode 1.
		assertEquals("到店服务", pick(booking, R.id.book_text_book_type, 1));
		((EditText) booking.findViewById(R.id.book_edit_message)).setText("有两件羊毛衫");
		booking.findViewById(R.id.booking_btn).performClick();
		AppTestSupport.await(() -> dialogText().contains("预约成功"));

		JsonObject order = lastOrder(member);
		assertEquals(day.substring(4), order.get("ReserveDate").getAsString());
		assertEquals("10:00-11:00", order.get("ReserveTime").getAsString());
		assertEquals(1, order.get("ServiceMode").getAsInt());
		// The address sent joins province, city, district and street with no separators.
		assertEquals("江苏省南京市鼓楼区中山路1号", order.get("Address").getAsString());
		assertEquals("有两件羊毛衫", order.get("Remark").getAsString());
		assertEquals("S1", order.get("UnitID").getAsString());

		Dialog success = ShadowDialog.getLatestDialog();
		// The success dialog is the latest one; its order button closes it and starts OrderAty
		// with the store's unitId.
		success.findViewById(R.id.booking_success_dialog_btn_order).performClick();
		assertFalse(success.isShowing());
		Intent orders = shadowOf(booking).getNextStartedActivity();
		assertEquals(OrderAty.class.getName(), orders.getComponent().getClassName());
		assertEquals("S1", orders.getStringExtra("unitId"));
		OrderAty list = Robolectric.buildActivity(OrderAty.class, orders).setup().get();
		// The list loads by request, so the wait polls until the new order number shows in the
		// rendered rows.
		AppTestSupport.await(() -> AppTestSupport.screenText(list.findViewById(R.id.order_listview))
				.contains(order.get("OrderNo").getAsString()));
		String row = AppTestSupport.screenText(list.findViewById(R.id.order_listview));
		// The row shows the date and the slot run together with no space.
		assertTrue(row, row.contains("待取件") && row.contains(day.substring(4) + "10:00-11:00"));
	}

	@Test
	public void aMemberWithNoRealNameIsSentToTheProfileAndARefusedBookingShowsTheFailure() {
		JsonObject nameless = memberWithAddress("13900005002");
		// Emptying the name after creation makes BookingAty hand over to PersonInfoAty at start
		// instead of showing the form.
		nameless.addProperty("VipRealName", "");
		BookingAty first = Robolectric.buildActivity(BookingAty.class).setup().get();
		AppTestSupport.await(() -> shadowOf(first).peekNextStartedActivity() != null);
		Intent profile = shadowOf(first).getNextStartedActivity();
		assertEquals(PersonInfoAty.class.getName(), profile.getComponent().getClassName());
		// imgHead is passed as an empty string.
		assertEquals("", profile.getStringExtra("imgHead"));

		// a member the server no longer knows: SetOrder answers ResultCode 1
		JsonObject member = memberWithAddress("13900005003");
		BookingAty booking = Robolectric.buildActivity(BookingAty.class).setup().get();
		AppTestSupport.await(() -> text(booking, R.id.book_text_book_unit).equals("小西街店"));
		// The member is removed only after the screen has loaded, so the form fills and SetOrder
		// is left to refuse the booking.
		AppTestSupport.backend().members.remove(member.get("VipID").getAsString());
		booking.findViewById(R.id.booking_btn).performClick();
		AppTestSupport.await(() -> dialogText().contains("预约失败"));
		Dialog failed = ShadowDialog.getLatestDialog();
		failed.findViewById(R.id.book_faild_btn_yes).performClick();
		assertFalse(failed.isShowing());
		// A refused booking leaves the screen open for another try.
		assertFalse(booking.isFinishing());
	}

	@Test
	public void afterSevenInTheEveningTomorrowsSlotsAreStillOffered() {
		// local time 21:xx whatever the machine's clock says
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// offset is 21 - utcHour brought into -12..11: for utcHour 5, floorMod(21 - 5 + 12, 24) -
		// 12 = 4 - 12 = -8, and 5 - 8 = -3, which is 21 the day before; for utcHour 20 it is +1.
		int offset = Math.floorMod(21 - utcHour + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		// The delta of 1 covers the hour turning between the UTC read above and this one.
		assertEquals(21, new Date().getHours(), 1);

		memberWithAddress("13900005004");
		BookingAty booking = Robolectric.buildActivity(BookingAty.class).setup().get();
		// Tomorrow's date in the shifted zone, since the formatter uses the default zone.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		// At this hour the date field starts on tomorrow, and the time field on the day's first
		// slot.
		assertTrue(text(booking, R.id.book_text_book_date).endsWith(tomorrow));
		assertEquals("8:00-9:00", text(booking, R.id.book_text_book_time));
		booking.findViewById(R.id.book_text_book_time).performClick();
		AlertDialog slots = (AlertDialog) ShadowDialog.getLatestDialog();
		// All twelve hourly slots are offered, from 8:00-9:00 at index 0 to 19:00-20:00 at index
		// 11.
		assertEquals(12, slots.getListView().getAdapter().getCount());
		assertEquals("19:00-20:00", slots.getListView().getAdapter().getItem(11));
	}

	@Test
	public void aMemberWithNoSavedAddressStillGetsTheBookingScreen() {
		JsonObject member = memberWithAddress("13900005005");
		// Without a saved address, the address request finds nothing, while the store still loads.
		AppTestSupport.backend().addresses.remove(member.get("VipID").getAsString());
		BookingAty booking = Robolectric.buildActivity(BookingAty.class).setup().get();
		AppTestSupport.await(() -> text(booking, R.id.book_text_book_unit).equals("小西街店"));
		// settle waits for the address request to be answered and handled, so the empty field is
		// its result and not a read made too early.
		HomeAddressAtyTest.settle();
		assertEquals("", text(booking, R.id.book_text_address));
		assertFalse(booking.isFinishing());
	}

	/** Opens a picker of the booking screen, takes its item and answers the text it set. */
	private static String pick(Activity booking, int id, int item) {
		booking.findViewById(id).performClick();
		// clickOnItem picks by index, as with the slot and type pickers.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		return text(booking, id);
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Empty text when no dialog has been shown, so polling before one appears just goes on
		// waiting.
		return dialog == null ? "" : AppTestSupport.screenText(dialog.getWindow().getDecorView());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JsonObject lastOrder(JsonObject member) {
		Backend b = AppTestSupport.backend();
		// Holds the backend object's lock while walking its orders map, which requests handled on
		// other threads may be writing.
		synchronized (b) {
			JsonObject last = null;
			for (JsonObject order : b.orders.values()) {
				if (order.get("VipID").equals(member.get("VipID"))) {
					// Every match replaces last, so the last matching order in the map's order is
					// answered, or null if the member has none; the one test that calls this makes
					// a single order for its member.
					last = order;
				}
			}
			return last;
		}
	}
}
