// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). It hands the work on
// to Android's LocationManager: requestLocation asks the GPS provider (when the option allows it
// and it is on) or else the network provider for updates every scanSpan ms until stop(), and each
// android.location.Location reaches the listeners as a BDLocation, with a Geocoder address when the
// option asks for one. Listeners run on the client's own thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient implements LocationListener {
    /** Location type when no fix can be had (no provider on, or no permission). */
    private static final int TYPE_NO_FIX = 63;

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private HandlerThread thread;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Only starts the thread here: no fix is asked for until requestLocation, whereas Baidu's
     * start() begins locating by itself.
     */
    public synchronized void start() {
        if (!started) {
            thread = new HandlerThread("LocationClient");
            thread.start();
            started = true;
        }
    }

    public synchronized void stop() {
        if (started) {
            locationManager().removeUpdates(this);
            thread.quit();
            started = false;
        }
    }

    /** Asks for fixes; does nothing before start(). */
    public synchronized void requestLocation() {
        if (!started) {
            return;
        }
        LocationManager manager = locationManager();
        String provider = option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        boolean asked = false;
        try {
            if (manager.isProviderEnabled(provider)) {
                // scanSpan becomes Android's minimum time between updates, so a span under 1000, 0
                // included, still gives repeated fixes; Baidu's client locates only once then.
                manager.requestLocationUpdates(provider, option.scanSpan, 0f, this, thread.getLooper());
                asked = true;
            }
        } catch (SecurityException e) {
            // no location permission: reported below as no fix
        }
        if (!asked) {
            final BDLocation none = new BDLocation();
            none.locType = TYPE_NO_FIX;
            new Handler(thread.getLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(none);
                }
            });
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        BDLocation fix = new BDLocation();
        fix.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? BDLocation.TypeGpsLocation
                : BDLocation.TypeNetWorkLocation;
        fix.latitude = location.getLatitude();
        fix.longitude = location.getLongitude();
        fix.networkLocationType = location.getProvider();
        fix.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.latitude, fix.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    fix.addrStr = address.getAddressLine(0);
                    fix.province = address.getAdminArea();
                    fix.city = address.getLocality();
                    fix.district = address.getSubLocality();
                }
            } catch (Exception e) {
                // the fix goes out without an address
            }
        }
        deliver(fix);
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
