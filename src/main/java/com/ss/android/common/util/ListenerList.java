/*
 * Stores listeners as keys of a WeakHashMap, so an equal listener counts only once and size() can
 * shrink as listeners are collected.
 */
package com.ss.android.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * A set of listeners held weakly: registering does not keep a listener alive, and a collected
 * listener simply drops out. Iteration runs over a snapshot, so listeners may add or remove
 * themselves while being notified.
 */
public class ListenerList<T> implements Iterable<T> {
    private final WeakHashMap<T, Boolean> listeners = new WeakHashMap<T, Boolean>();

    public synchronized void add(T listener) {
        if (listener != null) {
            // The Boolean value is only a placeholder; membership is the key itself, compared with
            // equals and hashCode.
            listeners.put(listener, Boolean.TRUE);
        }
    }

    public synchronized void remove(T listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public synchronized int size() {
        return listeners.size();
    }

    public synchronized boolean isEmpty() {
        return listeners.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        List<T> snapshot;
        synchronized (this) {
            // The copy holds strong references, so listeners in the snapshot stay alive until
            // iteration ends, and removing through the returned iterator leaves the set untouched.
            snapshot = new ArrayList<T>(listeners.keySet());
        }
        return snapshot.iterator();
    }
}
