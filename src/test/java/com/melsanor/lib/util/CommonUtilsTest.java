/*
 * Checks two helpers: CommonUtils.ImageScale turning a bitmap that already fits the limits, and
 * ActivityManager finishing only the registered screens whose class is in a given list.
 */
package com.melsanor.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library's picture and screen helpers. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Test
	public void aPictureSmallerThanTheLimitsIsStillTurned() {
		Bitmap small = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// 40×20 is under the 100×100 limits, so the size stays; turning by 90 swaps the sides to
		// 20 wide and 40 high.
		Bitmap turned = CommonUtils.ImageScale(small, 100, 100, 90);
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
	}

	@Test
	public void theScreensOfTheGivenClassesAreFinished() {
		Activity kept = Robolectric.buildActivity(Activity.class).setup().get();
		Activity order = Robolectric.buildActivity(OrderScreen.class).setup().get();
		ActivityManager manager = new ActivityManager();
		manager.addActivity(kept);
		manager.addActivity(order);
		// The raw list of classes is matched against the registered screens, so only the
		// OrderScreen instance is finished.
		manager.finishActivitys(new ArrayList<Class>(Arrays.asList(OrderScreen.class)));
		assertTrue(order.isFinishing());
		assertFalse(kept.isFinishing());
	}

	/**
	 * A class of its own, so the plain Activity registered first does not match.
	 */
	public static class OrderScreen extends Activity {
	}
}
