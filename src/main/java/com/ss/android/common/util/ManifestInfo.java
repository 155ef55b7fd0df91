/*
 * Loaded once per process: the first getInstance call reads the application's meta-data through
 * the package manager, and every later call returns that cached copy, whatever context it passes.
 */
package com.ss.android.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The values the build puts into the manifest as application meta-data.
 */
public class ManifestInfo {
    private static ManifestInfo sInstance;

    private final Bundle metaData;

    public static synchronized ManifestInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ManifestInfo(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    private ManifestInfo(Context context) {
        Bundle data = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            data = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w("ManifestInfo", "no application info: " + e);
        }
        // An empty bundle is used when the lookup fails or the manifest has no meta-data, so
        // getString never meets a null bundle.
        metaData = data != null ? data : new Bundle();
    }

    /**
     * The meta-data value under key as text (numbers too), or defaultValue when there is none.
     */
    public String getString(String key, String defaultValue) {
        Object value = metaData.get(key);
        // String.valueOf turns integer or boolean meta-data into text, e.g. an integer 5 becomes
        // "5".
        return value != null ? String.valueOf(value) : defaultValue;
    }
}
