package com.melsanor.lib.locate;

/**
 * Callback for a finished reverse-geocoding request, receiving the result text.
 */
public interface LocateGeocoderListener {
	/**
	 * 逆地址编码请求结束回调
	 * @param result
	 * 		逆地址编码结果
	 */
	public void onComplete(String result);
}
