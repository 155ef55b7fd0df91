// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): what a
// LocationClient asks Android's LocationManager for.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    int scanSpan;
    boolean needAddress;

    /** Android's providers have no such mode: the stand-in goes by setOpenGps alone. */
    public void setLocationMode(LocationMode mode) {
    }

    /** Whether GPS may be used besides the network provider. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Interval between fixes, in ms. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Whether fixes carry an address (looked up with Android's Geocoder). */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
