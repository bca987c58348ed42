/*
 * Builds Universal Image Loader display options and loads a URL into an ImageView. The
 * displayImageByUrl overloads chain down to the four-argument form, with the listener defaulting
 * to null and the radius to 0. A zero radius uses the shared default options, and any other radius
 * builds fresh rounded-corner options.
 */
package com.gartezo.xiyike.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.gartezo.xiyike.R;

public class ImageLoaderUtil {

	/**
	 * 显示圆角bitmap
	 */
	public static DisplayImageOptions getHeadRoundedImageOptions(int cornerRadiusPixels) {
		// A new options object is built on every call. The app icon is shown while loading, for an
		// empty URI and on failure. RGB_565 uses two bytes per pixel instead of ARGB_8888's four.
		return new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon).showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.icon).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	/**
	 * Filled on the first getDefaultImageOptions call and returned unchanged by every later call.
	 */
	private static DisplayImageOptions mDefaultOptions = null;
	/**
	 * 默认配置
	 */
	public static DisplayImageOptions getDefaultImageOptions() {
		if (mDefaultOptions == null) {
			mDefaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).showImageOnLoading(R.drawable.icon).showImageOnFail(R.drawable.icon).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		}
		return mDefaultOptions;
	}

	public static void displayImageByUrl(ImageView iv, String url) {
		displayImageByUrl(iv, url, null);
	}

	public static void displayImageByUrl(ImageView iv, String url, ImageLoadingListener imageListener) {
		displayImageByUrl(iv, url, imageListener, 0);
	}

	public static void displayImageByUrl(ImageView iv, String url, ImageLoadingListener imageListener, int radiux) {
		ImageLoader loader = ImageLoader.getInstance();
		// Zero means no rounding. For example, a radiux of 8 goes through DensityUtil.dip2px with
		// the view's context, and the result becomes the corner radius in pixels.
		if (radiux == 0) {
			loader.displayImage(url, iv, ImageLoaderUtil.getDefaultImageOptions(), imageListener);
		} else {
			loader.displayImage(url, iv, ImageLoaderUtil.getHeadRoundedImageOptions(DensityUtil.dip2px(iv.getContext(), radiux)),
					imageListener);
		}
	}
}
