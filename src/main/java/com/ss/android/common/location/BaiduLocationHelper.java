/*
 * Wraps the Baidu location SDK as a process-wide singleton. requestLocation configures and starts
 * the LocationClient, onReceiveLocation takes the callback, and saveLocation turns each accepted
 * fix into JSON kept in memory and in the "ss_location" preferences. getLocation reloads that
 * cache and returns it only while the last fix is recent. lastFixTime is shared by these paths: it
 * throttles new requests and marks the cached JSON stale. Requests also need a network, a gap
 * since lastRequestTime, and a passing service and architecture check.
 */
package com.ss.android.common.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLocationHelper implements BDLocationListener {

    private static final String TAG = "location_helper_Baidu";

    private static final String LOCATION_CACHE_FILE = "ss_location";

    private static final String KEY_BD_LOCATION = "bd_loc_json";

    private static final String KEY_BD_LAST_FIX = "bd_fix_time";

    private static BaiduLocationHelper instance;

    private Context context;

    private final SharedPreferences prefs;

    private final LocationClient locationClient;

    private final LocationClientOption clientOption;

    private long lastRequestTime;

    private long lastFixTime;

    private int receiveCount;

    private JSONObject locationJson;

    /**
     * Keeps the application context rather than the caller's; synchronized so concurrent first
     * calls build one instance.
     */
    public static synchronized BaiduLocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BaiduLocationHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Registers the listener before any request and loads the persisted fix, so getLocation can
     * answer before the SDK reports anything.
     */
    private BaiduLocationHelper(Context context) {
        this.context = context;
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(this);
        clientOption = new LocationClientOption();
        prefs = this.context.getSharedPreferences(LOCATION_CACHE_FILE, Context.MODE_PRIVATE);
        loadCachedLocation();
    }

    @Override
    public void onReceiveLocation(BDLocation loc) {
        receiveCount++;
        if (loc != null) {
            int type = loc.getLocType();
            // Location types other than GPS, network, cache and offline fixes are only logged;
            // lastFixTime and the cached JSON keep the previous fix.
            if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
                    && type != BDLocation.TypeCacheLocation && type != BDLocation.TypeOffLineLocation) {
                Logger.d(TAG, "onReceive Error:" + type);
            } else {
                Logger.d(TAG, "BDLocation onReceive:" + loc.getAddrStr());
                lastFixTime = System.currentTimeMillis();
                saveLocation(loc);
            }
            // receiveCount was just incremented, so this check passes on every non-null callback.
            // The counter returns to zero and the client stops, even though setScanSpan asks for
            // repeated scans.
            if (receiveCount >= 1) {
                receiveCount = 0;
                try {
                    if (locationClient != null && locationClient.isStarted()) {
                        locationClient.stop();
                    }
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * Writes fix time and JSON in one committed edit so both keys stay in step; a JSONException
     * drops the fix, leaving locationJson and the stored entry unchanged.
     */
    private void saveLocation(BDLocation loc) {
        if (loc != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("longitude", loc.getLongitude());
                json.put("latitude", loc.getLatitude());
                json.put("loc_type", loc.getLocType());
                json.put("net_loc_type", loc.getNetworkLocationType());
                json.put("loc_time", loc.getTime());
                json.put("address", loc.getAddrStr());
                json.put("district", loc.getDistrict());
                json.put("city", loc.getCity());
                json.put("province", loc.getProvince());
                locationJson = json;
                SharedPreferences.Editor edit = prefs.edit();
                edit.putLong(KEY_BD_LAST_FIX, lastFixTime);
                edit.putString(KEY_BD_LOCATION, json.toString());
                edit.commit();
            } catch (JSONException ex) {
                // ignore
            }
        }
    }

    /**
     * A missing time key gives lastFixTime 0; a missing or unparsable JSON string leaves
     * locationJson as it was.
     */
    private synchronized void loadCachedLocation() {
        try {
            lastFixTime = prefs.getLong(KEY_BD_LAST_FIX, 0);
            String locationString = prefs.getString(KEY_BD_LOCATION, null);
            if (locationString != null) {
                locationJson = new JSONObject(locationString);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Requires the package manager to resolve the SDK service component and os.arch to start with
     * "arm" or contain "86", e.g. "armv7l" or "x86_64"; an unresolvable component throws, which
     * requestLocation catches.
     */
    private boolean isBaiduServiceUsable() throws PackageManager.NameNotFoundException {
        ComponentName cn = new ComponentName(context, "com.baidu.location.f");
        boolean serviceUsable = context.getPackageManager().getServiceInfo(cn, 0) != null;

        String archStr = System.getProperty("os.arch");
        if (Logger.debug()) {
            Logger.d(TAG, "arch = " + archStr);
        }
        int archRank = 0;
        if (archStr != null) {
            archStr = archStr.toLowerCase();
            if (archStr.startsWith("arm") || archStr.contains("86")) {
                archRank++;
            }
        }

        boolean hardwareUsable = archRank > 0;
        return serviceUsable && hardwareUsable;
    }

    public synchronized JSONObject getLocation() {
        loadCachedLocation();
        // 432000000 ms is 5 days (5 × 86,400,000); an older fix, or none (lastFixTime 0), yields
        // null.
        if (System.currentTimeMillis() - lastFixTime > 432000000L) {
            return null;
        }
        return locationJson;
    }

    public void requestLocation(boolean force) {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                long now = System.currentTimeMillis();
                // Returns early when the previous request began under 120000 ms (2 minutes) ago,
                // or the last fix is newer than LocationProvider.minInterval.
                if (now - lastRequestTime < 120000) {
                    return;
                }
                if (now - lastFixTime < LocationProvider.minInterval) {
                    return;
                }
                if (isBaiduServiceUsable()) {
                    lastRequestTime = now;
                    // force switches GPS on; address lookup supplies the address, district, city
                    // and province that saveLocation stores.
                    clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                    clientOption.setOpenGps(force);
                    clientOption.setScanSpan(2000);
                    clientOption.setIsNeedAddress(true);
                    locationClient.setLocOption(clientOption);
                    // onReceiveLocation stops the client after each fix, so it is restarted here
                    // before asking for a new one.
                    if (!locationClient.isStarted()) {
                        locationClient.start();
                    }
                    locationClient.requestLocation();
                }
            }
        } catch (Throwable t) {
            Logger.d(TAG, "exception in tryLocale:" + t.toString());
        }
    }
}
