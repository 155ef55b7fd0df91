package com.ss.android.essay.base.nearby;

import android.content.Context;

import com.ss.android.common.location.LocationProvider;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.StringUtils;

import org.json.JSONObject;

/**
 * Reads the GPS, Bd and Am positions from the shared LocationProvider at construction and exposes
 * them as public fields. The has-methods decide which sources are usable. writeTo adds only those
 * sources' coordinates, plus city and time where present, to a URL builder. NearbyFragment builds
 * a fresh instance for each load or clear request.
 */
public class NearbyLocation {

    private final double unsetLongitude = Double.MIN_VALUE;
    private final double unsetLatitude = Double.MIN_VALUE;
    private final double invalidLongitude = 103.99999999999999D;
    private final double invalidLatitude = 30.000000000000004D;

    public double gpsLongitude;
    public double gpsLatitude;
    public long gpsTime;

    public double bdLongitude;
    public double bdLatitude;
    public String bdCity;
    public long bdTime;

    public double amLongitude;
    public double amLatitude;
    public String amCity;
    public long amTime;

    /*
      * 读取位置
      * 经度或纬度等于 invalidLongitude / invalidLatitude 的 GPS 数据视为无效
     */
    public NearbyLocation() {
        // When the provider returns null for a source, its fields stay at 0 and null.
        LocationProvider provider = LocationProvider.getInstance((Context) null);
        JSONObject inf = provider.getGpsLocation();
        if (inf != null) {
            gpsLongitude = inf.optDouble("longitude");
            gpsLatitude = inf.optDouble("latitude");
            gpsTime = inf.optLong("loc_time");
        }
        inf = provider.getBdLocation();
        if (inf != null) {
            bdLongitude = inf.optDouble("longitude");
            bdLatitude = inf.optDouble("latitude");
            bdCity = inf.optString("city");
            bdTime = inf.optLong("loc_time");
        }

        inf = provider.getAmLocation();
        if (inf != null) {
            amLongitude = inf.optDouble("longitude");
            amLatitude = inf.optDouble("latitude");
            amCity = inf.optString("city");
            amTime = inf.optLong("loc_time");
        }
    }

    public void writeTo(UrlBuilder writer) {
        if (hasGps()) {
            writer.addParam("longitude", gpsLongitude);
            writer.addParam("latitude", gpsLatitude);
        }
        if (hasBd()) {
            writer.addParam("bd_longitude", bdLongitude);
            writer.addParam("bd_latitude", bdLatitude);
            if (!StringUtils.isEmpty(bdCity)) {
                writer.addParam("bd_city", bdCity);
            }
            // Times are sent only when positive, so a missing loc_time (optLong returns 0) is left
            // out.
            if (bdTime > 0) {
                writer.addParam("bd_loc_time", bdTime);
            }
        }
        if (hasAm()) {
            writer.addParam("am_longitude", amLongitude);
            writer.addParam("am_latitude", amLatitude);
            if (!StringUtils.isEmpty(amCity)) {
                writer.addParam("am_city", amCity);
            }
            if (amTime > 0) {
                writer.addParam("am_loc_time", amTime);
            }
        }
    }

    /**
     * Needs at least one non-zero coordinate, and neither coordinate may equal its invalid
     * constant; for example, (0, 0) is rejected.
     */
    public boolean hasGps() {
        return (gpsLongitude != 0 || gpsLatitude != 0)
                && gpsLongitude != invalidLongitude
                && gpsLatitude != invalidLatitude;
    }

    /**
     * Rejects (0, 0) and the pair where both coordinates equal Double.MIN_VALUE. A single
     * coordinate at MIN_VALUE with the other normal still passes.
     */
    public boolean hasBd() {
        return (bdLongitude != 0 || bdLatitude != 0)
                && (bdLongitude != unsetLongitude || bdLatitude != unsetLatitude);
    }

    /**
     * Only (0, 0) counts as absent for this source.
     */
    public boolean hasAm() {
        return amLongitude != 0 || amLatitude != 0;
    }

    /**
     * When this is false, loadNearby shows the location-unavailable view and sends no request.
     */
    public boolean hasAnyLocation() {
        return hasGps() || hasBd() || hasAm();
    }
}
