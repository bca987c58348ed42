/*
 * Sets up process-wide services when the application starts: the image loader singleton with
 * default settings, and a location client whose listener records each fix in the static position
 * field as longitude, then latitude.
 */
package com.gartezo.xiyike.global;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.melsanor.lib.global.SessionApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class XiyikeApplication extends SessionApp {

	/*渠道号，与各请求中的一致*/
	public static String ChannelId = "7";

	/*最近一次定位："经度,纬度"*/
	public static String position;

	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix leaves the previous value; position stays null until the first fix
				// arrives.
				if (location != null) {
					position = location.getLongitude() + "," + location.getLatitude();
				}
			}

			@Override
			public void onReceivePoi(BDLocation location) {
			}
		});
	}
}
