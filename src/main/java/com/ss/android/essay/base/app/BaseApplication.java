/*
 * Configures the image pipeline, native library loading and memory trimming for the app process.
 * The constructor builds and logs the custom config. onCreate installs a native library handler,
 * but only in the main process. onTrimMemory forwards trim levels to the same MemoryTrimRegistry
 * that initImagePipeline hands to Fresco, so the pipeline caches shrink under system memory
 * pressure.
 */
package com.ss.android.essay.base.app;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;

import com.facebook.common.memory.MemoryTrimType;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ProcessUtils;
import com.ss.android.essay.base.download.MemoryCacheParamsSupplier;
import com.ss.android.essay.base.download.MemoryTrimRegistry;
import com.ss.android.essay.lib.app.LibApplication;
import com.squareup.okhttp.OkHttpClient;

public abstract class BaseApplication extends LibApplication
{	
    protected BaseApplication(final String applicationName, final String updateChannel, final String aidConstant, int initVersionCode)
    {
        super(applicationName, updateChannel, aidConstant, initVersionCode);
        // The config object is built inside logConfig, so it exists before onCreate or any other
        // Application callback runs.
        EssayCustomConfig.logConfig();
    }

    @Override
    protected void initImagePipeline() {
        super.initImagePipeline();
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Network images are downsampled but not resized or rotated. Cache limits come from
        // MemoryCacheParamsSupplier, which is built from the ActivityManager.
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this,
                com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory.newBuilder(this, new OkHttpClient()).setDownsampleEnabled(true).setResizeAndRotateEnabledForNetwork(false)
                .setBitmapMemoryCacheParamsSupplier(new MemoryCacheParamsSupplier(activityManager))
                .setMemoryTrimmableRegistry(MemoryTrimRegistry.getInstance()).build());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        boolean isMainProcess = isMainProcess();
        Logger.d("BaseApplication", "Application onCreate called isMainProcess " + isMainProcess);
        // Processes other than the main one skip installing this handler.
        if(isMainProcess)
          com.facebook.common.soloader.SoLoaderShim.setHandler(new NativeLibraryLoader(this));
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        boolean isMainProcess = ProcessUtils.isMainProcess(this);
        Logger.d("BaseApplication", "onTrimMemory called level is " + level + " isMainProcess " + isMainProcess);
        if (isMainProcess) {
            // Each listed level maps to one trim type and then returns. Levels not listed, such as
            // TRIM_MEMORY_COMPLETE, trigger no trim. Hiding the UI also marks the last video state
            // in AppData.
            if (ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN == level) {
                MemoryTrimRegistry.getInstance().trimMemory(MemoryTrimType.OnAppBackgrounded);
                AppData.initAdSdkIfNeeded().setHasLastVideoState(true);
                return;
            }
            if (ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE == level) {
                MemoryTrimRegistry.getInstance().trimMemory(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
                return;
            }
            if (ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW == level) {
                MemoryTrimRegistry.getInstance().trimMemory(MemoryTrimType.OnCloseToDalvikHeapLimit);
                return;
            }
            if (ComponentCallbacks2.TRIM_MEMORY_BACKGROUND == level) {
                MemoryTrimRegistry.getInstance().trimMemory(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
            }
        }
    }
}
