/*
 * A read-only view of the host app's identity that shared code queries instead of reaching into
 * the Application. It supplies the Context plus names, numeric and string ids, the distribution
 * channel and the version values.
 */
package com.ss.android.common;

import android.content.Context;

/**
 * What the shared code needs to know about the app it runs in: names, ids and versions that go
 * into requests and logs. The app's Application provides it.
 */
public interface AppContext {

    Context getContext();

    String getAppName();

    /**
     * The key the app is registered under with the analytics and feedback services.
     */
    String getAppKey();

    /**
     * The numeric app id the servers know the app by.
     */
    int getAid();

    /**
     * The distribution channel the build was made for.
     */
    String getChannel();

    String getVersionName();

    int getVersionCode();

    int getManifestVersionCode();

    /**
     * The device's hardware id as far as it may be read; empty or "unknown" when it may not.
     */
    String getUuid();
}
