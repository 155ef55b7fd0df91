/*
 * A read-only view of the app's push switch, push type and identifiers, which the push service
 * queries.
 */
package com.ss.android.common.app;

/**
 * What the push service asks of the app it delivers to.
 */
public interface PushAppInfo {

    boolean isPushEnabled();

    int getPushType();

    long getAppId();

    String getClientId();

    String getDeviceId();

    String getInstallId();

    String getPackageName();
}
