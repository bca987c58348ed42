/*
 * Opens each information screen the way the app does: by a tile click, by a banner intent or by a
 * card list's more link. For each screen, assertPage checks three things: the header title, the
 * start of the address its web view loaded, and the title inside the HTML the backend serves
 * there. Screens without web content are checked by their header title or screen text only.
 */
package com.gartezo.xiyike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.adapter.CardListAdapter;
import com.gartezo.xiyike.entity.VipCardEntity;
import com.gartezo.xiyike.global.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The information pages, opened where the app opens them: the page each loads and its served title. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	@Before
	public void setUp() {
		AppTestSupport.backend();
	}

	@Test
	public void webPagesComeFromTheBackendWithTheirTitles() throws IOException {
		String root = Configuration.getProperty("root_url"), weixin = Configuration.getProperty("weixin_url");
		MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
		// Addresses are compared by prefix, since the loaded url may carry more query parameters
		// after the trailing &.
		assertPage(opened(main, R.id.main_item_contain), "服务范围", "服务范围", weixin + "/s?__biz=MzAwMzI2OTUwNg==&mid=208811567&");
		assertPage(opened(main, R.id.main_item_decsrible), "简介", "简介", weixin + "/s?__biz=MzAwMzI2OTUwNg==&mid=208832528&");
		assertPage(opened(main, R.id.main_item_place_order), "如何下单", "如何下单", root + "/HtmlApps/html/special/washing/howPlaceOrder.html");

		// a banner's page, titled with its name
		Intent event = new Intent(main, EventDetailAty.class).putExtra("name", "新用户优惠")
				.putExtra("url", root + "/HtmlApps/html/event/2.html");
		// The intent is built directly with the extras a banner click would give, name and url.
		assertPage(start(event), "新用户优惠", "新用户优惠", root + "/HtmlApps/html/event/2.html");

		// a card type's "more" link: the card types share one page, each under its own title
		CardListAdapter cards = new CardListAdapter(main);
		// Three blank card entities are listed; the more link of the row at position 2 must open
		// the card service page, whose header title differs from the page's own title.
		List<VipCardEntity> list = new ArrayList<VipCardEntity>();
		for (int i = 0; i < 3; i++) {
			list.add(new VipCardEntity());
		}
		cards.setList(list);
		cards.getView(2, null, new ListView(main)).findViewById(R.id.card_list_item_more).performClick();
		assertPage(start(shadowOf(main).getNextStartedActivity()), "任性范围", "洗衣卡服务范围",
				root + "/HtmlApps/html/special/washing/serverRange.html?customerId=YOUR_CUSTOMER_ID&");
	}

	@Test
	public void plainInformationScreensOpenAndClose() {
		// BookingAty is opened as a logged-in member before its luxury entry is clicked.
		AppTestSupport.loggedInMember("13700000703");
		BookingAty booking = Robolectric.buildActivity(BookingAty.class).setup().get();
		booking.findViewById(R.id.book_text_luxery).performClick();
		assertEquals("奢侈品专区", title(start(shadowOf(booking).getNextStartedActivity())));
		assertEquals("服务区域", title(Robolectric.buildActivity(ServerRegionAty.class).setup().get()));

		YearCarMoreAty more = Robolectric.buildActivity(YearCarMoreAty.class).setup().get();
		// The whole decor view's text is searched, so the word may sit in any child view.
		assertTrue(AppTestSupport.screenText(more.getWindow().getDecorView()).contains("包年卡"));
		more.findViewById(R.id.year_car_more_img_close).performClick();
		assertTrue(more.isFinishing());
	}

	private static Activity opened(Activity from, int tile) {
		from.findViewById(tile).performClick();
		return start(shadowOf(from).getNextStartedActivity());
	}

	/**
	 * Builds and sets up the activity named by the intent's component, passing the intent along; a
	 * class that cannot be loaded fails the test as an AssertionError.
	 */
	private static Activity start(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.head_text_center_title)).getText().toString();
	}

	/** The screen's title, the page its web view loaded (by the start of its address) and that page's served title. */
	private static void assertPage(Activity page, String title, String servedTitle, String address) throws IOException {
		assertEquals(title, title(page));
		// MallAtyTest.webView finds the first WebView on the screen, and the loaded page is
		// fetched to read its served title.
		String url = shadowOf(MallAtyTest.webView(page.getWindow().getDecorView())).getLastLoadedUrl();
		assertTrue(url, url.startsWith(address));
		assertEquals(servedTitle, MallAtyTest.title(AppTestSupport.fetch(url)));
	}
}
