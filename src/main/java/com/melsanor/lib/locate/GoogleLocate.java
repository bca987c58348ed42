/*
 * Locator using the platform LocationManager. startLocate first runs initGoogleLocate, which
 * refuses when neither network nor GPS location is allowed and otherwise picks a provider once per
 * manager instance. It then requests updates with no time or distance threshold. The listener
 * treats the first callback as final: it rejects null or near-zero fixes, forwards good ones to
 * both listeners, and in every case stops updates and sends the log file. getAddressbyGeoPoint is
 * a separate reverse-geocoding helper.
 */
package com.melsanor.lib.locate;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.melsanor.lib.global.SessionApp;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.CrashHandler;
import com.melsanor.lib.util.DateUtils;
import com.melsanor.lib.util.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GoogleLocate extends BaseLocate {

	private LocationManager locationManager;
	private String provider;
	private LogUtil log = LogUtil.createInstance(GoogleLocate.class);
	private final String TAG = "GoogleLocate";
	
	/**
	 * Optional second listener that receives the full Location before the coordinate callback; it
	 * may be null.
	 */
	public CurrentLocationListener currentLocationListener;
	
	public GoogleLocate(Context context, WXLocationListener listener, CurrentLocationListener clListener) {
		super(context, listener);
		
		this.currentLocationListener = clListener;
	}

	@Override
	public boolean startLocate() {
		log.makeLogText("开始Google定位");

		if (!initGoogleLocate()) {
			log.makeLogText("error in Google location");
			return false;
		}
		
		SessionApp.appendLogString("Google Locate start, locate time for "
				+ DateUtils.getDate() + " " + DateUtils.getTime());

		// Zero minimum time and distance ask for updates as soon as the provider has them; the
		// listener stops after the first one.
		this.locationManager.requestLocationUpdates(this.provider, 0, 0, locationListener);
		return true;
	}

	@Override
	public boolean stopLocate() {
		log.makeLogText("停止google定位");
		if (this.locationManager != null) {
			this.locationManager.removeUpdates(locationListener);
			// Nulling the manager makes the next initGoogleLocate fetch it again and pick the
			// provider again.
			this.locationManager = null;
		}
		return true;
	}

	private LocationListener locationListener = new LocationListener() {
		// 当坐标改变时触发此函数
		public void onLocationChanged(Location location) {
			log.makeLogText("google定位onLocationChanged");
			if (location != null) {
				// Latitudes within 0.1 of zero are logged as invalid and not reported; for
				// example, 0.05 is dropped and 31.2 is passed on.
				if(Math.abs(location.getLatitude()) < 0.1){//无效的坐标（纬度约为0）
					SessionApp.appendLogString("Google Locate is 00"
							 +"  locate time for "
							+ DateUtils.getDate() + " " + DateUtils.getTime());
				}
				else{
					SessionApp.appendLogString("Google Locate Success"
							+"  locate time for "
							+ DateUtils.getDate() + " " + DateUtils.getTime());
					if(currentLocationListener != null){
						currentLocationListener.dealCurrentLocation(location);
					}
					completeLocate(
							LOCATE_SOURCE.Google.toString(),
							location.getLatitude(),
							location.getLongitude());
					log.makeLogText("google定位成功，Latitude="+location.getLatitude()+",Longitude="+location.getLongitude());
					isLocateSuccess = true;
					stopLocate();
				}
			}
			else {
				SessionApp.appendLogString("Google Locate is null!"
						+ "  locate time for "
						+ DateUtils.getDate() + " " + DateUtils.getTime());
			}
		
			// Runs for every callback, including null and rejected fixes, so a bad first reading
			// also ends the session.
			stopLocate();
			
			//向后台发送日志
			CrashHandler.getInstance().sendLogFile(SessionApp.getInstance().getApplicationContext());
		}

		// 状态改变时调用此函数
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		// provider 被启用时调用此函数
		public void onProviderEnabled(String provider) {
		}

		// provider 被禁用时调用此函数
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * 初始化google定位的参数
	 * @return 网络定位和GPS定位都未开启时返回false
	 */
	public boolean initGoogleLocate() {
		// Failing here also sends the log file, so the refusal is recorded.
		if (!CommonUtils.isNetworkLocationAllow(this.context) && !CommonUtils.isGPSLocationAllow(this.context)) {
			SessionApp.appendLogString("Locate Failure！Network and GPS not start"
					+ "   locate time for " + DateUtils.getDate() + " " + DateUtils.getTime());
			CrashHandler.getInstance().sendLogFile(this.context);
			return false;
		}
		log.makeLogText("初始化initGoogleLocate");
		// Provider selection runs only while no manager is held, that is, on the first start or
		// after stopLocate.
		if (this.locationManager == null) {
			// 获取地理位置管理器
			// LocationManager.GPS_PROVIDER - GPS定位
			// LocationManager.NETWORK_PROVIDER -	网络定位
			Criteria criteria = new Criteria(); // 定位条件
			criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 低精度
			criteria.setAltitudeRequired(false); // 不获取海拔信息
			criteria.setBearingRequired(false); // 不获取方向信息
			criteria.setCostAllowed(true); // 允许付费
			criteria.setPowerRequirement(Criteria.POWER_HIGH); // 高耗电
			criteria.setSpeedRequired(false); // 不需要速度信息
			if (CommonUtils.isNetworkLocationAllow(this.context)) {
				this.provider = LocationManager.NETWORK_PROVIDER;
			} else {
				this.provider = LocationManager.GPS_PROVIDER;
			}
			this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
			// The provider finally used is the one getBestProvider returns for these coarse,
			// high-power criteria among enabled providers, replacing the choice made just above.
			this.provider = this.locationManager.getBestProvider(criteria, true);
		}
		return true;
	}
	
	public String getAddressbyGeoPoint(Location loc) {
		StringBuilder sb = new StringBuilder();
		Geocoder gc = new Geocoder(this.context, Locale.getDefault());
		List<Address> lstAddr = null;
		try {
			// Asks for at most one address; an IOException is logged and leaves the list null,
			// which gives an empty result.
			lstAddr = gc.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
		} catch (IOException e) {
			Log.e(this.TAG, e.getMessage());
		}
		if (lstAddr != null && lstAddr.size() > 0) {
			Address addr = lstAddr.get(0);

			if (addr.getAddressLine(1) != null) {
				sb.append(addr.getAddressLine(1)).append(" ");
			}
			if (addr.getAddressLine(2) != null) {
				sb.append(addr.getAddressLine(2)).append(" ");
				sb.append( " ±" + String.valueOf(loc.getAccuracy()) + "米" );
			}
		}
		return sb.toString();
	}
}
