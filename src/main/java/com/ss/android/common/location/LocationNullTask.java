/*
 * Runnable that passes a null location, with the caller's forced flag, to
 * LocationProvider.handleLocation, then decrements the provider's shared pendingCount.
 */
package com.ss.android.common.location;

class LocationNullTask implements Runnable {

    final LocationProvider provider;

    final boolean forced;

    LocationNullTask(LocationProvider provider, boolean forced) {
        this.provider = provider;
        this.forced = forced;
    }

    @Override
    public void run() {
        provider.handleLocation(null, forced);
        provider.pendingCount.decrementAndGet();
    }
}
