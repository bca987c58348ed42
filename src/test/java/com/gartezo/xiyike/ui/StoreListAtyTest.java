/*
 * Builds the store list with a fixed position in XiyikeApplication and drives its
 * PullToRefreshView with synthetic drags: up at the last row for the next page, and down at the
 * top for the first. HomeAddressAtyTest.settle() is called after each load before the adapter is
 * read. The tests check paging, the order by distance, the result a pick returns, and what a pull
 * does with no network.
 */
package com.gartezo.xiyike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.entity.StoreEntity;
import com.gartezo.xiyike.global.XiyikeApplication;
import com.gartezo.xiyike.view.PullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The store picker: stores near the user, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class StoreListAtyTest {

	private StoreListAty stores;
	private ListView list;
	private PullToRefreshView refresh;

	@Before
	public void setUp() {
		AppTestSupport.backend();
		// Set before the activity is built, since the stores are listed by distance from it.
		XiyikeApplication.position = "118.7790,32.0690";
		stores = Robolectric.buildActivity(StoreListAty.class).setup().get();
		// Lets the first page arrive before the fields below are read.
		HomeAddressAtyTest.settle();
		list = (ListView) stores.findViewById(R.id.store_list_listview);
		refresh = (PullToRefreshView) stores.findViewById(R.id.store_list_refreshview);
	}

	@Test
	public void storesComeNearestFirstAPageAtATimeAndAPickAnswersIt() {
		assertEquals(10, list.getAdapter().getCount());
		String nearest = AppTestSupport.screenText(list.getAdapter().getView(0, null, list));
		// A row reads the store name, then its distance in metres, then further lines.
		assertTrue(nearest, nearest.matches("湖南路店\n\\d+m\n(.*\n)*"));

		// pulled up: the next page, then past the last one nothing more
		for (int pulls = 0; pulls < 2; pulls++) {
			// The selection goes to the last row, so the upward drag reaches the footer.
			list.setSelection(list.getAdapter().getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
			pull(refresh, -300);
			// The footer shows its loading text while the page is being fetched.
			assertTrue(AppTestSupport.screenText(refresh).contains("正在加载..."));
			HomeAddressAtyTest.settle();
			// Both pulls end at 12: the first adds the last two stores, and the second adds
			// nothing.
			assertEquals(12, list.getAdapter().getCount());
		}
		long last = 0;
		for (int i = 0; i < 12; i++) {
			long distance = Long.parseLong(((StoreEntity) list.getAdapter().getItem(i)).Distance);
			// Distances never decrease down the list, so the nearest store is first.
			assertTrue(distance >= last);
			last = distance;
		}
		assertEquals("湖滨店", ((StoreEntity) list.getAdapter().getItem(11)).StoreName);

		// pulled down: the first page again
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(refresh, 300);
		HomeAddressAtyTest.settle();
		assertEquals(10, list.getAdapter().getCount());

		HomeAddressAtyTest.pick(stores, "珠江路店", null);
		// Picking a store sets result code 200, with the store's id and name in the result intent.
		assertEquals(200, shadowOf(stores).getResultCode());
		assertEquals("S04", shadowOf(stores).getResultIntent().getStringExtra("storeId"));
		assertEquals("珠江路店", shadowOf(stores).getResultIntent().getStringExtra("storeName"));
	}

	@Test
	public void withoutANetworkAPullUpOrDownEndsAtOnce() {
		AppTestSupport.network(false);
		// Row 9 is the last of the first page, so the first pull, upward, asks for more.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		for (int dy : new int[] { -300, 300 }) {
			ShadowToast.reset();
			pull(refresh, dy);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
			// With no network, the view snaps straight back instead of waiting for an answer.
			assertEquals(0, refresh.getScrollY());
			// Back to the top, so the second pull, downward, asks for a refresh.
			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void pull(PullToRefreshView view, int dy) {
		long t = SystemClock.uptimeMillis();
		// Starts at the centre, then makes ten moves of a tenth of dy each, so a dy of -300 steps
		// 30 pixels up at a time, and lifts at the full offset.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
