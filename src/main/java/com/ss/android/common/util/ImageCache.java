/*
 * Keeps a set of open connections that code in this package adds and removes around each transfer.
 * clear() empties the set under the lock and then disconnects the copied connections outside it.
 */
package com.ss.android.common.util;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks the connections of the downloads started on behalf of one screen or loader, so that they
 * can all be cut off at once when the owner goes away. Downloads register their connection while
 * they run; clear() disconnects every one still open, which makes its download fail.
 */
public class ImageCache {
    private final Set<HttpURLConnection> connections = new HashSet<HttpURLConnection>();

    synchronized void register(HttpURLConnection connection) {
        connections.add(connection);
    }

    synchronized void unregister(HttpURLConnection connection) {
        connections.remove(connection);
    }

    /**
     * Aborts every download still running for this owner. Later downloads run normally.
     */
    public void clear() {
        HttpURLConnection[] open;
        synchronized (this) {
            // Disconnecting happens outside the lock, so a slow disconnect does not block other
            // downloads registering or unregistering meanwhile.
            open = connections.toArray(new HttpURLConnection[connections.size()]);
            connections.clear();
        }
        for (HttpURLConnection connection : open) {
            try {
                // An error from one disconnect is ignored, so the remaining connections are still
                // cut off.
                connection.disconnect();
            } catch (Exception ignored) {
            }
        }
    }
}
