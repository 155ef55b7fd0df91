/*
 * Answers the push service's binder queries about this app. Identity values come from the static
 * app info that PushServiceClient.init stores, and each identity getter throws a RemoteException
 * while init has not supplied it. Version, channel and app name are read from the AppConfig common
 * config instead. A PushServiceClient creates one instance and registers it with the service once
 * connected.
 */
package com.ss.android.message;

import android.os.RemoteException;

import com.ss.android.common.AppContext;
import com.ss.android.newmedia.AppConfig;

class PushAppInfoStub extends PushCallbackInterface.PushCallbackStub {
    final PushServiceClient owner;

    PushAppInfoStub(PushServiceClient owner) {
        this.owner = owner;
    }

    @Override
    public boolean isPushEnabled() throws RemoteException {
        if (PushServiceClient.appInfo != null) {
            return PushServiceClient.appInfo.isPushEnabled();
        }
        // Failure is reported through a RemoteException whose message lives in its cause, so the
        // remote caller sees an error rather than a default value.
        throw PushUtils.createRemoteException(" pushapp enable is null");
    }

    @Override
    public int getPushType() throws RemoteException {
        if (PushServiceClient.appInfo != null) {
            return PushServiceClient.appInfo.getPushType();
        }
        throw PushUtils.createRemoteException(" pushapp push enable is null");
    }

    @Override
    public long getAppId() throws RemoteException {
        if (PushServiceClient.appInfo != null) {
            return PushServiceClient.appInfo.getAppId();
        }
        throw PushUtils.createRemoteException(" pushapp appId is null");
    }

    @Override
    public String getClientId() throws RemoteException {
        if (PushServiceClient.appInfo != null) {
            return PushServiceClient.appInfo.getClientId();
        }
        throw PushUtils.createRemoteException(" pushapp clientId is null");
    }

    @Override
    public String getDeviceId() throws RemoteException {
        if (PushServiceClient.appInfo != null) {
            return PushServiceClient.appInfo.getDeviceId();
        }
        throw PushUtils.createRemoteException(" pushapp devicedId is null");
    }

    @Override
    public String getInstallId() throws RemoteException {
        if (PushServiceClient.appInfo != null) {
            return PushServiceClient.appInfo.getInstallId();
        }
        throw PushUtils.createRemoteException(" pushapp installId is null");
    }

    @Override
    public String getPackageName() throws RemoteException {
        if (PushServiceClient.appInfo != null) {
            return PushServiceClient.appInfo.getPackageName();
        }
        throw PushUtils.createRemoteException(" pushapp package is null");
    }

    /**
     * Shared by the four config-backed getters. Any exception while fetching the common config
     * becomes a RemoteException, so callers across the binder see one failure type.
     */
    private static AppContext appContext() throws RemoteException {
        try {
            return AppConfig.getInstance().getCommonConfig();
        } catch (Exception e) {
            throw PushUtils.createRemoteException(" pushapp app context is null");
        }
    }

    @Override
    public int getVersionCode() throws RemoteException {
        return appContext().getVersionCode();
    }

    @Override
    public String getVersionName() throws RemoteException {
        return appContext().getVersionName();
    }

    @Override
    public String getChannel() throws RemoteException {
        return appContext().getChannel();
    }

    @Override
    public String getAppName() throws RemoteException {
        return appContext().getAppName();
    }
}
