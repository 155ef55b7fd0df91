/*
 * Supplies app and device identity values to the shared AppInfoProvider interface through one
 * lazily created instance. The notification flag and package name come from the AppConfig
 * singleton, while version, user, device, install and client ids are read directly from AppLog.
 */
package com.ss.android.newmedia.message;

import com.ss.android.common.app.AppInfoProvider;
import com.ss.android.common.applog.AppLog;
import com.ss.android.newmedia.AppConfig;

public class AppLogInfoProvider implements AppInfoProvider {

    private static AppLogInfoProvider instance;

    private AppLogInfoProvider() {
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Every later call
     * returns that same object.
     */
    public static synchronized AppLogInfoProvider getInstance() {
        if (instance == null) {
            instance = new AppLogInfoProvider();
        }
        return instance;
    }

    @Override
    public boolean isNotifyEnabled() {
        return AppConfig.getInstance().isNotifyEnabled();
    }

    @Override
    public int getVersionCode() {
        return AppLog.getVersionCode(2);
    }

    @Override
    public long getUserId() {
        return AppLog.getUserId();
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
    public String getClientUdid() {
        // The client udid is answered with AppLog's client id.
        return AppLog.getClientId();
    }

    @Override
    public String getPackageName() {
        return AppConfig.getInstance().getPackageName();
    }

}
