/*
 * Drives the order list activity through Robolectric against the backend object that
 * AppTestSupport.backend() returns. Orders are booked and signed directly on that backend, and the
 * list is reached the way a member reaches it, from MineAty. Each step waits on loaded() before it
 * reads rows. pull() feeds raw touch events to the pull-to-refresh view, so paging goes through
 * the same gesture handling as a finger, and row() and button() find on-screen rows by adapter
 * position. The tests cover paging in both tabs, cancelling a waiting order, and opening the
 * check-in photo viewer from a row.
 */
package com.gartezo.xiyike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Orders;

/** The order list: its two tabs page by page, cancelling a waiting order, and an order's check-in photos. */
@RunWith(RobolectricTestRunner.class)
public class OrderAtyTest {

	@Before
	public void setUp() {
		// Touches the shared backend before each test; the returned object is dropped here and
		// fetched again wherever it is needed.
		AppTestSupport.backend();
	}

	/** A booked order of the member (待取件), made as SetOrder makes it; answers its OrderID. */
	static String order(JsonObject member, int day) {
		// Formats the day as two digits, so day 3 becomes 2030-01-03, and books it at unit S1, the
		// unit openOrders gives the member; the OrderID from the answer is returned.
		return Orders.book(AppTestSupport.backend(), member, JsonParser.parseString(String.format(
				"{\"ReserveDate\":\"2030-01-%02d\",\"ReserveTime\":\"9:00-10:00\",\"UnitID\":\"S1\"}", day))
				.getAsJsonObject()).get("OrderID").getAsString();
	}

	/** The order list as a member opens it from their page. */
	static OrderAty openOrders(JsonObject member) {
		// Set before MineAty opens, so the order-list intent asserted below carries unitId S1.
		member.addProperty("UnitID", "S1");
		MineAty mine = Robolectric.buildActivity(MineAty.class).setup().get();
		TextView name = (TextView) mine.findViewById(R.id.mine_text_vip_name);
		// Waits until the member's name is on screen before tapping the order entry, so MineAty
		// has its data when it builds the intent.
		AppTestSupport.await(() -> name.getText().length() > 0);
		mine.findViewById(R.id.mine_text_order).performClick();
		Intent intent = shadowOf(mine).getNextStartedActivity();
		assertEquals("S1", intent.getStringExtra("unitId"));
		OrderAty orders = Robolectric.buildActivity(OrderAty.class, intent).setup().get();
		// Returns only once the first page has answered and the refresh view has settled.
		AppTestSupport.await(() -> loaded(orders));
		return orders;
	}

	/** The list has its answer (shown, or gone for the empty view) and the pull is over. */
	static boolean loaded(OrderAty orders) {
		// INVISIBLE counts as still loading, while VISIBLE, or GONE when the empty view replaces
		// the list, counts as answered; scrollY 0 means the refresh view has drawn its header or
		// footer back in.
		return list(orders).getVisibility() != View.INVISIBLE && orders.findViewById(R.id.order_refresh).getScrollY() == 0;
	}

	static ListView list(OrderAty orders) {
		return (ListView) orders.findViewById(R.id.order_listview);
	}

	static void tab(OrderAty orders, int id) {
		// Switching tabs reloads the list, so it waits on loaded() just as the first opening does.
		orders.findViewById(id).performClick();
		AppTestSupport.await(() -> loaded(orders));
	}

	/** Drags a finger on the pull-to-refresh view from one height to another and lets go; waits for the answer. */
	static void pull(OrderAty orders, int fromY, int toY) {
		// Dragging from 300 to 100 moves the finger up and asks for the next page at the list's
		// end; dragging from 100 to 300 pulls down for the first page at its top.
		View view = orders.findViewById(R.id.order_refresh);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// The middle move lands halfway, at 200 in either direction, so the view sees a gradual
		// drag before the finger reaches its end point.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
		AppTestSupport.await(() -> loaded(orders));
	}

	/** The row of the list at a position (as shown). */
	static View row(OrderAty orders, int position) {
		ListView list = list(orders);
		// Only rows on screen are children, so the position is shifted by the first visible one; a
		// position scrolled off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static Button button(OrderAty orders, int position, int id) {
		return (Button) row(orders, position).findViewById(id);
	}

	static String toast() {
		// Runs the main looper's queued work first, so a toast posted by a click is the latest
		// one.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void bothTabsLoadPageByPageDownToTheLastPage() {
		JsonObject member = AppTestSupport.loggedInMember("13900005101");
		String[] ids = new String[15];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = order(member, i + 1);
		}
		// Signs the first three of the fifteen bookings, which leaves twelve waiting and three
		// done.
		for (int i = 0; i < 3; i++) {
			Orders.sign(AppTestSupport.backend(), ids[i], 2, 30);
		}
		OrderAty orders = openOrders(member);
		ListView list = list(orders);
		// Twelve waiting orders arrive ten to a page.
		assertEquals(10, list.getCount());
		String first = AppTestSupport.screenText(row(orders, 0));
		// The first row is day 15, the latest booking; its date and time are shown run together.
		assertTrue(first, first.contains("待取件") && first.contains("2030-01-159:00-10:00"));

