/*
 * Base application that adds Crashlytics crash reporting to the host's startup. In the main
 * process only, it also initializes the media chooser and installs the default EventBus.
 */
package com.ss.android.essay.lib.app;

import com.crashlytics.android.Crashlytics;
import com.ss.android.common.applog.AppLog;
import com.ss.android.essay.lib.media.chooser.ChooserManager;
import com.ss.android.newmedia.NewMediaHost;

public abstract class LibApplication extends NewMediaHost {

    protected LibApplication(String packageName, String appName, String channel) {
        super(packageName, appName, channel);
    }

    protected LibApplication(String packageName, String appName, String channel, int appCode) {
        super(packageName, appName, channel, appCode);
    }

    @Override
    protected void initSdks() {
        super.initSdks();
        initCrashlytics();
    }

    /**
     * This can be reached from both initSdks and onCreate. It is synchronized, and any Throwable
     * from Fabric setup is caught so that startup continues.
     */
    private synchronized void initCrashlytics() {
        try {
            io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initCrashlytics();
        Crashlytics.setUserIdentifier(AppLog.getDeviceId());
        // Secondary processes stop here; the EventBus installed below rethrows subscriber
        // exceptions only in debug mode.
        if(!isMainProcess())
        {
            return;
        }
        ChooserManager.init(this);
        // event bus setup
        de.greenrobot.event.EventBus.builder().throwSubscriberException(isDebugMode()).installDefaultEventBus();
    }
}
