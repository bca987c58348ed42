/*
 * Gets location through WXLocateManager, and startLocation picks one of three cases: no network,
 * at least one location source enabled, or none enabled. Only the middle case starts tracking and
 * returns true. There, raw latitude and longitude are wrapped in an Android Location and passed to
 * the caller's listener. The other two cases only inform the user and return false.
 */
package com.melsanor.lib.ui.behavior;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.melsanor.lib.locate.CurrentLocationListener;
import com.melsanor.lib.locate.LocateGeocoderListener;
import com.melsanor.lib.locate.WXLocateManager;
import com.melsanor.lib.locate.WXLocationListener;
import com.melsanor.lib.ui.IWXActivity;
import com.melsanor.lib.util.CommonUtils;
import com.melsanor.lib.util.LogUtil;

public class LocationBehaviorBaidu implements ILocationBehavior {
	private final String TAG = "LocationBehaviorBaidu";
	private IWXActivity activity;
	private WXLocateManager locateManage;
	
	public LocationBehaviorBaidu(IWXActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean startLocation(final CurrentLocationListener clListener, int intervel){
		boolean flag = true;
		// With no network, the activity's locate-exception hook runs and a toast asks for a
		// connection; no manager is created.
		if(!CommonUtils.isNetworkAvailable(activity.getActivity())){
			activity.handleLocateException();
			Toast.makeText(activity.getActivity(), "当前网络连接不稳定，请确保网络连接", Toast.LENGTH_SHORT).show();
			flag = false;
		}else if(CommonUtils.isNetworkLocationAllow(activity.getActivity())
				|| CommonUtils.isGPSLocationAllow(activity.getActivity())){
			locateManage = new WXLocateManager(activity.getActivity(), new WXLocationListener(){
				@Override
				public void onLocationChanged(String source, double latitude,
						double longitude) {
					// The provider label is chosen from the settings at callback time, network if
					// that is allowed, otherwise GPS. The callback's source string is only logged.
					Location location = null;
					if(CommonUtils.isNetworkLocationAllow(activity.getActivity())){
						location = new Location(LocationManager.NETWORK_PROVIDER);
					}else{
						location = new Location(LocationManager.GPS_PROVIDER);
					}
					location.setLatitude(latitude);
					location.setLongitude(longitude);
					LogUtil.createInstance(TAG).makeLogText(source + " latitude=" + latitude + ",longitude=" + longitude);
					// With a null listener, fixes are still logged but nothing is forwarded.
					if(null != clListener){
						clListener.dealCurrentLocation(location);
					}
				}}, activity);
			locateManage.setCurrentLocationListener(clListener);
			locateManage.initLocateManager();
			// Tracking starts here with the BAIDU source and the caller's interval. True is
			// returned once the timer starts, before any fix arrives.
			locateManage.startTimer(WXLocateManager.BAIDU, intervel);
		}else{
			try{    
				// With both sources off, a dialog offers the system location settings, and
				// cancelling only shows a retry toast. Any exception from building or showing the
				// dialog is printed and swallowed, and the method still returns false.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity.getActivity());
				builder.setTitle("提示").setMessage("定位服务没有启动，请点击确定去设置该选项").setPositiveButton("确定",
					    new DialogInterface.OnClickListener() {
						   @Override
						   public void onClick(DialogInterface dialog, int whichButton) {
							   Intent intent = CommonUtils.getIntentForLocationSetting(activity.getActivity());
							   activity.getActivity().startActivity(intent);
						   }
						  }
					).setNegativeButton("取消",
						    new DialogInterface.OnClickListener() {
							   @Override
							   public void onClick(DialogInterface dialog, int whichButton) {
								   Toast.makeText(activity.getActivity(), "没有获取到当前位置，请重试...", Toast.LENGTH_SHORT).show();
							   }
							  }
					).show();
			}catch(Exception e){
				e.printStackTrace();
			}
			flag = false;
		}
		return flag;
	}
	
	@Override
	public void stopLocation(){
		if(null != locateManage){
			locateManage.stopTimer();
			locateManage = null;
		}
	}
	
	@Override
	public void getAddress(double lat, double lng, LocateGeocoderListener lgListener){
		// 没有在定位时（未开始或已停止）也能查地址
		WXLocateManager manager = null != locateManage ? locateManage : new WXLocateManager(activity.getActivity(), null, activity);
		manager.getAddress(lat, lng, lgListener);
	}
}
