/* Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient is
 * started with. Only the members the app and library call. What the stand-in LocationClient honours:
 * openGps and priority (which Android providers it listens to), scanSpan (>= 1000 ms: periodic
 * updates with that minimum interval; less: one fix), disableCache (no last-known fix at start)
 * and addrType ("all" or "detail": fill city/province through android.location.Geocoder).
 * A fresh option opens GPS, has priority GpsFirst, a scan span of 0 (one fix) and the cache on.
 * coorType, prodName, serviceName and locationNotify are kept but change nothing: there is no
 * Baidu service and no coordinate conversion here (fixes keep Android's coordinates). */
package com.baidu.location;

public class LocationClientOption {

    /** Priority: GPS first (LocationHelperBaidu when network location is off). */
    public static final int GpsFirst = 1;
    /** Priority: network first (LocationHelperBaidu when network location is on). */
    public static final int NetWorkFirst = 2;

    /** Open by default, so a client never given an option (the app's Application) hears GPS fixes. */
    boolean openGps = true;
    int priority = GpsFirst;
    int scanSpan;
    boolean cacheDisabled;
    String addrType;
    String coorType;
    String prodName;
    String serviceName;
    boolean locationNotify;

    public LocationClientOption() {
    }

    /** Copy taken by LocationClient.setLocOption, so later edits need another setLocOption. */
    LocationClientOption(LocationClientOption o) {
        openGps = o.openGps;
        priority = o.priority;
        scanSpan = o.scanSpan;
        cacheDisabled = o.cacheDisabled;
        addrType = o.addrType;
        coorType = o.coorType;
        prodName = o.prodName;
        serviceName = o.serviceName;
        locationNotify = o.locationNotify;
    }

    /**
     * The Baidu SDK's own default for this setting is false; this stub starts it as true.
     */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** Interval between fixes in milliseconds; below 1000 means a single fix per start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setLocationNotify(boolean notify) {
        this.locationNotify = notify;
    }

    boolean wantsAddress() {
        return "all".equals(addrType) || "detail".equals(addrType);
    }

    boolean isPeriodic() {
        return scanSpan >= 1000;
    }
}
