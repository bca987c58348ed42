/* Stand-in for the Baidu location SDK's BDLocationListener: the callback a LocationClient calls on
 * the main thread with each fix. The library's listeners @Override both methods; the stand-in
 * client only ever calls onReceiveLocation (there is no POI search here). */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
