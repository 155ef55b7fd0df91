/*
 * Getters only, for the user, device, install and client ids alongside the version code and
 * package name.
 */
package com.ss.android.common.app;

/**
 * The app's identity and notification setting, read fresh on each call.
 */
public interface AppInfoProvider {

    boolean isNotifyEnabled();

    int getVersionCode();

    long getUserId();

    String getDeviceId();

    String getInstallId();

    String getClientUdid();

    String getPackageName();
}
