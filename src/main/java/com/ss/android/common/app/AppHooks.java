/*
 * A static slot read through getServiceCreateHook. The value may be null, so callers must check
 * before calling onServiceCreate.
 */
package com.ss.android.common.app;

import android.app.Service;

/**
 * Holds the optional hook that a service runs in its onCreate. Null when none is installed.
 */
public class AppHooks {

    public interface ServiceCreateHook {
        void onServiceCreate(Service service);
    }

    private static ServiceCreateHook serviceCreateHook;

    public static ServiceCreateHook getServiceCreateHook() {
        return serviceCreateHook;
    }
}
