package com.melsanor.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.global.Configuration;
import com.melsanor.lib.ui.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

	@Test
	public void aPictureComesFromTheServerOnceThenFromTheCache() {
		AppTestSupport.backend();
		String url = Configuration.getProperty("root_url") + "/img/lib-avatar.png";
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView first = new ImageView(screen);
		ImageManager.from(screen).displayImage(first, url, R.drawable.defaultfeedimage);
		assertFalse(first.getDrawable() instanceof BitmapDrawable); // the placeholder while it loads
		AppTestSupport.await(() -> first.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		assertTrue(new File(screen.getCacheDir(), MD5.md5(url) + ".png").exists());

		// at once, with no request: from memory, then in another screen from the cached file
		ImageView again = new ImageView(screen);
		ImageManager.from(screen).displayImage(again, url, R.drawable.defaultfeedimage);
		assertTrue(again.getDrawable() instanceof BitmapDrawable);
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView fromFile = new ImageView(other);
		ImageManager.from(other).displayImage(fromFile, url, R.drawable.defaultfeedimage);
		assertTrue(fromFile.getDrawable() instanceof BitmapDrawable);
	}
}