		// pull up at the end of the list: the next page, then nothing more past the last one
		list.setSelection(9);
		// Idling lets the list lay out at its end, so the upward drag reaches the footer instead
		// of scrolling rows.
		shadowOf(Looper.getMainLooper()).idle();
		pull(orders, 300, 100);
		// The second page adds the remaining two waiting orders: 10 + 2 = 12.
		assertEquals(12, list.getCount());
		list.setSelection(11);
		shadowOf(Looper.getMainLooper()).idle();
		pull(orders, 300, 100);
		// A pull past the last page adds nothing, and the footer falls back to its resting text.
		assertEquals(12, list.getCount());
		assertEquals("上拉加载更多", ((TextView) orders.findViewById(R.id.refresh_footer_text)).getText().toString());

		// pull down at the top: the first page again
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(orders, 100, 300);
		// Refreshing drops the second page and leaves only the first ten.
		assertEquals(10, list.getCount());

		tab(orders, R.id.order_text_done);
		// The done tab holds the three signed orders; their rows show the 30 passed to sign() as a
		// price with two decimals.
		assertEquals(3, list.getCount());
		String done = AppTestSupport.screenText(row(orders, 0));
		assertTrue(done, done.contains("已签收") && done.contains("￥30.00"));
	}

	@Test
	public void aWaitingOrderIsCancelledAndLeavesTheUnfinishedList() {
		JsonObject member = AppTestSupport.loggedInMember("13900005102");
		// The day-1 order goes to the done tab at once, so only the day-2 booking is waiting.
		Orders.sign(AppTestSupport.backend(), order(member, 1), 1, 20);
		String waiting = order(member, 2);
		OrderAty orders = openOrders(member);
		assertEquals(1, list(orders).getCount());
		button(orders, 0, R.id.order_item_btn_cancel).performClick();
		// The cancel takes effect only after the yes button of the confirming dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_dialog_btn_yes).performClick();
		AppTestSupport.await(() -> loaded(orders));
		// With the last waiting order gone, the list is empty and the empty view is shown in its
		// place.
		assertEquals(0, list(orders).getCount());
		assertEquals(View.VISIBLE, orders.findViewById(R.id.order_empty_view).getVisibility());
		// The backend records the cancelled order with status 5.
		assertEquals(5, AppTestSupport.backend().orders.get(waiting).get("Status").getAsInt());

		tab(orders, R.id.order_text_done);
		// The done tab now has both the signed and the cancelled order, with the cancelled one
		// first.
		assertEquals(2, list(orders).getCount());
		assertTrue(AppTestSupport.screenText(row(orders, 0)).contains("已取消"));
		// Tapping cancel on an order that is already cancelled only answers with a toast.
		button(orders, 0, R.id.order_item_btn_cancel).performClick();
		assertEquals("亲,订单已经取消喽!", toast());
	}

	@Test
	public void aSignedOrderShowsItsCheckInPhotosAndItsRowServesAWaitingOrderAgain() {
		JsonObject member = AppTestSupport.loggedInMember("13900005103");
		Orders.sign(AppTestSupport.backend(), order(member, 1), 2, 45.5);
		order(member, 2);
		OrderAty orders = openOrders(member);
		// Row 0 of the waiting tab is the unsigned order; its photo viewer has nothing to page
		// through and says so in a toast.
		button(orders, 0, R.id.order_item_btn_detail).performClick();
		Robolectric.buildActivity(ScannerPictureAty.class, shadowOf(orders).getNextStartedActivity()).setup();
		assertEquals("暂无清点照片", toast());

		tab(orders, R.id.order_text_done);
		String row = AppTestSupport.screenText(row(orders, 0));
		assertTrue(row, row.contains("已签收") && row.contains("￥45.50"));
		// The signed order's viewer gets two pages, and the image on the first page is set to a
		// bitmap 64 pixels wide once it loads.
		button(orders, 0, R.id.order_item_btn_detail).performClick();
		ScannerPictureAty photos = Robolectric.buildActivity(ScannerPictureAty.class,
				shadowOf(orders).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) photos.findViewById(R.id.scanner_picture_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		ImageView first = (ImageView) pager.getChildAt(0);
		AppTestSupport.await(() -> first.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 64);

		// the signed order's row (评价) drawn again for the waiting order offers the cancel
		View signed = row(orders, 0);
		// The row view is kept from the done tab and handed to the waiting tab's adapter as a
		// recycled view, so getView must reset the signed-order state that view carries.
		tab(orders, R.id.order_text_server);
		View waiting = list(orders).getAdapter().getView(0, signed, list(orders));
		assertEquals("取消订单", ((Button) waiting.findViewById(R.id.order_item_btn_cancel)).getText().toString());
	}
}
