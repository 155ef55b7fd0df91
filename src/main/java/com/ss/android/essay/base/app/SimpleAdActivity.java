/*
 * A splash ad screen that differs from SplashAdActivity only by supplying SimpleBrowserActivity as
 * its browser activity class.
 */
package com.ss.android.essay.base.app;

import com.ss.android.essay.base.web.SimpleBrowserActivity;
import com.ss.android.sdk.activity.SplashAdActivity;

public class SimpleAdActivity extends SplashAdActivity
{
    @Override
    protected Class<?> getBrowserActivityClass()
    {
        return SimpleBrowserActivity.class;
    }
}
