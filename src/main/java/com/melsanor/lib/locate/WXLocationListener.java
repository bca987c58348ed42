/*
 * Callback interface through which location fixes reach their receiver.
 */
package com.melsanor.lib.locate;

/**
 * 定位结果回调
 *
 */
public interface WXLocationListener {

    public abstract void onLocationChanged(String provider, double lat, double lng);
}
