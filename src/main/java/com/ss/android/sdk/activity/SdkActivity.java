package com.ss.android.sdk.activity;

/**
 * Marks this library's sign-in screens, over which app alerts are not shown.
 */
public interface SdkActivity {
}
