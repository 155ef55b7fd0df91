/*
 * Maps keys to weakly held values, so an entry vanishes once nothing else keeps its value alive.
 * get drops a cleared entry when it meets one, and put sweeps out all cleared entries.
 */
package com.ss.android.common.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shares one instance per key among everyone who holds it: an object stays available under its
 * key for as long as something else keeps it alive.
 */
public class ObjectCache<K, V> {
    private final Map<K, WeakReference<V>> map = new HashMap<K, WeakReference<V>>();

    public synchronized V get(K key) {
        WeakReference<V> ref = map.get(key);
        V value = ref != null ? ref.get() : null;
        if (ref != null && value == null) {
            map.remove(key);
        }
        return value;
    }

    public synchronized void put(K key, V value) {
        if (value == null) {
            map.remove(key);
            return;
        }
        map.put(key, new WeakReference<V>(value));
        // The sweep runs only when the size lands on a multiple of 64, as on the put that makes
        // the 64th entry. An overwrite leaves the size unchanged and sweeps again if the size
        // already sits on a multiple.
        if (map.size() % 64 == 0) {
            Iterator<WeakReference<V>> it = map.values().iterator();
            while (it.hasNext()) {
                if (it.next().get() == null) {
                    it.remove();
                }
            }
        }
    }
}
