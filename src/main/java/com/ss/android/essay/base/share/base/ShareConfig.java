/*
 * Reads the app_name string once at construction and returns it from every getter, so title,
 * summary and default texts are all the same word, in the locale in force when the object was
 * made.
 */
package com.ss.android.essay.base.share.base;

import android.content.Context;

import com.ss.android.essay.base.R;

/**
 * The words a share falls back on when its content brings none: the app's name.
 */
public class ShareConfig {

    private final String appName;

    public ShareConfig(Context context) {
        this.appName = context.getString(R.string.app_name);
    }

    public String getAppName() {
        return appName;
    }

    public String getShareTitle() {
        return appName;
    }

    public String getShareSummary() {
        return appName;
    }

    public String getDefaultTitle() {
        return appName;
    }

    public String getDefaultText() {
        return appName;
    }
}
