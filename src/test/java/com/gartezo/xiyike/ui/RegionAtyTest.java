/*
 * Builds the region screen with and without a UnitImageURL extra and checks what its image and its
 * web view show, fetching the map page's URL to see that the server answers it. It also checks the
 * title of the server-region screen.
 */
package com.gartezo.xiyike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.R;
import com.gartezo.xiyike.global.Configuration;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service area: the store's area picture and the map page. */
@RunWith(RobolectricTestRunner.class)
public class RegionAtyTest {

	@Before
	public void setUp() {
		AppTestSupport.backend();
	}

	@Test
	public void regionShowsTheStoresAreaPictureAndTheMapPage() throws Exception {
		String root = Configuration.getProperty("root_url");
		// The picture's URL arrives as the UnitImageURL extra; the test waits until a bitmap is
		// set on region_img.
		RegionAty region = Robolectric.buildActivity(RegionAty.class, new Intent(RuntimeEnvironment.getApplication(),
				RegionAty.class).putExtra("UnitImageURL", root + "/img/area/S01.png")).setup().get();
		ImageView picture = (ImageView) region.findViewById(R.id.region_img);
		AppTestSupport.await(() -> picture.getDrawable() instanceof BitmapDrawable);

		// The web view inside the pull-to-refresh wrapper has been given the map page with a query
		// string.
		WebView web = ((PullToRefreshWebView) region.findViewById(R.id.region_refresh)).getRefreshableView();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(root + "/HtmlApps/html/special/washing/mapServer.html?"));
		// The page itself is fetched to check that the server hands it out.
		assertTrue(AppTestSupport.fetch(url).contains("<title>服务区域</title>"));
	}

	@Test
	public void aStoreWithoutAreaPictureShowsNoUnitImage() {
		// With no UnitImageURL extra, the image falls back to the no_unitimage drawable.
		RegionAty region = Robolectric.buildActivity(RegionAty.class).setup().get();
		ImageView picture = (ImageView) region.findViewById(R.id.region_img);
		assertEquals(R.drawable.no_unitimage, shadowOf(picture.getDrawable()).getCreatedFromResId());

		ServerRegionAty server = Robolectric.buildActivity(ServerRegionAty.class).setup().get();
		assertEquals("服务区域", ((TextView) server.findViewById(R.id.head_text_center_title)).getText().toString());
	}
}
