package com.ss.android.sdk.activity;

/**
 * Marks the account, sign-in and browser screens of this library, during which app alerts stay
 * hidden.
 */
public interface SdkActivity {
}
