/*
 * Drives the start-up screens under Robolectric against the backend that AppTestSupport supplies
 * before each test. The stored "first" preference decides the path. When it is unset, HomeAty
 * finishes at once and starts WelcomeAty, whose start button sets the preference and returns to
 * HomeAty. When it is set, HomeAty stays open and its tab host switches among four screens. The
 * banner test builds MainAty alone, waits for the asynchronous banner load, then follows the first
 * banner image into EventDetailAty.
 */
package com.gartezo.xiyike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.xiyike.AppStart;
import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.global.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the guide on a first start, the home tabs after it, and the banners. */
@RunWith(RobolectricTestRunner.class)
public class HomeAtyTest {

	@Before
	public void setUp() {
		AppTestSupport.backend();
	}

	@Test
	public void firstStartShowsTheGuideWhoseStartButtonOpensHome() {
		HomeAty home = Robolectric.buildActivity(HomeAty.class).setup().get();
		// No "first" preference has been stored yet, so HomeAty hands over to the guide and closes
		// itself.
		assertTrue(home.isFinishing());
		Intent guide = shadowOf(home).getNextStartedActivity();
		assertEquals(WelcomeAty.class.getName(), guide.getComponent().getClassName());

		WelcomeAty welcome = Robolectric.buildActivity(WelcomeAty.class, guide).setup().get();
		((ViewPager) welcome.findViewById(R.id.welcome_viewpager)).setCurrentItem(2);
		// The start button is pressed on the third guide page; the guide opened from More hides it
		// on that same page.
		welcome.findViewById(R.id.welcome_btn_start).performClick();
		// The click stores "first" as true, the flag the next test sets by hand to skip the guide.
		assertTrue(PreferencesUtil.getBoolean(welcome, "first"));
		assertEquals(HomeAty.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterStartOpensTheFourTabsAtHome() {
		PreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "first", true);
		HomeAty home = Robolectric.buildActivity(HomeAty.class).setup().get();
		assertFalse(home.isFinishing());
		String[] expected = { "MainAty", "YearCardAty", "MallAty", "MineAty" };
		for (int i = 0; i < expected.length; i++) {
			home.getTabHost().setCurrentTab(i);
			// AppStart.currentTab resolves the intent behind the selected tab, so tab 0 must run
			// MainAty and tab 3 MineAty.
			assertEquals("com.gartezo.xiyike.ui." + expected[i], AppStart.currentTab(home).getComponent().getClassName());
		}
	}

	@Test
	public void bannersComeFromTheBackendAndOpenTheirPage() {
		MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
		ViewPager pages = (ViewPager) main.findViewById(R.id.main_view_pager);
		// Banners arrive asynchronously, so the test waits for a non-zero count before checking
		// that the backend served exactly two.
		AppTestSupport.await(() -> pages.getAdapter().getCount() > 0);
		assertEquals(2, pages.getAdapter().getCount());

		firstImage(main.findViewById(R.id.ad_view)).performClick();
		Intent event = shadowOf(main).getNextStartedActivity();
		assertEquals(EventDetailAty.class.getName(), event.getComponent().getClassName());
		String url = event.getStringExtra("url");
		// The server's port varies, so only the scheme, host and path end are checked; the url
		// doubles as the failure message.
		assertTrue(url, url.startsWith("http://localhost:") && url.endsWith("/HtmlApps/html/event/1.html"));
		assertEquals("包年套餐", event.getStringExtra("name"));

		EventDetailAty detail = Robolectric.buildActivity(EventDetailAty.class, event).setup().get();
		assertEquals("包年套餐", ((TextView) detail.findViewById(R.id.head_text_center_title)).getText().toString());
		assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.web_page_webview)).getLastLoadedUrl());
	}

	/**
	 * Depth-first, pre-order search for the first ImageView under a view; returns null when the
	 * tree holds none.
	 */
	private static ImageView firstImage(View view) {
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ImageView found = firstImage(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
