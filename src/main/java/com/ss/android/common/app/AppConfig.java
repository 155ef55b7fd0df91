/*
 * Adapts app-wide settings to PushAppInfo for the push service. Push enablement and the app id
 * come from the newmedia AppConfig singleton, the client, device and install ids from AppLog, and
 * the package name from the held context, each read on every call.
 */
package com.ss.android.common.app;

import android.content.Context;

import com.ss.android.common.applog.AppLog;

/**
 * What the app tells its push service about itself: the app's ids and whether it wants pushes
 * (the own channel, type 2).
 */
public class AppConfig implements PushAppInfo {
    private final Context context;

    public AppConfig(Context context) {
        // Keeping the application context means an activity passed in is not held beyond its own
        // life.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isPushEnabled() {
        return com.ss.android.newmedia.AppConfig.getInstance().isNotifyEnabled();
    }

    @Override
    public int getPushType() {
        return 2;
    }

    @Override
    public long getAppId() {
        return com.ss.android.newmedia.AppConfig.getInstance().getCommonConfig().getAid();
    }

    @Override
    public String getClientId() {
        return AppLog.getClientId();
    }

    @Override
    public String getDeviceId() {
        return AppLog.getDeviceId();
    }

    @Override
    public String getInstallId() {
        return AppLog.getInstallId();
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }
}
