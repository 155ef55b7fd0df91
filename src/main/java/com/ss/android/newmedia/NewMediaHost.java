/*
 * The app's Application base and its AppContext. onCreate reads the version and channel in every
 * process; only in the main process does it install the AppConfig from createAppConfig, initialize
 * SpipeDataManager, push, the image hook and the components, and then post InitCompleteTask to the
 * main looper. init runs AppConfig.initOnce. ensureInit runs init on the calling thread while
 * initDone is still false, and sets initDone afterwards. The static instance lets ensureInit reach
 * the host; it is null before onCreate. Subclasses supply the name, aid, key and manifest version
 * through the constructors and may override the protected hooks.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ss.android.common.AppContext;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ManifestInfo;
import com.ss.android.newmedia.app.ImmLeakFixer;
import com.ss.android.newmedia.message.MessageAppManager;
import com.ss.android.sdk.app.SpipeDataManager;

import java.util.List;

/**
 * The Application base of the apps. In the main process it creates the app's AppConfig, sets up
 * downloads and push, and posts the rest of the start-up work to the main thread; an activity that
 * needs it done waits with ensureInit. It also answers as the AppContext of the app.
 */
public class NewMediaHost extends Application implements AppContext {
    private static final String API_HOST = "http://api.example";

    /**
     * Read and written only under the class lock.
     */
    static boolean initDone = false;
    private static NewMediaHost instance;

    private final String appName;
    private final int aid;
    private final String appKey;
    private final int manifestVersionCode;
    private String channel = "";
    private int versionCode;
    private String versionName;

    protected NewMediaHost() {
        // Passes "0" as the aid, which parses to 0.
        this(null, "0", null, 0);
    }

    protected NewMediaHost(String appName, String aid, String appKey) {
        this(appName, aid, appKey, 0);
    }

    protected NewMediaHost(String appName, String aid, String appKey, int manifestVersionCode) {
        this.appName = appName;
        int id = 0;
        try {
            // A non-numeric or null aid throws NumberFormatException, which is logged and leaves
            // the aid at 0.
            id = Integer.parseInt(aid);
        } catch (NumberFormatException e) {
            Logger.w("NewMediaHost", "bad aid " + aid);
        }
        this.aid = id;
        this.appKey = appKey;
        this.manifestVersionCode = manifestVersionCode;
    }

    /**
     * An API address from its path on the API host.
     */
    public static String buildUrl(String path) {
        return API_HOST + path;
    }

    /**
     * Finishes the start-up work on the calling thread unless the background run has finished it.
     */
    public static void ensureInit() {
        NewMediaHost host = instance;
        if (host == null) {
            // Does nothing before onCreate has set the instance.
            return;
        }
        synchronized (NewMediaHost.class) {
            if (initDone) {
                return;
            }
        }
        // The lock is held only while the flag is read and written, not while init runs.
        host.init();
        synchronized (NewMediaHost.class) {
            initDone = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // If this fails, versionCode stays 0 and versionName stays null.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (Exception e) {
            Logger.w("NewMediaHost", "read package info failed: " + e);
        }
        channel = ManifestInfo.getInstance(this).getString("meta_umeng_channel", "");
        // Other processes keep the version and channel but skip all app setup.
        if (!isMainProcess()) {
            return;
        }
        // Must come first, because SpipeDataManager.init and initComponents read
        // AppConfig.getInstance().
        AppConfig.setAppData(createAppConfig());
        SpipeDataManager.init(this, AppConfig.getInstance());
        initSdks();
        initImagePipeline();
        initComponents();
        // On the main thread after onCreate: the managers it creates hand results to the main looper.
        new Handler(Looper.getMainLooper()).post(new InitCompleteTask(this));
    }

    /**
     * Subclasses override this to install their own AppConfig.
     */
    protected AppConfig createAppConfig() {
        return new AppConfig(this, getChannel(), getAppKey());
    }

    /**
     * Prepares the push channels the app has (1 and 6).
     */
    protected void initSdks() {
        MessageAppManager.getInstance().initPushType(this, 1);
        MessageAppManager.getInstance().initPushType(this, 6);
    }

    /**
     * Hook for apps that set up an image library.
     */
    protected void initImagePipeline() {
    }

    /**
     * Sets the download rules, reports ad downloads and installs, and works around the input
     * method leak for destroyed activities.
     */
    protected void initComponents() {
        // Downloads queued before this line get no policy check.
        DownloadManager.setPolicy(new DownloadDialogAdapter(this, AppConfig.getInstance()));
        final AdDownloadListener downloadListener = new AdDownloadListener(this);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra defaults to -1 when missing, and such broadcasts are ignored.
                long id = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id >= 0) {
                    downloadListener.reportDownloadEvent(id, 1);
                }
            }
        }, new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry a "package:" URI, so without this scheme the
        // filter would match none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getData() != null) {
                    // The scheme-specific part of a "package:" URI is the package name.
                    downloadListener.onPackageAdded(context, intent.getData().getSchemeSpecificPart());
                }
            }
        }, packageFilter);
        // Only onActivityDestroyed does anything; the other callbacks are empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                ImmLeakFixer.fix(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * The start-up work that follows onCreate: the settings and statistics of AppConfig.
     */
    void init() {
        AppConfig.getInstance().initOnce(this);
    }

    public boolean isDebugMode() {
        // True when the installed app is marked debuggable.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list is unavailable or has no entry for this pid, the method falls
        // through to true.
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    // The main process is the one named exactly like the package; any other
                    // process name gives false.
                    return getPackageName().equals(process.processName);
                }
            }
        }
        return true;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public int getAid() {
        return aid;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public int getManifestVersionCode() {
        return manifestVersionCode;
    }

    @Override
    public String getUuid() {
        // Returns the device's Settings.Secure ANDROID_ID string.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
