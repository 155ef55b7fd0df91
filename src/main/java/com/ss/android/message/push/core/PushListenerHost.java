/*
 * Keeps a list of listeners with no duplicates and calls each one, on the caller's thread,
 * whenever trigger runs.
 */
package com.ss.android.message.push.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners of one kind of push trigger and tells them when it fires.
 */
public class PushListenerHost {

    public interface PushEventListener {
        void onPushTrigger();
    }

    private final List<PushEventListener> listeners = new ArrayList<PushEventListener>();

    public synchronized void addListener(PushEventListener listener) {
        // Null listeners and ones already registered, compared with equals, are ignored, so each
        // listener is called once per trigger.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void trigger() {
        List<PushEventListener> copy;
        synchronized (this) {
            // Copying under the lock lets a listener register others during its callback without a
            // ConcurrentModificationException. The callbacks then run outside the lock.
            copy = new ArrayList<PushEventListener>(listeners);
        }
        for (PushEventListener listener : copy) {
            listener.onPushTrigger();
        }
    }
}
