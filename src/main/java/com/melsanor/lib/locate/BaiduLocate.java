/*
 * One-shot locator built on the Baidu location SDK. startLocate picks network-first or GPS-first
 * mode from what the device allows, then starts a fresh client. The listener reports the first
 * usable fix through completeLocate and stops the client. The same option object is reused across
 * starts, so stopLocate resets its GPS flag.
 */
package com.melsanor.lib.locate;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melsanor.lib.global.SessionApp;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.LogUtil;

public class BaiduLocate extends BaseLocate {

	private final String TAG = "BaiduLocate";
	private LogUtil log = LogUtil.createInstance(TAG);
	
	private LocationClientOption option;
	
	private LocationClient mLocationClient;
	
	public BaiduLocate(Context context, WXLocationListener listener) {
		super(context, listener);
		this.mLocationClient = null;
		log.makeLogText("初始化Baidu定位");
		option = new LocationClientOption();
		option.setAddrType("detail");// 需要返回地址信息
		option.setCoorType("gcj02");// 设置坐标类型,返回的是国测局坐标，即Google地图坐标
		
		option.disableCache(true);// 禁止启用缓存定位
		option.setProdName("locSDKDemo2"); // 设置产品线名称
	}

	@Override
	public boolean startLocate() {
		// location client
		if (!CommonUtils.isNetworkLocationAllow(this.context) && !CommonUtils.isGPSLocationAllow(this.context) ) {
			return false;
		}
		else {
			//Baidu 可能无网络也可以判断位置
			if (CommonUtils.isNetworkLocationAllow(this.context)) {
				option.setPriority(LocationClientOption.NetWorkFirst);
			}
			else {
				option.setOpenGps(true);
				option.setPriority(LocationClientOption.GpsFirst);
			}
			// Stopping first releases any client from an earlier start, so repeated calls do not
			// leave an older client running with the listener.
			stopLocate();// 先停掉上一次的定位
			mLocationClient = new LocationClient(SessionApp.getInstance().getApplicationContext());
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(locationListener);
			mLocationClient.start();
			
			log.makeLogText("Baidu开始定位");
			return true;
		}
	}

	@Override
	public boolean stopLocate() {
		// location client
		if (mLocationClient != null) {
			log.makeLogText("Baidu停止定位");
			
			// Clears the GPS flag so that a later start taking the network branch, which never
			// sets it, does not inherit GPS from this run.
			if(option.isOpenGps()){
				option.setOpenGps(false);
			}
			
			mLocationClient.unRegisterLocationListener(locationListener);
			mLocationClient.stop();
			mLocationClient = null;
		}
		return true;
	}

	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			int locTypeValue = location.getLocType();
			
			// Double.toString uses scientific notation below 0.001 or from 10^7, so near-zero
			// latitudes are not reported, but the client is still stopped.
			if(String.valueOf(location.getLatitude()).indexOf("E")==-1){
				completeLocate(
						LOCATE_SOURCE.Baidu.toString(),
						location.getLatitude(),
						location.getLongitude());
				
				log.makeLogText("BaiduLocate Latitude = "+location.getLatitude()+" Longitude = "+location.getLongitude());
				isLocateSuccess = true;	
			}	
			
			stopLocate();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

}
