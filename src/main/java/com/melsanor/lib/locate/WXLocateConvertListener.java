package com.melsanor.lib.locate;

public interface WXLocateConvertListener {
	/**
	 * 百度地图坐标转换Google地图坐标（汇总坐标转化请求结束回调）
	 * @param locations
	 * 		转换后的location，0-纬度、1-经度
	 */
	public void onComplete(double[] locations);
}
