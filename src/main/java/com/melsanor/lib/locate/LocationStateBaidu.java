/*
 * Wrapper around a Baidu location client that registers itself as the client's listener and caches
 * the latest coordinates, city and fix type. It supports a one-shot request and a periodic mode.
 * In the one-shot request, startUpdating raises the updating flag, onReceiveLocation clears it and
 * records a result, and waitUpdating polls until then. The periodic mode is driven by the option's
 * scan span. stop clears both modes and stops the client.
 */
package com.melsanor.lib.locate;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocationStateBaidu implements BDLocationListener {
	private static final Logger LOG = LoggerFactory.getLogger(LocationStateBaidu.class);

	public static final int UPDATE_RESULT_OK = 0;
	public static final int UPDATE_RESULT_FAILED = 1;
	public static final int UPDATE_RESULT_TIMEOUT = 2;
	public static final long WAIT_INTERVAL = 500;

	private LocationClient baiduClient;
	private LocationClientOption option;
	private double longitude = 0;
	private double latitude = 0;
	private String cityName;
	/**
	 * Stays 0 until a network or GPS fix arrives; other fix types keep the previous value.
	 */
	private int locationType =0;

	/**
	 * Defaults to 0, which equals UPDATE_RESULT_OK, until a one-shot update completes.
	 */
	private int lastUpdateResult;
	private volatile boolean updating = false;
	private boolean autoUpdating = false;
	private Context context = null;
	
	/**
	 * Uses the caller's option unchanged; the context field stays null with this constructor.
	 */
	public LocationStateBaidu(Context context, LocationClientOption option) {
		baiduClient = new LocationClient(context);
		baiduClient.registerLocationListener(this);
		this.option = option;
		baiduClient.setLocOption(option);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            Service实例。
	 */
	public LocationStateBaidu(Context context) {
		this.context = context;
		baiduClient = new LocationClient(context);
		baiduClient.registerLocationListener(this);
		
		option = new LocationClientOption();
		option.setOpenGps(true);
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPriority(LocationClientOption.GpsFirst);
		option.setAddrType("detail"); // 设置地址信息，仅设置为详细地址有效
		option.setCoorType("gcj02"); // 设置国测局经纬度坐标系
		option.disableCache(true); // 禁止启用缓存定位
		baiduClient.setLocOption(option);
	}
	
	
	/**
	 * 返回传入的定位服务参数
	 */
	public LocationClientOption getOption(LocationClientOption option) {
		return option;
	}
	
	/**
	 * 返回 定位类型 0未定位     1网络定位(161)   2GPS定位(61)
	 */
	public int getLocationType(){
		return locationType;
	}
	
	/**
	 * 设置定位服务的参数
	 * @param option
	 */
	public void setOption(LocationClientOption option) {
		assert option != null;
		this.option = option;
		baiduClient.setLocOption(option);
	}

	/**
	 * 启动定位。
	 */
	public void start() {
		baiduClient.start();
	}

	/**
	 * 停止定位。
	 */
	public void stop() {
		updating = false;
		autoUpdating = false;
		// The client is stopped only if it is running, so a second stop does nothing more.
		if (baiduClient.isStarted()) {
			baiduClient.stop();
		}
	}

	/**
	 * 获取当前位置数据
	 * 
	 * @return 获取当前位置信息经度坐标
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * 获取当前位置数据
	 * 
	 * @return 获取当前位置信息纬度坐标
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * 获取当前位置城市名
	 * 
	 * @return 当前位置城市名
	 */
	public String getCityName() {
		return cityName;
	}

	/**
	 * 启动定位更新，收到位置后结束更新状态。
	 */
	public synchronized void startUpdating() {
		// Does nothing while a one-shot request is pending; otherwise it calls start on the client
		// even if periodic mode already started it.
		if (!isUpdating()) {
			updating = true;
			baiduClient.start();
		}
	}

	/**
	 * 判定是否正在更新位置信息。
	 * 
	 * @return true表示正在更新位置信息；false表示空闲或自动更新状态。
	 */
	public boolean isUpdating() {
		return updating;
	}

	/**
	 * 等待定位更新。 如果位置更新已经开始，则等待完成定位；返回位置更新结果。
	 * 
	 * @param timeout
	 *            等待超时释放。
	 * @return 位置更新结果。更新结果可能为 LocationStateBaidu.UPDATE_RESULT_OK（成功）
	 *         LocationStateBaidu.UPDATE_RESULT_TIMEOUT（超时）
	 *         LocationStateBaidu.UPDATE_RESULT_FAILED（失败）
	 */
	public synchronized int waitUpdating(long timeout) {
		// Sleeps in steps of at most 500 ms; timeout 1200 sleeps 500, 500 and 200, then leaves the
		// loop at -300. Interrupts are swallowed and the wait continues.
		while (isUpdating() && timeout > 0) {
			try {
				long t = Math.min(timeout, WAIT_INTERVAL);
				Thread.sleep(t);
			} catch (InterruptedException e) {
			}
			timeout -= WAIT_INTERVAL;
		}
		// Still updating means the deadline passed; if no request was pending on entry, the last
		// stored result returns at once.
		return isUpdating() ? UPDATE_RESULT_TIMEOUT : lastUpdateResult;
	}

	/**
	 * 开始位置更新自动更新。 开始位置更新自动更新，对当前的定位更新不影响。如果已启动自动更新，则忽略。
	 * 
	 * @param timespan
	 *            自动更新位置的时间间隔。
	 */
	public synchronized void startAutoUpdating(int timespan) {
		// Ignored when periodic mode is already on or when the span is under 1000 ms, for example
		// 500.
		if (!isAutoUpdating() && timespan >= 1 * 1000) {
			option.setScanSpan(timespan);
			baiduClient.setLocOption(option);
			baiduClient.start();
			autoUpdating = true;
		}
	}

	/**
	 * 停止自动更新。 如果没有启动位置自动，则忽略。
	 */
	public synchronized void stopAutoUpdating() {
		if (isAutoUpdating()) {
			// A scan span of 0 ends periodic scanning; the client itself is not stopped here.
			option.setScanSpan(0);
			baiduClient.setLocOption(option);
			autoUpdating = false;
		}
	}

	/**
	 * 判定是否启动了位置自动更新。
	 * 
	 * @return true表示已启动了位置自动更新；false表示未启动位置自动更新。
	 */
	public boolean isAutoUpdating() {
		return autoUpdating;
	}

	@Override
	public void onReceiveLocation(BDLocation loc) {
		if (loc != null) {
			longitude = loc.getLongitude();
			latitude = loc.getLatitude();
			cityName = loc.getCity();
			
			System.out.println(cityName+"====================================");
			// An empty city falls back to the province name.
			if (TextUtils.isEmpty(cityName)) {
				cityName  = loc.getProvince();
			}
			
			if(loc.getLocType()==BDLocation.TypeNetWorkLocation){
				locationType = 1;
			}else if(loc.getLocType()==BDLocation.TypeGpsLocation){
				locationType = 2;
			}
			
		}
		
		// Only a pending one-shot request records a result; other callbacks just refresh the
		// cached values.
		if (isUpdating()) {
			updating = false;
			if (loc == null) {
				lastUpdateResult = UPDATE_RESULT_FAILED;
			} else {
				// A latitude printed in scientific notation (magnitude below 0.001 or from 10^7)
				// marks the update as failed, even though the cached coordinates were already
				// overwritten.
				if(String.valueOf(latitude).indexOf("E")==-1){
					lastUpdateResult = UPDATE_RESULT_OK;
				}else{
					lastUpdateResult = UPDATE_RESULT_FAILED;
				}
			}
		}
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {

	}

	public boolean isBaiduLocationStarted() {
		return baiduClient.isStarted();
	}
	
}
