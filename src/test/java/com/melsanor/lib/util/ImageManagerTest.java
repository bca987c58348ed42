/*
 * Exercises ImageManager against pictures served under root_url/img/. The cases are the
 * placeholder and then the downloaded bitmap, the memory and file caches, downloads that still
 * land after stop(), the background and round variants, pausing a ListView without recycling the
 * bitmaps it shows, and whether a context given to from() is kept alive. from() is called again
 * with a context each time, and a second screen gets the picture from the cached file. A width of
 * 64, or 32 once cut round, marks the downloaded picture.
 */
package com.melsanor.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.gartezo.xiyike.AppTestSupport;
import com.gartezo.xiyike.global.Configuration;
import com.melsanor.lib.ui.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

	private final String root = Configuration.getProperty("root_url") + "/img/";

	@Test
	public void aPictureComesFromTheServerOnceThenFromTheCache() throws Exception {
		AppTestSupport.backend();
		String url = root + "lib-avatar.png";
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView first = new ImageView(screen);
		ImageManager.from(screen).displayImage(first, url, R.drawable.defaultfeedimage);
		// The download runs in the background, so right after the call the view still holds the
		// placeholder.
		assertFalse(first.getDrawable() instanceof BitmapDrawable); // the placeholder while it loads
		AppTestSupport.await(() -> first.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		// The cache file is named by the MD5 of the URL plus ".png".
		File cached = new File(screen.getCacheDir(), MD5.md5(url) + ".png");
		assertTrue(cached.exists());
		// Each entry in /proc/self/fd is a symbolic link to a file this process has open; no link
		// to the cached file shows that its stream was closed.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) { // written and closed
			assertFalse(fds.anyMatch(fd -> cached.toPath().equals(target(fd))));
		}

		// at once, with no request: from memory, then in another screen from the cached file
		ImageView again = new ImageView(screen);
		// No wait here: the picture must be shown at once from memory.
		ImageManager.from(screen).displayImage(again, url, R.drawable.defaultfeedimage);
		assertTrue(again.getDrawable() instanceof BitmapDrawable);
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView fromFile = new ImageView(other);
		ImageManager.from(other).displayImage(fromFile, url, R.drawable.defaultfeedimage);
		// A different screen, yet the picture is shown at once, read from the cached file.
		assertTrue(fromFile.getDrawable() instanceof BitmapDrawable);
	}

	/**
	 * A descriptor that closes while it is being read gives null, which never equals the cached
	 * path.
	 */
	private static Path target(Path fd) {
		try {
			return Files.readSymbolicLink(fd);
		} catch (IOException e) {
			return null;
		}
	}

	@Test
	public void eachDownloadIsShownAsItsCallAskedEvenAfterAStop() {
		AppTestSupport.backend();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView stopped = new ImageView(screen);
		ImageManager.from(screen).displayImage(stopped, root + "lib-stopped.png", R.drawable.defaultfeedimage);
		// stop() comes after the first request, and the wait below still expects that view to get
		// its 64-wide picture.
		ImageManager.from(screen).stop();
		ImageView background = new ImageView(screen);
		ImageView round = new ImageView(screen);
		// With true the picture is set as the view's background, so getDrawable stays null and the
		// width is read from the background.
		ImageManager.from(screen, true).displayImage(background, root + "lib-back.png", R.drawable.defaultfeedimage);
		ImageManager.from(screen, false).displayImageRound(round, root + "lib-round.png", R.drawable.defaultfeedimage);
		AppTestSupport.await(() -> width(stopped.getDrawable()) == 64 && width(round.getDrawable()) > 0
				&& (background.getDrawable() != null || width(background.getBackground()) > 0));
		// The round picture's width equals the shorter side of 64×32.
		assertEquals(32, width(round.getDrawable())); // the 64x32 picture cut round
		assertNull(background.getDrawable());
		assertEquals(64, width(background.getBackground()));
	}

	private static int width(Drawable d) {
		// Gives -1 for null or any drawable that is not a bitmap, such as the placeholder.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/**
	 * pause is given this class and the field name "image", and the holder is reached through the
	 * row's tag.
	 */
	static class Holder {
		private ImageView image;
	}

	@Test
	public void pausingAListKeepsThePicturesItShowsAndAScreenIsNotHeld() throws Exception {
		AppTestSupport.backend();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Holder holder = new Holder();
		holder.image = new ImageView(screen);
		FrameLayout row = new FrameLayout(screen);
		row.addView(holder.image);
		row.setTag(holder);
		ListView list = new ListView(screen);
		list.setAdapter(new ArrayAdapter<String>(screen, 0, new String[] { "row" }) {
			public View getView(int position, View convertView, ViewGroup parent) {
				return row;
			}
		});
		// Measuring and laying out the list makes it create its row; without this the list has no
		// children to pause.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		ImageManager.from(screen).displayImage(holder.image, root + "lib-row.png", R.drawable.defaultfeedimage);
		AppTestSupport.await(() -> width(holder.image.getDrawable()) == 64);
		ImageManager.from(screen).pause(list, Holder.class, "image");
		// The bitmap still shown in the row must not be recycled by pause.
		assertFalse(((BitmapDrawable) holder.image.getDrawable()).getBitmap().isRecycled());

		Context left = new ContextWrapper(RuntimeEnvironment.getApplication()); // never remove()d
		WeakReference<Context> gone = new WeakReference<>(left);
		ImageManager.from(left);
		left = null;
		// Gives the collector up to 20 rounds of 50 ms to clear the only remaining reference.
		for (int i = 0; i < 20 && gone.get() != null; i++) {
			System.gc();
			Thread.sleep(50);
		}
		// The context is gone, so ImageManager did not keep a strong reference to it.
		assertNull(gone.get());
	}
}
