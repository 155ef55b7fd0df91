/*
 * Runnable that hands a received Location to LocationProvider.handleLocation as a non-forced
 * result, then decrements the provider's shared pendingCount once handling returns.
 */
package com.ss.android.common.location;

import android.location.Location;

class LocationResultTask implements Runnable {

    final LocationProvider provider;

    final Location location;

    LocationResultTask(LocationProvider provider, Location location) {
        this.provider = provider;
        this.location = location;
    }

    @Override
    public void run() {
        provider.handleLocation(location, false);
        provider.pendingCount.decrementAndGet();
    }
}
