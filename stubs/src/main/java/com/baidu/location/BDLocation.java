// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one fix, made by
// LocationClient from an android.location.Location (and, when asked, a Geocoder address).
package com.baidu.location;

public class BDLocation {
    /** Location types of a fix: from GPS, from the network, from the cache, offline. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;

    int locType;
    double latitude;
    double longitude;
    String networkLocationType;
    String time;
    String addrStr;
    String province;
    String city;
    String district;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The Android provider the fix came from ("gps", "network", ...). */
    public String getNetworkLocationType() {
        return networkLocationType;
    }

    /** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
