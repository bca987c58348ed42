/*
 * Gets location through LocationHelper. startLocation builds a new helper, initialises it with the
 * listener and interval, and then starts it; if either step fails, it shows an error through the
 * base behavior and returns false. stopLocation stops the helper and drops it, and getAddress does
 * nothing.
 */
package com.melsanor.lib.ui.behavior;

import com.melsanor.lib.locate.CurrentLocationListener;
import com.melsanor.lib.locate.LocateGeocoderListener;
import com.melsanor.lib.ui.IWXActivity;
import com.melsanor.lib.util.LocationHelper;

public class LocationBehavior implements ILocationBehavior {
	private IWXActivity activity;
	private LocationHelper locationHelper;
	
	public LocationBehavior(IWXActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean startLocation(CurrentLocationListener clListener, int intervel){
		boolean flag = true;
		locationHelper = new LocationHelper(activity.getActivity());
		if(!locationHelper.init(clListener, intervel, "")){
			activity.getBaseBehavior().showErrorInfo("error in location");
			flag = false;
		}else{	
			if(!locationHelper.startLocate()){
				activity.getBaseBehavior().showErrorInfo("error in location");
				flag = false;
			}
		}
		
		return flag;
	}
	
	@Override
	public void stopLocation(){
		// The null check lets stop run before any start, and clearing the field makes a repeated
		// stop do nothing.
		if(null != locationHelper){
			locationHelper.stopLocate();
		}
		locationHelper = null;
	}
	
	@Override
	public void getAddress(double lat, double lng, LocateGeocoderListener lgListener){
	}
}
