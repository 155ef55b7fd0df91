/*
 * Refreshes and reads the device's last location, stored as JSON in shared preferences.
 * tryRefreshLocation, throttled by a persisted request time, asks the system for one fix on the
 * main looper and arms a 30 second timeout. Whichever comes first posts a task to a single worker
 * thread, where handleLocation stores the fix or, when there is none, asks BaiduLocationHelper.
 * The getters read the stored JSON back and treat anything older than MAX_AGE, or unreadable, as
 * absent.
 */
package com.ss.android.common.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device's last known places, kept per source: the system's GPS fix, the system's network
 * fix (with the city it lies in) and Baidu's fix. Each is stored as JSON with longitude,
 * latitude and loc_time, and counts for five days.
 */
public class LocationProvider {
    private static final String TAG = "LocationProvider";
    private static final String PREFS = "ss_location";
    private static final String KEY_GPS = "gps_loc_json";
    private static final String KEY_AM = "am_loc_json";
    private static final String KEY_LAST_REQUEST = "last_request_time";
    /**
     * 5 days in milliseconds: 5 × 24 × 3600 × 1000 = 432000000.
     */
    private static final long MAX_AGE = 432000000L;
    /**
     * How long to wait for the system's answer before giving up on it.
     */
    private static final long TIMEOUT = 30000L;

    /**
     * No new fix is asked for within this many milliseconds of the last one.
     */
    public static long minInterval = 600000L;

    /**
     * Told about every new fix.
     */
    public interface LocationCallback {
        void onLocationChanged(double lat, double lon);
    }

    private static LocationProvider sInstance;

    /**
     * Incremented for every task posted to the worker.
     */
    final AtomicInteger pendingCount = new AtomicInteger();

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * One thread, so posted tasks, and the geocoder lookups inside them, run one at a time off the
     * main thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The shared provider; the first call must pass a context, later ones may pass null.
     */
    public static synchronized LocationProvider getInstance(Context context) {
        // Before the first instance exists, a null context returns null; after that, the context
        // argument is ignored.
        if (sInstance == null && context != null) {
            sInstance = new LocationProvider(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private LocationProvider(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public JSONObject getGpsLocation() {
        return load(KEY_GPS);
    }

    public JSONObject getAmLocation() {
        return load(KEY_AM);
    }

    public JSONObject getBdLocation() {
        return BaiduLocationHelper.getInstance(context).getLocation();
    }

    /**
     * Asks the system for one fresh fix, unless the last request is more recent than
     * minInterval. Without an answer in 30 seconds Baidu is asked instead.
     */
    public void tryRefreshLocation() {
        long now = System.currentTimeMillis();
        // The time is read from preferences, so the throttle holds across restarts; e.g. a last
        // request at 1000000 ms blocks new ones until 1600000 ms.
        if (now - prefs.getLong(KEY_LAST_REQUEST, 0L) < minInterval) {
            return;
        }
        // Stored before asking, so an attempt that fails or times out still counts against
        // minInterval.
        prefs.edit().putLong(KEY_LAST_REQUEST, now).apply();
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        try {
            if (manager != null) {
                // The network provider is preferred; GPS is tried only when network is off.
                if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "no location providers: " + e);
        }
        if (provider == null) {
            // With no usable provider, the worker is told at once that there is no fix, with
            // forced true.
            post(new LocationNullTask(this, true));
            return;
        }
        // A one-element array so the listener and the timeout, both inner classes, can share and
        // flip the flag. Both run on the main looper, so they never race.
        final boolean[] answered = new boolean[1];
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Only the first fix is used; any later call is ignored.
                if (!answered[0]) {
                    answered[0] = true;
                    post(new LocationResultTask(LocationProvider.this, location));
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            // Callbacks come on the main looper, the same thread as the timeout below.
            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Logger.w(TAG, "no location permission: " + e);
            post(new LocationNullTask(this, true));
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Does nothing if a fix already arrived; otherwise the pending request is
                // withdrawn and a no-fix task is posted. Each refresh that passes the throttle
                // therefore posts exactly one task.
                if (!answered[0]) {
                    answered[0] = true;
                    manager.removeUpdates(listener);
                    post(new LocationNullTask(LocationProvider.this, true));
                }
            }
        }, TIMEOUT);
    }

    /**
     * Runs on the worker. A fix is stored under its source; no fix lets Baidu try, with GPS when
     * forced.
     */
    void handleLocation(Location location, boolean forced) {
        if (location == null) {
            // No fix, so Baidu is asked, and forced is passed on so that it may use GPS.
            BaiduLocationHelper.getInstance(context).requestLocation(forced);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("longitude", location.getLongitude());
            json.put("latitude", location.getLatitude());
            json.put("loc_time", location.getTime());
            // Only fixes whose provider is GPS go to the GPS slot; every other provider, including
            // network, goes to the am slot along with a city.
            if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                prefs.edit().putString(KEY_GPS, json.toString()).apply();
            } else {
                // The geocoder lookup can block on the network, which is why this runs on the
                // worker.
                String city = findCity(location);
                if (city != null) {
                    json.put("city", city);
                }
                prefs.edit().putString(KEY_AM, json.toString()).apply();
            }
        } catch (JSONException e) {
            Logger.w(TAG, "bad location: " + e);
        }
    }

    private void post(Runnable task) {
        pendingCount.incrementAndGet();
        worker.execute(task);
    }

    private String findCity(Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Only one address is asked for; its locality is the city, which may itself be null.
            return addresses != null && !addresses.isEmpty() ? addresses.get(0).getLocality() : null;
        } catch (Exception e) {
            Logger.d(TAG, "no city for location: " + e);
            return null;
        }
    }

    private JSONObject load(String key) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            // A missing loc_time reads as 0 and so always counts as stale; e.g. a fix taken six
            // days ago returns null.
            if (System.currentTimeMillis() - json.optLong("loc_time") > MAX_AGE) {
                return null;
            }
            return json;
        } catch (JSONException e) {
            // Stored text that cannot be parsed is treated as no location.
            return null;
        }
    }
}
