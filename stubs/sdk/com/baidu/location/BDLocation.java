/* Stand-in for the Baidu location SDK's BDLocation: one fix as the stand-in LocationClient delivers
 * it, made from an android.location.Location (or a failure when no provider can give one). The
 * loc-type values 61 and 161 are the ones LocationStateBaidu compares against; a failed fix carries
 * Double.MIN_VALUE as latitude/longitude, which the callers recognise by the "E" it prints with. */
package com.baidu.location;

public class BDLocation {

    /** Fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** Network (e.g. cell/Wi-Fi) fix could not be obtained: no usable provider. */
    public static final int TypeNetWorkException = 63;
    /** Last known fix, taken from the cache when the client starts. */
    public static final int TypeCacheLocation = 65;
    /** Fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String time;
    private String city;
    private String province;

    BDLocation(int locType, double latitude, double longitude, float radius, String time) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.time = time;
    }

    void setAddress(String province, String city) {
        this.province = province;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres (the Android fix's accuracy; 0 when it has none). */
    public float getRadius() {
        return radius;
    }

    /** Time of the fix, "yyyy-MM-dd HH:mm:ss" in the default time zone. */
    public String getTime() {
        return time;
    }

    /** City from android.location.Geocoder when the option asked for an address, else null. */
    public String getCity() {
        return city;
    }

    /** Province from android.location.Geocoder when the option asked for an address, else null. */
    public String getProvince() {
        return province;
    }
}
