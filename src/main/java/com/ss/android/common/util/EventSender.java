/*
 * A process-wide singleton whose host and enabled flag may be changed from any thread. send()
 * reads them at call time and hands each post to a single background thread, so events go out one
 * at a time in the order they were sent.
 */
package com.ss.android.common.util;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * For testers: while enabled, every analytics event is also posted as JSON to the host they set,
 * so that events can be watched as they happen.
 */
public class EventSender {
    private static final EventSender sInstance = new EventSender();

    /**
     * One worker thread keeps posts ordered and off the caller's thread.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile String host;
    private volatile boolean enabled;

    public static EventSender getInstance() {
        return sInstance;
    }

    private EventSender() {
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Posts the event when enabled and a host is set; failures are only logged.
     */
    public void send(final JSONObject event) {
        // The host is read once into a local, so the check and the queued post use the same value
        // even if setHost runs in between.
        final String target = host;
        if (!enabled || StringUtils.isEmpty(target) || event == null) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkUtils.postData(-1, NetworkUtils.normalizeUrl(target), event.toString().getBytes("UTF-8"),
                            null, "application/json; charset=utf-8");
                } catch (Exception e) {
                    Logger.w("EventSender", "send failed: " + e);
                }
            }
        });
    }
}
