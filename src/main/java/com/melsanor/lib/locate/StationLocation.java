/*
 * Finds a position from the serving cell at once, without waiting for updates. Only a CDMA cell
 * with a valid base station latitude gives a result, which is reported through completeLocate. Any
 * other cell, or no cell, makes startLocate return false.
 */
package com.melsanor.lib.locate;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

/**
 * 基站定位：CDMA基站带有自己的经纬度（单位1/4秒），GSM基站没有
 */
public class StationLocation extends BaseLocate {

	public StationLocation(Context context, WXLocationListener listener) {
		super(context, listener);
	}

	@Override
	protected boolean startLocate() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		CellLocation cell = tm.getCellLocation();
		if (!(cell instanceof CdmaCellLocation)
				|| ((CdmaCellLocation) cell).getBaseStationLatitude() == CdmaCellLocation.INVALID_LAT_LONG) {
			return false;
		}
		CdmaCellLocation cdma = (CdmaCellLocation) cell;
		// Dividing by 14400 (3600 seconds times 4 quarters) turns quarter-seconds into degrees;
		// for example, 576000 gives 40.0.
		completeLocate(LOCATE_SOURCE.Station.toString(),
				cdma.getBaseStationLatitude() / 14400.0, cdma.getBaseStationLongitude() / 14400.0);
		isLocateSuccess = true;
		return true;
	}

	@Override
	protected boolean stopLocate() {
		return true;
	}
}
