/*
 * Fresco MemoryTrimmableRegistry kept as a lazily created singleton; callers register trimmables
 * and call trimMemory to pass a trim type on to them.
 */
package com.ss.android.essay.base.download;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.ss.android.common.util.ListenerList;

/**
 * Process-wide instance that forwards each trim event to every registered trimmable.
 */
public class MemoryTrimRegistry implements MemoryTrimmableRegistry {

    private ListenerList<MemoryTrimmable> listeners;
    private static MemoryTrimRegistry instance;

    private MemoryTrimRegistry() {
        listeners = new ListenerList<MemoryTrimmable>();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized MemoryTrimRegistry getInstance() {
        if (instance == null) {
            instance = new MemoryTrimRegistry();
        }
        return instance;
    }

    /**
     * Each registered trimmable receives the same trim type, in the list's iteration order.
     */
    public void trimMemory(MemoryTrimType memoryTrimType) {
        for (MemoryTrimmable listener : listeners) {
            listener.trim(memoryTrimType);
        }
    }

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable listener) {
        // Null listeners are dropped here rather than added.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable listener) {
        listeners.remove(listener);
    }
}
